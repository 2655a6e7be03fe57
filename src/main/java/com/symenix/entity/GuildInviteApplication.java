/*
 * Holds the inviting guild's name and its total salary, read from the mail's content.
 */
package com.symenix.entity;

/**
 * 公会邀请: the content of an InviteGuildApplication mail.
 */
public class GuildInviteApplication extends BaseEntity {

	private String guildName;
	private int guildTotalSalary;

	public String getGuildName() {
		return guildName;
	}

	public int getGuildTotalSalary() {
		return guildTotalSalary;
	}
}
