/*
 * Stand-in for the 2D game engine's texture region interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * A part of a texture, with its size in texture pixels.
 */
public interface ITextureRegion {
	public float getWidth();

	public float getHeight();

	public ITexture getTexture();
}
