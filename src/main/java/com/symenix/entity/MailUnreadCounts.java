package com.symenix.entity;

/**
 * 各邮件类型的未读邮件数量
 * 
 */
public class MailUnreadCounts {

	/**总的未读邮件数量*/
	private int size;
	
	/**系统邮件未读数量*/
	private int systemSize;
	
	/**公会邮件未读数量*/
	private int guildSize;
	
	/**奖励邮件未读数量*/
	private int rewardSize;
	
	/**竞拍邮件未读数量*/
	private int bidSize;
	

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSystemSize() {
		return systemSize;
	}

	public void setSystemSize(int systemSize) {
		this.systemSize = systemSize;
	}

	public int getGuildSize() {
		return guildSize;
	}

	public void setGuildSize(int guildSize) {
		this.guildSize = guildSize;
	}

	public int getRewardSize() {
		return rewardSize;
	}

	public void setRewardSize(int rewardSize) {
		this.rewardSize = rewardSize;
	}

	public int getBidSize() {
		return bidSize;
	}

	public void setBidSize(int bidSize) {
		this.bidSize = bidSize;
	}

}
