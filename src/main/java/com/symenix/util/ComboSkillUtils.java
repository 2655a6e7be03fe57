/*
 * Loads combo skills from the server into a static lookup map and finds every combo whose cards
 * all appear in a set of card template ids. initComboData must run first, since until it does the
 * map is empty and every lookup returns an empty list. A combo's key is its card template ids
 * joined with "_". A query builds the key of every group of two or more of its ids and keeps the
 * keys that are in the map.
 */
package com.symenix.util;

import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.ComboSkill;
import com.symenix.entity.Party;
import com.symenix.entity.battle.SkillOperation;
import com.symenix.entity.engine.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboSkillUtils {

    // key: template ids of the combo cards, each followed by "_"; value: combo
    private static Map<String, ComboSkill> COMBO_MAP = new HashMap<String, ComboSkill>();

    /**
     * Entries are put only after every combo has parsed, so a fetch or JSON error leaves the map
     * empty rather than partly filled. The error is rethrown unchecked.
     */
    public static void initComboData(GameActivity activity, ProgressBar progressBar) {
        COMBO_MAP.clear();

        try {
            JSONArray comboJsonArray = HttpUtils.getJSONArrayFromUrl("/combo-skill/list-Data");
            List<ComboSkill> comboSkills = new ArrayList<ComboSkill>();

            for (int comboIndex = 0; comboIndex < comboJsonArray.length(); comboIndex++) {
                JSONObject comboJson = comboJsonArray.getJSONObject(comboIndex);
                ComboSkill comboSkill = new ComboSkill();
                comboSkill.setId(comboJson.getInt("id"));
                comboSkill.setName(comboJson.getString("name"));
                String icon = comboJson.getString("icon");
                comboSkill.setIcon(icon);

                JSONArray comboCardJSONArray = comboJson.getJSONArray("cards");
                List<Card> comboCards = new ArrayList<Card>(4);
                for (int cardIndex = 0; cardIndex < comboCardJSONArray.length(); cardIndex++) {
                    JSONObject comboCardJson = comboCardJSONArray.getJSONObject(cardIndex);
                    // Id 0 marks a template card rather than an owned one. Only the template id
                    // and avatar are read.
                    Card comboCard = new Card();
                    comboCard.setId(0);

                    comboCard.setTemplateId(comboCardJson.getInt("id"));
                    comboCard.setAvatar(comboCardJson.getString("avatar"));
                    comboCards.add(comboCard);
                }
                comboSkill.setCards(comboCards);

                List<SkillOperation> operations = SkillUtils.opsFromJson(comboJson);
                comboSkill.setOperations(operations);
                comboSkills.add(comboSkill);
            }

            // Init combos
            for (ComboSkill skill : comboSkills) {
                List<Card> skillCards = skill.getCards();
                StringBuilder keyBuilder = new StringBuilder(25);
                for (Card card : skillCards) {
                    keyBuilder.append(card.getTemplateId());
                    keyBuilder.append("_");
                }
                // Lookups build keys from ascending template ids, so the card order here must match
                COMBO_MAP.put(keyBuilder.toString(), skill);
            }

            progressBar.setPercent(60);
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

    /**
     * Get all the combos matching the given template ids
     */
    public static List<ComboSkill> getComboSkills(List<Integer> templateIds) {

        List<ComboSkill> skills = new ArrayList<ComboSkill>();

        // An empty list is skipped here because calculateKey would fail on get(0).
        if (templateIds.size() != 0) {
            // Keys are built from ids in ascending order, e.g. 1_2_4_

            Collections.sort(templateIds);

            List<String> keys = new ArrayList<String>();
            calculateKey(keys, templateIds);


            for (String key : keys) {
                if (COMBO_MAP.containsKey(key)) {
                    ComboSkill comboSkill = COMBO_MAP.get(key);
                    skills.add(comboSkill);
                }
            }
        }

        return skills;
    }

    /**
     * Get all combos based on the Party, Party can not be empty
     */
    public static List<ComboSkill> getComboSkills(Party party) {
        List<Integer> partyTemplateIds = new ArrayList<Integer>();
        for (Card card : party.getCards()) {
            if (card == null) {
                continue;
            }
            partyTemplateIds.add(card.getTemplateId());
        }

        return getComboSkills(partyTemplateIds);
    }

    /**
     * Adds to keys one key for each subset of idList with two or more ids, in list order. For
     * example [1, 2, 4] gives 2_4_, then 1_2_4_, 1_2_ and 1_4_. A single id adds nothing.
     */
    private static void calculateKey(List<String> keys, List<Integer> idList) {

        if (idList.size() == 1) {
            return;
        }

        int firstId = idList.get(0);
        List<Integer> subIdList = idList.subList(1, idList.size());

        // Filling keys from the tail first lets this level prefix firstId onto every longer
        // subset.
        calculateKey(keys, subIdList);

        List<String> addKeys = new ArrayList<String>();
        for (String key : keys) {
            addKeys.add(firstId + "_" + key);
        }

        // Pairs of firstId with each later id, which the recursion alone never yields.
        for (int id : subIdList) {
            addKeys.add(firstId + "_" + id + "_");
        }

        keys.addAll(addKeys);
    }
}
