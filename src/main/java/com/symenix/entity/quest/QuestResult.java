/*
 * Carries the outcome of one move on the quest map as a plain mutable holder. Each field is set
 * through its setter, and no method checks fields against each other or against status. Fields the
 * outcome does not concern keep Java's defaults: null for objects and 0 for ints, so a 0 reads the
 * same as unset.
 */
package com.symenix.entity.quest;

import com.symenix.engine.tmx.LomTMXTile;
import com.symenix.entity.Card;
import com.symenix.entity.Dialog;
import com.symenix.entity.User;
import com.symenix.entity.building.BuildingArea;

import java.util.List;

/**
 * The answer to one step on the quest map: what the hero met there (status) and what it brings.
 */
public class QuestResult {

	private QuestGoStatus status;
	/** 剩余体力 */
	private int stamina;
	/**
	 * 0 both when never set and when a zero index was set.
	 */
	private int treasureIndex;
	private int salary;
	private QuestTile.TileItem item;
	/**
	 * A plain count kept apart from item; nothing here ties the two together.
	 */
	private int itemAmount;
	private Card card;
	private GuildDailyTask guildDailyTask;
	private User enemy;
	/** The id of the place met: the mine. */
	private int refId;
	private BuildingArea buildingArea;
	private Dialog dialog;
	/**
	 * Stored and returned as given; null until set.
	 */
	private List<StoryDialog> storyDialogs;
	private QuestStory questStory;
	/** The tile the hero was sent to; set by the map screen. */
	private LomTMXTile targetTile;

	public QuestGoStatus getStatus() {
		return status;
	}

	public void setStatus(QuestGoStatus status) {
		this.status = status;
	}

	public int getStamina() {
		return stamina;
	}

	public void setStamina(int stamina) {
		this.stamina = stamina;
	}

	public int getTreasureIndex() {
		return treasureIndex;
	}

	public void setTreasureIndex(int treasureIndex) {
		this.treasureIndex = treasureIndex;
	}

	public void setSalary(int salary) {
		this.salary = salary;
	}

	public QuestTile.TileItem getItem() {
		return item;
	}

	public void setItem(QuestTile.TileItem item) {
		this.item = item;
	}

	public int getItemAmount() {
		return itemAmount;
	}

	public void setItemAmount(int itemAmount) {
		this.itemAmount = itemAmount;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public GuildDailyTask getGuildDailyTask() {
		return guildDailyTask;
	}

	public void setGuildDailyTask(GuildDailyTask guildDailyTask) {
		this.guildDailyTask = guildDailyTask;
	}

	public User getEnemy() {
		return enemy;
	}

	public void setEnemy(User enemy) {
		this.enemy = enemy;
	}

	public int getRefId() {
		return refId;
	}

	public void setRefId(int refId) {
		this.refId = refId;
	}

	public BuildingArea getBuildingArea() {
		return buildingArea;
	}

	public void setBuildingArea(BuildingArea buildingArea) {
		this.buildingArea = buildingArea;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public List<StoryDialog> getStoryDialogs() {
		return storyDialogs;
	}

	public void setStoryDialogs(List<StoryDialog> storyDialogs) {
		this.storyDialogs = storyDialogs;
	}

	public QuestStory getQuestStory() {
		return questStory;
	}

	public void setQuestStory(QuestStory questStory) {
		this.questStory = questStory;
	}

	public LomTMXTile getTargetTile() {
		return targetTile;
	}

	public void setTargetTile(LomTMXTile targetTile) {
		this.targetTile = targetTile;
	}
}
