/*
 * Plain mutable holder for one dungeon's quest state: a row, column and scene number, a LomMap,
 * the road tiles and the last refresh time. Each value is read and written through its own getter
 * and setter, with no checks and no derived values.
 */
package com.symenix.entity.dungeon;

import com.symenix.entity.quest.LomMap;
import com.symenix.entity.quest.QuestTile;

import java.util.Collection;

/**
 * This is the quest data for one dungeon.
 * 
 * 
 */
public class DungeonQuestData {

	private int row;
	private int col;
	private int sceneNumber;
	private LomMap map;
	/**
	 * The setter stores the given collection itself rather than a copy, so the caller and this
	 * object share the same instance.
	 */
	private Collection<QuestTile> roadTiles;
	private long lastRefreshTime = 0;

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

	public int getSceneNumber() {
		return sceneNumber;
	}

	public void setSceneNumber(int sceneNumber) {
		this.sceneNumber = sceneNumber;
	}

	public LomMap getMap() {
		return map;
	}

	public void setMap(LomMap map) {
		this.map = map;
	}

	public Collection<QuestTile> getRoadTiles() {
		return roadTiles;
	}

	public void setRoadTiles(Collection<QuestTile> roadTiles) {
		this.roadTiles = roadTiles;
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}
}
