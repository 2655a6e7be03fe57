/*
 * Wraps three garrison server calls. Each sends a GET through HttpUtils.getJSONFromUrl and copies
 * the reply's status, and for two of them its data, into a LomResponse. startGarrison and
 * stopGarrison pass the building type as the type parameter, while userInfo takes no argument; the
 * methods share no state.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GarrisonItem;
import com.symenix.entity.building.Building;
import com.symenix.entity.building.GuildBuildingType;
import com.symenix.entity.building.UserGarrisonInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GarrisonUtils {
	public static LomResponse<Building> startGarrison(GuildBuildingType buildingType) throws LomServerCommunicateException {
		// name() gives the enum constant's declared name, regardless of any toString override.
		String url = "/garrison/start?type=" + buildingType.name();
		
		try {
			JSONObject json = HttpUtils.getJSONFromUrl(url);
			LomResponse<Building> response = new LomResponse<Building>();
			// Only status is read; the response's data stays unset for this call.
			response.setStatus(json.getInt("status"));
			
			return response;
		} catch (ClientProtocolException e) {
			// Transport and JSON errors become unchecked. LomServerCommunicateException from
			// HttpUtils passes through as declared.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static LomResponse<UserGarrisonInfo> userInfo() throws LomServerCommunicateException {
		String url = "/garrison/user-info";
		
		try {
			JSONObject json = HttpUtils.getJSONFromUrl(url);
			LomResponse<UserGarrisonInfo> response = new LomResponse<UserGarrisonInfo>();
			
			Gson gson = new Gson();
			// data is required here: a reply without it makes getString throw JSONException before
			// any status is set.
			String dataJson = json.getString("data");
			// The data field holds JSON text that Gson maps onto UserGarrisonInfo.
			UserGarrisonInfo userGarrisonInfo = gson.fromJson(dataJson, UserGarrisonInfo.class);
			
			response.setStatus(json.getInt("status"));
			response.setData(userGarrisonInfo);
			
			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static LomResponse<List<GarrisonItem>> stopGarrison(GuildBuildingType buildingType) throws LomServerCommunicateException {
		String url = "/garrison/stop?type=" + buildingType.name();
		
		try {
			JSONObject json = HttpUtils.getJSONFromUrl(url);
			
			LomResponse<List<GarrisonItem>> response = new LomResponse<List<GarrisonItem>>();
			response.setStatus(json.getInt("status"));
			
			Gson gson = new Gson();
			String dataJson = json.getString("data");
			// data must be a JSON array; e.g. a two-element array yields two GarrisonItem objects.
			GarrisonItem[] items = gson.fromJson(dataJson, GarrisonItem[].class);
			
			// The array is copied into a mutable ArrayList for the response.
			List<GarrisonItem> itemsList = Lists.newArrayList(items);
			
			response.setData(itemsList);
			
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
