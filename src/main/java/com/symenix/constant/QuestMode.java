/*
 * Tells main quests apart from dungeon runs.
 */
package com.symenix.constant;

public enum QuestMode {

	Main, Dungeon
}
