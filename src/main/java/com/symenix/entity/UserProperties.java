/*
 * Plain getters and setters with no checks: a setter stores any int, so code that spends must
 * compare the balance first, because nothing here stops a value going below zero. rechargeDiscount
 * has only a getter, so it keeps the value the object was built or loaded with.
 */
package com.symenix.entity;

/**
 * 玩家属性: the player's currencies and stamina, kept in the session and changed in place as the
 * player earns and spends.
 */
public class UserProperties {

	/** 金币 */
	private int coin;
	/** 钻石 */
	private int diamond;
	/** 公会贡献 */
	private int guildContrib;
	/** 体力 */
	private int stamina;
	/** 召唤符 */
	private int summonCharm;
	/** 召唤石 */
	private int summonStone;
	/** 充值优惠 */
	private boolean rechargeDiscount;

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public int getGuildContrib() {
		return guildContrib;
	}

	public void setGuildContrib(int guildContrib) {
		this.guildContrib = guildContrib;
	}

	public int getStamina() {
		return stamina;
	}

	/**
	 * The stamina itself, which is a different count from UserStoreroom's stamina, the number of
	 * stamina potions held.
	 */
	public void setStamina(int stamina) {
		this.stamina = stamina;
	}

	public int getSummonCharm() {
		return summonCharm;
	}

	public void setSummonCharm(int summonCharm) {
		this.summonCharm = summonCharm;
	}

	public int getSummonStone() {
		return summonStone;
	}

	public void setSummonStone(int summonStone) {
		this.summonStone = summonStone;
	}

	public boolean isRechargeDiscount() {
		return rechargeDiscount;
	}
}
