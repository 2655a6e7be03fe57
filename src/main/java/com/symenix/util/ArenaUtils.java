/*
 * Wraps the arena requests to the server through HttpUtils. The two reads hand the raw answer body
 * to Gson, and refresh returns the server's status as it is. The purchases reduce the status to
 * success or failure, and buyContinuousWin also returns the bought time. Checked transport and
 * JSON errors become RuntimeException; only buyTicket and buyContinuousWin swallow
 * LomServerCommunicateException and report failure instead.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.ArenaRanking;
import com.symenix.entity.UserArenaInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞技场: the player's arena state, the guild ranking, the opponent list refresh and the arena
 * purchases. The purchases report success only; the screens charge the player's diamonds
 * themselves.
 */
public class ArenaUtils {

	/**
	 * The player's arena state with the opponents drawn for him. The answer is a bare JSON object.
	 */
	public static UserArenaInfo getUserArenaInfo() throws LomServerCommunicateException {
		try {
			// No status is checked: the whole body is mapped onto UserArenaInfo, and only
			// IOException is wrapped here.
			return new Gson().fromJson(HttpUtils.getJSONString("/arena/user-info"), UserArenaInfo.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The guild's members in arena ranking order, best first. The answer is a bare JSON array.
	 */
	public static List<ArenaRanking> getArenaGuildUserList(GameActivity activity, int guildId)
			throws LomServerCommunicateException {
		String url = "/arena/guild-users?id=" + guildId;
		try {
			String json = HttpUtils.getJSONString(url);
			// Gson fills an array, which Lists.newArrayList copies into an ArrayList the caller
			// may change.
			ArenaRanking[] rankings = new Gson().fromJson(json, ArenaRanking[].class);
			return Lists.newArrayList(rankings);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 免费刷新. Returns the raw status; 0 means refreshed.
	 */
	public static int refresh() throws LomServerCommunicateException {
		try {
			// The status goes back unchanged so the screen can tell the server's reasons apart; 0
			// is success.
			return HttpUtils.getJSONFromUrl("/arena/refresh").getInt("status");
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 花钻石刷新. Only status 0 counts as done.
	 */
	public static boolean buyRefresh() throws LomServerCommunicateException {
		try {
			return HttpUtils.getJSONFromUrl("/arena/buy-refresh").getInt("status") == 0;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 购买门票. Only status 0 returns true; a LomServerCommunicateException is swallowed and also
	 * yields false.
	 */
	public static boolean buyTicket(GameActivity activity) {
		boolean result = false;
		try {
			JSONObject json = HttpUtils.getJSONFromUrl("/arena/buy-ticket");
			// Any status but 0 gives false; an answer without "status" throws JSONException, which
			// is wrapped.
			result = json.getInt("status") == 0;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
		}
		return result;
	}

	/**
	 * 购买连胜卡. Returns the seconds the bought continuous win lasts ("remainTime"), or -1 when the
	 * purchase failed (a status other than 0, or the server can't be reached).
	 */
	public static int buyContinuousWin(GameActivity activity) {
		// -1 survives both a nonzero status and a swallowed server error, so callers can't tell
		// these two apart.
		int remainTime = -1;
		try {
			JSONObject json = HttpUtils.getJSONFromUrl("/arena/buy-continuous-win");
			if (json.getInt("status") == 0) {
				// remainTime is read with getInt, so a success answer without it throws
				// JSONException, which becomes a RuntimeException rather than -1.
				remainTime = json.getInt("remainTime");
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
		}
		return remainTime;
	}

}
