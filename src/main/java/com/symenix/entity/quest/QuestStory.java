/*
 * Describes a quest story: title, confirmation dialog text, description, a number, the dialogs
 * shown when a task starts, and the story scenes. StoryType marks it as a plain story or a task.
 */
package com.symenix.entity.quest;

import com.symenix.entity.BaseEntity;

import java.util.List;

/**
 * 任务故事实体.
 */
public class QuestStory extends BaseEntity {
	
	private String title;
	private String confirmDialog;
	/**
	 * No list is created here, so getTaskStartupDialogs and getStoryScenes return null until their
	 * setters are called; callers that loop over them must allow for that.
	 */
	private List<TaskStartupDialog> taskStartupDialogs;

	private List<StoryScene> storyScenes; //情节单元

	/**
	 * Null until setType is called, because no default is given.
	 */
	private StoryType type;
	private String description;
	private int number;

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getConfirmDialog() {
		return confirmDialog;
	}

	public void setConfirmDialog(String confirmDialog) {
		this.confirmDialog = confirmDialog;
	}

	public List<TaskStartupDialog> getTaskStartupDialogs() {
		return taskStartupDialogs;
	}

	public void setTaskStartupDialogs(List<TaskStartupDialog> taskStartupDialogs) {
		this.taskStartupDialogs = taskStartupDialogs;
	}

	public List<StoryScene> getStoryScenes() {
		return storyScenes;
	}

	public void setStoryScenes(List<StoryScene> storyScenes) {
		this.storyScenes = storyScenes;
	}

	public StoryType getType() {
		return type;
	}

	public void setType(StoryType type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Two kinds only: Story and Task. Code that switches on the type must still handle the null of
	 * an unset field.
	 */
	public static enum StoryType {
		Story, Task
	}
	
}
