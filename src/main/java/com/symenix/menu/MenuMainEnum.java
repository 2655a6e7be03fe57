package com.symenix.menu;

/**
 * Entries of the main menu. Their declaration order fixes each ordinal.
 */
public enum MenuMainEnum {

    Gate, // 超级之门
    Congress, // 大会
    Arena, // 英雄竞技场
    Hotel, // 招募所
    TrainingCamp, // 训练营
    Guild, // 公会
    SummonStone, // 召唤石
    MailBox,// 信箱
    Storeroom; // 仓库
}
