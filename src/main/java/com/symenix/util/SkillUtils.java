/*
 * Turns a skill's JSON "operations" array into SkillOperation objects, one per element and in
 * array order. Enum fields are read by exact constant name.
 */
package com.symenix.util;

import com.symenix.entity.battle.SkillApplyParty;
import com.symenix.entity.battle.SkillOperation;
import com.symenix.entity.battle.SkillType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技能: reads skill operations from the server's JSON.
 */
public class SkillUtils {

	/**
	 * Reads the "operations" array of a skill JSON (such as a combo skill); each operation has
	 * "sign", "point", "skillType" and "skillApplyParty" (enum names). A skill without "operations"
	 * has none. An unknown enum name makes valueOf throw IllegalArgumentException.
	 */
	public static List<SkillOperation> opsFromJson(JSONObject skillJson) throws JSONException {
		List<SkillOperation> operations = new ArrayList<SkillOperation>();
		// optJSONArray gives null when the key is missing or not an array, and either way an
		// empty, modifiable list is returned.
		JSONArray opJsonArray = skillJson.optJSONArray("operations");
		if (opJsonArray != null) {
			for (int i = 0; i < opJsonArray.length(); i++) {
				JSONObject opJson = opJsonArray.getJSONObject(i);
				SkillOperation operation = new SkillOperation();
				// All four fields are required, so a missing one throws a JSONException and the
				// whole list is lost.
				operation.setSign(opJson.getInt("sign"));
				operation.setPoint(opJson.getInt("point"));
				operation.setSkillType(SkillType.valueOf(opJson.getString("skillType")));
				operation.setSkillApplyParty(SkillApplyParty.valueOf(opJson.getString("skillApplyParty")));
				operations.add(operation);
			}
		}
		return operations;
	}

}
