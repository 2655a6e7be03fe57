/*
 * Stand-in for the 2D game engine's text wrapping mode (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.text;

/**
 * How a text breaks lines that are wider than its wrap width: not at all, or between any two
 * letters.
 */
public enum AutoWrap {
	/**
	 * AndEngine also offers WORDS and CJK wrapping.
	 */
	NONE,
	LETTERS;
}
