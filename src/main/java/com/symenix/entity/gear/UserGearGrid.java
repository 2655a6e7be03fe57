/*
 * Pairs a grid number with the gear placed in that grid; fields not set stay at 0 or null.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

public class UserGearGrid extends BaseEntity {
	private int gridNumber;
	private Gear gear;

	public int getGridNumber() {
		return gridNumber;
	}

	public void setGridNumber(int gridNumber) {
		this.gridNumber = gridNumber;
	}

	public Gear getGear() {
		return gear;
	}

	public void setGear(Gear gear) {
		this.gear = gear;
	}
}
