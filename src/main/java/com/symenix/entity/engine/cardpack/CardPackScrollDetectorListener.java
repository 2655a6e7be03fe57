/*
 * Turns the scroll detector's callbacks into either scrolling the pack or dragging a copy of the
 * focused card; subclasses decide in onScrollFinished where the copy goes. onScrollStarted records
 * the pointer and start point and creates copyCard when the drag qualifies. onScroll then moves
 * the copy with that pointer or scrolls the pack. revertCard and AddCardModifierListener animate
 * the copy back or into a grid slot. The scrollable flag and copyCard are the shared state: while
 * scrollable is false nothing scrolls and no copy is made, and while copyCard is set the pack does
 * not scroll.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.GameActivity;
import com.symenix.entity.Card;
import com.symenix.entity.engine.CardFrame;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.BaseCardPackScene;
import com.symenix.util.SpriteUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.util.modifier.IModifier;

/**
 * Gestures on the card pack. A mostly sideways drag scrolls the pack. A mostly vertical drag that
 * starts on the focused, zoomed card pulls a copy of it along; where the copy is dropped is up to
 * the screen's own listener (onScrollFinished).
 */
public abstract class CardPackScrollDetectorListener implements ScrollDetector.IScrollDetectorListener {

	/**
	 * False while a copy flies to a slot or back to the pack; the animation's listener sets it
	 * back.
	 */
	protected boolean scrollable = true;

	protected final BaseCardPackScene cardPackScene;
	protected final GameActivity activity;
	protected final CardPack cardPack;
	/**
	 * Its user data is the focused card of the pack.
	 */
	protected final IEntity cardZoom;
	/**
	 * The caller's array itself, held by reference for subclasses.
	 */
	protected final Card[] inGridCards;

	/**
	 * onScroll moves the copy only for the pointer stored here; the other init values are the
	 * drag's scene start point and first distances.
	 */
	protected float initPointerID;
	protected float initX;
	protected float initY;
	protected float initDistanceX;
	protected float initDistanceY;

	/**
	 * The copy of the focused card that follows the finger, on the scene.
	 */
	protected CardFrame copyCard;

	public CardPackScrollDetectorListener(BaseCardPackScene cardPackScene, CardPack cardPack, IEntity cardZoom,
			Card[] inGridCards) {
		this.cardPackScene = cardPackScene;
		this.activity = cardPackScene.getActivity();
		this.cardPack = cardPack;
		this.cardZoom = cardZoom;
		this.inGridCards = inGridCards;
	}

	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		// A release after a scroll is the touch area's own, not a tap on the card below.
		((LomScrollDetector) pScollDetector).setScrollStatus(LomScrollDetector.ScrollStatus.Started);
		// Stored before the empty check, so it is set for every drag.
		initPointerID = pPointerID;
		if (cardPack.getChildCount() == 0) {
			return;
		}

		// Scene coordinates, the same space contains is tested in below.
		TouchEvent touchEvent = ((LomScrollDetector) pScollDetector).getSceneTouchEvent();
		initX = touchEvent.getX();
		initY = touchEvent.getY();
		initDistanceX = pDistanceX;
		initDistanceY = pDistanceY;
		// The cast relies on CardPack storing only its own CardFrame children, or null, as the
		// zoom's user data.
		CardFrame focusedCardSprite = (CardFrame) cardZoom.getUserData();
		// A copy is made only for a vertical drag from the focused card while it is zoomed in.
		if (!scrollable || focusedCardSprite == null || !focusedCardSprite.contains(initX, initY)
				|| Math.abs(initDistanceY) <= Math.abs(initDistanceX)
				|| focusedCardSprite.getScaleX() <= 1.8 * CardUpdateHandler.SCALE_FACTOR) {
			// A drag that makes no copy scrolls by its first distance only when mostly sideways;
			// equal distances neither scroll nor copy.
			if (scrollable && Math.abs(pDistanceX) > Math.abs(pDistanceY)) {
				cardPack.scroll(pDistanceX);
			}
			return;
		}

		// The original dims while its copy is dragged; revertCard sets it back to 1,
		// AddCardModifierListener to 0.
		focusedCardSprite.setAlpha(0.4f);
		// Created at the focused card's drawn size, width and height times its current scale, so
		// at scale 1 the copy matches the enlarged card.
		copyCard = cardPackScene.createCardSprite(focusedCardSprite.getCard(),
				focusedCardSprite.getWidth() * focusedCardSprite.getScaleX(),
				focusedCardSprite.getHeight() * focusedCardSprite.getScaleY());
		copyCard.setPosition(SpriteUtils.toContainerOuterX(focusedCardSprite),
				SpriteUtils.toContainerOuterY(focusedCardSprite));
		// z-index 100 plus sortChildren draws the copy above the scene's children with a lower
		// z-index.
		copyCard.setZIndex(100);
		cardPackScene.attachChild(copyCard);
		cardPackScene.sortChildren();
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		((LomScrollDetector) pScollDetector).setScrollStatus(LomScrollDetector.ScrollStatus.Scrolling);
		// Nothing moves while an animation runs or the pack is empty.
		if (cardPack.getChildCount() == 0 || !scrollable) {
			return;
		}

		// 拖动复制出来的卡牌
		if (pPointerID == initPointerID && copyCard != null) {
			// Only the starting pointer moves the copy, to its touch point in scene coordinates;
			// other pointers do nothing while a copy exists.
			TouchEvent touchEvent = ((LomScrollDetector) pScollDetector).getSceneTouchEvent();
			copyCard.setPosition(touchEvent.getX(), touchEvent.getY());
			return;
		}

