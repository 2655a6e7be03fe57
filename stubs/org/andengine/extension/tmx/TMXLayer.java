/*
 * Stand-in for the 2D game engine's TMX extension: a tile layer (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.extension.tmx;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.ITexture;

/**
 * A tile layer: an entity of the map's size, centred in its map, so layer, map and tile
 * coordinates agree. Row 0 is the top row; the cell (column, row) covers x from column * tile
 * width and y from (rows - row - 1) * tile height (origin bottom-left).
 */
public class TMXLayer extends Entity {
	private final String mName;
	private final int mTileColumns;
	private final int mTileRows;
	private final TMXTile[][] mTMXTiles;
	private final TMXProperties mTMXLayerProperties = new TMXProperties();
	private ITexture mTexture;

	TMXLayer(final String pName, final int pTileColumns, final int pTileRows, final int pTileWidth, final int pTileHeight) {
		super(pTileColumns * pTileWidth * 0.5f, pTileRows * pTileHeight * 0.5f, pTileColumns * pTileWidth, pTileRows * pTileHeight);
		this.mName = pName;
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
		this.mTMXTiles = new TMXTile[pTileRows][pTileColumns];
	}

	public String getName() {
		return this.mName;
	}

	public int getTileColumns() {
		return this.mTileColumns;
	}

	public int getTileRows() {
		return this.mTileRows;
	}

	/**
	 * @return the cell (an empty one has global tile id 0), or null outside the layer.
	 */
	public TMXTile getTMXTile(final int pTileColumn, final int pTileRow) {
		// Out-of-range cells give null here, unlike the engine's getTMXTile, which indexes the
		// array directly and throws ArrayIndexOutOfBoundsException.
		if (pTileColumn < 0 || pTileColumn >= this.mTileColumns || pTileRow < 0 || pTileRow >= this.mTileRows) {
			return null;
		}
		return this.mTMXTiles[pTileRow][pTileColumn];
	}

	void setTMXTile(final int pTileColumn, final int pTileRow, final TMXTile pTMXTile) {
		this.mTMXTiles[pTileRow][pTileColumn] = pTMXTile;
	}

	/**
	 * @return the image texture of the tileset of the layer's first non-empty cell, or null for a
	 *         layer with no tile.
	 */
	public ITexture getTexture() {
		return this.mTexture;
	}

	void setTexture(final ITexture pTexture) {
		this.mTexture = pTexture;
	}

	public TMXProperties getTMXLayerProperties() {
		return this.mTMXLayerProperties;
	}
}
