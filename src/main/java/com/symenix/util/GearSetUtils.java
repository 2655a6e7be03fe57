/*
 * Downloads gear-set definitions and indexes them by gear candidate id, so getGearSet can find the
 * set a candidate belongs to. init reads candidates and sets from one reply and builds one
 * GearSetContainer per set with its effects, member candidates and sub-set effects. It then
 * registers that container under every member candidate id. Lookups before init, or for ids in no
 * set, return null.
 */
package com.symenix.util;

import android.util.SparseArray;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.gear.GearCandidate;
import com.symenix.entity.gear.GearEffect;
import com.symenix.entity.gear.GearSet;
import com.symenix.entity.gear.GearSetContainer;
import com.symenix.entity.gear.GearSetMapping;
import com.symenix.entity.gear.GearSubSet;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GearSetUtils {
	/**
	 * Candidate id to the container of its set; several ids share one container object.
	 */
	private static final SparseArray<GearSetContainer> GEAR_SET_DATA = new SparseArray<GearSetContainer>();

	public static void init(GameActivity activity) {
		try {
			GEAR_SET_DATA.clear();
			Gson gson = new Gson();
			JSONObject json = HttpUtils.getJSONFromUrl("/gear-set/list-Data");
			SparseArray<GearCandidate> candidateMap = new SparseArray<GearCandidate>();
			JSONObject candidateData = json.getJSONObject("gearCandidates");
			// The object's keys are not used; each candidate is indexed by the id inside its own
			// JSON.
			for (Iterator<String> iterator = candidateData.keys(); iterator
					.hasNext();) {
				String name = iterator.next();
				String candidateString = candidateData.getString(name);
				GearCandidate candidate = gson.fromJson(candidateString,
						GearCandidate.class);
				candidateMap.put(candidate.getId(), candidate);
			}
			String sets = json.getString("gearSets");
			GearSet[] setArray = gson.fromJson(sets, GearSet[].class);
			for (GearSet gearSet : setArray) {
				GearSetContainer gearSetContainer = new GearSetContainer();
				gearSetContainer.setId(gearSet.getId());
				gearSetContainer.setName(gearSet.getName());
				gearSetContainer.setEffects(gearSet.getEffects());
				List<GearCandidate> candidates = Lists.newArrayList();
				// The list is attached before it is filled; the container holds this same list, so
				// later additions show up in it.
				gearSetContainer.setCandidates(candidates);
				for (GearSetMapping m : gearSet.getGearSetMappings()) {
					int candidateId = m.getId();
					GearCandidate gearCandidate = candidateMap
							.get(candidateId);
					candidates.add(gearCandidate);
					// If a candidate appears in two sets, the later set replaces the earlier one
					// here.
					GEAR_SET_DATA.put(candidateId, gearSetContainer);
				}
				Map<String, List<GearEffect>> gearSubSetEffects = Maps.newHashMap();
				gearSetContainer.setGearSubSetEffects(gearSubSetEffects);
				for (GearSubSet gearSubSet : gearSet.getGearSubSets()) {
					 List<GearEffect> effects = gearSubSet.getEffects();
					 // Sub-set effects are keyed by piece count, e.g. a count of 3 gives the key
					 // SubSet3.
					 String key = String.format("SubSet%s", gearSubSet.getCount());
					 gearSubSetEffects.put(key, effects);
				}
			}
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (LomServerCommunicateException e) {
			throw new RuntimeException(e);
		}
	}

	public static GearSetContainer getGearSet(int candidateId) {
		return GEAR_SET_DATA.get(candidateId);
	}
}
