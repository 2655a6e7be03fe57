/*
 * Holds keys under the questReward prefix for the amount of each reward kind, from cards and coin
 * bags to tickets. Each is a fixed key with no format placeholder.
 */
package com.symenix.constant;

public class QuestRewardConstants {
	public static final String CARD_AMOUNT = "questReward.cardAmount";
	public static final String COIN_BAG_AMOUNT = "questReward.coinbagAmount";
	public static final String CONTINUOUS_WIN_AMOUNT = "questReward.continuousWinAmount";
	public static final String DIAMOND_AMOUNT = "questReward.diamondAmount";
	public static final String GEAR_MATERIAL_AMOUNT = "questReward.gearMaterialAmount";
	public static final String STAMINA_AMOUNT = "questReward.staminaAmount";
	public static final String SUMMONCHARM_AMOUNT = "questReward.summonCharmAmount";
	public static final String SUMMONSTONE_AMOUNT = "questReward.summonStoneAmount";
	public static final String TICKET_AMOUNT = "questReward.ticketAmount";
}
