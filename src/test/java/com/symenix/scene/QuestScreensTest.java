package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symenix.constant.QuestMode;
import com.symenix.entity.GameUserSession;
import com.symenix.util.ConfigUtils;

import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quest map, opened from the main menu's 超级之门: a walk, the dungeon gate (free, for a bought
 * key, wanting diamonds), the guide's first step and the town button, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestScreensTest extends ScreenTestBase {

	private float centreX;

	@Before
	public void openGame() throws Exception {
		String leader = card(1, 11, "剑士", 100, 40, 500);
		startGame(leader, "1,-1,-1,-1");
		write("dungeon/cards.json", "[" + leader + "]");
		write("dungeon/parties.json", partyInfo("1,-1,-1,-1"));
		write("dungeon/quest-data.json", "{'status':0,'data':{'row':5,'col':5,'sceneNumber':1,"
				+ "'map':{'id':1,'tag':'main'},'roadTiles':[]}}");
		write("user/properties.json", "{'coin':1000,'diamond':20,'stamina':40}");
		writeQuestMap(false);
		ConfigUtils.data.put("cost.dungeonKey", "10");
		centreX = driver.getActivity().getEngine().getCamera().getWidth() * 0.5f;
	}

	@Test
	public void aWalkIsAskedOfTheServerAndTakesTheStaminaItAnswers() throws Exception {
		write("quest/go.json", "{'goStatus':'Arrived','stamina':39}");
		openQuestMap();
		assertEquals(QuestMode.Main, session.getQuestMode());
		assertEquals(GameUserSession.QuestStatus.Quest, session.getQuestStatus());
		IEntity hero = findHero(driver.getActivity().getEngine().getScene());
		float heroX = hero.getX();
		walkDownRight();

		// One step down and right of row 12, column 10, the end of the path (flag 0).
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested("/quest/go?row=13&col=11&flag=0"), 5));
		driver.advance(1);
		assertEquals(39, session.getUserProps().getStamina());
		assertEquals(heroX + 32, hero.getX(), 0.01f);
	}

	@Test
	public void aFreeGateLeadsIntoTheDungeonAndLeavingItBackToTheMap() throws Exception {
		enterDungeonThroughGate();
		assertTrue(requested("/dungeon/enter"));
		assertEquals(QuestMode.Dungeon, session.getQuestMode());

		// The dungeon's town button and its confirm.
		driver.tap(57, 590);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof CommonConfirmScene, 5));
		driver.tap("确定");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestScene, 30));
		assertTrue(requested("/dungeon/quit"));
		assertEquals(QuestMode.Main, session.getQuestMode());
	}

	@Test
	public void aGateRefusedForWantOfAKeyIsEnteredWithABoughtOne() throws Exception {
		write("quest/go.json", "{'goStatus':'DungeonGate','stamina':39}");
		write("dungeon/enter.json", "{'status':1}");
		openGateAndConfirm();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof UseDungeonKeyScene, 5));
		write("dungeon/enter.json", "{'status':0}");
		driver.tap("10");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof DungeonScene, 30));
		assertTrue(requested("/dungeon/buy-key"));
	}

	@Test
	public void aKeyWantingDiamondsOpensTheRecharge() throws Exception {
		ConfigUtils.data.put("cost.dungeonKey", "50");
		write("quest/go.json", "{'goStatus':'DungeonGate','stamina':39}");
		write("dungeon/enter.json", "{'status':1}");
		openGateAndConfirm();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof UseDungeonKeyScene, 5));
		driver.tap("50");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof RechargeScene, 5));
		assertFalse(requested("/dungeon/buy-key"));
		assertEquals(20, session.getUserProps().getDiamond());
	}

	private void openGateAndConfirm() {
		openQuestMap();
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof EnterDungeonScene, 5));
		assertTrue(driver.screen(), driver.showsText("×  1"));
		driver.tap(centreX, 320);
	}

	@Test
	public void theGuidesFirstStepPlansTheRouteWhereItsCirclePoints() throws Exception {
		session.setUserGuideIndex(1);
		openQuestMap();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("点击目的地规划路线！"), 5));
		driver.advance(1);

		driver.tap(centreX + 200, 300);
		driver.advance(1);
		// The route is planned: its cancel button shows, and the guide points at the horse.
		assertTrue(driver.screen(), driver.screen().contains("touch area (885, 290)"));
		assertTrue(driver.screen(), driver.showsText("点击战马图标，开始移动！"));
	}

	@Test
	public void theTownButtonGoesHome() throws Exception {
		openQuestMap();
		driver.tap(57, 590);

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 10));
		assertTrue(requested("/quest/home"));
		assertEquals(GameUserSession.QuestStatus.Home, session.getQuestStatus());
	}
}
