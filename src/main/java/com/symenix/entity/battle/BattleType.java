package com.symenix.entity.battle;

/**
 * Add new kinds at the end so existing ordinal() values stay unchanged.
 */
public enum BattleType {
	/** 竞技场 **/
	Arena,
	Quest,
	Task,
	/** 矿山 **/
	Mine,
	/** 探险 **/
	Story,
	/** 地牢 **/
	Dungeon,
	/** 公会战 **/
	GuildBattle,
}
