/*
 * Stand-in for the 2D game engine's TMX extension: one cell of a layer; written from this project's use.
 */
package org.andengine.extension.tmx;

/**
 * A layer cell. Global tile id 0 is an empty cell.
 */
public class TMXTile {
	/**
	 * Only the global tile id is kept here; the engine's tile also carries its column, row, size
	 * and texture region.
	 */
	private final int mGlobalTileID;

	public TMXTile(final int pGlobalTileID) {
		this.mGlobalTileID = pGlobalTileID;
	}

	public int getGlobalTileID() {
		return this.mGlobalTileID;
	}
}
