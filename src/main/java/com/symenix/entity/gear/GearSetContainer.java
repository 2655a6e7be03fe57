/*
 * A named set holding set-wide effects, the candidate gears, and effect lists grouped under string
 * keys.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

import java.util.List;
import java.util.Map;

public class GearSetContainer extends BaseEntity {
	/**
	 * A format pattern. For example, String.format(SUBSET_KEY_FORMAT, 2) yields "SubSet2".
	 */
	public static final String SUBSET_KEY_FORMAT = "SubSet%s";

	private String name;
	private List<GearEffect> effects;
	private List<GearCandidate> candidates;
	/**
	 * The %s in SUBSET_KEY_FORMAT formats its argument through toString, so the int 2 and the
	 * String "2" give the same key.
	 */
	private Map<String, List<GearEffect>> gearSubSetEffects;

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

	public List<GearCandidate> getCandidates() {
		return candidates;
	}

	public void setCandidates(List<GearCandidate> candidates) {
		this.candidates = candidates;
	}

	public Map<String, List<GearEffect>> getGearSubSetEffects() {
		return gearSubSetEffects;
	}

	public void setGearSubSetEffects(Map<String, List<GearEffect>> gearSubSetEffects) {
		this.gearSubSetEffects = gearSubSetEffects;
	}
}
