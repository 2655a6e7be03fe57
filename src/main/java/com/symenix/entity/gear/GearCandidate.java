/*
 * A named gear kind, read through getName only; nothing here sets the name.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

/**
 * A kind of gear (what a made gear is one of); gear sets list their members by it.
 */
public class GearCandidate extends BaseEntity {

	private String name;

	public String getName() {
		return name;
	}
}
