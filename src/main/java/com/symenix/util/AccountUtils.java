package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.constant.QuestMode;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.engine.exception.LomServerCommunicateException.LomServerCommunicateExceptionType;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Guild;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;

import java.io.IOException;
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
			final JSONObject responseJson = HttpUtils_2.getJSONFromUrl("/user/login?token=" + URLEncoder.encode(token, "UTF-8"));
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
			session.setQuestMode(QuestMode.Main);
			PartyUtils.initPartyCards(data.getJSONArray("cards"), data.getJSONObject("partyInfo"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

}
