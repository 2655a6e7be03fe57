/*
 * Holds four plain int amounts with getters and setters. Nothing here adds, limits or checks them,
 * so a cost and a stock look alike.
 */
package com.symenix.entity;

/**
 * 公会资源: an amount of each of the four guild resources. Also used for a resource cost or a
 * gift pack.
 */
public class GuildStoreroom {

	private int wood;
	private int mineral;
	private int crystal;
	private int diamond;

	public int getWood() {
		return wood;
	}

	public void setWood(int wood) {
		this.wood = wood;
	}

	public int getMineral() {
		return mineral;
	}

	public void setMineral(int mineral) {
		this.mineral = mineral;
	}

	public int getCrystal() {
		return crystal;
	}

	public void setCrystal(int crystal) {
		this.crystal = crystal;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}
}
