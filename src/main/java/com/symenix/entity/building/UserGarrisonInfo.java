/*
 * Two plain fields that callers set together. Read buildingType only while started is true.
 */
package com.symenix.entity.building;

/**
 * 驻守: whether the player garrisons a guild building, and which one.
 */
public class UserGarrisonInfo {

	private boolean started;
	private GuildBuildingType buildingType;

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public GuildBuildingType getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(GuildBuildingType buildingType) {
		this.buildingType = buildingType;
	}
}
