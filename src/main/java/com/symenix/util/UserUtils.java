/*
 * Fetches the player rankings and the name search from the game server and turns each bare JSON
 * array answer into a mutable list of User. All three public methods build a relative path with
 * its query and pass it to users, which gets the body through HttpUtils and parses it with Gson.
 * Transport and protocol errors become unchecked RuntimeExceptions. LomServerCommunicateException
 * reaches the caller from the two ranking methods, while searchHero turns it into an empty list.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.User;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 英雄榜: the player rankings and the search by name. Each answer is a bare JSON array of users.
 */
public class UserUtils {

	/**
	 * One page of the hero ranking from rowStart on.
	 */
	public static List<User> getTopUsers(int rowStart) throws LomServerCommunicateException {
		return users("/user/top?start=" + rowStart);
	}

	/**
	 * One page of the ranking of players in no guild, from rowStart on.
	 */
	public static List<User> getTopAloneUsers(int rowStart) throws LomServerCommunicateException {
		return users("/user/top-alone?start=" + rowStart);
	}

	/**
	 * The players whose name matches. Never null: when the server can't be reached the list is
	 * empty.
	 */
	public static List<User> searchHero(String name) {
		try {
			// URLEncoder.encode with a charset name declares UnsupportedEncodingException, an
			// IOException, which is why the catch below exists; a name such as "a b" goes out as
			// "a+b".
			return users("/user/search?name=" + URLEncoder.encode(name, "UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
			return Lists.newArrayList();
		}
	}

	/**
	 * url is a path relative to the server; HttpUtils decides which host it goes to.
	 */
	private static List<User> users(String url) throws LomServerCommunicateException {
		try {
			String json = HttpUtils.getJSONString(url);
			// Gson reads the answer straight into an array because the server sends a bare array
			// and not an object wrapping one.
			User[] users = new Gson().fromJson(json, User[].class);
			return Lists.newArrayList(users);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
