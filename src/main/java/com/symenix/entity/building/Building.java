/*
 * Entity for one guild building: its level, which GuildBuildingType it is, and the garrison
 * information attached to it. Fields start at 0 or null and change only through the setters.
 */
package com.symenix.entity.building;

import com.symenix.entity.BaseEntity;

public class Building extends BaseEntity {

	private int level;
	private GuildBuildingType buildingType;

	/**
	 * Garrison data for this building; stays null until setUserGarrisonInfo is called.
	 */
	private UserGarrisonInfo userGarrisonInfo;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public GuildBuildingType getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(GuildBuildingType buildingType) {
		this.buildingType = buildingType;
	}

	public UserGarrisonInfo getUserGarrisonInfo() {
		return userGarrisonInfo;
	}

	public void setUserGarrisonInfo(UserGarrisonInfo userGarrisonInfo) {
		this.userGarrisonInfo = userGarrisonInfo;
	}

}
