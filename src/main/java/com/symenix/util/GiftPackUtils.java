/*
 * Redeems a gift-pack card: it sends the card value to the server and returns the reply's status
 * plus, when present, the delivered items.
 */
package com.symenix.util;

import android.net.Uri;

import com.google.gson.Gson;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GiftPackItem;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPackUtils {
	public static LomResponse<GiftPackItem[]> deliver(String card) throws LomServerCommunicateException {
		LomResponse<GiftPackItem[]> response = new LomResponse<GiftPackItem[]>();
		// card is encoded, so characters such as '&', '#' or spaces stay part of its value.
		String url = "/gift-pack-card/deliver?card=" + Uri.encode(card);
		try {
			JSONObject json = HttpUtils.getJSONFromUrl(url);
			int status = json.getInt("status");
			response.setStatus(status);
			// The data field is optional; without it the response holds only the status. When
			// present it must be a JSON array, parsed into GiftPackItem objects.
			if (json.has("data")) {
				String dataString = json.getString("data");
				GiftPackItem[] data = new Gson().fromJson(dataString, GiftPackItem[].class);
				response.setData(data);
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
