/*
 * Covers the session's card state through the game's utilities, against the server answers set up
 * by ServerTestBase. initPartyCards builds the cards and parties from JSON and marks the template
 * ids of cards in parties. After the parties are edited in place, refreshUserCards recomputes
 * those marks, saveParties posts the parties back as card ids, and the bag receive call returns a
 * card only on status 0.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Sets;
import com.symenix.constant.QuestMode;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.entity.Card;
import com.symenix.entity.Party;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session's cards and parties: the in-party marks, saving the parties, cards from the bag.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends ServerTestBase {

	/**
	 * Every card has the same hp and atk; only the id, template id and name differ.
	 */
	private static String card(int id, int templateId) {
		return "{\"id\":" + id + ",\"cardTemplate\":{\"id\":" + templateId + "},\"name\":\"卡" + id + "\",\"hp\":100,\"atk\":10}";
	}

	@Test
	public void partyCardsAreMarkedAfterEachChangeAndSavedBackAsCardIds() throws Exception {
		// The mode is sent with the save, as mode=Main.
		session.setQuestMode(QuestMode.Main);
		PartyUtils.initPartyCards(new JSONArray("[" + card(1, 101) + "," + card(2, 102) + "," + card(3, 103) + "]"),
				new JSONObject("{\"id\":7,\"hp\":200,\"atk\":20,\"parties\":["
						+ "{\"id\":1,\"partyNumber\":1,\"hp\":100,\"atk\":10,\"cards\":[1,-1]},"
						+ "{\"id\":2,\"partyNumber\":2,\"hp\":100,\"atk\":10,\"cards\":[2,-1]}]}"));
		// The marks are template ids, not card ids: cards 1 and 2 give 101 and 102.
		assertEquals(Sets.newHashSet(101, 102), session.getInPartyCards());

		Party[] parties = session.getPartyInfo().getParties();
		Card third = null;
		for (Card card : session.getCards()) {
			if (card.getId() == 3) {
				third = card;
			}
		}
		// Edits the session's arrays directly, filling party 1's second slot with card 3 and
		// emptying party 2's first slot.
		parties[0].getCards()[1] = third;
		parties[1].getCards()[0] = null;
		// Without this call the marks would still read {101, 102}.
		CardUtils.refreshUserCards();
		assertEquals(Sets.newHashSet(101, 103), session.getInPartyCards());

		answer("/card/save-parties", "{\"status\":0}");
		assertTrue(CardUtils.saveParties(null));
		assertTrue(lastRequest(), lastRequest().startsWith("POST /card/save-parties?mode=Main "));
		// Only ids and cards are saved: party 1 becomes [1,3], and the emptied slot goes back as
		// -1.
		assertTrue(lastRequest(), lastRequest().endsWith(
				" {\"id\":7,\"parties\":[{\"id\":1,\"cards\":[1,3]},{\"id\":2,\"cards\":[-1,-1]}]}"));

		answer("/card/save-parties", "{\"status\":1}");
		// Any status other than 0 makes saveParties return false.
		assertFalse(CardUtils.saveParties(null));
	}

	@Test
	public void aCardTakenFromTheBagComesBackOnlyWhenThereIsRoom() throws Exception {
		answer("/bag/receive", "{\"status\":0,\"data\":" + card(21, 104) + "}");
		LomResponse<Card> response = BagUtils.receive(21);
		assertTrue(lastRequest(), lastRequest().startsWith("GET /bag/receive?id=21 "));
		assertEquals(0, response.getStatus());
		assertEquals(104, response.getData().getTemplateId());

		answer("/bag/receive", "{\"status\":1}");
		response = BagUtils.receive(21);
		assertEquals(1, response.getStatus());
		// On a failure status the response has no card.
		assertNull(response.getData());
	}
}
