/*
 * Stand-in for the 2D game engine's texture options (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture;

/**
 * Filtering options of a texture; only the constants the project uses. Nothing is drawn, so they
 * change nothing here.
 */
public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