		// 左右滚动卡组
		if (copyCard == null && Math.abs(pDistanceX) > Math.abs(pDistanceY)) {
			// Sideways scrolling happens only for drags that made no copy.
			cardPack.scroll(pDistanceX);
		}
	}

	/**
	 * Requires copyCard. Slides the copy back onto the focused card, then drops it and lets the
	 * pack scroll again.
	 */
	protected void revertCard(final CardFrame focusedCardSprite) {
		// Starts at the copy's current position and ends over the focused card, in 0.1 s.
		MoveModifier revertModifier = new MoveModifier(0.1f, copyCard.getX(), copyCard.getY(),
				SpriteUtils.toContainerOuterX(focusedCardSprite), SpriteUtils.toContainerOuterY(focusedCardSprite),
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						// Blocks new drags and scrolls until the copy is gone.
						scrollable = false;
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
						// The detach and the reset of copyCard and scrollable are deferred to the
						// update thread rather than done inside the modifier's own callback.
						activity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								pItem.detachSelf();
								copyCard = null;
								focusedCardSprite.setAlpha(1.0f);
								scrollable = true;
							}
						});
					}
				});
		// Any earlier modifier on the copy is dropped so two moves don't fight over its position.
		copyCard.clearEntityModifiers();
		copyCard.registerEntityModifier(revertModifier);
	}

	/**
	 * Ends a copy's flight to an empty grid slot: the focused card leaves the pack, its neighbours
	 * move into the gap and the nearest of them takes the zoom, and the card's sprite for the slot
	 * shows in place of the copy. With showAdjust the copy flies at the size of that sprite.
	 */
	protected class AddCardModifierListener implements IEntityModifier.IEntityModifierListener {

		protected final CardFrame focusedCardSprite;
		protected final Card card;
		/**
		 * Attached to the scene in place of the copy once the flight ends.
		 */
		protected final IEntity newGridCardAvatar;
		protected final int gridChangeIndex;
		protected final boolean showAdjust;

		protected AddCardModifierListener(CardFrame focusedCardSprite, IEntity avatar, int gridChangeIndex) {
			// Same as the full constructor with showAdjust false.
			this(focusedCardSprite, avatar, gridChangeIndex, false);
		}

		protected AddCardModifierListener(CardFrame focusedCardSprite, IEntity avatar, int gridChangeIndex,
				boolean showAdjust) {
			this.focusedCardSprite = focusedCardSprite;
			// The card is read here, while its sprite is still in the pack.
			this.card = focusedCardSprite.getCard();
			this.newGridCardAvatar = avatar;
			this.gridChangeIndex = gridChangeIndex;
			this.showAdjust = showAdjust;
		}

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			scrollable = false;
			if (showAdjust) {
				// Example: an 80-wide avatar and a 220-wide copy give scale 80 / 220 ≈ 0.36.
				pItem.setScale(newGridCardAvatar.getWidth() / pItem.getWidth());
			}
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
			// Hidden at once; its detach waits for the update thread.
			focusedCardSprite.setAlpha(0);
			int focusedCardIndex = focusedCardSprite.getTag();
			int count = cardPack.getChildCount();
			// The last card leaves: the cards on its left move one place right and keep their
			// tags. Otherwise the cards on its right move one place left and their tags drop by
			// one.
			boolean isRightMost = focusedCardIndex == count - 1;
			// Example with four cards: focused index 1 gives step 1, and cards 2 and 3 move to the
			// x of cards 1 and 2 with tags 1 and 2. Index 3, the last, gives step −1, and cards 2,
			// 1 and 0 move to the x of 3, 2 and 1.
			int step = isRightMost ? -1 : 1;
			// The bounds keep i in 0..count − 1; a single card makes no moves.
			for (int i = focusedCardIndex + step; i >= 0 && i < count; i += step) {
				// Positions are read before any move runs, since the modifiers are registered
				// later on the update thread, so each card heads for its neighbour's old place.
				IEntity previousCard = cardPack.getChildByIndex(i - step);
				final IEntity currentCard = cardPack.getChildByIndex(i);
				if (!isRightMost) {
					currentCard.setTag(i - 1);
				}
				if (i == focusedCardIndex + step) {
					// The neighbour that fills the gap becomes the focus and gets the shorter 0.1
					// s move; the cards after it take 0.2 s.
					cardZoom.setUserData(currentCard);
				}
				final MoveModifier moveModifier = new MoveModifier(i == focusedCardIndex + step ? 0.1f : 0.2f,
						currentCard.getX(), currentCard.getY(), previousCard.getX(), previousCard.getY());
				// Registering the move is deferred to the update thread, like the detach below.
				activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						currentCard.clearEntityModifiers();
						currentCard.registerEntityModifier(moveModifier);
					}
				});
			}

			// removedCard runs after the detach, when the pack no longer holds the card. The same
			// runnable swaps the copy for the avatar and sorts the scene's children by z-index
			// again.
			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					focusedCardSprite.detachSelf();
					cardPack.removedCard(card, focusedCardSprite);
					cardPackScene.attachChild(newGridCardAvatar);
					pItem.detachSelf();
					cardPackScene.sortChildren();
				}
			});
			// Set right away, while the runnables above may not have run yet.
			scrollable = true;
		}
	}
}
