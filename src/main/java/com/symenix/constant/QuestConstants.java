/*
 * Holds quest configuration keys for path interval size and stamina limit.
 */
package com.symenix.constant;

public class QuestConstants {
	public static final String PATH_INTERVAL_SIZE = "quest.pathIntervalSize";
	public static final String STAMINA_LIMIT = "quest.staminaLimit";
}
