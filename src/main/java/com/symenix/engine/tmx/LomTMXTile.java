/*
 * Mutable record of one tile's row, column and global tile ID, as LomTMXLayer builds it from a map
 * layer; getTileRow and getTileColumn return the same fields as getRow and getCol.
 */
package com.symenix.engine.tmx;

public class LomTMXTile {
	private int gid;
	private int row;
	private int col;
	public LomTMXTile(int row, int col, int gid) {
		this.gid = gid;
		this.row = row;
		this.col = col;
	}
	public int getGid() {
		return gid;
	}
	public void setGid(int gid) {
		this.gid = gid;
	}
	public int getRow() {
		return row;
	}
	public int getCol() {
		return col;
	}
	public int getTileRow() {  //parallel naming convention
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public int getTileColumn() {  //parallel naming convention
		return col;
	}
	public void setCol(int col) {
		this.col = col;
	}
	
	
}
