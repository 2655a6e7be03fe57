/*
 * Mutable holder for a tiled map's tile counts and for its sizes in map units; the fields are
 * public and also have getters and setters, so either route changes them.
 */
package com.symenix.engine.tmx;

public class LomTmxConfig {
	public int tileRows;
    public int tileCols;
    /**
     * LomQuestMapContainer uses half of these to place the container's center on the map's center.
     */
    public float mapWidth;
    public float mapHeight;
    /**
     * A map coordinate divided by this and truncated gives its segment index along that axis.
     */
    public float mapSegWidth;
    public float mapSegHeight;
    /**
     * These counts size LomQuestMapContainer's segment grid when the container is built, and
     * segment indexes are clamped below them.
     */
    public int mapSegXSize;
    public int mapSegYSize;
    public float mapContainerWidth;
    public float mapContainerHeight;
	public int getTileCols() {
		return tileCols;
	}
	public void setTileCols(int tileCols) {
		this.tileCols = tileCols;
	}
	public int getTileRows() {
		return tileRows;
	}
	public void setTileRows(int tileRows) {
		this.tileRows = tileRows;
	}
	public float getMapWidth() {
		return mapWidth;
	}
	public void setMapWidth(float mapWidth) {
		this.mapWidth = mapWidth;
	}
	public float getMapHeight() {
		return mapHeight;
	}
	public void setMapHeight(float mapHeight) {
		this.mapHeight = mapHeight;
	}
	public float getMapSegWidth() {
		return mapSegWidth;
	}
	public void setMapSegWidth(float mapSegWidth) {
		this.mapSegWidth = mapSegWidth;
	}
	public float getMapSegHeight() {
		return mapSegHeight;
	}
	public void setMapSegHeight(float mapSegHeight) {
		this.mapSegHeight = mapSegHeight;
	}
	public int getMapSegXSize() {
		return mapSegXSize;
	}
	public void setMapSegXSize(int mapSegXSize) {
		this.mapSegXSize = mapSegXSize;
	}
	public int getMapSegYSize() {
		return mapSegYSize;
	}
	public void setMapSegYSize(int mapSegYSize) {
		this.mapSegYSize = mapSegYSize;
	}
	public float getMapContainerWidth() {
		return mapContainerWidth;
	}
	public void setMapContainerWidth(float mapContainerWidth) {
		this.mapContainerWidth = mapContainerWidth;
	}
	public float getMapContainerHeight() {
		return mapContainerHeight;
	}
	public void setMapContainerHeight(float mapContainerHeight) {
		this.mapContainerHeight = mapContainerHeight;
	}
	
}
