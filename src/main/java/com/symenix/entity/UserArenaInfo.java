/*
 * A plain holder for the arena screen's data. The two countdowns take any int through their
 * setters, and nothing here keeps them at zero or above. The opponent list has only a getter, so a
 * caller works on the returned list itself.
 */
package com.symenix.entity;

import java.util.List;

/**
 * The player's arena state: the opponents drawn for him, the seconds until the list may be
 * refreshed for free and the seconds the bought continuous-win bonus still runs (0: none). The
 * tickets are the storeroom's.
 */
public class UserArenaInfo {

	private List<ArenaRanking> opponents;
	private int refreshRemainTime;
	private int continuousWinRemainTime;

	public List<ArenaRanking> getOpponents() {
		return opponents;
	}

	public int getRefreshRemainTime() {
		return refreshRemainTime;
	}

	public void setRefreshRemainTime(int refreshRemainTime) {
		this.refreshRemainTime = refreshRemainTime;
	}

	public int getContinuousWinRemainTime() {
		return continuousWinRemainTime;
	}

	public void setContinuousWinRemainTime(int continuousWinRemainTime) {
		this.continuousWinRemainTime = continuousWinRemainTime;
	}
}
