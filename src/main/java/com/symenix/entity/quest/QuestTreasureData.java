/*
 * Data for a quest treasure: the map and the tile (row, col) it is on, a list of quest tiles, a
 * data version and a flag for a free dungeon.
 */
package com.symenix.entity.quest;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 任务宝藏,数据表示.
 */
public class QuestTreasureData {
	
	private LomMap map;
	private int row;
	private int col;
		
	/**
	 * Starts as an empty list, so getQuestTiles returns null only after setQuestTiles(null).
	 */
	private List<QuestTile> questTiles = Lists.newArrayList();
	
	//数据版本
	private long version = 1;
	
	//地牢免费
	private boolean dongeonFree = false;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public List<QuestTile> getQuestTiles() {
		return questTiles;
	}

	public void setQuestTiles(List<QuestTile> questTiles) {
		this.questTiles = questTiles;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public boolean isDongeonFree() {
		return dongeonFree;
	}

	public void setDongeonFree(boolean dongeonFree) {
		this.dongeonFree = dongeonFree;
	}

	public LomMap getMap() {
		return map;
	}

	public void setMap(LomMap map) {
		this.map = map;
	}
	
}
