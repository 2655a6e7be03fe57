/*
 * Lists the scenes the game can show, from splash and battles to guild, mail and gear screens.
 */
package com.symenix.constant;

public enum SceneEnum {

	Splash, Preface, Main, Party, PartyEdit, CardUpgrade, CardEvolution,
	Summon, ArenaList, Arena, Battle, BattleResult, Chat, Quest, QuestTreasure,
	Loading, PlayerInfo,
	Guild, Hotel, Storeroom, Mail, MailCompose, MailDetails,
	GearMakeList, GearMake, GearEquip, Dungeon, MercenaryCamp, ReplayList, GuildBuilding, Bag
}
