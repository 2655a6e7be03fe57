/*
 * Describes one hero card the player holds: its own id, its kind, its name, its avatar and full
 * image names, and its hp, atk and price. Cards live in the session's per-mode card lists and in a
 * party's slots. Combo skills list cards whose kinds must all be present.
 */
package com.symenix.entity;

/**
 * 卡牌 (英雄). id is this player's card; templateId names the kind of card, which combo skills
 * are keyed by. Cards the server sends whole carry the kind in cardTemplate instead, and their
 * reader copies its id into templateId.
 */
public class Card extends BaseEntity {

	/**
	 * Shared by every copy of the same kind. It stays 0 until a reader or setTemplateId sets it.
	 */
	private int templateId;
	/**
	 * Only present on cards sent whole; getTemplateId does not look at it.
	 */
	private CardTemplate cardTemplate;
	private String name;
	/** 头像图片 */
	private String avatar;
	/** 卡牌全图 */
	private String image;
	private int hp;
	private int atk;
	/** 价格 */
	private int price;

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public CardTemplate getCardTemplate() {
		return cardTemplate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getAtk() {
		return atk;
	}

	public void setAtk(int atk) {
		this.atk = atk;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * The kind of a card; its id is the card's templateId.
	 */
	public static class CardTemplate extends BaseEntity {
	}

	/**
	 * Fields a card pack can be sorted by.
	 */
	public static enum SortField {
		/**
		 * The only sort field, matching the price field.
		 */
		Price
	}
}
