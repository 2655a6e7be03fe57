/*
 * Data for one mercenary camp slot, kept apart from its on-screen widget: grid number, star,
 * refresh interval, next refresh time, price and the offered MercenaryCard, on top of whatever
 * BaseEntity adds. All of these are plain fields behind getters and setters, with no validation or
 * computed values.
 */
package com.symenix.entity.dungeon;

import com.symenix.entity.BaseEntity;

/**
 * Mercenary camp grid entity. Pair with MercenaryCampGridSprite
 * 
 */
public class MercenaryCampGrid extends BaseEntity {

	private int gridNumber;
	private int star;
	private int refreshInterval;
	/**
	 * Starts at 0, and nothing in this class ever derives it from refreshInterval.
	 */
	private long nextRereshTime = 0;
	private int price;
	private MercenaryCard mercenary;

	public int getGridNumber() {
		return gridNumber;
	}

	public void setGridNumber(int gridNumber) {
		this.gridNumber = gridNumber;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public long getNextRereshTime() {
		return nextRereshTime;
	}

	public void setNextRereshTime(long nextRereshTime) {
		this.nextRereshTime = nextRereshTime;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public MercenaryCard getMercenary() {
		return mercenary;
	}

	public void setMercenary(MercenaryCard mercenary) {
		this.mercenary = mercenary;
	}

}
