package com.symenix.entity.quest;

/**
 * Names between the separator lines match those in QuestHeroStatus one for one; keep both lists in
 * step.
 */
public enum QuestGoStatus {
	Arrived,                 //到达
	StaminaNotEnough,        //体力值不足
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
	SessionExpired,          //session已经过期
	Failed                   //失败
}
