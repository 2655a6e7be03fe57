/*
 * Lists the playlist kinds the game can switch between.
 */
package com.symenix.constant;

public enum MusicPlayListEnum {

	MAIN, DelayMain, Quest, QuestBattle, ArenaBattle, LOADING, DungeonBg, DungeonBattle, MercampBg, GuildBattle
}
