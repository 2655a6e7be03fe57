/*
 * Stand-in for the 2D game engine's tiled texture region (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends TextureRegion implements ITiledTextureRegion {
	private final int mTileCount;

	public TiledTextureRegion(final ITexture pTexture, final float pTileWidth, final float pTileHeight, final int pTileCount) {
		super(pTexture, pTileWidth, pTileHeight);
		this.mTileCount = pTileCount;
	}

	@Override
	public int getTileCount() {
		return this.mTileCount;
	}
}
