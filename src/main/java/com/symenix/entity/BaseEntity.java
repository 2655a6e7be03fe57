/*
 * Gives every server entity an int id. GameUserSession compares guilds and users by this id.
 */
package com.symenix.entity;

/**
 * Base of the entities the server hands out: each one carries the id the server gave it.
 */
public class BaseEntity {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
