/*
 * Describes a combo skill: its id, name, icon, the cards that make it up and the skill operations
 * it performs. A Party holds the combo skills it has.
 */
package com.symenix.entity;

import com.symenix.entity.battle.SkillOperation;

import java.util.List;

/**
 * 组合技: a skill that a party holding all of its cards (by template) gets.
 */
public class ComboSkill extends BaseEntity {

	private String name;
	private String icon;
	/**
	 * The cards whose kinds must all be in a party for it to get the skill.
	 */
	private List<Card> cards;
	/**
	 * The steps the skill carries out.
	 */
	private List<SkillOperation> operations;

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Card> getCards() {
		return cards;
	}

	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

	public void setOperations(List<SkillOperation> operations) {
		this.operations = operations;
	}
}
