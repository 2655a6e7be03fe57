/*
 * Drags a card sprite that sits in one of the scene's grid slots and either returns it to the card
 * pack or snaps it back to its slot. onScrollStarted hit-tests the touch point against the slot
 * sprites and records the slot in movingCardIndex, onScroll moves that sprite by each delta, and
 * onScrollFinished settles it and resets the index to -1. The sprite and grid arrays come from the
 * scene's getters and inGridCards from the caller; slot changes are written into these arrays and
 * reported through onGridCardsChange.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.GameActivity;
import com.symenix.entity.Card;
import com.symenix.entity.engine.ICardSprite;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.scene.BaseCardPackScene;

import org.andengine.entity.IEntity;
import org.andengine.input.touch.detector.ScrollDetector;

public class CardEvolutionGridScrollDetectorListener implements ScrollDetector.IScrollDetectorListener {

    protected CardPack cardPack;
    protected final BaseCardPackScene cardPackScene;
    protected final GameActivity activity;
    protected final Card[] inGridCards;
    protected final ICardSprite[] inGridCardSprites;
    protected final IEntity[] cardGrids;
    /**
     * -1 means no slot sprite is being dragged; onScrollStarted sets it and the end of
     * onScrollFinished clears it.
     */
    protected int movingCardIndex = -1;
    protected float initPointerID;

    public CardEvolutionGridScrollDetectorListener(final BaseCardPackScene cardPackScene,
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
        // The first non-null slot sprite that contains the start point wins; if none does,
        // movingCardIndex stays -1 and the rest of the gesture is ignored.
        for (int i = 0; i < inGridCardSprites.length; i++) {
            ICardSprite inGridCardSprite = inGridCardSprites[i];
            if (inGridCardSprite != null && inGridCardSprite.contains(startX, startY)) {
                movingCardIndex = i;
                // The raised Z index only takes effect after sortChildren, which makes the dragged
                // card draw above the others.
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
            final IEntity movingCardGrid = cardGrids[movingCardIndex];
            final ICardSprite movingCard = inGridCardSprites[movingCardIndex];
            // A card whose Y ends more than 50 below its grid's Y is removed. For example, with a
            // grid Y of 400, a card Y of 340 is below 350 and is removed, while 360 snaps back.
            if (movingCard.getY() < movingCardGrid.getY() - 50) {
                cardPack.revertCardToCardPack(movingCard);
                inGridCards[movingCardIndex] = null;
                // 调用监听程序，监听刷新后台框卡牌显示
                cardPackScene.onGridCardsChange(movingCardIndex, BaseCardPackScene.GridChangeAction.Remove);
                // Copied because movingCardIndex is reset to -1 at the end of this method, and the
                // posted runnable may run after that reset.
                final int changeCardIndex = movingCardIndex;
                // Detaching is posted to the engine's update thread, where AndEngine expects
                // scene-graph changes to be made.
                activity.runOnUpdateThread(new Runnable() {

                    @Override
                    public void run() {
                        inGridCardSprites[changeCardIndex].detachSelf();
                        inGridCardSprites[changeCardIndex] = null;
                    }
                });
            } else {
                movingCard.setPosition(movingCardGrid);
            }
            // In both outcomes the card drops back to Z index 0 and is re-sorted, so it no longer
            // draws on top.
            movingCard.setZIndex(0);
            cardPackScene.sortChildren();
            movingCardIndex = -1;
        }
    }
}
