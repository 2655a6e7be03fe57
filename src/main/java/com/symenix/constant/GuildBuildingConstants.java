/*
 * Holds keys for guild building costs in crystal, diamond, mineral and wood, grouped into build,
 * occupy and upgrade, plus a max-level key.
 */
package com.symenix.constant;

public class GuildBuildingConstants {
	
	/**
	 * Build keys take one String.format argument, so BUILD_WOOD with X gives
	 * guildBuildingCost.buildXWood.
	 */
	public static final String BUILD_CRYSTAL = "guildBuildingCost.build%sCrystal";
	public static final String BUILD_DIAMOND = "guildBuildingCost.build%sDiamond";
	public static final String BUILD_MINERAL = "guildBuildingCost.build%sMineral";
	public static final String BUILD_WOOD = "guildBuildingCost.build%sWood";
	
	/**
	 * Occupy keys are complete strings with no placeholder.
	 */
	public static final String OCCUPY_CRYSTAL = "guildBuildingCost.occupy.Crystal";
	public static final String OCCUPY_DIAMOND = "guildBuildingCost.occupy.Diamond";
	public static final String OCCUPY_MINERAL = "guildBuildingCost.occupy.Mineral";
	public static final String OCCUPY_WOOD = "guildBuildingCost.occupy.Wood";
	
	/**
	 * Upgrade keys take two arguments in order; X and 3 give guildBuildingCost.upgradeX.3.Crystal.
	 */
	public static final String UPGRADE_CRYSTAL = "guildBuildingCost.upgrade%s.%s.Crystal";
	public static final String UPGRADE_DIAMOND = "guildBuildingCost.upgrade%s.%s.Diamond";
	public static final String UPGRADE_MAX_LEVEL = "guildBuildingCost.maxLevel";
	public static final String UPGRADE_MINERAL = "guildBuildingCost.upgrade%s.%s.Mineral";
	public static final String UPGRADE_WOOD = "guildBuildingCost.upgrade%s.%s.Wood";
}
