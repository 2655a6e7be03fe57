/*
 * Manages the session's party data in GameUserSession. initPartyCards rebuilds the session card
 * collection and a new PartyInfo from server JSON. refreshPartyHpAtk recomputes party and total HP
 * and attack from the cards in the slots. printParty logs card ids per party. initPartyCards
 * replaces the PartyInfo that the other two read.
 */
package com.symenix.util;

import com.symenix.entity.Card;
import com.symenix.entity.ComboSkill;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Party;
import com.symenix.entity.PartyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.andengine.util.debug.Debug;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyUtils {

	/**
	 * Null parties and null slots are skipped. For example, cards with hp 300 and 500 and atk 40
	 * and 60 give party hp 800, fullHp 800 and atk 100, and the party info receives the sum over
	 * all parties.
	 */
	public static void refreshPartyHpAtk() {
		PartyInfo partyInfo = GameUserSession.getInstance().getPartyInfo();
		int partyInfoHp = 0;
		int partyInfoAtk = 0;
		for (Party party : partyInfo.getParties()) {
			if (party == null) {
				continue;
			}
			int partyHp = 0;
			int partyAtk = 0;
			for (Card card : party.getCards()) {
				if (card == null) {
					continue;
				}
				partyHp += card.getHp();
				partyAtk += card.getAtk();
			}
			party.setHp(partyHp);
			// fullHp is reset to the fresh total, so any damage recorded before the call is
			// discarded.
			party.setFullHp(partyHp);
			party.setAtk(partyAtk);
			partyInfoHp += partyHp;
			partyInfoAtk += partyAtk;
		}
		partyInfo.setHp(partyInfoHp);
		partyInfo.setAtk(partyInfoAtk);
	}

	public static void printParty() {
		GameUserSession session = GameUserSession.getInstance();
		PartyInfo partyInfo = session.getPartyInfo();
		if (partyInfo != null) {
			StringBuilder info = new StringBuilder();
			for (Party party : partyInfo.getParties()) {
				Card[] cards = party.getCards();
				// Exactly four slots are read, so each party's card array needs at least four
				// entries. Empty slots print as null through Arrays.toString.
				String[] cardStrs = new String[4];
				for (int i = 0; i < 4; i++) {
					Card card = cards[i];
					if (card != null) {
						cardStrs[i] = String.valueOf(card.getId());
					}
				}
				info.append(Arrays.toString(cardStrs));
				info.append("\n");
			}
			Debug.e("Party:" + info);
		}

	}

	public static void initPartyCards(JSONArray cardJsonArray,
			JSONObject partyInfoJson) throws JSONException {
		GameUserSession session = GameUserSession.getInstance();

		Collection<Card> sessionCards = session.getCards();
		// The collection is cleared and refilled in place, so Card objects from before the call
		// are no longer in it.
		sessionCards.clear();
		for (int i = 0; i < cardJsonArray.length(); i++) {
			JSONObject cardJson = cardJsonArray.getJSONObject(i);

			Card card = CardUtils.cardFromJson(cardJson);

			sessionCards.add(card);
		}

		PartyInfo partyInfo = new PartyInfo();

		partyInfo.setId(partyInfoJson.getInt("id"));
		partyInfo.setAtk(partyInfoJson.getInt("atk"));
		partyInfo.setHp(partyInfoJson.getInt("hp"));

		JSONArray partyJsonArray = partyInfoJson.getJSONArray("parties");
		Party[] parties = new Party[partyJsonArray.length()];
		partyInfo.setParties(parties);
		// The PartyInfo is stored in the session while its parties array is still empty, and the
		// loop below fills that same array.
		session.setPartyInfo(partyInfo);
		for (int i = 0; i < partyJsonArray.length(); i++) {
			JSONObject partyJson = partyJsonArray.getJSONObject(i);

			Party party = new Party();
			party.setId(partyJson.getInt("id"));
			party.setAtk(partyJson.getInt("atk"));
			party.setHp(partyJson.getInt("hp"));
			if (partyJson.has("fullHp")) {
				party.setFullHp(partyJson.getInt("fullHp"));
			}

			// fullHp falls back to hp when the key is missing or holds 0, for example hp 900 with
			// no fullHp gives fullHp 900.
			if (party.getFullHp() == 0) {
				party.setFullHp(party.getHp());
			}

			party.setPartyNumber(partyJson.getInt("partyNumber"));

			List<ComboSkill> comboSkills = new ArrayList<ComboSkill>();
			if (partyJson.has("comboSkills")) {
				JSONArray comboSkillJSONArray = partyJson
						.getJSONArray("comboSkills");
				for (int j = 0; j < comboSkillJSONArray.length(); j++) {
					JSONObject comboSkillJson = comboSkillJSONArray
							.getJSONObject(j);
					ComboSkill comboSkill = new ComboSkill();
					comboSkill.setId(comboSkillJson.getInt("id"));
					comboSkill.setName(comboSkillJson.getString("name"));
					String icon = comboSkillJson.getString("icon");
					comboSkill.setIcon(icon);

					comboSkills.add(comboSkill);
				}
			}
			party.setComboSkills(comboSkills);
			parties[i] = party;

			// Each id is matched by a linear scan of the session cards. An id with no match leaves
			// its slot null, and if two cards shared an id the last match would win.
			JSONArray partyCardJsonArray = partyJson.getJSONArray("cards");

			Card[] partyCards = new Card[partyCardJsonArray.length()];
			party.setCards(partyCards);
			for (int j = 0; j < partyCardJsonArray.length(); j++) {
				int partyCardId = partyCardJsonArray.getInt(j);

				// -1 marks an empty slot
				if (partyCardId == -1) {
					partyCards[j] = null;
				} else {
					for (Card sessionCard : sessionCards) {
						if (partyCardId == sessionCard.getId()) {
							partyCards[j] = sessionCard;
						}
					}
				}
			}
		}

		// CardUtils.refreshUserCards runs once, after all cards and parties have been rebuilt.
		CardUtils.refreshUserCards();
	}

}
