/*
 * Each frame, this handler scales one card in a pack by how close its x is to the zoom entity's x.
 * If the card is the leftmost scaled card touching the zoom entity, it also lays out the cards
 * after it left to right using their current scales. The handler plays a sound once each time the
 * card comes within 10 units, and resets when the card leaves the zoom range.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.constant.SoundEnum;
import com.symenix.util.LomSoundManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.andengine.engine.handler.BaseEntityUpdateHandler;
import org.andengine.entity.IEntity;

public class CardUpdateHandler extends BaseEntityUpdateHandler {
	/**
	 * The most extra scale a card can get: at diff 0 the scale is 1 + 1 × 0.6 = 1.6.
	 */
	public static float SCALE_FACTOR = 0.6f;
	/**
	 * Set when the sound plays and cleared when the card leaves range, so the sound plays once per
	 * approach.
	 */
	private boolean beeped;
	
	private final IEntity cardZoom;

	public CardUpdateHandler(IEntity cardZoom, IEntity card) {
		super(card);
		this.cardZoom = cardZoom;
	}

	@Override
	protected void onUpdate(float pSecondsElapsed, IEntity currentCard) {
		float cardZoomX = cardZoom.getX();
		// The range in which the card scales is the sum of the two half-widths; widths 200 and 100
		// give 150.
		float distance = cardZoom.getWidth() * 0.5F
				+ (currentCard.getWidth()) * 0.5F;
		IEntity cardPack = currentCard.getParent();
		if (cardPack != null) {
			// Shifts the card's x by the pack's x minus half the pack's width, so it can be
			// compared with cardZoom's x.
			float x = currentCard.getX() + cardPack.getX()
					- cardPack.getWidth() * 0.5f;
			float diff = Math.abs(x - cardZoomX);
			if (diff < distance) {
				BigDecimal bdDiff = BigDecimal.valueOf(distance - diff);
				BigDecimal bdDistance = BigDecimal.valueOf(distance);
				// With distance 150 and diff 30, the ratio is 120/150 = 0.8000 (4 places,
				// HALF_UP), so scale = 1 + 0.8 × 0.6 = 1.48.
				float scale = 1.0F + bdDiff.divide(bdDistance, 4,
						RoundingMode.HALF_UP).floatValue()
						* SCALE_FACTOR;
				currentCard.setScale(scale);

				// The tag is used as the card's child index in the pack.
				int currentCardIndex = currentCard.getTag();

				// Only the leftmost card touching the zoom entity re-lays out its followers, so
				// overlapping scaled cards don't move them twice.
				boolean isLeftmostZoomCard = true;
				if (currentCardIndex > 0) {
					IEntity previousCard = cardPack
							.getChildByIndex(currentCardIndex - 1);
					if (previousCard.collidesWith(cardZoom)) {
						isLeftmostZoomCard = false;
					}
				}

				if (isLeftmostZoomCard) {
					// Starts at the current card's right edge, plus a 20-unit gap scaled like the
					// card.
					float cardLeft = currentCard.getX()
							+ currentCard.getScaleX() * CardPack.CARD_WIDTH * 0.5f
							+ 20f * currentCard.getScaleX();
					int maxAdjustCard = cardPack.getChildCount();
					for (int indexDiff = 1; indexDiff < maxAdjustCard; indexDiff++) {
						int cardIndex = currentCardIndex + indexDiff;
						if (cardIndex >= cardPack.getChildCount()) {
							break;
						}
						IEntity adjustCard = cardPack
								.getChildByIndex(cardIndex);
						// Each follower's width is the current card's width times the follower's
						// own scale.
						float adjustWidth = adjustCard.getScaleX()
								* currentCard.getWidth();
						float adjustCardX = cardLeft + adjustWidth * 0.5f;
						adjustCard.setX(adjustCardX);
						cardLeft += adjustWidth + 20f
								* adjustCard.getScaleX();
					}
				}
				
				if (diff < 10 && !beeped) {
					LomSoundManager.getInstance().play(SoundEnum.CARDPACK);
					beeped = true;
				}
				
			} else {
				beeped = false;
				currentCard.setScale(1f);
			}
		}
	}
	
}
