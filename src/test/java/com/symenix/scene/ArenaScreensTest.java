/*
 * Drives the arena screens from the main menu, using ScreenTestBase's game start, answer files,
 * request log, session and driver. startArena starts the game with one card in party one and
 * writes prices of 20 for a ticket, 10 for a refresh and 15 for the continuous-win bonus. It loads
 * those prices, then sets the arena answer to one opponent with the refresh countdown at zero.
 * Each test waits for a scene class or a shown text and then checks the requests made and the
 * change to tickets, diamonds and coins. The prices set the expected balances: from 20 diamonds, a
 * ticket leaves 0, a refresh 10 and the bonus 5.
 */
package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.symenix.constant.ConfigEnum;
import com.symenix.entity.Guild;
import com.symenix.util.ConfigHelper;
import com.symenix.util.ConfigUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The arena from the main menu's 英雄竞技场, against the server stand-in: a challenge with a ticket,
 * one without that buys it, one without diamonds for it, the free and the bought refresh, the
 * continuous-win bonus and the guild's ranking. The player has 20 diamonds and no ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaScreensTest extends ScreenTestBase {

	@Before
	public void startArena() throws Exception {
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		// The config is written and then reloaded before any screen opens, so the buttons show
		// these prices and the tests can tap them by their labels "20", "10" and "15".
		write("config/game-config.json", "[{'key':'cost.arenaTicket','value':'20'},"
				+ "{'key':'cost.arenaRefresh','value':'10'},{'key':'cost.continuousWin','value':'15'}]");
		ConfigUtils.loadConfigs();
		arenaInfo("夜刃", 0);
	}

	/** The arena state the server answers: one opponent and the seconds until a free refresh. */
	private void arenaInfo(String opponent, int refreshRemainTime) throws Exception {
		// Rewriting this answer between taps changes what the next arena request returns, which is
		// how a refresh brings in a new opponent.
		write("arena/user-info.json", "{'opponents':[{'user':{'id':2,'name':'" + opponent + "'},'might':2100}],"
				+ "'refreshRemainTime':" + refreshRemainTime + ",'continuousWinRemainTime':0}");
	}

	private void openArena() {
		driver.tap("英雄竞技场");
		// advanceUntil returns false when the time runs out, and driver.screen() is used as the
		// failure message.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof ArenaScene, 10));
	}

	private void until(Class<?> sceneClass) {
		// A shorter wait than openArena's 10 seconds, for moves between screens that are already
		// loaded.
		assertTrue(driver.screen(), driver.advanceUntil(() -> sceneClass.isInstance(driver.getTopScene()), 5));
	}

	@Test
	public void aChallengeIsFoughtFromThePreBattleScreenAndSpendsATicket() throws Exception {
		write("battle/attack.json", "{'status':0,'winner':true,'coin':10,'summonCharm':1,'reward':'CoinBag',"
				+ "'rewardAmount':50}");
		// A ticket is set directly in the storeroom, so the challenge goes straight to the
		// pre-battle screen.
		session.getStoreroom().setTicket(1);
		openArena();
		assertTrue(driver.screen(), driver.showsText("门票：1") && driver.showsText("2100"));
		// A player in no guild has no guild ranking.
		assertFalse(driver.screen(), driver.showsText("公会排名"));

		driver.tap("挑战");
		until(PreBattleScene.class);
		assertTrue(driver.screen(), driver.showsText("夜刃"));
		driver.tap("开始战斗");
		until(QuestBattleResultScene.class);
		assertTrue(driver.screen(), driver.showsText("胜利"));
		// The attack request names the opponent's user id 2 from the arena answer and the Arena
		// battle type.
		assertTrue(requested("/battle/attack?id=2&type=Arena"));
		driver.advance(0.1f);
		float right = ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX);
		// The button of the right column whose bottom edge is at 35, placed as CardScreensTest's
		// tapIronButton computes it.
		driver.tap(right - 135 + 60, 35 + 70);

		until(ArenaScene.class);
		// The ticket taken at the start of the challenge is spent by the fight.
		assertEquals(0, session.getStoreroom().getTicket());
		assertEquals(1060, session.getUserProps().getCoin());
		// The ticket label is updated after the scene shows, so the test waits up to 2 seconds for
		// it.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("门票：0"), 2));
	}

	@Test
	public void withoutATicketTheChallengeBuysOneAndGoesOn() throws Exception {
		openArena();
		driver.tap("挑战");
		until(UseArenaTicketScene.class);
		assertTrue(driver.screen(), driver.showsText("你的竞技场门票不足，你要花费20钻石购买一张吗？"));
		// The buy button is labelled with its price.
		driver.tap("20");

		until(PreBattleScene.class);
		assertTrue(requested("/arena/buy-ticket"));
		assertEquals(1, session.getStoreroom().getTicket());
		// The ticket costs all 20 diamonds, and the battle setup follows without a second tap on
		// 挑战.
		assertEquals(0, session.getUserProps().getDiamond());
	}

	@Test
	public void aTicketWithoutTheDiamondsForItIsNotBoughtAndRechargeOpens() throws Exception {
		// At 10 diamonds the 20-diamond ticket cannot be afforded, so no purchase request is sent
		// and the recharge screen opens.
		session.getUserProps().setDiamond(10);
		openArena();
		driver.tap("挑战");
		until(UseArenaTicketScene.class);
		driver.tap("20");

		until(RechargeScene.class);
		assertFalse(requested("/arena/buy-ticket"));
		assertEquals(0, session.getStoreroom().getTicket());
		assertEquals(10, session.getUserProps().getDiamond());
	}

	@Test
	public void onceTheCountdownHasRunOutTheListIsRefreshedForFree() throws Exception {
		openArena();
		// A refreshRemainTime of 0 shows the free refresh as available.
		assertTrue(driver.screen(), driver.showsText("免费刷新：可用"));
		// The new answer is written after the arena has opened, so only the refresh request
		// returns 月歌.
		arenaInfo("月歌", 600);
		driver.tap("刷新");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("月歌"), 5));
		assertTrue(requested("/arena/refresh"));
		assertFalse(driver.screen(), driver.showsText("夜刃"));
		// The 600 seconds in the new answer restart the countdown, shown as a time beginning
		// "00:".
		assertTrue(driver.screen(), driver.showsText("免费刷新：00:"));
		// The free refresh costs nothing, so the balance stays at 20.
		assertEquals(20, session.getUserProps().getDiamond());
	}

	@Test
	public void beforeTheCountdownEndsARefreshIsBought() throws Exception {
		// 600 seconds remaining means the refresh must be paid for, so the tap opens
		// UseArenaRefreshScene instead of refreshing.
		arenaInfo("夜刃", 600);
		openArena();
		driver.tap("刷新");
		until(UseArenaRefreshScene.class);
		assertTrue(driver.screen(), driver.showsText("你已经刷新了列表，免费刷新倒计时："));
		arenaInfo("月歌", 600);
		driver.tap("10");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("月歌"), 5));
		assertTrue(requested("/arena/buy-refresh"));
		assertFalse(requested("/arena/refresh"));
		// 20 - 10 leaves 10, and the free refresh endpoint is never called.
		assertEquals(10, session.getUserProps().getDiamond());
		assertTrue(driver.screen(), driver.getTopScene() instanceof ArenaScene);
	}

	@Test
	public void theContinuousWinBonusIsBoughtAndCountsDown() throws Exception {
		write("arena/buy-continuous-win.json", "{'status':0,'remainTime':3600}");
		openArena();
		assertTrue(driver.screen(), driver.showsText("连胜奖励：未开启"));
		driver.tap("连胜奖励");
		until(UseContinuousWinScene.class);
		driver.tap("15");

		until(ArenaScene.class);
		assertTrue(requested("/arena/buy-continuous-win"));
		// 20 - 15 leaves 5.
		assertEquals(5, session.getUserProps().getDiamond());
		// 3600 seconds would read 01:00:00; after the countdown has ticked for a moment it reads
		// 00:59:5x.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("连胜奖励：00:59:5"), 3));
	}

	@Test
	public void aPlayerInAGuildSeesItsMembersArenaRanking() throws Exception {
		// Only a player with a guild sees the 公会排名 button, and the guild's id 3 is sent with the
		// ranking request.
		session.setGuild(new Gson().fromJson("{'id':3,'name':'晨星公会'}", Guild.class));
		write("arena/guild-users.json", "[{'user':{'id':7,'name':'测试者'},'might':1580},"
				+ "{'user':{'id':6,'name':'晨光'},'might':1320}]");
		openArena();
		driver.tap("公会排名");

		until(ArenaGuildRankingDetailsScene.class);
		assertTrue(requested("/arena/guild-users?id=3"));
		assertTrue(driver.screen(), driver.showsText("晨光") && driver.showsText("1320"));
	}

	@Test
	public void closingTheGuildRankingTellsTheCallerThatOpenedIt() throws Exception {
		write("arena/guild-users.json", "[{'user':{'id':7,'name':'测试者'},'might':1580}]");
		openArena();
		AtomicBoolean told = new AtomicBoolean();
		// The ranking scene is opened directly with told::set as its callback. The constructor's
		// IOException is wrapped because the supplier lambda cannot throw a checked exception.
		ResourceManager.getInstance().setChildScene((ArenaScene) driver.getTopScene(), () -> {
			try {
				return new ArenaGuildRankingDetailsScene(driver.getActivity(), null, 3, told::set);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		until(ArenaGuildRankingDetailsScene.class);
		// The close corner, at the frame's top right.
		driver.tap(790, 625);

		until(ArenaScene.class);
		// The callback passed at construction has run by the time the arena is back on top.
		assertTrue(told.get());
	}
}
