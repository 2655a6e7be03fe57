/*
 * Wraps one Card behind a getter, with no way to change it here.
 */
package com.symenix.entity.dungeon;

import com.symenix.entity.Card;

/**
 * 雇佣兵: the card a mercenary camp grid offers.
 */
public class MercenaryCard {

	private Card card;

	public Card getCard() {
		return card;
	}
}
