/*
 * Differs from CardFrame only in the picture: it passes the card's avatar URL to the protected
 * constructor. A card with no avatar therefore keeps the cover.
 */
package com.symenix.entity.engine;

import com.symenix.entity.Card;
import com.symenix.scene.BaseScene;

/**
 * A card's avatar at the given size, showing the card full size when released on, as CardFrame.
 */
public class CardAvatar extends CardFrame {

	public CardAvatar(float x, float y, float width, float height, Card card, BaseScene scene) {
		super(x, y, width, height, card, scene, card.getAvatar());
	}
}
