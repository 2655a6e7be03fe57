/*
 * Describes one effect a gear can carry: two integers named sign and point, the kind of effect,
 * and the party it applies to. GearEffectType marks each kind as special or not, and
 * GearApplyParty pairs each target with a display description.
 */
package com.symenix.entity.gear;

import com.symenix.entity.BaseEntity;

public class GearEffect extends BaseEntity {
	private int sign;
	private int point;
	private GearEffectType effectType;
	private GearApplyParty applyParty;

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

	public GearEffectType getEffectType() {
		return effectType;
	}

	public void setEffectType(GearEffectType effectType) {
		this.effectType = effectType;
	}

	public GearApplyParty getApplyParty() {
		return applyParty;
	}

	public void setApplyParty(GearApplyParty applyParty) {
		this.applyParty = applyParty;
	}

	/**
	 * HP, ATK and Defence are the only kinds with isSpecial false; the other nine are true.
	 */
	public static enum GearEffectType {
		HP(false),
		ATK(false),
		Defence(false),
		AmountSummonCharm(true),
		AmountCoin(true),
		AmountArenaTicket(true),
		AmountArenaMight(true),
		StaminaLimit(true),
		AntiRevival(true),
		RaceHp(true),
		RaceAtk(true),
		SkillEffect(true);

		private final boolean isSpecial;

		private GearEffectType(boolean isSpecial) {
			this.isSpecial = isSpecial;
		}

		public boolean isSpecial() {
			return isSpecial;
		}
	}

	/**
	 * Ten targets: Self and Opponent alone, and each of the two combined with Human, Elf, Angel or
	 * Devil.
	 */
	public static enum GearApplyParty {
		Self("本方"),
		Opponent("敌方"),
		SelfHuman("本方人族"),
		SelfElf("本方德鲁伊"),
		SelfAngel("本方天使"),
		SelfDevil("本方恶魔"),
		OpponentHuman("敌方人族"),
		OpponentElf("敌方德鲁伊"),
		OpponentAngel("敌方天使"),
		OpponentDevil("敌方恶魔");

		private final String description;

		private GearApplyParty(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}
}
