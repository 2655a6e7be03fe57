/*
 * Read-only holder: guild has only a getter, so a caller checks it for null before using the
 * holding guild.
 */
package com.symenix.entity.building;

import com.symenix.entity.Guild;

/**
 * 建筑群 found on the quest map; guild is the guild holding it, null while nobody does.
 */
public class BuildingArea {

	private Guild guild;

	public Guild getGuild() {
		return guild;
	}
}
