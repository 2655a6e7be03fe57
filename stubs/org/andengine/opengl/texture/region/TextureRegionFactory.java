/*
 * Stand-in for the 2D game engine's texture region factory (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegionFactory {

	/**
	 * The whole texture as one region.
	 */
	public static TextureRegion extractFromTexture(final ITexture pTexture) {
		return new TextureRegion(pTexture, pTexture.getWidth(), pTexture.getHeight());
	}

	/**
	 * The whole texture cut into pTileColumns x pTileRows equal tiles of whole pixels.
	 */
	public static TiledTextureRegion extractTiledFromTexture(final ITexture pTexture, final int pTileColumns, final int pTileRows) {
		return new TiledTextureRegion(pTexture, pTexture.getWidth() / pTileColumns, pTexture.getHeight() / pTileRows, pTileColumns * pTileRows);
	}
}
