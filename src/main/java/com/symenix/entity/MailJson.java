/*
 * Holds one mail: when it was sent, by whom, its subject, text and data, its read status, its tab
 * and what it asks of the reader. The mail type picks the tab. The activity says how to read the
 * content or data. For example, a JoinGuildApplication mail's content is read as a
 * GuildJoinApplication, and an InviteGuildApplication mail's content as a GuildInviteApplication.
 */
package com.symenix.entity;

import java.util.Date;

/**
 * 邮件. A list entry carries no content; data holds the JSON of what the mail brings (a guild
 * resource pack, a war ally invitation), content the text or, for guild applications, their JSON.
 */
public class MailJson extends BaseEntity {

	private Date date;
	private String subject;
	private String content;
	/**
	 * Held as raw JSON text; this class does not parse it.
	 */
	private String data;
	private User sender;
	private UserMailStatus status;
	/**
	 * Picks which of the four tabs lists the mail.
	 */
	private MailType mailType;
	private MailActivity mailActivity;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public UserMailStatus getStatus() {
		return status;
	}

	public void setStatus(UserMailStatus status) {
		this.status = status;
	}

	public MailType getMailType() {
		return mailType;
	}

	public void setMailType(MailType mailType) {
		this.mailType = mailType;
	}

	public MailActivity getMailActivity() {
		return mailActivity;
	}

	public void setMailActivity(MailActivity mailActivity) {
		this.mailActivity = mailActivity;
	}

	/** 邮件类别, one tab each */
	public static enum MailType {
		System, Guild, Reward, Bid
	}

	/** What a mail asks of its reader, if anything. */
	public static enum MailActivity {
		/** 竞拍成功 */
		BidAcceptance,
		/** 竞拍罚金 */
		BidFine,
		/** 入会申请 */
		JoinGuildApplication,
		/** 公会邀请 */
		InviteGuildApplication,
		/** 公会每日开支 */
		DailyGuildExpenses,
		/** 战争盟友邀请 */
		WarAllyInvitation,
		/** 公会资源 */
		GuildResource
	}

	public static enum UserMailStatus {
		Unread, Read
	}
}
