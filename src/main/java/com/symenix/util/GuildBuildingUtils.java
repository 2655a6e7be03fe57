/*
 * Static client calls for guild buildings. Each call builds a path under /guild-building, fetches
 * JSON through HttpUtils.getJSONFromUrl and reads the numeric status field, where 0 means success.
 * enterTown and getBuildingByType also parse the data field with Gson, into a GuildTown or a
 * Building. build and upgrade return a LomResponse that carries only the status. JSON, protocol
 * and IO failures are rethrown unchecked as RuntimeException, and two helpers map a type and level
 * to TextureEnum constants.
 */
package com.symenix.util;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.building.Building;
import com.symenix.entity.building.GuildBuildingType;
import com.symenix.entity.building.GuildTown;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildBuildingUtils {
	
	/**
	 * 创建剧情
	 * @param activity
	 * @return
	 * @throws LomServerCommunicateException
	 */
	
	public static boolean startQuest(final GameActivity activity)throws LomServerCommunicateException{
		String url="/guild-building/start-quest";
		
		try {
			// Only status is read and any data in the reply is ignored; a reply without status
			// raises JSONException, which surfaces as RuntimeException.
			JSONObject jsonObj=HttpUtils.getJSONFromUrl(url);
			int status=jsonObj.getInt("status");
			return status==0;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	
	//进入公会基地
	public static LomResponse<GuildTown> enterTown()throws LomServerCommunicateException{
		String url="/guild-building/enter-town";
		try {
			JSONObject result=HttpUtils.getJSONFromUrl(url);
			// data is read before status, so a reply without data fails with JSONException even
			// when status is present; the status is copied without being checked, so callers test
			// it before using the town.
			String data=result.getString("data");
			GuildTown guildTown=new Gson().fromJson(data,GuildTown.class);
			LomResponse<GuildTown> resp=new LomResponse<>();
			resp.setStatus(result.getInt("status"));
			resp.setData(guildTown);
			return resp;
			
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 获取Building
	 * @param guildBuildingType
	 * @return
	 * @throws LomServerCommunicateException
	 */
	public static Building getBuildingByType(final GuildBuildingType guildBuildingType) throws LomServerCommunicateException{
		// The enum constant name is appended as is; for example, a constant FOO gives
		// /guild-building/get-by-type?type=FOO.
		String url = "/guild-building/get-by-type?type="+guildBuildingType.name();
		try {
			JSONObject jsonObj=HttpUtils.getJSONFromUrl(url);
			Building building=null;
			int status=jsonObj.getInt("status");
			// Any nonzero status returns null without reading data; only status 0 parses data into
			// a Building.
			if (status==0) {
			  String data=jsonObj.getString("data");
		      building = new Gson().fromJson(data,Building.class);
			}
			return building;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	
	/**
	 * 建造
	 * @param guildBuildingType
	 * @throws LomServerCommunicateException
	 */
	public static LomResponse<Building> build(final GuildBuildingType guildBuildingType)throws LomServerCommunicateException{
		String url="/guild-building/build?type=" + guildBuildingType.name();
		try {
			JSONObject result=HttpUtils.getJSONFromUrl(url);
			// Only status is copied and setData is never called, so the building after the change
			// has to be fetched separately, for example with getBuildingByType.
			LomResponse<Building> resp=new LomResponse<>();
			resp.setStatus(result.getInt("status"));
			return resp;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 升级
	 * @param guildBuildingType
	 * @throws LomServerCommunicateException
	 */
	public static LomResponse<Building> upgrade(final GuildBuildingType guildBuildingType) throws LomServerCommunicateException{
		String url="/guild-building/upgrade?type=" + guildBuildingType.name();
		try {
			JSONObject result=HttpUtils.getJSONFromUrl(url);
			LomResponse<Building> resp=new LomResponse<>();
			// Same shape as build: status only, no data.
			resp.setStatus(result.getInt("status"));
			return resp;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

    @SuppressLint("DefaultLocale")
    public static TextureEnum getBuildingEnum(GuildBuildingType buildingType, int level) {
        // Builds the constant name from the upper-cased type name and the level, so type FOO at
        // level 3 gives GUILD_BUILDING_FOO3. valueOf throws IllegalArgumentException when no such
        // constant exists, and Locale.ROOT keeps the upper-casing independent of the device
        // locale.
        return TextureEnum.valueOf(String.format("GUILD_BUILDING_%s%s", buildingType.name().toUpperCase(Locale.ROOT), level));
    }

    @SuppressLint("DefaultLocale")
    public static TextureEnum getBuildingFcsEnum(GuildBuildingType buildingType, int level) {
        // Same naming with an _FCS suffix, for example GUILD_BUILDING_FOO3_FCS.
        return TextureEnum.valueOf(String.format("GUILD_BUILDING_%s%s_FCS", buildingType.name().toUpperCase(Locale.ROOT), level));
    }
}
