/*
 * Holds every party of one player with their totals. GameUserSession stores one PartyInfo per
 * quest mode.
 */
package com.symenix.entity;

/**
 * All parties of one player, with hp and atk summed over them.
 */
public class PartyInfo extends BaseEntity {

	private int hp;
	private int atk;
	/**
	 * The totals are set separately and are not recomputed here when the parties change.
	 */
	private Party[] parties;

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getAtk() {
		return atk;
	}

	public void setAtk(int atk) {
		this.atk = atk;
	}

	public Party[] getParties() {
		return parties;
	}

	public void setParties(Party[] parties) {
		this.parties = parties;
	}
}
