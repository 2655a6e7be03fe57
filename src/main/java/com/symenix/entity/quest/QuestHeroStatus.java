package com.symenix.entity.quest;

/**
 *    勇者状态
 */
public enum QuestHeroStatus {
	/**
	 * Ready, Started, Waiting, Timeout and Stopped exist only here. Ordinals differ from
	 * QuestGoStatus, so map the two enums by name.
	 */
	Ready,                   //准备好
	Started,                 //已启程
	Waiting,                 //等待玩家选择 
	Timeout,                 //超过等待时间
	Arrived,                 //到达目的地
//////////////////////////////////////////////////
	Treasure,                //宝藏
	InvalidTreasure,         //无效宝藏
	Story,                   //故事
	Enemy,                   //敌人
	Task,                    //接受任务
	Mine,                    //金矿
	Blacksmith,              //铁匠铺  
	Mercamp,                 //雇佣营地
	Teleporter,              //传送点 
	DungeonGate,             //地牢入口
	BuildingArea,            //建筑群
//////////////////////////////////////////////////
	Stopped,                 //被停止
	SessionExpired,          //session已经过期
	Failed                   //失败
}
