/*
 * Keeps a row-and-column copy of the global tile IDs of a tiled map's first layer and reports
 * which tile lies under a point. A scene point is converted to the map container's local frame,
 * then to map coordinates by the handler's revertX and revertY, then to a column and a flipped
 * row, and is finally clamped into the grid. Cells with no tile in the source layer stay null, so
 * lookups can return null.
 */
package com.symenix.engine.tmx;

import org.andengine.entity.IEntity;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXTile;
import org.andengine.extension.tmx.TMXTiledMap;

public class LomTMXLayer{
    private IEntity mapContainer;
    private final LomTmxHandler tmxHandler;
    private final int tileRows;
    private final int tileCols;
    private final LomTMXTile[][] tiles;

    public LomTMXLayer(final TMXTiledMap pTMXTiledMap, IEntity mapContainer,
                       LomTmxHandler tmxHandler) {
    	this.mapContainer = mapContainer;
    	this.tmxHandler = tmxHandler;
    	final TMXLayer tmxLayer = pTMXTiledMap.getTMXLayers().get(0);
        this.tileRows = pTMXTiledMap.getTileRows();
        this.tileCols = pTMXTiledMap.getTileColumns();
        // Indexed [row][col], the reverse of getTMXTile's argument order.
        this.tiles = new LomTMXTile[tileRows][tileCols];
        for(int row = 0; row < tileRows; row++) {
        	for(int col = 0; col < tileCols; col++) {
            	final TMXTile tmxTile = tmxLayer.getTMXTile(col, row);
            	if(tmxTile != null)
                    tiles[row][col] = new LomTMXTile(row, col, tmxTile.getGlobalTileID());
            }
        }
    }

    public float getTileX(final int pTileColumn) {
        return pTileColumn * TmxConstant.TILE_WIDTH;
    }

    public float getTileY(final int pTileRow) {
        // Row 0 is the top row, so it gets the highest y: with 10 rows, row 0 maps to 9 *
        // TILE_HEIGHT and row 9 maps to 0.
        return (this.tileRows - pTileRow - 1) * TmxConstant.TILE_HEIGHT;
    }

    /**
     * Out-of-range indexes are clamped to the nearest edge instead of failing, so any point off
     * the map returns an edge tile.
     */
    public LomTMXTile getTMXTile(int pTileColumn, int pTileRow) {
        if(pTileColumn < 0)
            pTileColumn = 0;
        if(pTileColumn >= this.tileCols)
            pTileColumn = this.tileCols - 1;
        if(pTileRow < 0)
            pTileRow = 0;
        if(pTileRow >= this.tileRows)
            pTileRow = this.tileRows - 1;
        return this.tiles[pTileRow][pTileColumn];
    }

    public LomTMXTile getTMXTileAt (final float pX, final float pY) {
    	float[] containerCoordinates =
				this.mapContainer.convertSceneCoordinatesToLocalCoordinates(pX, pY);
		float containerLocalX = containerCoordinates[0];
		float containerLocalY = containerCoordinates[1];
		float mapX = tmxHandler.revertX(containerLocalX);
		float mapY = tmxHandler.revertY(containerLocalY);
		
		int tileColumn = getTileColumnFromLocalX(mapX);
		int tileRow = getTileRowFromLocalY(mapY);

        return getTMXTile(tileColumn, tileRow);
    }

    public LomTMXTile getTMXTileAtContainerLocal(float containerLocalX,
			float containerLocalY) {
    	float mapX = tmxHandler.revertX(containerLocalX);
		float mapY = tmxHandler.revertY(containerLocalY);
		
		int tileColumn = getTileColumnFromLocalX(mapX);
		int tileRow = getTileRowFromLocalY(mapY);
		
		return getTMXTile(tileColumn, tileRow);
	}

    private int getTileRowFromLocalY(final float pLocalY) {
        // Flips the index from getTileColumnFromLocalX so that row 0 is the topmost: with 10 rows,
        // index 0 gives row 9, and a y far above the map gives a negative row that getTMXTile
        // clamps to 0.
        return this.tileRows - this.getTileColumnFromLocalX(pLocalY) - 1;
    }

    private int getTileColumnFromLocalX(final float pLocalX) {
        // The cast truncates toward zero, so an x between minus one tile and zero still gives
        // column 0.
        return (int)(pLocalX / TmxConstant.TILE_WIDTH);
    }

	public IEntity getMapContainer() {
		return mapContainer;
	}

	public void setMapContainer(IEntity mapContainer) {
		this.mapContainer = mapContainer;
	}
    
    
}
