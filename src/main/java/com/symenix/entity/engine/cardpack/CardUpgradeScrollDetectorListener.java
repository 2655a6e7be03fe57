/*
 * Extends the card pack's drag listener with the drop step for the upgrade scene. When a drag
 * ends, the focused card is the CardFrame stored as cardZoom's user data. A drop counts only if
 * that card is scaled past 1.08, the pointer matches, the drag began on the card, it was mostly
 * vertical and a copyCard exists. A valid drop places the card in the first empty grid slot,
 * builds its sprite, registers it and notifies the scene, then animates copyCard to the slot. In
 * every other case that has a copyCard, the card is reverted, and setting scrollable to false
 * stops later finishes.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.R;
import com.symenix.entity.Card;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.BaseCardPackScene;
import com.symenix.scene.CardUpgradeScene;
import com.symenix.util.SpriteUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.util.modifier.IModifier;

public class CardUpgradeScrollDetectorListener extends
		CardPackScrollDetectorListener {

	
	private final CardUpgradeScene cardPackScene;
	
	public CardUpgradeScrollDetectorListener(
			CardUpgradeScene cardPackScene,
			CardPack cardPack,
			IEntity cardZoom,
			Card[] inGridCards) {
		super(cardPackScene, cardPack, cardZoom, inGridCards);
		this.cardPackScene = cardPackScene;
	}
	
	@Override
	public void onScrollFinished(ScrollDetector pScollDetector,
			int pPointerID, float pDistanceX, float pDistanceY) {
		
		// Nothing happens when the pack is empty or when scrolling has been turned off.
		if (cardPack.getChildCount() == 0 || !scrollable) {
			return;
		}
		
		LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		TouchEvent touchEvent = scrollDetector.getSceneTouchEvent();
		float finishedY = touchEvent.getY();
		final CardFrame focusedCardSprite = (CardFrame) cardZoom.getUserData();
		
		// 1.8 × 0.6 = 1.08, and CardUpdateHandler reaches that scale only when (distance −
		// diff)/distance exceeds about 0.133, so the card must be near the zoom centre.
		if (focusedCardSprite.getScaleX() > 1.8 * CardUpdateHandler.SCALE_FACTOR) {
			if (pPointerID == initPointerID && copyCard != null && focusedCardSprite.contains(
					initX, initY) && Math.abs(initDistanceY) > Math.abs(initDistanceX)) {
				
				// Releasing with y less than the focused card's outer y reverts the card and fills
				// no slot.
				if (finishedY < SpriteUtils.toContainerOuterY(focusedCardSprite)) {
					revertCard(focusedCardSprite);
					return;
				}
				
				// 尝试向现有卡组添加卡牌
				// 1. 找到最靠前的一个空位
				int cardGridIndex = 0;
				final IEntity[] cardGrids = cardPackScene.getCardGrids();
				boolean hasPosition = false;
				for (int partyCardIndex = 0; partyCardIndex < inGridCards.length; partyCardIndex++) {
					Card partyCard = inGridCards[partyCardIndex];
					if (partyCard == null) {
						hasPosition = true;
						cardGridIndex = partyCardIndex;
						break;
					}
				}

				Card focusedCard = focusedCardSprite.getCard();
				
				if (hasPosition) {
					
					// Turned off before the animation starts, so a second finish can't add the
					// same card again.
					scrollable = false;
					
					inGridCards[cardGridIndex] = focusedCard;
					
					final IEntity cardGrid = cardGrids[cardGridIndex];


					ICardSprite addCardAvatar;
					// Slot 0 gets a full 206×309 card sprite, and the other slots get a 97×97
					// avatar.
					if (cardGridIndex == 0) {
						addCardAvatar = cardPackScene.createCardSprite(focusedCard,
								206f, 309f);
					} else {
						addCardAvatar = cardPackScene.createCardAvatarSprite(focusedCard,
								97f, 97f);
					}
					addCardAvatar.setPosition(cardGrid);
					cardPackScene.getInGridCardSprites()[cardGridIndex] = addCardAvatar;
					cardPackScene.registerTouchArea(addCardAvatar);
					cardPackScene.onGridCardsChange(cardGridIndex, BaseCardPackScene.GridChangeAction.Add);

					// 2. 放置手中的卡牌
					
					IEntityModifier.IEntityModifierListener modifierListener = new UpgradeAddCardModifierListener(focusedCardSprite, addCardAvatar, cardGridIndex, cardGridIndex != 0);

					final MoveModifier modifier = new MoveModifier(0.1f, copyCard.getX(), copyCard.getY(),
							 cardGrid.getX(), cardGrid.getY(), modifierListener);
					
					// Swapping modifiers and clearing copyCard happen on the update thread; once
					// copyCard is null, later finishes skip every copyCard branch.
					cardPackScene.getActivity().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							copyCard.clearEntityModifiers();
							copyCard.registerEntityModifier(modifier);
							copyCard = null;
						}
						
					});
					return;
				}
				
				// Reached only when every slot is filled.
				scrollable = false;
				
				// 卡牌已满，拒绝放置
				revertCard(focusedCardSprite);
				cardPackScene.alert(R.string.cardpack_full);
				return;
			} else if (copyCard != null) {
				scrollable = false;
				revertCard(focusedCardSprite);
			}
		} else if(copyCard != null){
			scrollable = false;
			revertCard(focusedCardSprite);
		}
	}
	
	/**
	 * Delegates finishing straight to AddCardModifierListener and adds no behaviour of its own.
	 */
	protected class UpgradeAddCardModifierListener extends AddCardModifierListener {
		
		protected UpgradeAddCardModifierListener(
				CardFrame focusedCardSprite, IEntity avatar,
				int gridChangeIndex, boolean showAdjust) {
			super(focusedCardSprite, avatar, gridChangeIndex, showAdjust);
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			super.onModifierFinished(pModifier, pItem);
		}
		
	}
	
	
	
	
}
