/*
 * Reads the bag and takes a card out of it through HttpUtils. Every card JSON becomes a Card
 * through CardUtils.cardFromJson, so its templateId is set from cardTemplate. Checked transport
 * and JSON errors are rethrown as RuntimeException.
 */
package com.symenix.util;

import com.symenix.GameActivity;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 背包: the cards kept in the player's bag, outside the card pack.
 */
public class BagUtils {

	/**
	 * The answer is a bare JSON array of cards.
	 */
	public static List<Card> list(GameActivity activity) throws LomServerCommunicateException {
		try {
			// An empty array gives an empty list, never null.
			List<Card> cards = new ArrayList<Card>();
			JSONArray cardJsonArray = HttpUtils.getJSONArrayFromUrl("/bag/list");
			for (int i = 0; i < cardJsonArray.length(); i++) {
				// getJSONObject throws if an element is not an object, which ends the whole list
				// call.
				cards.add(CardUtils.cardFromJson(cardJsonArray.getJSONObject(i)));
			}
			return cards;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 提取: moves the card into the card pack. Status 0 moved (the card comes back in "data"), 1 the
	 * card pack is full. The caller adds the card to the session.
	 */
	public static LomResponse<Card> receive(int cardId) throws LomServerCommunicateException {
		String url = "/bag/receive?id=" + cardId;
		try {
			LomResponse<Card> response = new LomResponse<Card>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			response.setStatus(responseJson.getInt("status"));
			// Without "data", as on status 1, the response carries no data; the session is not
			// touched here.
			if (responseJson.has("data")) {
				response.setData(CardUtils.cardFromJson(responseJson.getJSONObject("data")));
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

}
