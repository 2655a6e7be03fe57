/*
 * Stand-in for the 2D game engine's font utilities (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.font;

public class FontUtils {

	/**
	 * Width of one line of text: the sum of its letters' advances (a '\n' adds nothing).
	 */
	public static float measureText(final IFont pFont, final CharSequence pText) {
		float width = 0;
		for (int i = 0; i < pText.length(); i++) {
			width += pFont.getLetter(pText.charAt(i)).mAdvance;
		}
		return width;
	}
}
