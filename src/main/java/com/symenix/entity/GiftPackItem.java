/*
 * Pairs an arena reward item kind with its amount, with getters only.
 */
package com.symenix.entity;

import com.symenix.entity.RewardItem.ArenaRewardItemType;

/**
 * One item of a redeemed gift pack.
 */
public class GiftPackItem {

	private ArenaRewardItemType item;
	private int amount;

	public ArenaRewardItemType getItem() {
		return item;
	}

	public int getAmount() {
		return amount;
	}
}
