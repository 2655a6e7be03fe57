/*
 * Wraps the guild requests to the server. The ranking maps the bare answer array with Gson.
 * Invitation and application replies go through the private status helper, which keeps only
 * "status" in a LomResponse; accepting an invitation also decodes the guild and stores it in
 * GameUserSession. Checked transport and JSON errors become RuntimeException.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Guild;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公会: the guild ranking, invitations to a guild and applications to join one. The application
 * answers carry the status only.
 */
public class GuildUtils {

	/**
	 * One page of the guild ranking from rowStart on. The answer is a bare JSON array.
	 */
	public static List<Guild> getTopGuilds(int rowStart) throws LomServerCommunicateException {
		// rowStart goes into the query as a decimal number; no page size is chosen here.
		String url = "/guild/top?start=" + rowStart;
		try {
			String json = HttpUtils.getJSONString(url);
			Guild[] guilds = new Gson().fromJson(json, Guild[].class);
			// The array is copied into a mutable ArrayList; no status is checked, since the body
			// is the array itself.
			return Lists.newArrayList(guilds);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 邀请 a player into the session player's guild. Returns the raw status: 0 sent, 1 the player
	 * left a guild within 24 hours, 2 invited already, 3 the guild is full, 4 the guild takes no
	 * members.
	 */
	public static int inviteGuild(int userId) throws LomServerCommunicateException {
		// The status is returned as a bare int, dropping the LomResponse.
		return status("/guild/invite?id=" + userId).getStatus();
	}

	/**
	 * Accepts the invitation. Status 0 joined (the guild comes in "data" and becomes the session's
	 * guild), 1 the invitation expired, 2 the guild is full, 3 the guild takes no members.
	 */
	public static LomResponse<Object> acceptInviteGuild(int applicationId, int mailId)
			throws LomServerCommunicateException {
		// %s prints the ints in decimal, the same as string concatenation would.
		String url = String.format("/guild/invite-accept?id=%s&mailId=%s", applicationId, mailId);
		try {
			LomResponse<Object> response = new LomResponse<Object>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			int status = responseJson.getInt("status");
			response.setStatus(status);
			// The guild is read only on 0; other statuses leave the session's guild as it was.
			if (status == 0) {
				// getString needs "data" on success; without it a JSONException is thrown and
				// wrapped.
				Guild guild = new Gson().fromJson(responseJson.getString("data"), Guild.class);
				GameUserSession.getInstance().setGuild(guild);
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
	 * Status 0 rejected; any other, the invitation expired.
	 */
	public static LomResponse<Object> rejectInviteGuild(int applicationId, int mailId)
			throws LomServerCommunicateException {
		return status(String.format("/guild/invite-reject?id=%s&mailId=%s", applicationId, mailId));
	}

	/**
	 * Status 0 approved, 1 the application expired, 2 the guild is full, 3 the guild takes no
	 * members.
	 */
	public static LomResponse<Object> approveJoinGuild(int applicationId, int mailId)
			throws LomServerCommunicateException {
		// Approving adds no guild to the session; only the status comes back.
		return status(String.format("/guild/join-approve?id=%s&mailId=%s", applicationId, mailId));
	}

	/**
	 * Status 0 rejected; any other, the application expired.
	 */
	public static LomResponse<Object> rejectJoinGuild(int applicationId, int mailId)
			throws LomServerCommunicateException {
		return status(String.format("/guild/join-reject?id=%s&mailId=%s", applicationId, mailId));
	}

	private static LomResponse<Object> status(String url) throws LomServerCommunicateException {
		try {
			LomResponse<Object> response = new LomResponse<Object>();
			// The helper never sets data on the response.
			response.setStatus(HttpUtils.getJSONFromUrl(url).getInt("status"));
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
