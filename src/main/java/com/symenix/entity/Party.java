/*
 * Holds one of a player's parties: its number, the summed hp and atk, the hp it starts fights
 * with, its card slots and the combo skills it has.
 */
package com.symenix.entity;

import java.util.List;

/**
 * 队伍. cards holds one slot per position; an empty slot is null. hp and atk are the sums over
 * the cards; fullHp is the hp the party starts a fight with.
 */
public class Party extends BaseEntity {

	private int partyNumber;
	private int hp;
	/**
	 * Set separately from hp, so lowering hp leaves this start value as it was.
	 */
	private int fullHp;
	private int atk;
	/**
	 * The array length is the number of positions; check each slot for null before use.
	 */
	private Card[] cards;
	private List<ComboSkill> comboSkills;

	public void setPartyNumber(int partyNumber) {
		this.partyNumber = partyNumber;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getFullHp() {
		return fullHp;
	}

	public void setFullHp(int fullHp) {
		this.fullHp = fullHp;
	}

	public int getAtk() {
		return atk;
	}

	public void setAtk(int atk) {
		this.atk = atk;
	}

	public Card[] getCards() {
		return cards;
	}

	public void setCards(Card[] cards) {
		this.cards = cards;
	}

	public List<ComboSkill> getComboSkills() {
		return comboSkills;
	}

	public void setComboSkills(List<ComboSkill> comboSkills) {
		this.comboSkills = comboSkills;
	}
}
