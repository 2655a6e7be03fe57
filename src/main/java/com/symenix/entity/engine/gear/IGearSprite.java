/*
 * Any scene entity that can report the gear it shows.
 */
package com.symenix.entity.engine.gear;

import com.symenix.entity.gear.Gear;

import org.andengine.entity.IEntity;

public interface IGearSprite extends IEntity {
	public Gear getGear();
}
