/*
 * Records a guild's place as an ally in a war: the guild, the war side it joins, the state of its
 * invitation, and a gift pack held as a GuildStoreroom.
 */
package com.symenix.entity.war;

import com.symenix.entity.BaseEntity;
import com.symenix.entity.Guild;
import com.symenix.entity.GuildStoreroom;

/**
 * 战争盟友实体
 */
public class WarAlly extends BaseEntity {
	
	private Guild guild;          //军团
	private War.WarSide side;          //战争阵营
	/**
	 * Null until setInvitationStatus, because no default status is given.
	 */
	private AllyInvitationStatus invitationStatus;    //邀请状态
	private GuildStoreroom giftPack;         //礼包
	
	public Guild getGuild() {
		return guild;
	}
	public void setGuild(Guild guild) {
		this.guild = guild;
	}
	public War.WarSide getSide() {
		return side;
	}
	public void setSide(War.WarSide side) {
		this.side = side;
	}
	public AllyInvitationStatus getInvitationStatus() {
		return invitationStatus;
	}
	public void setInvitationStatus(AllyInvitationStatus invitationStatus) {
		this.invitationStatus = invitationStatus;
	}
	public GuildStoreroom getGiftPack() {
		return giftPack;
	}
	public void setGiftPack(GuildStoreroom giftPack) {
		this.giftPack = giftPack;
	}
	
	/**
	 * Each constant carries a fixed Chinese label for display. getDesc returns that label, while
	 * name() still gives the constant name, for example Confirmed.
	 */
	public enum AllyInvitationStatus {
		
		Requested("等待回应"),   //邀请请求
		Confirmed("已接受"),  //确认接受
		Rejected("已拒绝");   //拒绝
		
		AllyInvitationStatus(String desc){
			this.desc = desc;
		}
		
		/**
		 * Final, so each constant's constructor sets it once and it never changes.
		 */
		private final String desc;
		
		public String getDesc() {
			return desc;
		}
	}
	
}
