/*
 * Lets the player drag a card sprite between the scene's grid slots. Dropping it on another slot
 * swaps the two slots, and dropping it with a Y more than 50 below its own slot's Y removes the
 * card from the party and returns it to the card pack; any other drop snaps it back. The three
 * callbacks share movingCardIndex, which is set when a drag starts on a slot sprite and reset to
 * -1 when it ends. A removal also takes the card's template id out of the session's in-party set
 * and calls CardUtils.refreshUserCards.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.GameActivity;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.BaseCardPackScene;
import com.symenix.util.CardUtils;

import java.util.Set;

import org.andengine.entity.IEntity;
import org.andengine.input.touch.detector.ScrollDetector;

public class CardGridScrollDetectorListener implements ScrollDetector.IScrollDetectorListener {

    protected CardPack cardPack;
    protected final BaseCardPackScene cardPackScene;
    protected final GameActivity activity;
    /**
     * Read once from the session singleton at construction; removals from a slot update this set.
     */
    protected final Set<Integer> inPartyCards = GameUserSession.getInstance().getInPartyCards();
    protected final Card[] inGridCards;
    protected final ICardSprite[] inGridCardSprites;
    protected final IEntity[] cardGrids;
    protected int movingCardIndex = -1;
    protected float initPointerID;

    public CardGridScrollDetectorListener(final BaseCardPackScene cardPackScene,
                                          final Card[] inGridCards,
                                          final CardPack cardPack) {
        this.cardPackScene = cardPackScene;
        this.activity = cardPackScene.getActivity();
        this.inGridCards = inGridCards;
        this.inGridCardSprites = cardPackScene.getInGridCardSprites();
        this.cardGrids = cardPackScene.getCardGrids();
        this.cardPack = cardPack;
    }

    @Override
    public void onScrollStarted(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX,
                                final float pDistanceY) {
        LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
        scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Started);
        float startX = scrollDetector.getSceneTouchEvent().getX();
        float startY = scrollDetector.getSceneTouchEvent().getY();
        // Only a non-null slot sprite under the start point begins a drag; otherwise the index
        // stays -1 and onScroll and onScrollFinished do nothing.
        for (int i = 0; i < inGridCardSprites.length; i++) {
            ICardSprite inGridCardSprite = inGridCardSprites[i];
            if (inGridCardSprite != null && inGridCardSprite.contains(startX, startY)) {
                movingCardIndex = i;
                inGridCardSprite.setZIndex(100);
                cardPackScene.sortChildren();
                break;
            }
        }
    }

    @Override
    public void onScroll(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX,
                         final float pDistanceY) {
        LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
        scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Scrolling);
        if (movingCardIndex != -1) {
            ICardSprite movingCard = inGridCardSprites[movingCardIndex];
            if (movingCard != null) {
                movingCard.setX(movingCard.getX() + pDistanceX);
                movingCard.setY(movingCard.getY() - pDistanceY);
            }
        }
    }

    @Override
    public void onScrollFinished(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX,
                                 final float pDistanceY) {
        LomScrollDetector scrollDetector = (LomScrollDetector) pScollDetector;
        scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Finished);
        if (movingCardIndex != -1) {
            boolean collidedWithOthers = false;
            float touchX = scrollDetector.getSceneTouchEvent().getX();
            float touchY = scrollDetector.getSceneTouchEvent().getY();
            final IEntity movingCardGrid = cardGrids[movingCardIndex];
            ICardSprite movingCardSprite = inGridCardSprites[movingCardIndex];
            // The drop target is the other grid containing the finger's final point, not the
            // sprite's position, and only the first match is used.
            for (int i = 0; i < cardGrids.length; i++) {
                IEntity cardGrid = cardGrids[i];
                if (i != movingCardIndex && cardGrid.contains(touchX, touchY)) {
                    collidedWithOthers = true;
                    movingCardSprite.setX(cardGrid.getX() + 3);
                    movingCardSprite.setY(cardGrid.getY());
                    ICardSprite toCard = inGridCardSprites[i];
                    // For example, dragging from slot 0 to slot 2, which holds card B, puts B and
                    // its sprite in slot 0 and the moved card in slot 2. If slot 2 was empty, slot
                    // 0 ends with null in both arrays.
                    inGridCardSprites[movingCardIndex] = toCard;
                    Card tempPartyCard = inGridCards[movingCardIndex];
                    inGridCards[movingCardIndex] = inGridCards[i];
                    inGridCards[i] = tempPartyCard;
                    if (toCard != null) {
                        toCard.setPosition(movingCardGrid);
                    }
                    inGridCardSprites[i] = movingCardSprite;
                    break;
                }
            }
            if (collidedWithOthers == false) {
                // With no swap, the card is removed when its drop Y is more than 50 below the
                // slot's Y. For example, with a slot Y of 400, a sprite Y of 340 is removed, while
                // 360 snaps back.
                if (movingCardSprite.getY() < movingCardGrid.getY() - 50) {
                    // 移除掉该卡牌
                    inPartyCards.remove(inGridCards[movingCardIndex].getTemplateId());
                    cardPack.revertCardToCardPack(movingCardSprite);
                    inGridCards[movingCardIndex] = null;
                    CardUtils.refreshUserCards();
                    // Unregistered so that the sprite about to be detached no longer takes
                    // touches.
                    cardPackScene.unregisterTouchArea(movingCardSprite);
                    // 调用监听程序，监听刷新后台框卡牌显示
                    cardPackScene.onGridCardsChange(movingCardIndex, BaseCardPackScene.GridChangeAction.Remove);
                    // Copied because movingCardIndex is reset to -1 at the end of this method, and
                    // the posted detach may run after that reset.
                    final int changeCardIndex = movingCardIndex;
                    activity.runOnUpdateThread(new Runnable() {

                        @Override
                        public void run() {
                            inGridCardSprites[changeCardIndex].detachSelf();
                            inGridCardSprites[changeCardIndex] = null;
                        }
                    });
                } else {
                    movingCardSprite.setPosition(movingCardGrid);
                }
            }
            // In every outcome the moved sprite returns to Z index 0 and is re-sorted, so it stops
            // drawing on top.
            movingCardSprite.setZIndex(0);
            cardPackScene.sortChildren();
            movingCardIndex = -1;
        }
    }

}
