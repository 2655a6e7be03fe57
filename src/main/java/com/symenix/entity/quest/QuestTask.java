package com.symenix.entity.quest;

/**
 * 任务数据
 */
public class QuestTask {
	
	private int id; 
	/**
	 * A new task starts at End, not Ready, until setStatus changes it.
	 */
	private UserTaskStatus status = UserTaskStatus.End;
	
	/**
	 * Null until setStory is called.
	 */
	private QuestStory story;

	/**
	 * 任务点: the map and the tile (row, col) where the task is played.
	 */
	private LomMap map;
	private int row;
	private int col;


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public UserTaskStatus getStatus() {
		return status;
	}
	public void setStatus(UserTaskStatus status) {
		this.status = status;
	}
	public QuestStory getStory() {
		return story;
	}
	public void setStory(QuestStory story) {
		this.story = story;
	}
	public LomMap getMap() {
		return map;
	}
	public int getRow() {
		return row;
	}
	public int getCol() {
		return col;
	}

	public enum UserTaskStatus {
		Ready,    //准备好
		Started,  //已启动 
		Finished, //完成
		End       //结束
	}
	
}
