/*
 * Stand-in for the 2D game engine's TMX extension: listener for tiles that carry properties; written from this project's use.
 */
package org.andengine.extension.tmx;

/**
 * Told by the TMXLoader about each layer tile whose tileset tile has properties.
 */
public interface ITMXTilePropertiesListener {
	public void onTMXTileWithPropertiesCreated(final TMXTiledMap pTMXTiledMap, final TMXLayer pTMXLayer, final TMXTile pTMXTile, final TMXProperties pTMXTileProperties);
}
