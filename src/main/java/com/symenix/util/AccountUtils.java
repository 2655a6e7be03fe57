/*
 * Static helpers that call the game server through HttpUtils and keep GameUserSession current.
 * login fills the whole session, while saveName and refreshUserStoreroom are single calls.
 * updateSession, updateStoreroom and updateUserProps let other code merge an answer's data into
 * the session's existing objects through fillInPlace, so references held elsewhere see the new
 * values. IOException and JSONException are rethrown as RuntimeException, and communication
 * failures reach the caller everywhere except saveName.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.symenix.GameActivity;
import com.symenix.constant.QuestMode;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.engine.exception.LomServerCommunicateException.LomServerCommunicateExceptionType;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Guild;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号相关工具类: the game server sign-in and the player's session.
 */
public class AccountUtils {

	/**
	 * 登录游戏服务器: signs in with the SDK's access token and fills the session from the answer's
	 * data (the player, guild, properties, storeroom, cards and parties). The server's session
	 * cookie then goes along with every later call. A refused token (status other than 0) counts
	 * as an expired session.
	 */
	public static void login(final String token) throws LomServerCommunicateException {
		try {
			// The token is URL-encoded as UTF-8 so that any character in it survives the query
			// string.
			final JSONObject responseJson = HttpUtils.getJSONFromUrl("/user/login?token=" + URLEncoder.encode(token, "UTF-8"));
			// Checked before "data" is read, so a refused login never touches the session.
			if (responseJson.getInt("status") != 0) {
				throw new LomServerCommunicateException(LomServerCommunicateExceptionType.SessionExpired);
			}
			final JSONObject data = responseJson.getJSONObject("data");
			final Gson gson = new Gson();
			final GameUserSession session = GameUserSession.getInstance();
			session.setId(data.getInt("id"));
			session.setName(data.getString("name"));
			session.setApiId(data.getString("apiId"));
			session.setSalary(data.getInt("salary"));
			session.setUserGuideIndex(data.getInt("userGuideIndex"));
			session.setNameChanged(data.getBoolean("nameChanged"));
			// A player in no guild has no "guild".
			session.setGuild(data.has("guild") ? gson.fromJson(data.getString("guild"), Guild.class) : null);
			session.setUserProps(gson.fromJson(data.getString("userProps"), UserProperties.class));
			session.setStoreroom(gson.fromJson(data.getString("storeroom"), UserStoreroom.class));
			// Every login resets the quest mode to Main.
			session.setQuestMode(QuestMode.Main);
			// The cards and parties are handed to PartyUtils last, after the session fields above
			// are set.
			PartyUtils.initPartyCards(data.getJSONArray("cards"), data.getJSONObject("partyInfo"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 改名. Returns the server status: 0 saved, 2 the name is taken, any other the rename was
	 * refused (too few diamonds); -1 when the server can't be reached.
	 */
	public static int saveName(String name) {
		try {
			String url = "/user/save-name?name=" + URLEncoder.encode(name, "UTF-8");
			// The status is returned as the server sends it.
			return HttpUtils.getJSONFromUrl(url).getInt("status");
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
			// A communication failure is folded into -1 instead of being thrown.
			return -1;
		}
	}

	/**
	 * 刷新仓库: fetches the player's storeroom into the session (see updateStoreroom) and returns it.
	 */
	public static UserStoreroom refreshUserStoreroom(GameActivity activity) throws LomServerCommunicateException {
		try {
			// The body is passed as a string, and Gson parses it into the session's storeroom.
			return updateStoreroom(HttpUtils.getJSONString("/user/storeroom"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies the storeroom JSON into the session's storeroom object, so that screens holding that
	 * object see the new counts; a session without one gets a new one.
	 */
	static UserStoreroom updateStoreroom(String storeroomJson) {
		final GameUserSession session = GameUserSession.getInstance();
		// When a storeroom existed, fillInPlace returns that same object, so this sets the session
		// to the object it already holds.
		session.setStoreroom(fillInPlace(session.getStoreroom(), storeroomJson, UserStoreroom.class));
		return session.getStoreroom();
	}

	/**
	 * Copies the properties JSON into the session's properties object, in place as updateStoreroom.
	 */
	static UserProperties updateUserProps(String userPropsJson) {
		final GameUserSession session = GameUserSession.getInstance();
		session.setUserProps(fillInPlace(session.getUserProps(), userPropsJson, UserProperties.class));
		return session.getUserProps();
	}

	/**
	 * For a call that changes what the player owns: refreshes the session from the answer's
	 * "userProps" and "storeroom", each where the answer has it.
	 */
	static void updateSession(JSONObject responseJson) throws JSONException {
		// A key missing from the answer leaves that part of the session unchanged.
		if (responseJson.has("userProps")) {
			updateUserProps(responseJson.getString("userProps"));
		}
		if (responseJson.has("storeroom")) {
			updateStoreroom(responseJson.getString("storeroom"));
		}
	}

	/**
	 * Gson fills current itself (fields the JSON lacks keep their values); a null current gives a
	 * new object.
	 */
	private static <T> T fillInPlace(final T current, String json, Class<T> type) {
		if (current == null) {
			return new Gson().fromJson(json, type);
		}
		// A new Gson is built for each call because the instance creator captures this particular
		// object, which Gson then fills in place of creating a new one.
		return new GsonBuilder().registerTypeAdapter(type, new InstanceCreator<T>() {
			@Override
			public T createInstance(Type t) {
				return current;
			}
		}).create().fromJson(json, type);
	}

}
