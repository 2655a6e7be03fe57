/*
 * Holds the card requests and the session bookkeeping that follows them, with every card read from
 * the server going through cardFromJson. upgrade and evolve share changeCard. On success it
 * rewrites the caller's Card object in place and drops the used cards from the session and its
 * parties. It then recounts party hp and atk through PartyUtils and the in-party set through
 * refreshUserCards, and finally takes the properties from the answer. saveParties reads the
 * session's parties of the current quest mode and posts them; buyCoin only reports the status.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Party;
import com.symenix.entity.PartyInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡牌: reading cards, the session's card bookkeeping, saving the parties and buying coins.
 */
public class CardUtils {

	/**
	 * Reads a card the server sends whole. Its kind comes in cardTemplate, whose id is copied into
	 * templateId (a card without cardTemplate keeps the templateId it was sent).
	 */
	public static Card cardFromJson(JSONObject cardJson) {
		// Gson maps every field from the JSON text; only templateId is fixed up afterwards.
		Card card = new Gson().fromJson(cardJson.toString(), Card.class);
		if (card.getCardTemplate() != null) {
			card.setTemplateId(card.getCardTemplate().getId());
		}
		return card;
	}

	/**
	 * Run after the session's cards or parties change: refills the session's in-party set (the
	 * template ids of the cards standing in a party of the current quest mode) in place, so that
	 * card screens holding the set see the change.
	 */
	public static void refreshUserCards() {
		GameUserSession session = GameUserSession.getInstance();
		Set<Integer> inPartyCards = session.getInPartyCards();
		inPartyCards.clear();
		PartyInfo partyInfo = session.getPartyInfo();
		// Without party info the set is left empty.
		if (partyInfo == null) {
			return;
		}
		for (Party party : partyInfo.getParties()) {
			// Null parties and null slots are skipped; only real cards count.
			if (party == null) {
				continue;
			}
			for (Card card : party.getCards()) {
				if (card != null) {
					// The set holds template ids, so cards sharing a template id share one entry.
					inPartyCards.add(card.getTemplateId());
				}
			}
		}
	}

	/**
	 * Posts the parties of the current quest mode (mode sent by name) in the form the server hands
	 * them out: {"id", "parties": [{"id", "cards": [card id, -1 for an empty slot, ...]}]}. Only
	 * status 0 counts as saved.
	 */
	public static boolean saveParties(GameActivity activity) throws LomServerCommunicateException {
		GameUserSession session = GameUserSession.getInstance();
		PartyInfo partyInfo = session.getPartyInfo();
		String url = "/card/save-parties?mode=" + session.getQuestMode().name();
		try {
			JSONArray partyJsonArray = new JSONArray();
			// Unlike refreshUserCards, no null check is made here: partyInfo and every party must
			// be present.
			for (Party party : partyInfo.getParties()) {
				JSONArray cardIds = new JSONArray();
				for (Card card : party.getCards()) {
					// An empty slot becomes -1 so that slot positions are kept: slots holding card
					// 12, nothing and card 40 send [12, -1, 40].
					cardIds.put(card == null ? -1 : card.getId());
				}
				JSONObject partyJson = new JSONObject();
				partyJson.put("id", party.getId());
				partyJson.put("cards", cardIds);
				partyJsonArray.put(partyJson);
			}
			JSONObject partyInfoJson = new JSONObject();
			partyInfoJson.put("id", partyInfo.getId());
			partyInfoJson.put("parties", partyJsonArray);

			String responseString = HttpUtils.postJSONString(url, partyInfoJson.toString());
			// The answer is parsed from the returned text; one without "status" throws
			// JSONException, which is wrapped below.
			return new JSONObject(responseString).getInt("status") == 0;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 用钻石购买金币: the server is sent the coin amount and charges the diamonds. Only status 0
	 * returns true; a LomServerCommunicateException is swallowed and also yields false.
	 */
	public static boolean buyCoin(GameActivity activity, int coin) {
		boolean result = false;
		try {
			JSONObject json = HttpUtils.getJSONFromUrl("/card/buy-coin?coin=" + coin);
			result = json.getInt("status") == 0;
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

	/**
	 * 卡牌强化: the card absorbs the materials (ids sent comma-separated). See changeCard for the
	 * answer and the session.
	 */
	public static LomResponse<Card> upgrade(Card card, List<Card> materials) throws LomServerCommunicateException {
		StringBuilder materialIds = new StringBuilder();
		for (Card material : materials) {
			// A comma goes before every id but the first: materials 3, 7 and 9 give "3,7,9", and
			// no materials give an empty value.
			if (materialIds.length() > 0) {
				materialIds.append(',');
			}
			materialIds.append(material.getId());
		}
		return changeCard("/card/upgrade?id=" + card.getId() + "&materials=" + materialIds, card, materials);
	}

	/**
	 * 卡牌进化: the card absorbs the material and becomes its next form. See changeCard for the
	 * answer and the session.
	 */
	public static LomResponse<Card> evolve(Card card, Card material) throws LomServerCommunicateException {
		// The single material is wrapped in a list so that changeCard removes it just like
		// upgrade's materials.
		return changeCard("/card/evolve?id=" + card.getId() + "&material=" + material.getId(), card,
				Collections.singletonList(material));
	}

	/**
	 * Only status 0 changes the session: the answer's "data" (the changed card) is copied into the
	 * session's card object, so that the parties holding it see the change; the used-up cards leave
	 * the session's cards and any party slot; the parties' hp, atk and in-party set are counted
	 * again; the properties and storeroom follow the answer where it has them. The response's data
	 * is the session's card.
	 */
	private static LomResponse<Card> changeCard(String url, Card card, List<Card> usedCards)
			throws LomServerCommunicateException {
		try {
			JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
			LomResponse<Card> response = new LomResponse<Card>();
			int status = responseJson.getInt("status");
			response.setStatus(status);
			if (status == 0) {
				Card changedCard = cardFromJson(responseJson.getJSONObject("data"));
				// Fields are copied into the existing object instead of replacing it, so the
				// session list and party slots that hold it see the new values; the id is copied
				// too.
				card.setId(changedCard.getId());
				card.setTemplateId(changedCard.getTemplateId());
				card.setName(changedCard.getName());
				card.setAvatar(changedCard.getAvatar());
				card.setImage(changedCard.getImage());
				card.setHp(changedCard.getHp());
				card.setAtk(changedCard.getAtk());
				card.setPrice(changedCard.getPrice());

				GameUserSession session = GameUserSession.getInstance();
				// removeAll and contains match the used cards by Card.equals.
				session.getCards().removeAll(usedCards);
				for (Party party : session.getPartyInfo().getParties()) {
					Card[] partyCards = party.getCards();
					for (int i = 0; i < partyCards.length; i++) {
						if (usedCards.contains(partyCards[i])) {
							// The emptied slot stays null, which saveParties later sends as -1.
							partyCards[i] = null;
						}
					}
				}
				// Hp and atk are recounted after the slots are emptied, so the used cards no
				// longer add to them.
				PartyUtils.refreshPartyHpAtk();
				refreshUserCards();
				// The properties and storeroom are read from the answer last, after the card
				// bookkeeping.
				AccountUtils.updateSession(responseJson);
				// The caller's own Card object is returned, now holding the server's values.
				response.setData(card);
			}
			return response;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
