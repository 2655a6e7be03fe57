/*
 * Holds one scene's dialogs, a list returned as stored with nothing here to set it.
 */
package com.symenix.entity.quest;

import com.symenix.entity.BaseEntity;

import java.util.List;

/**
 * 情节单元: one scene of a quest story, played as a run of dialogs.
 */
public class StoryScene extends BaseEntity {

	private List<StoryDialog> dialogs;

	public List<StoryDialog> getDialogs() {
		return dialogs;
	}
}
