/*
 * Holds a player's public data: name, guild, salary, ranking and leader card. GameUserSession
 * extends it for the signed-in player.
 */
package com.symenix.entity;

/**
 * 玩家. Guild is null while the player belongs to no guild.
 */
public class User extends BaseEntity {

	private String name;
	/**
	 * GameUserSession's guild checks read null here as no guild.
	 */
	private Guild guild;
	/** 身价 */
	private int salary;
	/** 排名 */
	private int ranking;
	/** 队长卡牌 */
	private Card leader;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Guild getGuild() {
		return guild;
	}

	public void setGuild(Guild guild) {
		this.guild = guild;
	}

	public int getSalary() {
		return salary;
	}

	public void setSalary(int salary) {
		this.salary = salary;
	}

	public int getRanking() {
		return ranking;
	}

	public Card getLeader() {
		return leader;
	}

	public void setLeader(Card leader) {
		this.leader = leader;
	}
}
