package com.symenix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int edittext_modified_states=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int splash=0x7f020002;
    }
    public static final class id {
        public static final int chat_text=0x7f050001;
        public static final int game_rendersurfaceview=0x7f050000;
    }
    public static final class layout {
        public static final int game=0x7f030000;
        public static final int load=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int battle_result=0x7f040016;
        public static final int battle_result_coin_desc=0x7f04001b;
        public static final int battle_result_lose=0x7f040018;
        public static final int battle_result_lose_desc=0x7f04001a;
        public static final int battle_result_no_reward=0x7f04001e;
        public static final int battle_result_reward=0x7f04001d;
        public static final int battle_result_summon_charm_desc=0x7f04001c;
        public static final int battle_result_win=0x7f040017;
        public static final int battle_result_win_desc=0x7f040019;
        public static final int cardpack_card_exists=0x7f04000d;
        public static final int cardpack_full=0x7f04000c;
        public static final int chat_text_default=0x7f040001;
        public static final int common_buy=0x7f040007;
        public static final int common_cancel=0x7f040003;
        public static final int common_coin=0x7f04000a;
        public static final int common_confirm=0x7f040002;
        public static final int common_error=0x7f040008;
        public static final int common_manage=0x7f040006;
        public static final int common_save=0x7f040004;
        public static final int common_save_failed=0x7f040009;
        public static final int common_summon_charm=0x7f04000b;
        public static final int common_upgrade=0x7f040005;
        public static final int guild_arena_member_locked=0x7f04000e;
        public static final int guild_arena_perm=0x7f04000f;
        public static final int guild_arena_perm_add_desc=0x7f040013;
        public static final int guild_arena_perm_add_title=0x7f040012;
        public static final int guild_arena_perm_cancel_desc=0x7f040011;
        public static final int guild_arena_perm_cancel_title=0x7f040010;
        public static final int guild_building_garrison=0x7f040014;
        public static final int guild_building_garrison_cancel=0x7f040015;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
