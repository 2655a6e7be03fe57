/*
 * Holds one line of story dialog: its text, a Card speaker, an NPC as a User, a SpeakerType and a
 * list of StoryDialogItem entries.
 */
package com.symenix.entity.quest;

import com.symenix.entity.BaseEntity;
import com.symenix.entity.Card;
import com.symenix.entity.User;

import java.util.List;

/**
 * 对话实体. 包含三块：（1）说话人：我；（2）说话人：NPC；（3）说话人：系统.
 */
public class StoryDialog extends BaseEntity {
	
	private String content;
	private Card speaker; //说话人
	private User npc; //NPC
	private SpeakerType speakerType; //说话人类型
	/**
	 * Null until setItems, as no list is created here.
	 */
	private List<StoryDialogItem> items;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setSpeaker(Card speaker) {
		this.speaker = speaker;
	}
	public Card getSpeaker() {
		return speaker;
	}
	public List<StoryDialogItem> getItems() {
		return items;
	}
	public void setItems(List<StoryDialogItem> items) {
		this.items = items;
	}
	public User getNpc() {
		return npc;
	}
	public void setNpc(User npc) {
		this.npc = npc;
	}
	public SpeakerType getSpeakerType() {
		return speakerType;
	}
	public void setSpeakerType(SpeakerType speakerType) {
		this.speakerType = speakerType;
	}
	
	/**
	 * Three kinds: You, System and Npc. Nothing in this class checks that this value matches
	 * whether speaker or npc is set.
	 */
	public static enum SpeakerType {
		You, System, Npc
	}
	
}
