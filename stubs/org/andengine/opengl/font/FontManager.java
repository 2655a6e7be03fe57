/*
 * Stand-in for the 2D game engine's font manager (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.font;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the set of loaded fonts.
 */
public class FontManager {
	private final Set<Font> mFontsManaged = new HashSet<Font>();

	public synchronized boolean loadFont(final Font pFont) {
		return this.mFontsManaged.add(pFont);
	}

	public synchronized boolean unloadFont(final Font pFont) {
		return this.mFontsManaged.remove(pFont);
	}
}
