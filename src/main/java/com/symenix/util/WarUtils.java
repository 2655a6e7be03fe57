/*
 * Wraps the war endpoints of the server. Each method builds a query URL, fetches a JSON object
 * through HttpUtils.getJSONFromUrl, copies its "status" into a new LomResponse and, for the
 * reading calls, decodes the payload with Gson. Single records come from "data" and lists from
 * "datas". The methods share no state and can be called in any order. ClientProtocolException,
 * IOException and JSONException are rethrown wrapped in RuntimeException, so
 * LomServerCommunicateException is the only checked exception callers see.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Guild;
import com.symenix.entity.GuildStoreroom;
import com.symenix.entity.battle.BattleReplay;
import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.war.War;
import com.symenix.entity.war.WarAlly;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WarUtils {

	/**
	 * The War is decoded whenever "data" is present, whatever the status; without it the response
	 * data stays unset.
	 */
	public static LomResponse<War> get(int id) throws LomServerCommunicateException {
		String url = "/war/get?id=" + id;
		try {
			LomResponse<War> response = new LomResponse<War>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			// getInt throws JSONException when "status" is missing, which reaches the caller as
			// RuntimeException.
			int status = responseJson.getInt("status");
			response.setStatus(status);
			if (responseJson.has("data")) {
				// The nested object is taken as its JSON text and handed to Gson to map onto War.
				String dataJson = responseJson.getString("data");
				War war = new Gson().fromJson(dataJson, War.class);
				response.setData(war);
			}
			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The same status handling and optional "data" handling as get, with no id in the request.
	 */
	public static LomResponse<War> getPreparingWar() throws LomServerCommunicateException {
		try {
			LomResponse<War> response = new LomResponse<War>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl("/war/get-preparing-war");
			int status = responseJson.getInt("status");
			response.setStatus(status);
			if (responseJson.has("data")) {
				String dataJson = responseJson.getString("data");
				War war = new Gson().fromJson(dataJson, War.class);
				response.setData(war);
			}
			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Only the status is returned; no payload is read.
	 */
	public static LomResponse<War> declare(int id) throws LomServerCommunicateException {
		String url = "/war/declare?id=" + id;
		try {
			LomResponse<War> response = new LomResponse<War>();
			int status = HttpUtils.getJSONFromUrl(url).getInt("status");
			response.setStatus(status);
			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * rowStart is sent as the start query parameter.
	 */
	public static LomResponse<List<Guild>> getAllyCandidates(int rowStart) throws LomServerCommunicateException {
		String url = "/war/ally-candidates?start=" + rowStart;
		try {
			LomResponse<List<Guild>> response = new LomResponse<List<Guild>>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			int status = responseJson.getInt("status");
			response.setStatus(status);
			List<Guild> guilds;
			// On status 0 the "datas" array becomes the list; any other status gives an empty
			// list, so callers get non-null data from this method.
			if (status == 0) {
				String dataStr = responseJson.getString("datas");
				Guild[] guildArray = new Gson().fromJson(dataStr, Guild[].class);
				guilds = Lists.newArrayList(guildArray);
			} else {
				guilds = Lists.newArrayList();
			}
			response.setData(guilds);
			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The same list handling as getAllyCandidates, for /war/allies.
	 */
	public static LomResponse<List<WarAlly>> getAllies() throws LomServerCommunicateException {
		try {
			LomResponse<List<WarAlly>> response = new LomResponse<List<WarAlly>>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl("/war/allies");
			int status = responseJson.getInt("status");
			response.setStatus(status);
			List<WarAlly> allies;
			if (status == 0) {
				String dataStr = responseJson.getString("datas");
				WarAlly[] allyArray = new Gson().fromJson(dataStr, WarAlly[].class);
				allies = Lists.newArrayList(allyArray);
			} else {
				allies = Lists.newArrayList();
			}
			response.setData(allies);
			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static LomResponse<WarAlly> inviteAlly(int id, GuildStoreroom allyGift) throws LomServerCommunicateException {
		// Every value goes in through %s, and allyGift must be non-null because its four getters
		// run before the request.
		String url = String.format("/war/invite-ally?id=%s&allyGift.diamond=%s&allyGift.wood=%s&allyGift.mineral=%s&allyGift.crystal=%s",
				id, allyGift.getDiamond(), allyGift.getWood(), allyGift.getMineral(), allyGift.getCrystal());
		try {
			LomResponse<WarAlly> response = new LomResponse<WarAlly>();
			int status = HttpUtils.getJSONFromUrl(url).getInt("status");
			response.setStatus(status);

			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Status only; the WarAlly data stays unset.
	 */
	public static LomResponse<WarAlly> acceptAllyInvitation(int id) throws LomServerCommunicateException {
		String url = "/war/invite-ally-accept?id=" + id;
		try {
			LomResponse<WarAlly> response = new LomResponse<WarAlly>();
			int status = HttpUtils.getJSONFromUrl(url).getInt("status");
			response.setStatus(status);

			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Status only, like acceptAllyInvitation.
	 */
	public static LomResponse<WarAlly> rejectAllyInvitation(int id) throws LomServerCommunicateException {
		String url = "/war/invite-ally-reject?id=" + id;
		try {
			LomResponse<WarAlly> response = new LomResponse<WarAlly>();
			int status = HttpUtils.getJSONFromUrl(url).getInt("status");
			response.setStatus(status);

			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Status only; the War data stays unset.
	 */
	public static LomResponse<War> join(int id) throws LomServerCommunicateException {
		String url = "/war/join?id=" + id;
		try {
			LomResponse<War> response = new LomResponse<War>();
			int status = HttpUtils.getJSONFromUrl(url).getInt("status");
			response.setStatus(status);

			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static LomResponse<List<BattleReplay>> listBattles(int warId) throws LomServerCommunicateException {
		String url = "/war/list-battles?id=" + warId;
		try {
			LomResponse<List<BattleReplay>> response = new LomResponse<List<BattleReplay>>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			int status = responseJson.getInt("status");
			response.setStatus(status);
			// Unlike the ally lists, a non-zero status leaves data unset rather than empty.
			if (status == 0) {
				List<BattleReplay> list = Lists.newArrayList();
				String dataStr = responseJson.getString("datas");
				BattleReplay[] battleReplays = new Gson().fromJson(dataStr, BattleReplay[].class);
				for (BattleReplay battleReplay : battleReplays) {
					list.add(battleReplay);
				}
				response.setData(list);
			}

			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static LomResponse<BattleReplay> nextBattle(GameActivity activity, int warId, int replayId) throws LomServerCommunicateException {
		// warId and replayId are formatted into the query as decimal text.
		String url = String.format("/war/next-battle?id=%s&replayId=%s", warId, replayId);
		try {
			LomResponse<BattleReplay> response = new LomResponse<BattleReplay>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			int status = responseJson.getInt("status");
			response.setStatus(status);
			// The replay is decoded from "data" only on status 0.
			if (status == 0) {
				String dataStr = responseJson.getString("data");
				BattleReplay battleReplay = new Gson().fromJson(dataStr, BattleReplay.class);
				response.setData(battleReplay);
			}

			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static LomResponse<BattleReplay> getBattle(GameActivity activity, int warId, int replayId)
			throws LomServerCommunicateException {
		String url = String.format("/war/get-battle?id=%s&replayId=%s", warId, replayId);
		try {
			LomResponse<BattleReplay> response = new LomResponse<BattleReplay>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			int status = responseJson.getInt("status");
			response.setStatus(status);
			// "data" is read whatever the status, so a response without it throws JSONException,
			// rethrown as RuntimeException.
			String dataStr = responseJson.getString("data");
			BattleReplay battleReplay = new Gson().fromJson(dataStr, BattleReplay.class);
			// The nested battleResult object is rebuilt through BattleUtils.attack and set on the
			// replay after the Gson decode, so it replaces whatever that decode gave the field.
			JSONObject battleJson = responseJson.getJSONObject("data").getJSONObject("battleResult");
			BattleResult battleResult = BattleUtils.attack(activity, battleJson);
			battleReplay.setBattleResult(battleResult);

			response.setData(battleReplay);

			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

}
