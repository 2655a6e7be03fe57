/*
 * Drags cards that already sit in the upgrade scene's grid slots. A drag starting on a slot's
 * sprite records that slot's index and lifts the sprite above the others. Each scroll step moves
 * the sprite, and the finish either sends the card back to the pack or snaps it onto its slot.
 * inGridCards, inGridCardSprites and cardGrids are parallel arrays: one index names the same slot
 * in all three. movingCardIndex links the three callbacks and is reset to -1 after each finish.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.GameActivity;
import com.symenix.entity.Card;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.BaseCardPackScene;
import com.symenix.scene.CardUpgradeScene;

import org.andengine.entity.IEntity;
import org.andengine.input.touch.detector.ScrollDetector;

public class CardUpgradeGridScrollDetectorListener implements
		ScrollDetector.IScrollDetectorListener {

	protected float initPointerID;
	/**
	 * -1 means no grid card is being dragged, so scroll and finish do nothing.
	 */
	protected int movingCardIndex = -1;
	protected final CardUpgradeScene cardPackScene;
	protected final GameActivity activity;
	protected final Card[] inGridCards;
	protected final ICardSprite[] inGridCardSprites;
	protected final IEntity[] cardGrids;
	
	protected CardPack cardPack;

	public CardUpgradeGridScrollDetectorListener(CardUpgradeScene cardPackScene, Card[] inGridCards, CardPack cardPack) {
		this.cardPackScene = cardPackScene;
		this.activity = cardPackScene.getActivity();
		this.inGridCards = inGridCards;
		this.inGridCardSprites = cardPackScene.getInGridCardSprites();
		this.cardGrids = cardPackScene.getCardGrids();
		this.cardPack = cardPack;
	}
	
	
	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		
		
		final LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Started);
		final float startX = scrollDetector.getSceneTouchEvent().getX();
		final float startY = scrollDetector.getSceneTouchEvent().getY();
		for(int i = 0; i < inGridCardSprites.length; i++) {
			ICardSprite inGridCardSprite = inGridCardSprites[i]; 
			if(inGridCardSprite != null && inGridCardSprite.contains(startX, startY)) {
				movingCardIndex = i;
				// Raising the z-index only takes effect after sortChildren.
				inGridCardSprite.setZIndex(100);
				cardPackScene.sortChildren();
				break;
			}
		}
	}
	
	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		final LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Scrolling);
		if(movingCardIndex != -1) {
			ICardSprite movingCard = inGridCardSprites[movingCardIndex]; 
			if(movingCard != null) {
				movingCard.setX(movingCard.getX() + pDistanceX);
				// The Y delta is subtracted, so a positive pDistanceY lowers the sprite's y.
				movingCard.setY(movingCard.getY() - pDistanceY);
			}
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector,
			int pPointerID, float pDistanceX, float pDistanceY) {
		final LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Finished);
		if(movingCardIndex != -1) {
			IEntity movingCardGrid = cardGrids[movingCardIndex];
			ICardSprite movingCard = inGridCardSprites[movingCardIndex]; 
			// Removal needs the sprite's y to be more than 50 below the slot's y; with slot y 400,
			// y 340 removes the card and y 360 snaps it back.
			if(movingCard.getY() < movingCardGrid.getY() - 50) {
				cardPack.revertCardToCardPack(movingCard);
				inGridCards[movingCardIndex] = null;
				cardPackScene.onGridCardsChange(movingCardIndex, BaseCardPackScene.GridChangeAction.Remove);
				cardPackScene.unregisterTouchArea(movingCard);
				
				// Emptying slot 0 also calls the scene's revert(false) and re-sorts the pack by
				// price.
				if(movingCardIndex == 0) {
					cardPackScene.revert(false);
					cardPack.sortCards(Card.SortField.Price, false, true);
				}
				
				// Copied because movingCardIndex is reset to -1 before the runnable runs.
				final int changeCardIndex = movingCardIndex;
				// The sprite is detached and its array entry cleared on the update thread, not
				// during this touch callback.
				activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						inGridCardSprites[changeCardIndex].detachSelf();
						inGridCardSprites[changeCardIndex] = null;
					}
				});
			} else {
				// Snaps the sprite back onto its own slot's position.
				movingCard.setPosition(movingCardGrid);
			}
			
			movingCard.setZIndex(0);
			cardPackScene.sortChildren();
			movingCardIndex = -1;
		}
	}
	
}
