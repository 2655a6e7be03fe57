/*
 * Holds the configuration key for the dungeon-open setting.
 */
package com.symenix.constant;

public class DungeonConstants {

	public static final String DUNGEON_OPEN = "dungeon.dungeonOpen";
}
