/*
 * Client calls for gear: making, viewing, recycling and buying material, reading and saving a
 * user's grid layout, plus a local table of equipped gears. initEquipedGears fills that table from
 * the session user's grids, and updateEquipedGear keeps it in step as gears change, so init must
 * run first. getEquipedGears hands out the table itself. The single-gear calls return a
 * LomResponse with the reply's status and, where sent, the parsed gear.
 */
package com.symenix.util;

import android.util.SparseArray;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.gear.Gear;
import com.symenix.entity.gear.UserGearGrid;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GearUtils {
	/**
	 * Two-level table: gear candidate id, then gear id, to the equipped Gear. A candidate key
	 * stays present only while it holds at least one gear.
	 */
	private static final SparseArray<SparseArray<Gear>> equipedGears = new SparseArray<SparseArray<Gear>>();

	public static LomResponse<Gear> make(GameActivity activity, Gear.GearType type)
			throws LomServerCommunicateException {
		// The type is appended through its string form, so the server receives whatever GearType's
		// toString gives.
		String url = "/gear/make?type=" + type;
		try {
			LomResponse<Gear> response = new LomResponse<Gear>();

			JSONObject jsonFromUrl = HttpUtils.getJSONFromUrl(url);
			int status = jsonFromUrl.getInt("status");
			response.setStatus(status);

			// The gear field is optional; without it the response carries only the status and data
			// stays unset.
			if (jsonFromUrl.has("gear")) {
				String gearString = jsonFromUrl.getString("gear");
				Gear gear = new Gson().fromJson(gearString, Gear.class);
				response.setData(gear);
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

	public static LomResponse<Gear> getDetails(int gearId)
			throws LomServerCommunicateException {
		String url = "/gear/details?id=" + gearId;
		try {
			LomResponse<Gear> response = new LomResponse<Gear>();

			JSONObject jsonFromUrl = HttpUtils.getJSONFromUrl(url);
			int status = jsonFromUrl.getInt("status");
			response.setStatus(status);

			if (jsonFromUrl.has("gear")) {
				String gearString = jsonFromUrl.getString("gear");
				Gear gear = new Gson().fromJson(gearString, Gear.class);
				response.setData(gear);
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

	public static LomResponse<Gear> recycle(int gearId)
			throws LomServerCommunicateException {
		String url = "/gear/recycle?id=" + gearId;
		try {
			LomResponse<Gear> response = new LomResponse<Gear>();

			JSONObject jsonFromUrl = HttpUtils.getJSONFromUrl(url);
			int status = jsonFromUrl.getInt("status");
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

	public static List<UserGearGrid> getUserGearGrids(int userId)
			throws LomServerCommunicateException {
		String url = "/gear/user-grids?id=" + userId;
		try {
			List<UserGearGrid> gearGrids;
			// The reply body is a bare JSON array of grids, parsed directly with no status
			// wrapper.
			String json = HttpUtils.getJSONString(url);
			UserGearGrid[] gridArray = new Gson().fromJson(json,
					UserGearGrid[].class);
			gearGrids = Lists.newArrayList(gridArray);
			return gearGrids;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Gear[] getUserGears(GameActivity activity)
			throws LomServerCommunicateException {
		String url = "/gear/user-gears";
		try {
			String json = HttpUtils.getJSONString(url);
			Gear[] gears = new Gson().fromJson(json, Gear[].class);
			return gears;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean saveUserGearGrids(List<UserGearGrid> grids)
			throws LomServerCommunicateException {
		boolean result = false;
		String url = "/gear/save-user-grids";
		// The whole list is sent as one JSON array in the POST body.
		String json = new Gson().toJson(grids);
		try {
			String responseString = HttpUtils
					.postJSONString(url, json);
			JSONObject responseJson = new JSONObject(responseString);
			int status = responseJson.getInt("status");
			// Status 0 counts as success; any other value gives false.
			result = (status == 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	public static void initEquipedGears(GameActivity activity) {
		try {
			// Clearing comes before the fetch, so a failed fetch leaves the table empty rather
			// than stale.
			equipedGears.clear();
			List<UserGearGrid> userGearGrids = getUserGearGrids(GameUserSession
					.getInstance().getId());
			for (UserGearGrid userGearGrid : userGearGrids) {
				Gear gear = userGearGrid.getGear();
				// Grid slots without a gear are skipped.
				if (gear != null) {
					int key = gear.getGearCandidate().getId();
					SparseArray<Gear> sparseArray = equipedGears.get(key);
					if (sparseArray == null) {
						sparseArray = new SparseArray<Gear>();
					}
					sparseArray.put(gear.getId(), gear);
					// Putting the bucket back matters when it was just created; for an existing
					// bucket it stores the same reference again.
					equipedGears.put(key, sparseArray);
				}
			}
		} catch (LomServerCommunicateException e) {
			throw new RuntimeException(e);
		}
	}

	public static void updateEquipedGear(Gear toUninstallGear,
			Gear installedGear) {
		if (toUninstallGear != null) {
			int key = toUninstallGear.getGearCandidate().getId();
			// The uninstalled gear's candidate must already have a bucket, as it does after
			// initEquipedGears or an earlier install recorded it.
			SparseArray<Gear> sparseArray = equipedGears.get(key);
			sparseArray.remove(toUninstallGear.getId());
			// An emptied bucket is dropped so only candidates with equipped gear remain as keys.
			if (sparseArray.size() == 0) {
				equipedGears.remove(key);
			}
		}
		// Removal runs before installation, so swapping the only gear of one candidate drops the
		// bucket and then recreates it.
		if (installedGear != null) {
			int key = installedGear.getGearCandidate().getId();
			SparseArray<Gear> sparseArray = equipedGears.get(key);
			if (sparseArray == null) {
				sparseArray = new SparseArray<Gear>();
			}
			sparseArray.put(installedGear.getId(), installedGear);
			equipedGears.put(key, sparseArray);
		}
	}

	public static SparseArray<SparseArray<Gear>> getEquipedGears() {
		// The live table is returned, so changes made by the caller alter the shared state.
		return GearUtils.equipedGears;
	}

	public static boolean buyGearMaterial(GameActivity activity,
			int quantity) {
		boolean result = false;
		String url = "/gear/buy-material?amount=" + quantity;
		try {
			JSONObject json = HttpUtils.getJSONFromUrl(url);
			int status = json.getInt("status");
			if (status == 0) {
				result = true;
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
		}
		return result;
	}
}
