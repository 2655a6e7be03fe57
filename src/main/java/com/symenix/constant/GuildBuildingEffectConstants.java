/*
 * Holds keys for the effect values of the guild buildings: alchemy workshop, guardhouse, mage
 * guild, marketplace, mystic pond and resource workshop. Keys ending in %s are templates filled
 * with String.format, and the rest are used as written.
 */
package com.symenix.constant;

public class GuildBuildingEffectConstants {

	public static final String ALCHEMYWORKSHOP_EXCHANGE_PRICE = "guildBuildingEffect.alchemyWorkshop.exchangePrice";
	
	/**
	 * Takes one argument appended after a dot, so 2 gives
	 * guildBuildingEffect.alchemyWorkshop.productionTime.2.
	 */
	public static final String ALCHEMYWORKSHOP_PRODUCTIONTIME = "guildBuildingEffect.alchemyWorkshop.productionTime.%s";
	
	/**
	 * Each exchangeable resource has its own complete unit-amount key.
	 */
	public static final String ALCHEMYWORKSHOP_UNIT_AMOUNT_DUNGEONKEY = "guildBuildingEffect.alchemyWorkshop.unitAmount.dungeonKey";
	public static final String ALCHEMYWORKSHOP_UNIT_AMOUNT_GEARMATERIAL = "guildBuildingEffect.alchemyWorkshop.unitAmount.gearMaterial";
	public static final String ALCHEMYWORKSHOP_UNIT_AMOUNT_SUMMONCHARM = "guildBuildingEffect.alchemyWorkshop.unitAmount.summonCharm";
	public static final String ALCHEMYWORKSHOP_UNIT_AMOUNT_TICKET = "guildBuildingEffect.alchemyWorkshop.unitAmount.ticket";
	
	public static final String GUARDHOUSE_EFFECT = "guildBuildingEffect.guardhouse.effect.%s";
	
	public static final String MAGEGUILD_EFFECT = "guildBuildingEffect.mageGuild.effect.%s";
	
	/**
	 * Both marketplace keys take one argument, but the guild rate limit and the rate are separate
	 * settings.
	 */
	public static final String MARKETPLACE_GUILD_RATE_LIMIT = "guildBuildingEffect.marketplace.guildRateLimit.%s";
	public static final String MARKETPLACE_RATE = "guildBuildingEffect.marketplace.rate.%s";
	
	/**
	 * Each resource kind has a fixed mystic pond amount key, while the pond's interval below is a
	 * one-argument template.
	 */
	public static final String MYSTICPOND_EFFECT_AMOUNT_COINBAG = "guildBuildingEffect.mysticPond.effect.amount.coinBag";
	public static final String MYSTICPOND_EFFECT_AMOUNT_CONTINUOUSWIN = "guildBuildingEffect.mysticPond.effect.amount.continuousWin";
	public static final String MYSTICPOND_EFFECT_AMOUNT_DUNGEONKEY = "guildBuildingEffect.mysticPond.effect.amount.dungeonKey";
	public static final String MYSTICPOND_EFFECT_AMOUNT_GEARMATERIAL = "guildBuildingEffect.mysticPond.effect.amount.gearMaterial";
	public static final String MYSTICPOND_EFFECT_AMOUNT_STAMINA = "guildBuildingEffect.mysticPond.effect.amount.stamina";
	public static final String MYSTICPOND_EFFECT_AMOUNT_SUMMONCHARM = "guildBuildingEffect.mysticPond.effect.amount.summonCharm";
	public static final String MYSTICPOND_EFFECT_AMOUNT_SUMMONSTONE = "guildBuildingEffect.mysticPond.effect.amount.summonStone";
	public static final String MYSTICPOND_EFFECT_AMOUNT_TICKET = "guildBuildingEffect.mysticPond.effect.amount.ticket";
	
	public static final String MYSTICPOND_EFFECT_INTERVAL = "guildBuildingEffect.mysticPond.effect.interval.%s";
	
	/**
	 * The resource workshop cost is a single fixed key, whereas its rate and time below each take
	 * one argument.
	 */
	public static final String RESOURCEWORKSHOP_COST = "guildBuildingEffect.resourceWorkshop.cost";
	
	public static final String RESOURCEWORKSHOP_RATE = "guildBuildingEffect.resourceWorkshop.rate.%s";
	public static final String RESOURCEWORKSHOP_TIME = "guildBuildingEffect.resourceWorkshop.time.%s";
}
