/*
 * Checks each branch of the start-up against a local game server: a full sign-in that fills the
 * session and configs, no token, an outdated client, and a server that does not answer. writeData
 * lays down start data with a guild, a dungeon key and one config and user var. Each test then
 * starts the game with its own token or no data folder and runs game time. stop shuts the game
 * down and clears the server URL property.
 */
package com.symenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symenix.entity.GameUserSession;
import com.symenix.scene.AlertScene;
import com.symenix.scene.LoadingScene;
import com.symenix.scene.NetworkTimeoutScene;
import com.symenix.scene.PrefaceScene;
import com.symenix.util.ConfigUtils;
import com.symenix.util.HttpUtils;
import com.symenix.util.UserVarUtils;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start-up: SDK sign-in, version check, game server sign-in, configs, then the preface.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;

	@Before
	public void writeData() throws IOException {
		GameDriver.writeStartData(data.getRoot());
		// The guild's president id 7 equals the player's id 7, which is why isGuildAdmin is true
		// below; the storeroom holds one dungeon key.
		GameDriver.write(data.getRoot(), "user/login.json", "{'status':0,'data':{'id':7,'name':'试炼者','apiId':'api-7',"
				+ "'salary':900,'userGuideIndex':0,'nameChanged':false,'guild':{'id':3,'name':'晨星公会','president':{'id':7}},"
				+ "'userProps':{'diamond':80},'storeroom':{'dungeonKey':1},"
				+ "'cards':[{'id':1,'templateId':101,'cardTemplate':{'id':101},'name':'圣骑士','hp':500,'atk':100}],"
				+ "'partyInfo':{'id':1,'hp':500,'atk':100,'parties':[{'id':1,'partyNumber':1,'hp':500,'atk':100,'cards':[1,-1,-1,-1]}]}}}");
		// The value arrives as the string "50" and ConfigUtils.getInt must give 50.
		GameDriver.write(data.getRoot(), "config/game-config.json", "[{'key':'cost.nameChange','value':'50'}]");
		// User vars use the keys k and v rather than key and value.
		GameDriver.write(data.getRoot(), "config/user-vars.json", "[{'k':'quest.staminaLimit','v':'60'}]");
	}

	@After
	public void stop() {
		if (driver != null) {
			driver.stop();
		}
		// Clears the URL that start set, including the dead port used when there is no data
		// folder.
		System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
	}

	@Test
	public void signsInLoadsTheSessionAndOpensThePreface() throws Exception {
		driver = GameDriver.start(data.getRoot(), "token-7");
		assertTrue(driver.advanceUntil(() -> driver.getActivity().getEngine().getScene() instanceof PrefaceScene, 10));

		GameUserSession session = GameUserSession.getInstance();
		assertEquals(7, session.getId());
		assertEquals("试炼者", session.getName());
		assertEquals("api-7", session.getApiId());
		assertTrue(session.isGuildAdmin(session.getGuild()));
		assertEquals(80, session.getUserProps().getDiamond());
		assertEquals(1, session.getStoreroom().getDungeonKey());
		assertEquals("圣骑士", session.getPartyInfo().getParties()[0].getCards()[0].getName());
		assertEquals(50, ConfigUtils.getInt("cost.nameChange"));
		assertEquals(60, UserVarUtils.getInt("quest.staminaLimit"));

		List<String> requests = driver.getServer().getRequests();
		// The first request the server logged is the version check.
		assertTrue(requests.get(0), requests.get(0).startsWith("GET /config/check-version?version="));
		// The session the server opened on the first call goes along with every later one.
		String firstSession = requests.get(0).substring(requests.get(0).indexOf('['));
		assertTrue(requests.toString(), requests.contains("GET /user/login?token=token-7 " + firstSession));
		for (String request : requests) {
			assertTrue(request, request.endsWith(firstSession));
		}
	}

	@Test
	public void withoutATokenNothingReachesTheGameServer() throws Exception {
		// An empty token is set, not cleared; after 3 s the game must still be on the loading
		// scene with no request logged by the server.
		driver = GameDriver.start(data.getRoot(), "");
		driver.advance(3);

		assertTrue(driver.getActivity().getEngine().getScene() instanceof LoadingScene);
		assertTrue(driver.getServer().getRequests().toString(), driver.getServer().getRequests().isEmpty());
	}

	@Test
	public void anOutdatedClientStopsWithAMessage() throws Exception {
		// An answer of status 1 to the version check makes the game open an alert over the loading
		// scene, and no login request may follow.
		GameDriver.write(data.getRoot(), "config/check-version.json", "{'status':1}");
		driver = GameDriver.start(data.getRoot(), "token-7");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof AlertScene, 10));

		assertTrue(driver.screen(), driver.showsText("当前版本过低"));
		assertTrue(driver.getActivity().getEngine().getScene() instanceof LoadingScene);
		for (String request : driver.getServer().getRequests()) {
			assertFalse(request, request.startsWith("GET /user/login"));
		}
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheNetworkTimeoutScreen() throws Exception {
		// No data folder points the game at a port nothing listens on; the timeout screen must
		// open as a child of the loading scene.
		driver = GameDriver.start(null, "token-7");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof NetworkTimeoutScene, 10));

		assertTrue(driver.screen(), driver.showsText("连接不稳定"));
		assertTrue(driver.getActivity().getEngine().getScene() instanceof LoadingScene);
	}
}
