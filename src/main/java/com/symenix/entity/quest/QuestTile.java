/*
 * A tile position and the item on it, read-only through getters. TileItem lists the item kinds and
 * is also the type of QuestResult's item.
 */
package com.symenix.entity.quest;

/**
 * A map tile (row, col) holding an item: a treasure, or on dungeon roads a monster (DungeonNPC).
 */
public class QuestTile {

	/**
	 * Nothing here bounds row or col.
	 */
	private int row;
	private int col;
	private TileItem item;

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public TileItem getItem() {
		return item;
	}

	/**
	 * What a tile, a treasure or a reward holds. The server names items by these constant names.
	 */
	public static enum TileItem {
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
		DungeonGear,
		/** 地牢怪物 */
		DungeonNPC
	}
}
