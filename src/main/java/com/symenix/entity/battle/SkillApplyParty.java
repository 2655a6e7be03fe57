package com.symenix.entity.battle;

/**
 * Which side a skill operation acts on: one side as a whole, or only that side's cards of one
 * race. The same sides as a gear effect's GearApplyParty.
 */
public enum SkillApplyParty {
	/** 本方 **/
	Self,
	/** 敌方 **/
	Opponent,
	/** 本方人族 **/
	SelfHuman,
	/** 本方德鲁伊 **/
	SelfElf,
	/** 本方天使 **/
	SelfAngel,
	/** 本方恶魔 **/
	SelfDevil,
	/** 敌方人族 **/
	OpponentHuman,
	/** 敌方德鲁伊 **/
	OpponentElf,
	/** 敌方天使 **/
	OpponentAngel,
	/** 敌方恶魔 **/
	OpponentDevil,
}
