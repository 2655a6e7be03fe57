/*
 * Maps each music cue to its ogg file name.
 */
package com.symenix.constant;

public enum MusicEnum {

	MAIN_BG("Mainmenu.ogg"),
	QuestBattle("QuestBattle.ogg"),
	ArenaBattle("ArenaBattle.ogg"),
	LOADING("Loading.ogg"),
	BIRD5("bird5.ogg"),
	DUNGEON_BG("Dungeon_bg.ogg"),
	/**
	 * Uses the same file as QuestBattle, so both cues play one track.
	 */
	DUNGEON_BATTLE("QuestBattle.ogg"),
	MERCAMP_BG("Mercamp_bg.ogg"),
	GUILD_BATTLE("GuildBattle.ogg");
	
	private final String url;
	
	MusicEnum(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
}
