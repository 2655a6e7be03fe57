/*
 * Stand-in for the 2D game engine's horizontal alignment (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.adt.align;

public enum HorizontalAlign {
	LEFT,
	CENTER,
	RIGHT;
}
