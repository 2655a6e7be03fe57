/*
 * Holds the configuration key for the card limit setting.
 */
package com.symenix.constant;

public class CardConstants {

	public static final String CARDS_LIMITED = "card.cardsLimited";
}
