/*
 * Stand-in for the 2D game engine's texture interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture;

import java.io.IOException;

import org.andengine.opengl.util.GLState;

/**
 * A texture of a given pixel size. load() and unload() go through the TextureManager, which
 * writes the texture "to hardware" at once (nothing is uploaded: a bitmap texture decodes its
 * image there).
 */
public interface ITexture {
	public int getWidth();

	public int getHeight();

	public void load();

	public void unload();

	/**
	 * Called by the TextureManager when the texture is loaded.
	 */
	public void loadToHardware(final GLState pGLState) throws IOException;
}
