/*
 * Pairs the two players of one fight with its outcome. Only time and battleResult have setters;
 * the players and the win flag are read-only here.
 */
package com.symenix.entity.battle;

import com.symenix.entity.BaseEntity;
import com.symenix.entity.User;

/**
 * 战斗回放: one fight of a guild war. time is the countdown, in seconds, before its outcome is
 * shown.
 */
public class BattleReplay extends BaseEntity {

	private int time;
	private User leftPlayer;
	private User rightPlayer;
	/**
	 * Tells whether the left player won; BattleResult keeps a winner flag of its own.
	 */
	private boolean leftPalyerWin;
	private BattleResult battleResult;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public User getLeftPlayer() {
		return leftPlayer;
	}

	public User getRightPlayer() {
		return rightPlayer;
	}

	public boolean isLeftPalyerWin() {
		return leftPalyerWin;
	}

	public BattleResult getBattleResult() {
		return battleResult;
	}

	public void setBattleResult(BattleResult battleResult) {
		this.battleResult = battleResult;
	}
}
