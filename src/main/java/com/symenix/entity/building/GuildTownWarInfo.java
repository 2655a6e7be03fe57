/*
 * Holds a town's war entry: a war id, a long time value and a participation status.
 */
package com.symenix.entity.building;

public class GuildTownWarInfo {
	private int warId;
	/**
	 * Kept as a raw long; no unit or conversion is applied in this class.
	 */
	private long time;
	private ParticipantStatus participantStatus;

	public int getWarId() {
		return warId;
	}

	public void setWarId(int warId) {
		this.warId = warId;
	}

	public ParticipantStatus getParticipantStatus() {
		return participantStatus;
	}

	public void setParticipantStatus(ParticipantStatus participantStatus) {
		this.participantStatus = participantStatus;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Three states; a new instance holds a null status until one is set.
	 */
	public static enum ParticipantStatus {
		Pendding, Joined, NotApplicable,
	}
}
