/*
 * A holder for the ArenaRewardItemType enum, which GiftPackItem uses for its item kind.
 */
package com.symenix.entity;

/**
 * Kinds of items a reward (a gift pack) can hold.
 */
public class RewardItem {

	public static enum ArenaRewardItemType {
		ArenaTicket,
		Stamina,
		CoinBag,
		SummonCharm,
		SummonStone,
		Diamond,
		ContinuousWin,
		GearMaterial,
		DungeonKey
	}
}
