/*
 * Lists the tiled texture sheets as constants. Each constant pairs an asset path with the number
 * of tile columns and rows its grid is cut into, and the values are read only through the getters.
 */
package com.symenix.constant;

public enum TiledTextureEnum {

	QUEST_FLAG("images/animation/quest_flag.png", 4, 2),
	ATTACK_EFFECT("images/animation/attack_effect.png", 3, 4),
	CURE_EFFECT("images/animation/cure_effect.png", 3, 4),
	CONFUSE_EFFECT("images/animation/confuse_effect.png", 3, 4),
	BATTLE_MAGIC_ATTACK_EFFECT("images/animation/battle_magic_attack_effect.png", 2, 5),
	BATTLE_SKILL_GOOD("images/animation/battle_skill_good.png", 2, 5),
	HERO8("images/animation/horseRed8.png", 8, 16),
	HORSE_CIRCLE("images/animation/horse_circle.png", 5, 6),
	TREASURE_CRYSTAL("images/animation/quest_treasure_crystal.png", 3, 3),
	TREASURE_PILE_DIAMOND("images/animation/quest_treasure_pile_diamond_flash.png", 2, 2),
	MINE_CRYSTAL("images/mine/crystal_mine_flash.png", 5, 1),
	MINE_DIAMOND("images/mine/diamond_mine_flash.png", 2, 2),
	LOADING("images/animation/loading.png", 6, 3),
	MONSTER("images/animation/monster.png", 3, 2), 
	TELEPORTER("images/animation/teleporter.png", 5, 1),
	TELEPORTION("images/animation/teleportion.png", 3, 4);

	private final String url;
	private final int tileColumns;
	/**
	 * Columns times rows gives the tile count of a sheet. For example, HERO8 has 8 × 16 = 128
	 * tiles, and TELEPORTER's 5 columns by 1 row form a single strip.
	 */
	private final int tileRows;

	private TiledTextureEnum(String url, int tileColumns, int tileRows) {
		this.url = url;
		this.tileColumns = tileColumns;
		this.tileRows = tileRows;
	}

	public String getUrl() {
		return url;
	}

	public int getTileColumns() {
		return tileColumns;
	}

	public int getTileRows() {
		return tileRows;
	}
}
