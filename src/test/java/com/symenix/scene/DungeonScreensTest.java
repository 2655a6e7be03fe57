/*
 * Each test writes the server's dungeon answers, enters the dungeon through the gate and steps
 * down and right, then follows the screens that answer opens. The cases are a treasure behind the
 * guild task, a won monster battle and its pay, a lost story battle, the stamina potion, a failed
 * last walk segment and the stamina timer. enterDungeon lays the shared ground: the leader card
 * alone in the party and a dungeon with the hero at row 5, column 5. Checks read both the screen
 * and the session.
 */
package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symenix.constant.ConfigEnum;
import com.symenix.util.ConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens the dungeon opens when the hero walks: the monster met on the way and the battle
 * against it, the treasure found, a story's NPC battle, and the stamina potion when the stamina is
 * too low, each against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DungeonScreensTest extends ScreenTestBase {

	@Before
	public void enterDungeon() throws Exception {
		// The leader's JSON is built once, so the game start and the dungeon's card list hold the
		// same card.
		String leader = card(1, 11, "剑士", 100, 40, 500);
		startGame(leader, "1,-1,-1,-1");
		write("dungeon/cards.json", "[" + leader + "]");
		// The same slot string as the game start, so the dungeon's party matches the one the game
		// began with.
		write("dungeon/parties.json", partyInfo("1,-1,-1,-1"));
		// A monster stands on the tile right below the hero's.
		write("dungeon/quest-data.json", "{'status':0,'data':{'row':5,'col':5,'sceneNumber':1,"
				+ "'map':{'id':1,'tag':'main'},'roadTiles':[{'row':6,'col':6,'item':'DungeonNPC'}]}}");
		write("user/properties.json", "{'coin':1000,'diamond':20,'stamina':40}");
	}

	@Test
	public void aTreasureOnTheWayShowsWhatItHeldAndTheStoreroomCountsItIn() throws Exception {
		write("dungeon/go.json", "{'goStatus':'Treasure','treasureIndex':0,'salary':0,'treasureItem':'Stamina',"
				+ "'treasureItemAmount':2,'stamina':37,'guildDailyTask':{'crystal':3,'day':1,'diamond':0,"
				+ "'isFinished':false,'mineral':1,'wood':5}}");
		enterDungeonThroughGate();
		walkDownRight();

		// The guild's daily task shows over the treasure; a tap closes it.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GuildDailyTaskScene, 5));
		assertTrue(driver.screen(), driver.showsText("3/5"));
		// The centre of the screen at y 320; the same spot closes the treasure screen below.
		driver.tap(driver.getActivity().getEngine().getCamera().getWidth() * 0.5f, 320);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestTreasureScene, 5));
		assertTrue(driver.screen(), driver.showsText("获得物品！"));
		assertTrue(driver.screen(), driver.showsText("× 2"));
		// The storeroom must now hold exactly the treasureItemAmount of 2.
		assertEquals(2, session.getStoreroom().getStamina());
		driver.tap(driver.getActivity().getEngine().getCamera().getWidth() * 0.5f, 320);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof DungeonScene, 5));
	}

	@Test
	public void aMonsterOnTheWayIsFoughtFromThePreBattleScreenToItsResult() throws Exception {
		write("dungeon/go.json", "{'goStatus':'Enemy','enemy':{'id':9,'name':'骷髅兵'},'treasureIndex':0,'stamina':38,"
				+ "'dialog':{'id':1,'content':'站住！','orderType':'Before','speaker':'Npc'}}");
		// Winning pays coin 10 and a CoinBag of 50, so 1000 + 10 + 50 = 1060, the coin checked at
		// the end.
		write("dungeon/attack.json", "{'status':0,'winner':true,'coin':10,'summonCharm':1,'reward':'CoinBag',"
				+ "'rewardAmount':50}");
		enterDungeonThroughGate();
		walkDownRight();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestEnemyScene, 5));
		assertTrue(driver.screen(), driver.showsText("骷髅兵：站住！"));
		driver.tap("战斗");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PreBattleScene, 5));
		assertTrue(driver.screen(), driver.showsText("测试者") && driver.showsText("骷髅兵"));
		driver.tap("开始战斗");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestBattleResultScene, 5));
		assertTrue(driver.screen(), driver.showsText("胜利"));
		// The attack carries the enemy id 9 from the go answer.
		assertTrue(requested("/dungeon/attack?id=9"));
		tapConfirm();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof DungeonScene, 5));
		assertEquals(1060, session.getUserProps().getCoin());
	}

	@Test
	public void aStoryNpcIsFoughtThroughTheBattleCallAndALossEndsTheStory() throws Exception {
		write("dungeon/go.json", "{'goStatus':'Story','stamina':38,'storyDialogs':[{'content':'此路是我开！',"
				+ "'speakerType':'Npc','speaker':" + card(8, 18, "山贼头目", 90, 30, 10) + ",'npc':{'id':5,'name':'山贼'}}]}");
		// The story's battle goes through battle/attack rather than dungeon/attack, with the npc's
		// id 5 and type=Story.
		write("battle/attack.json", "{'status':0,'winner':false}");
		enterDungeonThroughGate();
		walkDownRight();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestStoryScene, 5));
		driver.advance(1);
		driver.tap(driver.getActivity().getEngine().getCamera().getWidth() * 0.5f, 320);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PreBattleScene, 5));
		driver.tap("开始战斗");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestBattleResultScene, 5));
		assertTrue(driver.screen(), driver.showsText("失败"));
		assertTrue(requested("/battle/attack?id=5&type=Story"));
		tapConfirm();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof DungeonScene, 5));
		// A lost story battle must not finish the story.
		assertFalse(requested("/quest/finish-story"));
	}

	@Test
	public void tooLittleStaminaOpensThePotionAndUsingItStartsTheWalk() throws Exception {
		write("dungeon/go.json", "{'goStatus':'Arrived','stamina':58}");
		// The storeroom holds one potion before the dungeon opens.
		session.getStoreroom().setStamina(1);
		enterDungeonThroughGate();
		// Stamina drops to 0 only once inside, so it is the step, not the entry, that meets the
		// empty stamina.
		session.getUserProps().setStamina(0);
		walkDownRight();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof UseStaminaScene, 5));
		driver.tap("使用");
		// The wait is on the walk's go request; by then use-stamina must already have been sent
		// and the potion used up, 1 to 0.
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested("/dungeon/go"), 5));
		assertTrue(requested("/quest/use-stamina"));
		assertEquals(0, session.getStoreroom().getStamina());
		assertTrue(driver.screen(), driver.getTopScene() instanceof DungeonScene);
	}

	/**
	 * Six steps at the interval of 5: the last segment, a single step, fails, and the hero goes
	 * back to where it started, the end of the first.
	 */
	@Test
	public void aFailedLastSegmentShorterThanTheIntervalPutsTheHeroBackOnItsStart() throws Exception {
		enterDungeonThroughGate();
		// Gets the go path, the start row and column, and the answers for the passing and the
		// failing segment; the returned x plus five 32-wide steps is the end of the first segment.
		float heroX = walkSixRightFailingTheLastStep("dungeon/go", 5, 5, "{'goStatus':'Arrived','stamina':38}",
				"{'goStatus':'Failed','stamina':37}");

		assertEquals(heroX + 5 * 32, findHero(driver.getActivity().getEngine().getScene()).getX(), 0.01f);
		// The failed answer's stamina of 37 is still taken.
		assertEquals(37, session.getUserProps().getStamina());
	}

	@Test
	public void inTheDungeonTheStaminaRisesByTheDungeonsOwnTimerAlone() throws Exception {
		enterDungeonThroughGate();
		int stamina = session.getUserProps().getStamina();
		// The dungeon adds 2 a second after it opens and 2 each 60 s after; the quest map, whose
		// place it took, adds no more.
		driver.advance(90);
		// Over 90 s the timer adds 2 at 1 s and 2 at 61 s, and the next addition would come at 121
		// s, so the total is exactly stamina + 4.
		assertEquals(stamina + 4, session.getUserProps().getStamina());
	}

	/**
	 * The battle result's confirm button, bottom right.
	 */
	private void tapConfirm() {
		float right = ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX);
		// The x is the right edge less 135 plus 60, the y 35 plus 70; for a right edge of 960 the
		// tap lands at (885, 105).
		driver.tap(right - 135 + 60, 35 + 70);
	}
}
