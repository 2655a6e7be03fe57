/*
 * Mutable holder describing one skill effect: an integer sign and point value, the kind of effect
 * as a SkillType, and the party it applies to as a SkillApplyParty. It has no logic beyond getters
 * and setters.
 */
package com.symenix.entity.battle;

public class SkillOperation {

	private int sign;
	private int point;
	/**
	 * Can be HP, ATK, Defence, Skip, Revival, SkillEffect or Seckill, and stays null until a value
	 * is set.
	 */
	private SkillType skillType;
	private SkillApplyParty skillApplyParty;

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public SkillType getSkillType() {
		return skillType;
	}

	public void setSkillType(SkillType skillType) {
		this.skillType = skillType;
	}

	public SkillApplyParty getSkillApplyParty() {
		return skillApplyParty;
	}

	public void setSkillApplyParty(SkillApplyParty skillApplyParty) {
		this.skillApplyParty = skillApplyParty;
	}

}
