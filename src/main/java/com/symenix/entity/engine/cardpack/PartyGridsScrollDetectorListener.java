/*
 * Reorders parties by dragging their sprites vertically between grid slots. On start it picks the
 * sprite under the touch and lifts it, and while scrolling only its y follows the finger. On
 * finish, a touch inside another slot swaps the sprites and the Party entries between the two
 * slots. Each sprite moves to its new slot's y and the scene is notified; otherwise the sprite
 * returns to its own slot. The three arrays are mutated in place and are matched by index.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.entity.Party;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.PartyScene;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.detector.ScrollDetector;

public class PartyGridsScrollDetectorListener implements
		ScrollDetector.IScrollDetectorListener {

	/**
	 * -1 means no drag is active; it is only set to the index of a non-null sprite.
	 */
	private int movingPartyIndex = -1;
	private final PartyScene partyScene;
	private final IEntity[] partyGrids;
	private final Sprite[] partySprites;
	private final Party[] parties;
	
	public PartyGridsScrollDetectorListener(PartyScene partyScene,
			IEntity[] partyGrids, Sprite[] partySprites, Party[] parties) {
		this.partyScene = partyScene;
		this.partyGrids = partyGrids;
		this.partySprites = partySprites;
		this.parties = parties;
	}

	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		final LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Started);
		final float startX = scrollDetector.getSceneTouchEvent().getX();
		final float startY = scrollDetector.getSceneTouchEvent().getY();
		for(int i = 0; i < partySprites.length; i++) {
			Sprite partySprite = partySprites[i]; 
			if(partySprite != null && partySprite.contains(startX, startY)) {
				movingPartyIndex = i;
				partySprite.setZIndex(100);
				partyScene.sortChildren();
				break;
			}
		}
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		final LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Scrolling);
		if(movingPartyIndex != -1) {
			Sprite movingPartySprite = partySprites[movingPartyIndex];
			// X is left unchanged, so the sprite stays in its column.
			movingPartySprite.setY(movingPartySprite.getY() - pDistanceY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector,
			int pPointerID, float pDistanceX, float pDistanceY) {
		LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
		scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Finished);
		
		if(movingPartyIndex != -1) {
			boolean collidedWithOthers = false;
			float touchX = scrollDetector.getSceneTouchEvent().getX();
			float touchY = scrollDetector.getSceneTouchEvent().getY();
			IEntity movingPartyGrid = partyGrids[movingPartyIndex];
			Sprite movingPartySprite = partySprites[movingPartyIndex]; 
			
			for(int i = 0; i < partyGrids.length; i++) {
				IEntity partyGrid = partyGrids[i];
				// The touch point, not the sprite's bounds, decides the target; the first slot
				// containing it wins, and the dragged slot itself is skipped.
				if(i != movingPartyIndex && partyGrid.contains(touchX, touchY)) {
					collidedWithOthers = true;
					movingPartySprite.setY(partyGrid.getY());
					Sprite toSprite = partySprites[i];
					// toSprite may be null for an empty slot; dragging from slot 0 into an empty
					// slot 2 leaves partySprites[0] null and moves the sprite into index 2, while
					// parties[0] and parties[2] swap.
					partySprites[movingPartyIndex] = toSprite;
					
					Party tempParty = parties[movingPartyIndex];
					parties[movingPartyIndex] = parties[i];
					parties[i] = tempParty;
					
					if(toSprite != null) {
						toSprite.setY(movingPartyGrid.getY());
					}
					partySprites[i] = movingPartySprite;
					partyScene.onPartyGridChange();
					break;
				}
			}
			if(!collidedWithOthers) {
				movingPartySprite.setY(movingPartyGrid.getY());
			}
			// The sprite ends at z-index 90 after the drag's 100, and the order is re-sorted to
			// apply it.
			movingPartySprite.setZIndex(90);
			partyScene.sortChildren();
			movingPartyIndex = -1;
		}
	}
}
