/*
 * Stand-in for the 2D game engine's TMX extension: a loaded map (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.extension.tmx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.ITexture;

/**
 * A map: an entity of its pixel size whose children are its layers, in file order.
 */
public class TMXTiledMap extends Entity {
	/**
	 * Tileset image textures by asset path, shared by every map a TMXLoader loads.
	 */
	private static final Map<String, ITexture> TEXTURE_MAP = Collections.synchronizedMap(new HashMap<String, ITexture>());

	private final int mTileColumns;
	private final int mTileRows;
	private final ArrayList<TMXLayer> mTMXLayers = new ArrayList<TMXLayer>();
	private final TMXProperties mTMXTiledMapProperties = new TMXProperties();

	TMXTiledMap(final int pTileColumns, final int pTileRows, final int pTileWidth, final int pTileHeight) {
		super(0, 0, pTileColumns * pTileWidth, pTileRows * pTileHeight);
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
	}

	public static Map<String, ITexture> getTextureMap() {
		return TMXTiledMap.TEXTURE_MAP;
	}

	public int getTileColumns() {
		return this.mTileColumns;
	}

	public int getTileRows() {
		return this.mTileRows;
	}

	/**
	 * The live list: removing a layer here does not detach it.
	 */
	public List<TMXLayer> getTMXLayers() {
		return this.mTMXLayers;
	}

	public TMXProperties getTMXTiledMapProperties() {
		return this.mTMXTiledMapProperties;
	}
}
