/*
 * A plain holder filled field by field through setters, with nothing checked. It carries a winner
 * flag, the coin and summon charms gained, and one reward item with its amount. card and gear stay
 * null unless they are set, so a reader checks the reward kind before using either one.
 */
package com.symenix.entity.battle;

import com.symenix.entity.Card;
import com.symenix.entity.gear.Gear;
import com.symenix.entity.quest.QuestTile;

/**
 * 战斗结果: who won and what the fight pays. card is set for a Card reward, gear for a
 * DungeonGear reward.
 */
public class BattleResult {

	private boolean winner;
	private int coin;
	private int summonCharm;
	/**
	 * The kind of item won, typed as a quest tile's item; rewardAmount is how many of it were won.
	 */
	private QuestTile.TileItem reward;
	private int rewardAmount;
	/**
	 * Filled only when the reward is a card; otherwise it is null.
	 */
	private Card card;
	private Gear gear;
	/** 是否可以跳过战斗 */
	private boolean canSkip;

	public boolean isWinner() {
		return winner;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getSummonCharm() {
		return summonCharm;
	}

	public void setSummonCharm(int summonCharm) {
		this.summonCharm = summonCharm;
	}

	public QuestTile.TileItem getReward() {
		return reward;
	}

	public void setReward(QuestTile.TileItem reward) {
		this.reward = reward;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}

	public void setRewardAmount(int rewardAmount) {
		this.rewardAmount = rewardAmount;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public Gear getGear() {
		return gear;
	}

	public void setGear(Gear gear) {
		this.gear = gear;
	}

	public boolean isCanSkip() {
		return canSkip;
	}

	public void setCanSkip(boolean canSkip) {
		this.canSkip = canSkip;
	}
}
