package com.symenix.entity.battle;

/**
 * Add new types at the end so existing ordinal() values stay unchanged.
 */
public enum SkillType {
	/** 恢复HP **/
	HP,
	/** 攻击力 **/
	ATK,
	/** 防御力 **/
	Defence,
	/** 跳过攻击阶段 **/
	Skip,
	/** 复活 **/
	Revival,
	/** 技能效果 (渗 点 等......) **/
	SkillEffect,
	/** 秒杀 **/
	Seckill,
}
