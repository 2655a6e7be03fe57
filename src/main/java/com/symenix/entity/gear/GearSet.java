/*
 * A named gear set holding its own effects, its mappings, and sub-sets that each carry effects and
 * a count. It only stores these lists and computes nothing.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

import java.util.List;

public class GearSet extends BaseEntity {
	private String name;
	private List<GearEffect> effects;
	private List<GearSetMapping> gearSetMappings;
	private List<GearSubSet> gearSubSets;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GearEffect> getEffects() {
		return effects;
	}

	public void setEffects(List<GearEffect> effects) {
		this.effects = effects;
	}

	public List<GearSetMapping> getGearSetMappings() {
		return gearSetMappings;
	}

	public void setGearSetMappings(List<GearSetMapping> gearSetMappings) {
		this.gearSetMappings = gearSetMappings;
	}

	public List<GearSubSet> getGearSubSets() {
		return gearSubSets;
	}

	public void setGearSubSets(List<GearSubSet> gearSubSets) {
		this.gearSubSets = gearSubSets;
	}
}
