/*
 * Wraps the quest-map server calls, each a GET through HttpUtils. Errors are handled in one of
 * three ways. Most calls rethrow parse and I/O failures unchecked and let
 * LomServerCommunicateException through. startStory, finishStory and the stamina calls swallow
 * LomServerCommunicateException and give an empty, silent or false result instead. Story dialogs
 * are parsed by hand from org.json so that enum names and cards are converted explicitly, while
 * plain objects go through Gson.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameMine;
import com.symenix.entity.User;
import com.symenix.entity.UserProperties;
import com.symenix.entity.quest.QuestResult;
import com.symenix.entity.quest.QuestTreasureData;
import com.symenix.entity.quest.StoryDialog;
import com.symenix.entity.quest.StoryDialogItem;
import com.symenix.entity.quest.Teleporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 探险: the quest map and its steps, going home, the player's properties, quest stories and the map
 * teleporters.
 */
public class QuestUtils {

	/**
	 * The quest map where the player stands: the map, the hero's row and column and the treasures.
	 */
	public static QuestTreasureData getQuestData() throws LomServerCommunicateException {
		return getData("/quest/quest-data", QuestTreasureData.class);
	}

	/**
	 * One step of the hero on the quest map towards the tile (row, col), answered as the dungeon's
	 * step (DungeonUtils.go).
	 */
	public static QuestResult go(int row, int col, int flag) {
		// The flag is passed to DungeonUtils.go unchanged; only the endpoint differs from the
		// dungeon's.
		return DungeonUtils.go("/quest/go", row, col, flag);
	}

	/**
	 * The mine of the given id: its type, amount and owner with the owner's guild.
	 */
	public static GameMine getMine(int id) throws LomServerCommunicateException {
		return getData("/quest/mine?id=" + id, GameMine.class);
	}

