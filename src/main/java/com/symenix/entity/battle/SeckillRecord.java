/*
 * Plain data holder for one instant-kill record: a combo key, how many of our side's members took
 * part, and the combo's point value. Each value is read and written only through its getter and
 * setter pair.
 */
package com.symenix.entity.battle;

import com.symenix.entity.BaseEntity;

/**
 * 秒杀记录
 */
public class SeckillRecord extends BaseEntity {

	/** 记录key **/
	private int comboId;

	/** 我方出场的人数 **/
	private int partyNumber;

	/** 秒杀组合的pt **/
	private int point;

	public int getComboId() {
		return comboId;
	}

	public void setComboId(int comboId) {
		this.comboId = comboId;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getPartyNumber() {
		return partyNumber;
	}

	public void setPartyNumber(int partyNumber) {
		this.partyNumber = partyNumber;
	}

}
