/*
 * Holds configuration key strings for alliance and war limits and costs. Keys containing %s are
 * templates to be completed with String.format.
 */
package com.symenix.constant;

public class WarConstants {
	
	/**
	 * 同盟接受限制
	 */
	public static final String ALLY_AMOUNT_LIMIT = "war.allyAmountLimit";
	/**
	 * 同盟赠送限制
	 */
	public static final String ALLY_GIFT_LIMIT = "war.allyGiftLimit.%s";
	/**
	 * 同盟接受消费
	 */
	public static final String ALLY_ACCEPT_COST = "war.allyAccept.%s";
	/**
	 * 宣战消耗
	 */
	public static final String WAR_DECLARE_COST = "war.declareCost.%s";
}
