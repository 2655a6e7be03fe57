/*
 * Entity recording alchemy garrison state: a long start time plus four item counts for dungeon
 * keys, summon charms, tickets and gear materials.
 */
package com.symenix.entity.building;

import com.symenix.entity.BaseEntity;

/**
 * 炼金术
 */
public class UserGarrisonAlchemyInfo extends BaseEntity {

	/** 开始时间 **/
	private long startTime;

	/** 地牢钥匙数量 **/
	private int dungeonKeyAmount;
	/** 召唤卷轴数量 **/
	private int summonCharmAmount;
	/** 票数量 **/
	private int ticketAmount;
	/** 装备材料数量 **/
	private int gearMaterialAmount;

	/**
	 * Returned as stored; no elapsed-time or output calculation happens in this class.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * The four amount fields are plain ints with no bounds, so their setters accept negative
	 * values and nothing is capped.
	 */
	public int getDungeonKeyAmount() {
		return dungeonKeyAmount;
	}

	public void setDungeonKeyAmount(int dungeonKeyAmount) {
		this.dungeonKeyAmount = dungeonKeyAmount;
	}

	public int getSummonCharmAmount() {
		return summonCharmAmount;
	}

	public void setSummonCharmAmount(int summonCharmAmount) {
		this.summonCharmAmount = summonCharmAmount;
	}

	public int getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(int ticketAmount) {
		this.ticketAmount = ticketAmount;
	}

	public int getGearMaterialAmount() {
		return gearMaterialAmount;
	}

	/**
	 * Like the other setters, it overwrites the count rather than adding to it.
	 */
	public void setGearMaterialAmount(int gearMaterialAmount) {
		this.gearMaterialAmount = gearMaterialAmount;
	}
}
