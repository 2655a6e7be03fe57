/*
 * Buys from a resource workshop through one server call and returns only the status code.
 */
package com.symenix.util;

import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.building.Building;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 资源工坊, a guild building that sells resources for coins.
 */
public class ResourceWorkshopUtils {

	/**
	 * Buys from the workshop with the given building id. Status 0 bought, 1 too few coins; the
	 * caller charges the coins. Only the status comes back.
	 */
	public static LomResponse<Building> buy(int id) throws LomServerCommunicateException {
		String url = "/resource-workshop/buy?id=" + id;
		try {
			// Only the status is set on the response, so its data stays unset. A missing "status"
			// throws a JSONException, which is rethrown unchecked.
			LomResponse<Building> response = new LomResponse<Building>();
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
