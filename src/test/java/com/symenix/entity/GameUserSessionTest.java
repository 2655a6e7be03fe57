/*
 * Tests the GameUserSession singleton. Its quest mode decides which party info and card list the
 * session hands out, and its guild checks compare guilds by id and take the president from the
 * player's own guild. card and partyInfo build the JSON that PartyUtils.initPartyCards reads: a
 * card list, and two parties whose slots list card ids, with -1 for an empty slot. Because the
 * singleton outlives each test, the @After method puts quest mode back to Main and drops the
 * guild.
 */
package com.symenix.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.symenix.constant.QuestMode;
import com.symenix.util.MercenaryUtils;
import com.symenix.util.PartyUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session's rules: a dungeon run works on cards and parties of its own, and only the
 * president of the player's own guild manages it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUserSessionTest {

	/**
	 * The same instance is shared by every test in the run, so any state a test sets must be
	 * undone in leaveDungeonAndGuild.
	 */
	private final GameUserSession session = GameUserSession.getInstance();

	@After
	public void leaveDungeonAndGuild() {
		session.setQuestMode(QuestMode.Main);
		session.setGuild(null);
	}

	private static String card(int id, int templateId, int hp, int atk) {
		return "{\"id\":" + id + ",\"cardTemplate\":{\"id\":" + templateId + "},\"hp\":" + hp + ",\"atk\":" + atk + "}";
	}

	/**
	 * Party and party-info hp and atk are written as 0, so any nonzero total read later was
	 * computed by the session from the cards.
	 */
	private static String partyInfo(String cards0, String cards1) {
		return "{\"id\":1,\"hp\":0,\"atk\":0,\"parties\":["
				+ "{\"id\":1,\"partyNumber\":1,\"hp\":0,\"atk\":0,\"cards\":" + cards0 + "},"
				+ "{\"id\":2,\"partyNumber\":2,\"hp\":0,\"atk\":0,\"cards\":" + cards1 + "}]}";
	}

	@Test
	public void theDungeonKeepsItsOwnPartiesAndLeavingItBringsBackTheMainOnes() throws Exception {
		session.setQuestMode(QuestMode.Main);
		// In Main mode this call fills the main party info and card list.
		PartyUtils.initPartyCards(new JSONArray("[" + card(1, 101, 300, 30) + "," + card(2, 102, 200, 20) + "]"),
				new JSONObject(partyInfo("[1,2]", "[-1,-1]")));
		PartyInfo mainParties = session.getPartyInfo();

		// The dungeon's answers (/dungeon/cards, /dungeon/parties) hold the leader and a mercenary.
		session.setQuestMode(QuestMode.Dungeon);
		PartyUtils.initPartyCards(new JSONArray("[" + card(1, 101, 300, 30) + "," + card(9, 109, 500, 50) + "]"),
				new JSONObject(partyInfo("[1,9]", "[9,-1]")));
		assertSame(mainParties, session.getPartyInfo(QuestMode.Main));
		assertEquals(2, session.getCards().size());

		// Card 9 is the mercenary: it fills slot 2 of party one and slot 1 of party two in the
		// dungeon data.
		MercenaryUtils.mercenaryLeave();

		Party[] dungeonParties = session.getPartyInfo().getParties();
		// The mercenary's slots are left null rather than compacted, so card 1 keeps slot 0 and
		// party two ends up empty.
		assertEquals(1, dungeonParties[0].getCards()[0].getId());
		assertNull(dungeonParties[0].getCards()[1]);
		assertArrayEquals(new Card[] { null, null }, dungeonParties[1].getCards());
		// 300 is card 1's hp alone, recomputed after card 9 (hp 500) left. It is not the 0 sent in
		// the JSON.
		assertEquals(300, session.getPartyInfo().getHp());
		assertEquals(1, session.getCards().size());

		session.setQuestMode(QuestMode.Main);
		// Leaving the dungeon gives back the main party info, with card 2 still in place and both
		// main cards: the mercenary leaving touched only the dungeon's data.
		assertSame(mainParties, session.getPartyInfo());
		assertEquals(2, mainParties.getParties()[0].getCards()[1].getId());
		assertEquals(2, session.getCards().size());
	}

	@Test
	public void onlyThePresidentOfThePlayersOwnGuildManagesIt() {
		Gson gson = new Gson();
		Guild own = gson.fromJson("{\"id\":1,\"president\":{\"id\":5}}", Guild.class);
		// Only the id is sent here, with no president, as a town sends a guild.
		Guild sameGuildAsSentByATown = gson.fromJson("{\"id\":1}", Guild.class);
		Guild other = gson.fromJson("{\"id\":2,\"president\":{\"id\":5}}", Guild.class);
		session.setId(5);

		session.setGuild(null);
		assertFalse(session.isInGuild());
		assertFalse(session.isGuildAdmin(own));

		session.setGuild(own);
		// Admin is granted even though this guild has no president: the president is taken from
		// the session's own guild, matched on id 1.
		assertTrue(session.isGuildAdmin(sameGuildAsSentByATown));
		assertFalse(session.isInGuild(other));
		// The same president id does not help when the guild id differs, because the player is not
		// in guild 2.
		assertFalse(session.isGuildAdmin(other));
		assertFalse(session.isInGuild(null));

		session.setId(6);
		// With a different user id the player is still a member by guild id, but no longer the
		// president.
		assertTrue(session.isInGuild(sameGuildAsSentByATown));
		assertFalse(session.isGuildAdmin(sameGuildAsSentByATown));
	}
}