	/**
	 * The answer's "data", read as the given type.
	 */
	private static <T> T getData(String url, Class<T> type) throws LomServerCommunicateException {
		try {
			// Each call makes a new Gson. A missing "data" key is a JSONException, which becomes a
			// RuntimeException.
			return new Gson().fromJson(HttpUtils.getJSONFromUrl(url).getString("data"), type);
		} catch (IOException | JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 回城: tells the server the player left the quest map for town.
	 */
	public static void home(GameActivity activity) throws LomServerCommunicateException {
		try {
			// The answer is parsed as JSON but otherwise ignored, so a non-JSON body still fails
			// here.
			HttpUtils.getJSONFromUrl("/quest/home");
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fetches the player's properties into the session's properties object (in place, so that
	 * screens holding it see the new values) and returns it.
	 */
	public static UserProperties refreshUserProperties(GameActivity activity) throws LomServerCommunicateException {
		try {
			// The raw text goes to AccountUtils.updateUserProps, which does the parsing, so no
			// JSONException is caught here.
			return AccountUtils.updateUserProps(HttpUtils.getJSONString("/user/properties"));
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the story and returns its dialogs (the answer is a bare JSON array of them). When the
	 * server can't be reached the story has no dialogs.
	 */
	public static List<StoryDialog> startStory(int storyId) {
		try {
			JSONArray dialogJsonArray = HttpUtils.getJSONArrayFromUrl("/quest/start-story?id=" + storyId);
			return storyDialogsFromJsonArray(dialogJsonArray);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
			// Network errors and an expired session alike give an empty, modifiable list, so the
			// caller plays nothing instead of failing.
			return new ArrayList<StoryDialog>();
		}
	}

	/**
	 * Tells the server the story was played through. Its dialogs may hand out items, so the
	 * session is refreshed from the answer. A LomServerCommunicateException is swallowed.
	 */
	public static void finishStory() {
		try {
			JSONObject responseJson = HttpUtils.getJSONFromUrl("/quest/finish-story");
			AccountUtils.updateSession(responseJson);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
		}
	}

	/**
	 * Each dialog has "content" and "speakerType" (a SpeakerType name), and where they apply
	 * "speaker" (the speaking card), "npc" (the user to fight) and "items" (each with "type", a
	 * StoryDialogItemType name, "amount" and for a Card item "card"). An unknown enum name makes
	 * valueOf throw IllegalArgumentException.
	 */
	public static List<StoryDialog> storyDialogsFromJsonArray(JSONArray dialogJsonArray) throws JSONException {
		Gson gson = new Gson();
		List<StoryDialog> dialogs = new ArrayList<StoryDialog>();
		for (int i = 0; i < dialogJsonArray.length(); i++) {
			JSONObject dialogJson = dialogJsonArray.getJSONObject(i);
			StoryDialog dialog = new StoryDialog();
			// optInt yields 0 when "id" is absent, while "content" and "speakerType" are required,
			// and getString throws when they are missing.
			dialog.setId(dialogJson.optInt("id"));
			dialog.setContent(dialogJson.getString("content"));
			dialog.setSpeakerType(StoryDialog.SpeakerType.valueOf(dialogJson.getString("speakerType")));
			if (dialogJson.has("speaker")) {
				dialog.setSpeaker(CardUtils.cardFromJson(dialogJson.getJSONObject("speaker")));
			}
			if (dialogJson.has("npc")) {
				// The "npc" value is taken as text and mapped to User by Gson, unlike "speaker",
				// which goes through CardUtils.
				dialog.setNpc(gson.fromJson(dialogJson.getString("npc"), User.class));
			}
			// Without "items" no list is set on the dialog, so the dialog keeps whatever default
			// StoryDialog has.
			if (dialogJson.has("items")) {
				JSONArray itemJsonArray = dialogJson.getJSONArray("items");
				List<StoryDialogItem> items = new ArrayList<StoryDialogItem>();
				for (int j = 0; j < itemJsonArray.length(); j++) {
					JSONObject itemJson = itemJsonArray.getJSONObject(j);
					StoryDialogItem item = new StoryDialogItem();
					item.setType(StoryDialogItem.StoryDialogItemType.valueOf(itemJson.getString("type")));
					// "amount" is required for every item, while "card" is read only when present.
					item.setAmount(itemJson.getInt("amount"));
					if (itemJson.has("card")) {
						item.setCard(CardUtils.cardFromJson(itemJson.getJSONObject("card")));
					}
					items.add(item);
				}
				dialog.setItems(items);
			}
			dialogs.add(dialog);
		}
		return dialogs;
	}

	/**
	 * All teleporters of all maps. The answer is a bare JSON array; each teleporter's "to" carries
	 * only the id of the teleporter it leads to.
	 */
	public static List<Teleporter> teleporters() throws LomServerCommunicateException {
		try {
			String json = HttpUtils.getJSONString("/quest/teleporters");
			// Gson maps the top-level array straight to Teleporter[], so each "to" holds a
			// teleporter with only its id set, not a link to the full object.
			Teleporter[] teleporters = new Gson().fromJson(json, Teleporter[].class);
			// This copies the array into a modifiable ArrayList.
			return Lists.newArrayList(teleporters);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 使用体力药水: uses a stamina potion of the storeroom to fill the stamina. Only status 0 returns
	 * true; a LomServerCommunicateException is swallowed and also yields false.
	 */
	public static boolean useStamina(GameActivity activity) {
		return staminaStatusOk("/quest/use-stamina");
	}

	/**
	 * 购买体力药水: buys a stamina potion with diamonds and uses it at once, as useStamina.
	 */
	public static boolean buyStamina(GameActivity activity) {
		return staminaStatusOk("/quest/buy-stamina");
	}

	private static boolean staminaStatusOk(String url) {
		try {
			// A status of 0 gives true and every other status gives false; e.g. status 1 gives
			// false, the same as a network failure.
			return HttpUtils.getJSONFromUrl(url).getInt("status") == 0;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
			return false;
		}
	}

}
