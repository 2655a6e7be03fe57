/*
 * Finishes a drag on the focused card of the zoomed card pack in the card-evolution scene, either
 * sending it into the first empty grid slot or reverting it. A move into a slot needs four things:
 * the focused card is scaled above 1.8 times CardUpdateHandler.SCALE_FACTOR, the finishing pointer
 * is the one that started, the start point lay on the card, and the initial drag was more vertical
 * than horizontal. On a move, the slot is claimed and a grid sprite is created and registered at
 * once, copyCard is animated to the slot, and EvoAddCardModifierListener then closes the gap in
 * the pack and attaches the grid sprite. While scrollable is false, finishes are ignored.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.R;
import com.symenix.entity.Card;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.BaseCardPackScene;
import com.symenix.scene.CardEvolutionScene;
import com.symenix.util.SpriteUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.util.modifier.IModifier;

public class CardEvolutionScrollDetectorListener extends CardPackScrollDetectorListener {

    /**
     * Kept with the CardEvolutionScene type, and used for getCardGrids, createCardSprite and
     * alert.
     */
    private final CardEvolutionScene cardPackScene;

    public CardEvolutionScrollDetectorListener(CardEvolutionScene cardPackScene, CardPack cardPack, IEntity cardZoom,
                                               Card[] inGridCards) {
        super(cardPackScene, cardPack, cardZoom, inGridCards);
        this.cardPackScene = cardPackScene;
    }

    @Override
    public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {

        // Does nothing with an empty pack, or while scrollable is false, as it is during an add
        // animation.
        if (cardPack.getChildCount() == 0 || !scrollable)return;

        LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
        TouchEvent touchEvent = scrollDetector.getSceneTouchEvent();
        float finishedY = touchEvent.getY();
        CardFrame focusedCardSprite = (CardFrame) cardZoom.getUserData();
        // For example, with a SCALE_FACTOR of 0.5 the focused card must be scaled above 0.9. A
        // smaller card only leads to copyCard being reverted, if copyCard exists.
        if (focusedCardSprite.getScaleX() > 1.8 * CardUpdateHandler.SCALE_FACTOR) {
            if (pPointerID == initPointerID && copyCard != null && focusedCardSprite.contains(initX, initY)
                    && Math.abs(initDistanceY) > Math.abs(initDistanceX)) {

                // Ending with a Y smaller than the card's outer Y from SpriteUtils cancels the
                // move and reverts the card instead of adding it.
                if (finishedY < SpriteUtils.toContainerOuterY(focusedCardSprite)) {
                    // 触摸结束卡牌
                    revertCard(focusedCardSprite);

                } else {

                    // 是否有空闲的卡牌框
                    boolean hasPosition = false;
                    // Finds the first null slot. For inGridCards [A, null, B] it picks index 1;
                    // with no null slot, hasPosition stays false and the card is reverted with a
                    // pack-full alert.
                    int cardGridIndex = 0;
                    IEntity[] cardGrids = cardPackScene.getCardGrids();
                    for (int i = 0; i < inGridCards.length; i++) {
                        Card partyCard = inGridCards[i];
                        if (partyCard != null) {
                            continue;
                        }
                        cardGridIndex = i;
                        hasPosition = true;
                        break;
                    }

                    Card focusedCard = focusedCardSprite.getCard();
                    if (hasPosition) {
                        // 找到空闲框,显示卡牌动画向背包框移动
                        scrollable = false;
                        // The slot is claimed in inGridCards before the animation starts, and
                        // scrollable, set just above, stays false until EvoAddCardModifierListener
                        // re-enables it.
                        inGridCards[cardGridIndex] = focusedCard;
                        IEntity cardGrid = cardGrids[cardGridIndex];
                        // The grid sprite is built at 206 by 309, placed on the slot now, stored
                        // in the scene's sprite array and registered as a touch area so it can be
                        // dragged later. It is attached to the scene only in the listener's final
                        // runnable.
                        ICardSprite addCardAvatar = cardPackScene.createCardSprite(focusedCard,
                                206.0F, 309.0F);
                        addCardAvatar.setPosition(cardGrid);
                        cardPackScene.getInGridCardSprites()[cardGridIndex] = addCardAvatar;
                        cardPackScene.registerTouchArea(addCardAvatar);

                        // 调用监听程序，监听刷新后台框卡牌显示
                        cardPackScene.onGridCardsChange(cardGridIndex, BaseCardPackScene.GridChangeAction.Add);

                        IEntityModifier.IEntityModifierListener modifierListener = new EvoAddCardModifierListener(
                                focusedCardSprite, addCardAvatar, cardGridIndex);
                        // copyCard slides from its current position to the slot in 0.1 seconds;
                        // the start point is captured here, when the modifier is built.
                        final MoveModifier modifier = new MoveModifier(0.1f, copyCard.getX(), copyCard.getY(),
                                cardGrid.getX(), cardGrid.getY(), modifierListener);

                        // copyCard is set to null inside the runnable after its modifier is
                        // registered, so later finishes find no copyCard to revert.
                        cardPackScene.getActivity().runOnUpdateThread(new Runnable() {

                            @Override
                            public void run() {
                                copyCard.clearEntityModifiers();
                                copyCard.registerEntityModifier(modifier);
                                copyCard = null;
                            }
                        });

                    } else {
                        // 没有空闲的背包框
                        scrollable = false;
                        revertCard(focusedCardSprite);
                        cardPackScene.alert(R.string.cardpack_full);
                    }
                }
            } else if (copyCard != null) {
                scrollable = false;
                revertCard(focusedCardSprite);
            }
        } else if (copyCard != null) {
            scrollable = false;
            revertCard(focusedCardSprite);
        }
    }

    /**
     * Runs when copyCard reaches the grid slot. It hides the focused pack card, slides its
     * neighbours over to close the gap, and moves the zoom focus to the neighbour nearest it.
     */
    protected class EvoAddCardModifierListener extends AddCardModifierListener {
    
        protected EvoAddCardModifierListener(CardFrame focusedCardSprite, IEntity avatar, int gridChangeIndex) {
            super(focusedCardSprite, avatar, gridChangeIndex);
        }

        @Override
        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            focusedCardSprite.setAlpha(0);
            // The tag holds the card's child index in the pack. For example, with 5 cards, tag 4
            // takes the right-most branch and tag 1 takes the else branch.
            int focusedCardIndex = focusedCardSprite.getTag();
            boolean isFocusedCardRightMost = focusedCardIndex == cardPack.getChildCount() - 1;
            if (isFocusedCardRightMost) {
                // When the last card goes, each card to its left moves one place right into its
                // right-hand neighbour's position. Their indices are unchanged by removing the
                // last child, so their tags are left as they are.
                for (int i = focusedCardIndex - 1; i >= 0; i--) {
                    IEntity previousCard = cardPack.getChildByIndex(i + 1);
                    final IEntity currentCard = cardPack.getChildByIndex(i);
                    if (i == focusedCardIndex - 1) {
                        cardZoom.setUserData(currentCard);
                    }
                    // The neighbour nearest the removed card moves in 0.1 seconds and the rest
                    // move in 0.2 seconds.
                    float duration = i == focusedCardIndex - 1 ? 0.1f : 0.2f;
                    // Positions are read as each modifier is built, before any posted move runs,
                    // so every target comes from the layout before the shift.
                    final MoveModifier cardEditModifier = new MoveModifier(duration, currentCard.getX(),
                            currentCard.getY(), previousCard.getX(), previousCard.getY());
                    activity.runOnUpdateThread(new Runnable() {

                        @Override
                        public void run() {
                            currentCard.clearEntityModifiers();
                            currentCard.registerEntityModifier(cardEditModifier);
                        }
                    });
                }
            } else {
                // Otherwise each card to the right moves left into its left-hand neighbour's
                // position and its tag drops by one; for example, the card at index 2 takes index
                // 1.
                for (int i = focusedCardIndex + 1; i < cardPack.getChildCount(); i++) {
                    IEntity previousCard = cardPack.getChildByIndex(i - 1);
                    final IEntity currentCard = cardPack.getChildByIndex(i);
                    currentCard.setTag(i - 1);
                    if (i == focusedCardIndex + 1) {
                        cardZoom.setUserData(currentCard);
                    }
                    float duration = i == focusedCardIndex + 1 ? 0.1f : 0.2f;
                    final MoveModifier cardEditModifier = new MoveModifier(duration, currentCard.getX(),
                            currentCard.getY(), previousCard.getX(), previousCard.getY());
                    activity.runOnUpdateThread(new Runnable() {

                        @Override
                        public void run() {
                            currentCard.clearEntityModifiers();
                            currentCard.registerEntityModifier(cardEditModifier);
                        }
                    });
                }
            }

            // Scene-graph edits are posted to the update thread: the focused sprite is detached
            // and removed from the pack, newGridCardAvatar is attached to the scene, and pItem,
            // the entity the modifier moved, is detached.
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
            // Allows onScrollFinished to act on later gestures again.
            scrollable = true;
        }
    }
}
