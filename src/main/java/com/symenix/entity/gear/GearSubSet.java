/*
 * One tier of a gear set: a list of effects paired with a count, stored with no logic of its own.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

import java.util.List;

public class GearSubSet extends BaseEntity {
	private List<GearEffect> effects;
	private int count;

	public List<GearEffect> getEffects() {
		return effects;
	}

	public void setEffects(List<GearEffect> effects) {
		this.effects = effects;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
