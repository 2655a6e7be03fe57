/*
 * Talks to the server about the garrison's alchemy workshop: getUserAlchemyStock reads the stock,
 * and exchange trades one unit of product for guild contribution. Both fetch a JSON answer through
 * HttpUtils, copy its "status" into a LomResponse and add the payload only where the answer
 * allows. Only exchange pushes the answer into the session, through AccountUtils.updateSession.
 * Checked transport and JSON errors are rethrown as RuntimeException, so callers see only
 * LomServerCommunicateException as a checked exception.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.building.UserGarrisonAlchemyInfo;
import com.symenix.entity.quest.QuestTile;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公会炼金房: the stock the player's garrison has produced, and its exchange for guild
 * contribution.
 */
public class AlchemyWorkshopUtils {

	/**
	 * Status 1 means production stopped at the stock limit. The stock is read from "data" whenever
	 * the answer has it.
	 */
	public static LomResponse<UserGarrisonAlchemyInfo> getUserAlchemyStock() throws LomServerCommunicateException {
		try {
			LomResponse<UserGarrisonAlchemyInfo> response = new LomResponse<UserGarrisonAlchemyInfo>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl("/alchemy-workshop/stock");
			response.setStatus(responseJson.getInt("status"));
			if (responseJson.has("data")) {
				// The payload is taken as text and handed to Gson, which builds the
				// UserGarrisonAlchemyInfo; without "data" the response keeps no data.
				String dataJson = responseJson.getString("data");
				response.setData(new Gson().fromJson(dataJson, UserGarrisonAlchemyInfo.class));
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
	 * Exchanges one unit of the product (sent by enum name). Status 0 exchanged, 1 too little guild
	 * contribution, 2 out of stock. The exchange spends contribution and fills the storeroom, so the
	 * session is refreshed from the answer.
	 */
	public static LomResponse<UserGarrisonAlchemyInfo> exchange(QuestTile.TileItem productType)
			throws LomServerCommunicateException {
		// The enum constant's name is the value sent, so renaming a TileItem constant changes the
		// request.
		String url = "/alchemy-workshop/exchange?type=" + productType.name();
		try {
			LomResponse<UserGarrisonAlchemyInfo> response = new LomResponse<UserGarrisonAlchemyInfo>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			int status = responseJson.getInt("status");
			response.setStatus(status);
			// No data is set on any status, and the session changes only on 0.
			if (status == 0) {
				AccountUtils.updateSession(responseJson);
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
