/*
 * Turns a battle answer into a BattleResult. The JSON overload reads the fields with defaults, and
 * the NPC overload asks the server for the fight and passes its answer to the JSON overload.
 * Rewards are only read here; nothing in the session changes.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.User;
import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.gear.Gear;
import com.symenix.entity.quest.QuestTile;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战斗: reads a fight's outcome from the server's answer.
 */
public class BattleUtils {

	/**
	 * Builds the result from the battle JSON: "winner", "coin", "summonCharm", and for a win with
	 * a reward "reward" (a TileItem name), "rewardAmount", "card" (a Card reward) and "gear" (a
	 * DungeonGear reward). A missing number reads 0 and a missing flag ("winner", "canSkip")
	 * false. An unknown reward name makes valueOf throw IllegalArgumentException.
	 */
	public static BattleResult attack(GameActivity activity, JSONObject battleJson) throws JSONException {
		BattleResult battleResult = new BattleResult();
		battleResult.setWinner(battleJson.optBoolean("winner"));
		battleResult.setCoin(battleJson.optInt("coin"));
		battleResult.setSummonCharm(battleJson.optInt("summonCharm"));
		if (battleJson.has("reward")) {
			// The string must match a TileItem constant name exactly, case included.
			battleResult.setReward(QuestTile.TileItem.valueOf(battleJson.getString("reward")));
			battleResult.setRewardAmount(battleJson.optInt("rewardAmount"));
		}
		if (battleJson.has("card")) {
			// Cards go through cardFromJson, so the reward card gets its templateId from
			// cardTemplate.
			battleResult.setCard(CardUtils.cardFromJson(battleJson.getJSONObject("card")));
		}
		if (battleJson.has("gear")) {
			// The gear is taken as text and mapped by Gson onto Gear.
			battleResult.setGear(new Gson().fromJson(battleJson.getString("gear"), Gear.class));
		}
		battleResult.setCanSkip(battleJson.optBoolean("canSkip"));
		return battleResult;
	}

	/**
	 * 挑战NPC: fights the NPC of a quest task or story on the server (the kind of battle sent by
	 * name); the answer is read as in attack(activity, json). The result screen counts the rewards
	 * in.
	 */
	public static BattleResult attack(GameActivity activity, User npc, BattleType battleType)
			throws LomServerCommunicateException {
		try {
			JSONObject battleJson = HttpUtils.getJSONFromUrl("/battle/attack?id=" + npc.getId() + "&type="
					+ battleType.name());
			// A JSONException while reading the answer is wrapped in RuntimeException here; the
			// IllegalArgumentException from an unknown reward name passes out as it is.
			return attack(activity, battleJson);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
