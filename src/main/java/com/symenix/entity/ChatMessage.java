/*
 * Holds one chat line ready for display. All three fields are strings, so the time arrives here
 * already formatted.
 */
package com.symenix.entity;

/**
 * A chat room message as shown: sender nickname, text and time of day ("HH:mm").
 */
public class ChatMessage {

	private String sender;
	private String content;
	private String date;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
