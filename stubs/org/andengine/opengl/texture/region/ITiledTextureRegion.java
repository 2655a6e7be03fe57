/*
 * Stand-in for the 2D game engine's tiled texture region interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture.region;

/**
 * A texture region cut into equal tiles; getWidth() and getHeight() give the size of one tile.
 */
public interface ITiledTextureRegion extends ITextureRegion {
	public int getTileCount();
}
