/*
 * Holds a guild's id, name, president and the summed salary of its members. GameUserSession uses
 * the id and president to check membership and leadership.
 */
package com.symenix.entity;

/**
 * 公会
 */
public class Guild extends BaseEntity {

	private String name;
	/** 会长 */
	private User president;
	/** 公会成员身价总和 */
	private int totalSalary;

	public String getName() {
		return name;
	}

	public User getPresident() {
		return president;
	}

	public int getTotalSalary() {
		return totalSalary;
	}
}
