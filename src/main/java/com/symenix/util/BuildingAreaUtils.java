/*
 * Sends the occupy request for the building area the player stands on and wraps the answer in a
 * LomResponse. When "data" is present, Gson decodes the area from it. Transport and JSON errors
 * become RuntimeException.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.building.BuildingArea;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建筑群 (城堡) found on the quest map.
 */
public class BuildingAreaUtils {

	/**
	 * 占领 the building area the player stands on for his guild, paid from the guild's storeroom.
	 * Status 0 occupied, 1 not the president, 2 held by another guild, 3 too few resources, 4 the
	 * guild holds one already. The area is read from "data" when the answer has it.
	 */
	public static LomResponse<BuildingArea> occupy() throws LomServerCommunicateException {
		try {
			LomResponse<BuildingArea> response = new LomResponse<BuildingArea>();
			JSONObject responseJson = HttpUtils.getJSONFromUrl("/building-area/occupy");
			response.setStatus(responseJson.getInt("status"));
			// Only the presence of "data" is checked, not the status, so any answer that carries
			// it fills the response, and a refusal without it leaves no data.
			if (responseJson.has("data")) {
				String dataJson = responseJson.getString("data");
				response.setData(new Gson().fromJson(dataJson, BuildingArea.class));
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
