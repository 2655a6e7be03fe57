/*
 * Holds one guild daily task: crystal, wood, mineral and diamond counts, a day value and a
 * finished flag. update refreshes an existing object in place from another instance.
 */
package com.symenix.entity.quest;

public class GuildDailyTask {
	
	private int crystal;
	private int wood;
	private int mineral;
	private int diamond;
	private long day;
	/**
	 * Starts false, so a new task counts as unfinished until update or setFinished changes it.
	 */
	private boolean isFinished = false;

	/**
	 * Copies all six fields one by one instead of swapping the reference, so anything holding this
	 * object sees the new values; a null argument throws NullPointerException.
	 */
	public void update(GuildDailyTask guildDailyTask) {
		this.crystal = guildDailyTask.getCrystal();
		this.wood = guildDailyTask.getWood();
		this.mineral = guildDailyTask.getMineral();
		this.diamond = guildDailyTask.getDiamond();
		this.day = guildDailyTask.getDay();
		this.isFinished = guildDailyTask.isFinished();
	}

	
	public int getCrystal() {
		return crystal;
	}

	public void setCrystal(int crystal) {
		this.crystal = crystal;
	}

	public int getWood() {
		return wood;
	}

	public void setWood(int wood) {
		this.wood = wood;
	}

	public int getMineral() {
		return mineral;
	}

	public void setMineral(int mineral) {
		this.mineral = mineral;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public long getDay() {
		return day;
	}

	public void setDay(long day) {
		this.day = day;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}
	
	
}
