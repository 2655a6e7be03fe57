/*
 * Holds an applicant's name and salary and the name of the guild applied to, read from the mail's
 * content.
 */
package com.symenix.entity;

/**
 * 入会申请: the content of a JoinGuildApplication mail.
 */
public class GuildJoinApplication extends BaseEntity {

	/** 申请人名字 */
	private String userName;
	/** 申请人身价 */
	private int salary;
	private String guildName;

	public String getUserName() {
		return userName;
	}

	public int getSalary() {
		return salary;
	}

	public String getGuildName() {
		return guildName;
	}
}
