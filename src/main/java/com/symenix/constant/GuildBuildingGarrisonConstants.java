/*
 * Holds keys for the bonuses of garrisoned guild buildings. All except the alchemy speedup percent
 * end in a %s template for String.format.
 */
package com.symenix.constant;

public class GuildBuildingGarrisonConstants {

	public static final String ALCHEMYWORKSHOP_SPEEDUP_PERCENT = "guildBuildingGarrison.alchemyWorkshop.speedup.percent";
	
	public static final String GUARDHOUSE_COIN = "guildBuildingGarrison.guardhouse.coin.%s";
	
	public static final String HONORHALL_CONTINUOUSWIN = "guildBuildingGarrison.honorHall.continuousWin.%s";
	
	public static final String MAGEGUILD_STAMINA = "guildBuildingGarrison.mageGuild.stamina.%s";
	
	public static final String BLESSINGPOND_BUFF = "guildBuildingGarrison.blessingPond.buff.%s";
	
}
