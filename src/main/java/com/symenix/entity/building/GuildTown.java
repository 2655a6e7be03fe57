/*
 * Entity for a guild's town: the owning Guild, its list of buildings, its current war information
 * and one chosen special building type. It only stores and returns these references. The buildings
 * list the getter returns is the same object that was set, so callers share it.
 */
package com.symenix.entity.building;

import com.symenix.entity.BaseEntity;
import com.symenix.entity.Guild;

import java.util.List;

public class GuildTown extends BaseEntity {

	private Guild guild;
	private List<Building> buildings;
	private GuildTownWarInfo warInfo;

	/**
	 * Any GuildBuildingType can be stored here; no check against isSpecial is made.
	 */
	private GuildBuildingType specialBuildingType;

	public GuildBuildingType getSpecialBuildingType() {
		return specialBuildingType;
	}

	public void setSpecialBuildingType(GuildBuildingType specialBuildingType) {
		this.specialBuildingType = specialBuildingType;
	}

	public List<Building> getBuildings() {
		return buildings;
	}

	public void setBuildings(List<Building> buildings) {
		this.buildings = buildings;
	}

	public Guild getGuild() {
		return guild;
	}

	public void setGuild(Guild guild) {
		this.guild = guild;
	}

	public GuildTownWarInfo getWarInfo() {
		return warInfo;
	}

	public void setWarInfo(GuildTownWarInfo warInfo) {
		this.warInfo = warInfo;
	}
}
