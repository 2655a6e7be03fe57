/*
 * Holds where a teleporter stands, a map plus row and col, and the teleporter it leads to, all
 * read-only through getters.
 */
package com.symenix.entity.quest;

import com.symenix.entity.BaseEntity;

/**
 * 传送点 on a map, on the tile (row, col); to is the teleporter it leads to (the server sends only
 * its id).
 */
public class Teleporter extends BaseEntity {

	private LomMap map;
	private Teleporter to;
	private int row;
	private int col;

	public LomMap getMap() {
		return map;
	}

	public Teleporter getTo() {
		return to;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}
}
