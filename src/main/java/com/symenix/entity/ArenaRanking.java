/*
 * Holds one ranking row as read from the server, with getters only.
 */
package com.symenix.entity;

/**
 * One row of an arena ranking: the player and his might.
 */
public class ArenaRanking {

	private User user;
	/** 战力 */
	private int might;

	public User getUser() {
		return user;
	}

	public int getMight() {
		return might;
	}
}
