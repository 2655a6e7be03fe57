/*
 * Each kind is one int counter with a plain getter and setter. Adding or using an item is a read,
 * a change and a write by the caller, and no bound is checked here.
 */
package com.symenix.entity;

/**
 * 玩家仓库: the items the player keeps, counted per kind.
 */
public class UserStoreroom {

	/** 竞技场门票 */
	private int ticket;
	/** 体力药水 */
	private int stamina;
	/** 连胜卡 */
	private int continuousWin;
	/** 装备材料 */
	private int gearMaterial;
	/** 地牢钥匙 */
	private int dungeonKey;

	public int getTicket() {
		return ticket;
	}

	public void setTicket(int ticket) {
		this.ticket = ticket;
	}

	public int getStamina() {
		return stamina;
	}

	public void setStamina(int stamina) {
		this.stamina = stamina;
	}

	/**
	 * Counts the cards held; the seconds left on a running bonus are kept in UserArenaInfo's
	 * continuousWinRemainTime.
	 */
	public int getContinuousWin() {
		return continuousWin;
	}

	public void setContinuousWin(int continuousWin) {
		this.continuousWin = continuousWin;
	}

	public int getGearMaterial() {
		return gearMaterial;
	}

	public void setGearMaterial(int gearMaterial) {
		this.gearMaterial = gearMaterial;
	}

	public int getDungeonKey() {
		return dungeonKey;
	}

	public void setDungeonKey(int dungeonKey) {
		this.dungeonKey = dungeonKey;
	}
}
