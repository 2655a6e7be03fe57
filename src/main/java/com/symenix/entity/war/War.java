/*
 * A read-only record of a guild war: the attacking and defending guilds, a count for each side and
 * the list of allies. WarSide names the two sides.
 */
package com.symenix.entity.war;

import com.symenix.entity.BaseEntity;
import com.symenix.entity.Guild;

import java.util.List;

/**
 * 公会战: the two guilds at war, how many fighters each side still has, and their allies.
 */
public class War extends BaseEntity {

	private Guild attacker;
	private Guild defender;
	private int attackerSize;
	private int defenderSize;
	private List<WarAlly> allies;

	public Guild getAttacker() {
		return attacker;
	}

	public Guild getDefender() {
		return defender;
	}

	public int getAttackerSize() {
		return attackerSize;
	}

	public int getDefenderSize() {
		return defenderSize;
	}

	public List<WarAlly> getAllies() {
		return allies;
	}

	/** 战争阵营 */
	public static enum WarSide {
		/**
		 * One value for each of the two guilds at war.
		 */
		Attacker, Defender
	}
}
