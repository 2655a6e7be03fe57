/*
 * Stand-in for the 2D game engine's font factory (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.font;

import android.graphics.Typeface;

import java.io.IOException;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.util.GLState;

/**
 * Makes fonts on a texture of the given size. A typeface maps to the JDK's sans-serif font, bold
 * when the typeface is bold. Texture options, antialiasing and colour only change how letters
 * would be drawn, not their measures.
 */
public class FontFactory {
	private static String sAssetBasePath = "";

	/**
	 * Folder (ending with '/') for fonts read from assets. The project sets it, but all its fonts
	 * are made from typefaces, so nothing reads it here.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		// Stores any string, while the engine's FontFactory rejects a path that neither ends with
		// '/' nor is empty.
		FontFactory.sAssetBasePath = pAssetBasePath;
	}

	public static Font create(final FontManager pFontManager, final TextureManager pTextureManager, final int pTextureWidth, final int pTextureHeight, final Typeface pTypeface, final float pSize, final int pColor) {
		return FontFactory.create(pFontManager, pTextureManager, pTextureWidth, pTextureHeight, TextureOptions.BILINEAR, pTypeface, pSize, true, pColor);
	}

	public static Font create(final FontManager pFontManager, final TextureManager pTextureManager, final int pTextureWidth, final int pTextureHeight, final TextureOptions pTextureOptions, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		final int style = (pTypeface != null && (pTypeface.getStyle() & Typeface.BOLD) != 0) ? java.awt.Font.BOLD : java.awt.Font.PLAIN;
		final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, style, 1).deriveFont(pSize);
		return new Font(pFontManager, new FontTexture(pTextureManager, pTextureWidth, pTextureHeight), awtFont, pAntiAlias);
	}

	/**
	 * The blank texture the letters of a font are laid on.
	 */
	private static class FontTexture extends Texture {
		private final int mWidth;
		private final int mHeight;

		FontTexture(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
			super(pTextureManager);
			this.mWidth = pWidth;
			this.mHeight = pHeight;
		}

		@Override
		public int getWidth() {
			return this.mWidth;
		}

		@Override
		public int getHeight() {
			return this.mHeight;
		}

		@Override
		protected void writeTextureToHardware(final GLState pGLState) throws IOException {
			// blank: letters are only measured
		}
	}
}
