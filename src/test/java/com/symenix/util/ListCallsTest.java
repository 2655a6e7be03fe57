/*
 * Checks that the utility calls whose answer is a JSON array turn it into entity lists in the
 * server's order and send the expected query values. Each test first writes the answer for a path,
 * then calls the utility and checks parsed fields and the logged request line. A search is also
 * tried with no server, where it must give an empty list. The teleporter tests load teleporters
 * with TeleporterUtils.init and then ask getMapTeleporter which teleporter leads from one map
 * towards another, both for two maps and for three maps joined in a ring.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.ArenaRanking;
import com.symenix.entity.Card;
import com.symenix.entity.Guild;
import com.symenix.entity.User;
import com.symenix.entity.quest.LomMap;
import com.symenix.entity.quest.Teleporter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls whose answer a screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCallsTest extends ServerTestBase {

	@Test
	public void rankingsComeInTheServersOrderFromTheRequestedRow() throws Exception {
		answer("/guild/top", "[{\"id\":2,\"name\":\"暗影军团\",\"president\":{\"id\":4,\"name\":\"夜刃\"},\"totalSalary\":6100},"
				+ "{\"id\":1,\"name\":\"晨星公会\",\"president\":{\"id\":1,\"name\":\"风行者\"},\"totalSalary\":5600}]");
		// getTopGuilds(20) sends 20 as start, and the list keeps the array's order: guild 2 before
		// guild 1, not sorted by id or by salary.
		List<Guild> guilds = GuildUtils.getTopGuilds(20);
		assertTrue(lastRequest(), lastRequest().startsWith("GET /guild/top?start=20 "));
		assertEquals(2, guilds.size());
		assertEquals("暗影军团", guilds.get(0).getName());
		assertEquals("夜刃", guilds.get(0).getPresident().getName());
		assertEquals(5600, guilds.get(1).getTotalSalary());

		answer("/user/top-alone", "[{\"id\":4,\"name\":\"孤狼\",\"salary\":900},{\"id\":5,\"name\":\"流浪剑客\",\"salary\":600}]");
		List<User> users = UserUtils.getTopAloneUsers(0);
		assertEquals("孤狼", users.get(0).getName());
		// The answer has no guild key for this user, so getGuild gives null.
		assertNull(users.get(0).getGuild());
		assertEquals(600, users.get(1).getSalary());

		answer("/arena/guild-users", "[{\"user\":{\"id\":1,\"name\":\"风行者\"},\"might\":1580}]");
		// The second argument is sent as the id query value, 3 here; the first is passed as null.
		List<ArenaRanking> rankings = ArenaUtils.getArenaGuildUserList(null, 3);
		assertTrue(lastRequest(), lastRequest().startsWith("GET /arena/guild-users?id=3 "));
		assertEquals("风行者", rankings.get(0).getUser().getName());
		assertEquals(1580, rankings.get(0).getMight());
	}

	@Test
	public void aHeroSearchSendsTheNameAndFindsNobodyWithoutServer() throws Exception {
		answer("/user/search", "[{\"id\":4,\"name\":\"孤狼\",\"salary\":900,\"ranking\":12}]");
		List<User> users = UserUtils.searchHero("孤狼");
		// The name goes out UTF-8 percent-encoded, three bytes per character. The space after the
		// query in startsWith marks where the query ends, so any further parameter would fail the
		// match.
		assertTrue(lastRequest(), lastRequest().startsWith("GET /user/search?name=%E5%AD%A4%E7%8B%BC "));
		assertEquals(12, users.get(0).getRanking());

		serverGone();
		// With nothing listening, the search gives an empty list instead of throwing.
		assertTrue(UserUtils.searchHero("孤狼").isEmpty());
	}

	@Test
	public void bagCardsTakeTheirKindFromTheCardTemplate() throws Exception {
		answer("/bag/list", "[{\"id\":21,\"cardTemplate\":{\"id\":104},\"name\":\"恶魔术士\",\"image\":\"/img/card/104.png\",\"hp\":400,\"atk\":260}]");
		List<Card> cards = BagUtils.list(null);
		assertEquals(1, cards.size());
		assertEquals(21, cards.get(0).getId());
		// The template id, 104, is read from the nested cardTemplate object, while getId is the
		// card's own id, 21.
		assertEquals(104, cards.get(0).getTemplateId());
		assertEquals("/img/card/104.png", cards.get(0).getImage());
	}

	@Test
	public void teleportersLinkTheMapsTheyJoin() throws Exception {
		answer("/quest/teleporters", "[{\"id\":1,\"map\":{\"id\":1,\"tag\":\"main\"},\"to\":{\"id\":2}},"
				+ "{\"id\":2,\"map\":{\"id\":2,\"tag\":\"dungeon\",\"url\":\"/tmx/dungeon.tmx\"},\"to\":{\"id\":1}}]");
		TeleporterUtils.init();
		// init runs first. The list then keeps the answer's order, so index 0 stands on map 1
		// ("main") and index 1 on map 2 ("dungeon").
		List<Teleporter> teleporters = QuestUtils.teleporters();
		LomMap main = teleporters.get(0).getMap();
		LomMap dungeon = teleporters.get(1).getMap();
		assertEquals("/tmx/dungeon.tmx", dungeon.getUrl());
		// Going from the main map towards the dungeon map takes the main map's teleporter.
		assertEquals(1, TeleporterUtils.getMapTeleporter(dungeon, main).getId());
		// Here the first argument is the map to reach and the second the map one stands on. So
		// going from the dungeon towards main gives teleporter 2, the one on the dungeon map.
		assertEquals(2, TeleporterUtils.getMapTeleporter(main, dungeon).getId());
	}

	@Test
	public void teleportersOfMapsJoinedInARingLinkThemToo() throws Exception {
		// Three maps in a ring, each with a two-way teleporter to either neighbour.
		int[][] links = { { 1, 1, 3 }, { 2, 1, 6 }, { 3, 2, 1 }, { 4, 2, 5 }, { 5, 3, 4 }, { 6, 3, 2 } };
		// Each row is {teleporter id, id of the map it stands on, id of the teleporter it leads
		// to}. The pairs 1↔3, 2↔6 and 4↔5 join map 1 with map 2, map 1 with map 3, and map 2 with
		// map 3.
		StringBuilder json = new StringBuilder();
		for (int[] link : links) {
			// The first row opens the array with "[" and every later row is preceded by ","; the
			// closing "]" is added when the answer is written.
			json.append(json.length() == 0 ? "[" : ",").append(String.format(
					"{\"id\":%s,\"map\":{\"id\":%s,\"tag\":\"map%s\"},\"to\":{\"id\":%s}}", link[0], link[1], link[1], link[2]));
		}
		answer("/quest/teleporters", json + "]");
		// On a thread of its own, so that a walk round the ring without end fails the test.
		Thread init = new Thread(() -> {
			try {
				TeleporterUtils.init();
			} catch (LomServerCommunicateException e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread stuck in a loop won't keep the test JVM from exiting after the assertion
		// below fails.
		init.setDaemon(true);
		init.start();
		// join(10000) returns after at most ten seconds even if init is still running, so isAlive
		// is what tells a hang from a return.
		init.join(10000);
		assertFalse("TeleporterUtils.init never returned", init.isAlive());
		List<Teleporter> teleporters = QuestUtils.teleporters();
		LomMap first = teleporters.get(0).getMap();
		// Index 2 is teleporter 3, on map 2. Only the returned teleporter's map is checked, so
		// either of map 2's teleporters, 3 or 4, would pass.
		LomMap second = teleporters.get(2).getMap();
		// Going from the second map towards the first takes a teleporter on the second map.
		assertEquals(2, TeleporterUtils.getMapTeleporter(first, second).getMap().getId());
	}
}
