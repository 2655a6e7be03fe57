/*
 * Covers the profile's rename, paid and then refused, and gear dragged onto grids and saved. It
 * also covers tabs that load on a second tap after a network failure, on the hotel and on the ally
 * invitations, a war screen polling for its next battle, and an ally invited with a gift. Four
 * helpers build the shared paths: renameInProfile runs up to the save-name request, and
 * openGearEquip writes ten grids and one gear before opening the gear screen. openAllyInvitations
 * reaches the invitations' first tab, and tapTabThroughANetworkFailure points the HTTP client at
 * an unreachable URL and then back at the driver's server.
 */
package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symenix.constant.ConfigEnum;
import com.symenix.util.ConfigHelper;
import com.symenix.util.HttpUtils;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's own profile, opened by the name on the main menu (a rename, and a gear equipped
 * through its gear button), the hotel's rankings (招募所), and the guild's war: its ally
 * invitations, opened from the guild town while its war counts down, and its battles, each against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndAllyScreensTest extends ScreenTestBase {

	/**
	 * The president is named 测试者, the name the session holds at the start, and the guild is reused
	 * in the start data and the town answer.
	 */
	private static final String GUILD = "{'id':1,'name':'晨星公会','president':{'id':7,'name':'测试者'}}";

	/**
	 * Opens the profile from the main menu and renames the player there; the player has renamed
	 * once already, so the rename costs diamonds and is confirmed first.
	 */
	private void renameInProfile(String name) throws Exception {
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		driver.tap("测试者");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PlayerInfoScene, 5));
		// The first tap on 测试者 was the main menu's name; this one, on the profile, opens the input
		// that type() fills.
		driver.tap("测试者");
		driver.type(name);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("改名将会花费5钻石"), 5));
		driver.tap("确定");
		// The name is URL-encoded as UTF-8, the form the request holds, so 新名 is matched by its
		// percent escapes.
		String query = "/user/save-name?name=" + URLEncoder.encode(name, "UTF-8");
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested(query), 5));
	}

	@Test
	public void aRenameInTheProfileTakesItsDiamondsAndTheMainMenuShowsTheNewName() throws Exception {
		renameInProfile("新名");

		assertTrue(driver.screen(), driver.advanceUntil(() -> "新名".equals(session.getName()), 5));
		// The 20 diamonds at the start less the rename's 5.
		assertEquals(15, session.getUserProps().getDiamond());
		// The quotes require 15 as a whole shown text, not part of a longer one.
		assertTrue(driver.screen(), driver.showsText("\"15\""));
		// The back button, at the bottom right.
		driver.tap(ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX) - 135 + 60, 50 + 70);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
		driver.tap("新名");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PlayerInfoScene, 5));
	}

	@Test
	public void aTakenNameIsRefusedAndTheOldNameStays() throws Exception {
		// With this answer the rename must change neither the name nor the diamonds.
		write("user/save-name.json", "{'status':2}");
		renameInProfile("新名");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof AlertScene, 5));
		assertTrue(driver.screen(), driver.showsText("此名字已被占用！"));
		assertEquals("测试者", session.getName());
		assertEquals(20, session.getUserProps().getDiamond());
		assertFalse(driver.screen(), driver.showsText("新名"));
	}

	/**
	 * Opens the gear screen from the profile with the gear in the album and ten empty grids (their
	 * JSON, unclosed, is returned).
	 */
	private StringBuilder openGearEquip(String gear) throws Exception {
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		StringBuilder grids = new StringBuilder();
		for (int number = 1; number <= 10; number++) {
			// The first grid opens the array with "[" and each later one is preceded by ","; the
			// "]" is added only when written, so callers can still edit the text, as the shield
			// test does for grid 9.
			grids.append(number == 1 ? "[" : ",").append("{'id':" + number + ",'gridNumber':" + number + "}");
		}
		write("gear/user-grids.json", grids + "]");
		write("gear/user-gears.json", "[" + gear + "]");
		// The image is copied to img/gear/shield.png under the data folder, the path the gear JSON
		// names.
		Files.copy(Paths.get("stubs/server-data/img/gear/shield.png"), data.newFolder("img", "gear").toPath().resolve("shield.png"));
		driver.tap("测试者");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PlayerInfoScene, 5));
		// The gear button, above the back button.
		driver.tap(ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX) - 135 + 60, 220 + 70);
		return grids;
	}

	@Test
	public void aGearDraggedOntoItsGridIsSavedAndTheProfileCountsIt() throws Exception {
		String shield = "{'id':2,'name':'盾','image':'/img/gear/shield.png','gearCandidate':{'id':2},'gearType':'Shield',"
				+ "'effects':[{'id':2,'sign':1,'point':20,'effectType':'Defence','applyParty':'Self'}]}";
		StringBuilder grids = openGearEquip(shield);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("盾"), 5));

		// From the album's first gear, at its top left, leftwards onto the frame.
		driver.drag(568, 560, 300, 480);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("未保存"), 5));
		// The server then holds the shield in its grid.
		write("gear/user-grids.json", grids.toString().replace("'gridNumber':9}", "'gridNumber':9,'gear':" + shield + "}") + "]");
		// The back button: right edge less 135 plus 60, at 50 plus 70.
		driver.tap(ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX) - 135 + 60, 50 + 70);

		// The shield's Defence point of 20, as the profile shows it.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("+ 20 %"), 5));
		assertTrue(driver.getServer().getRequests().toString(), requested("{\"gridNumber\":9,\"gear\":{"));
		// The gear's candidate {id:2} closes right before the grid's own id 9, which ties the
		// saved gear to grid 9.
		assertTrue(driver.getServer().getRequests().toString(), requested("\"id\":2},\"id\":9}"));
	}

	@Test
	public void aRingDroppedJustInsideTheSecondRingGridIsSavedThere() throws Exception {
		openGearEquip("{'id':3,'name':'月光戒','image':'/img/gear/shield.png','gearCandidate':{'id':3},'gearType':'Ring',"
				+ "'effects':[]}");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("月光戒"), 5));

		// The second ring grid stands at (107, 459), 90 wide; the last step of the way comes in
		// over its right edge.
		driver.drag(568, 560, 145, 459);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("未保存"), 5));
		driver.tap(ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX) - 135 + 60, 50 + 70);

		assertTrue(driver.screen(), driver.advanceUntil(() -> requested("/gear/save-user-grids"), 5));
		// The ring must be saved in grid 10.
		assertTrue(driver.getServer().getRequests().toString(), requested("{\"gridNumber\":10,\"gear\":{"));
	}

	/**
	 * From the main menu through the guild town, whose war counts down, to the ally invitations'
	 * first tab, the guilds to invite.
	 */
	private void openAllyInvitations() throws Exception {
		// The extra start-data text carries GUILD.
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1", "'guild':" + GUILD + ",");
		write("guild-building/enter-town.json", "{'status':0,'data':{'id':1,'guild':" + GUILD + ",'buildings':[],"
				+ "'warInfo':{'warId':1,'time':600,'participantStatus':'NotApplicable'}}}");
		write("garrison/user-info.json", "{'status':0,'data':{'started':false}}");
		// Two candidates; 烈焰之心, id 4, is the second row, the one the invite test taps, and its id
		// is the one in the invite request.
		write("war/ally-candidates.json", "{'status':0,'datas':[{'id':3,'name':'银月同盟'},{'id':4,'name':'烈焰之心'}]}");
		driver.tap("公会");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GuildBuildingScene, 10));
		driver.tap("邀请盟友");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("烈焰之心"), 5));
	}

	/**
	 * Taps the tab at x, y with the server out of reach, closes the network alert, and taps it
	 * again with the server back; the second tap must fetch the path.
	 */
	private void tapTabThroughANetworkFailure(float x, float y, String path) {
		// The tab's fetch cannot reach this address, so the network alert shows.
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
		driver.tap(x, y);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("网络连接失败，请稍后再试！"), 10));
		// The URL is restored before the alert closes, so the second tap reaches the driver's
		// server.
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, driver.getServer().getUrl());
		driver.tap("确定");
		// Half a second for the alert to close before the tab is tapped again.
		driver.advance(0.5f);
		driver.tap(x, y);
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested(path), 5));
	}

	@Test
	public void aHotelBoardThatFailedToLoadLoadsOnTheNextTapOfItsTab() throws Exception {
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		write("guild/top.json", "[]");
		write("user/top.json", "[{'id':4,'name':'孤狼','salary':900,'ranking':3}]");
		driver.tap("招募所");
		assertTrue(driver.screen(), driver.advanceUntil(
				() -> driver.getTopScene() instanceof HotelScene && requested("/guild/top?start=0"), 5));

		// 英雄排名, the second tab.
		tapTabThroughANetworkFailure(245, 123, "/user/top?start=0");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("孤狼"), 5));
	}

	@Test
	public void anAllyTabThatFailedToLoadLoadsOnTheNextTap() throws Exception {
		openAllyInvitations();
		// One Requested invitation, which the tab shows as 等待回应.
		write("war/allies.json", "{'status':0,'datas':[{'id':1,'guild':{'id':4,'name':'烈焰之心'},'side':'Attacker',"
				+ "'invitationStatus':'Requested','giftPack':{'wood':1}}]}");

		// 已邀请, the second tab.
		tapTabThroughANetworkFailure(300, 123, "/war/allies");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("等待回应"), 5));
	}

	@Test
	public void aBattleWhoseNextIsNotOutYetTakesOneOffItsLosersSideOnce() throws Exception {
		write("guild-building/enter-town.json", "{'status':0,'data':{'id':1,'guild':{'id':1,'name':'晨星公会'},"
				+ "'buildings':[],'warInfo':{'warId':4,'time':0,'participantStatus':'Joined'}}}");
		write("garrison/user-info.json", "{'status':0,'data':{'started':false}}");
		write("war/get.json", "{'status':0,'data':{'id':4,'attacker':{'id':1,'name':'晨星公会'},"
				+ "'defender':{'id':2,'name':'暗影军团'},'attackerSize':5,'defenderSize':4,'allies':[]}}");
		write("war/list-battles.json", "{'status':0,'datas':[{'id':8,'time':1,'leftPlayer':{'id':1,'name':'风行者'},"
				+ "'rightPlayer':{'id':2,'name':'夜刃'},'leftPalyerWin':true}]}");
		// The next battle is not out yet: the screen asks again some seconds later.
		write("war/next-battle.json", "{'status':2}");
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		driver.tap("公会");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof WarScene, 10));

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getServer().getRequests().stream()
				.filter(r -> r.contains("/war/next-battle?id=4&replayId=8")).count() == 2, 10));
		// Sizes 5 and 4; the right side lost battle 8, so 4 becomes 3, and it must still read 3,
		// not 2, after the second poll.
		assertTrue(driver.screen(), driver.showsText("\"5\"") && driver.showsText("\"3\""));
	}

	@Test
	public void theAdminInvitesAnAllyWithAGiftAndTheGuildThenShowsAmongTheInvited() throws Exception {
		openAllyInvitations();

		// The second row's button, 烈焰之心's.
		driver.tap(719, 377);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof WarInviteAllyGiftScene, 5));
		// One tap on each row's + (the dialog's bottom-left is at 130, 95; the rows stand 55 apart).
		for (float y = 410; y >= 245; y -= 55) {
			driver.tap(590, y);
		}
		driver.tap("确定");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof WarInviteAllyScene, 5));
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("等待回应"), 5));
		// The last request is the failure message.
		assertTrue(lastRequest(), requested(
				"/war/invite-ally?id=4&allyGift.diamond=1&allyGift.wood=1&allyGift.mineral=1&allyGift.crystal=1"));

		// The server now holds the invitation among the war's allies; the second tab shows them.
		write("war/allies.json", "{'status':0,'datas':[{'id':1,'guild':{'id':4,'name':'烈焰之心'},'side':'Attacker',"
				+ "'invitationStatus':'Requested','giftPack':{'wood':1,'diamond':1}}]}");
		driver.tap(300, 123);
		// 银月同盟 is only on the candidates' tab, so its absence marks that the tab switched.
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested("/war/allies") && !driver.showsText("银月同盟"), 5));
		assertTrue(driver.screen(), driver.showsText("烈焰之心") && driver.showsText("等待回应"));
	}
}
