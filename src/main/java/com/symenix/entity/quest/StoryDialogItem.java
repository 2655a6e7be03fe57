/*
 * A settable holder of one reward: its kind, how many, and for a card reward the card itself.
 * StoryDialogItemType is its own enum, separate from QuestTile.TileItem even where the names
 * match, so values of one cannot be used as the other.
 */
package com.symenix.entity.quest;

import com.symenix.entity.Card;

/**
 * An item a story dialog hands out; card is set for a Card item only.
 */
public class StoryDialogItem {

	private StoryDialogItemType type;
	private int amount;
	private Card card;

	public StoryDialogItemType getType() {
		return type;
	}

	public void setType(StoryDialogItemType type) {
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public static enum StoryDialogItemType {
		Card,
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
