/*
 * Holds one line of dungeon dialog: the text, who says it, and whether it shows before or after
 * the event of its step.
 */
package com.symenix.entity;

/**
 * A dialog line that comes with a step on the dungeon map.
 */
public class Dialog extends BaseEntity {

	private String content;
	private OrderType orderType;
	/**
	 * Picks who is shown as saying the line: the player, the system or an NPC.
	 */
	private Speaker speaker;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public Speaker getSpeaker() {
		return speaker;
	}

	public void setSpeaker(Speaker speaker) {
		this.speaker = speaker;
	}

	/** 对话出现在事件之前或之后 */
	public static enum OrderType {
		Before, After
	}

	/** 说话人 */
	public static enum Speaker {
		You, System, Npc
	}
}
