/*
 * Holds one garrison reward as read from the server: its kind, the amount, and the card when the
 * reward is a card.
 */
package com.symenix.entity;

/**
 * 驻守奖励: one reward handed out when a garrison ends. card is set for a Card reward only; for
 * ContinuousWin and AtkHp the amount is in minutes.
 */
public class GarrisonItem {

	private GarrisonRewardItem item;
	/**
	 * A count for most kinds; minutes for the two timed kinds named above.
	 */
	private int amount;
	private Card card;

	public GarrisonRewardItem getItem() {
		return item;
	}

	public int getAmount() {
		return amount;
	}

	public Card getCard() {
		return card;
	}

	public static enum GarrisonRewardItem {
		Card,
		Coin,
		CoinBag,
		Diamond,
		PileOfDiamond,
		Wood,
		Mineral,
		Crystal,
		Stamina,
		Ticket,
		ContinuousWin,
		SummonCharm,
		SummonStone,
		GearMaterial,
		DungeonKey,
		/** 攻击力及生命值提升 */
		AtkHp
	}
}
