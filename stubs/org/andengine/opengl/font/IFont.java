/*
 * Stand-in for the 2D game engine's font interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.font;

/**
 * What a text needs from its font: the line height and a letter (with its advance) per character.
 */
public interface IFont {
	public float getLineHeight();

	public Letter getLetter(final char pCharacter);
}
