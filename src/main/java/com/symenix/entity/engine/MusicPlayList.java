/*
 * An ArrayList that also stores a play position. setCurrentIndex accepts any int, and adding or
 * removing entries leaves the index where it is, so a caller keeps it within 0 to size() minus 1.
 */
package com.symenix.entity.engine;

import java.util.ArrayList;

/**
 * The entries of one playlist in play order, with the index of the entry playing now.
 */
public class MusicPlayList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at the first entry.
	 */
	private int currentIndex;

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
}
