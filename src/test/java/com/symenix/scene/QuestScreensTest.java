/*
 * Runs the quest map and what a step on it can open; each test writes the server's answer for the
 * step before walking. openGame starts the game with one leader card and writes the dungeon's
 * data, the player's properties and the quest map. It also sets the dungeon key's price to 10 and
 * keeps the camera's centre x, on which the coordinate taps are built. Most tests then call
 * openQuestMap and walkDownRight, wait for the scene the go answer leads to, and check the
 * server's requests and the session's state.
 */
package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.symenix.constant.QuestMode;
import com.symenix.constant.SceneEnum;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Guild;
import com.symenix.entity.quest.QuestTask;
import com.symenix.util.ConfigUtils;
import com.symenix.util.LomMusicManager;
import com.symenix.util.QuestTaskUtils;
import com.symenix.util.ResourceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.audio.music.Music;
import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quest map, opened from the main menu's 超级之门: a walk, the dungeon gate (free, for a bought
 * key, wanting diamonds), the guide's first step and the town button; the places met on the map (a
 * mine, the blacksmith, a teleporter, building areas) and the guild town's two doors, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestScreensTest extends ScreenTestBase {

	/**
	 * Half the camera's width; centreX - 480 and centreX + 480 place taps from the left and right
	 * edges of a frame 960 wide.
	 */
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
		// A key at 10 costs less than the player's 20 diamonds; the recharge test raises it to 50.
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
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested("/quest/go?row=13&col=11&flag=0"), 30));
		// Stamina 40 becomes the 39 the answer carries.
		assertTrue(driver.advanceUntil(() -> session.getUserProps().getStamina() == 39, 30));
		// One step moves the hero 32 to the right.
		assertEquals(heroX + 32, hero.getX(), 0.01f);
	}

	/**
	 * Six steps at the interval of 5: the last segment, a single step, fails, and the hero goes
	 * back to where it started, the end of the first.
	 */
	@Test
	public void aFailedLastSegmentShorterThanTheIntervalPutsTheHeroBackOnItsStart() throws Exception {
		openQuestMap();
		// The start here is row 12, column 10, the map's own start, as the single-step walk's
		// request shows.
		float heroX = walkSixRightFailingTheLastStep("quest/go", 12, 10, "{'goStatus':'Arrived','stamina':39}",
				"{'goStatus':'Failed','stamina':38}");

		// Five steps of 32 from the start is the first segment's end, where the hero goes back
		// once the single-step segment fails.
		assertEquals(heroX + 5 * 32, findHero(driver.getActivity().getEngine().getScene()).getX(), 0.01f);
		assertEquals(38, session.getUserProps().getStamina());
	}

	@Test
	public void aFreeGateLeadsIntoTheDungeonAndLeavingItBackToTheMap() throws Exception {
		enterDungeonThroughGate();
		assertTrue(requested("/dungeon/enter"));
		assertEquals(QuestMode.Dungeon, session.getQuestMode());

		// The dungeon's town button and its confirm.
		driver.tap(57, 590);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof CommonConfirmScene, 30));
		driver.tap("确定");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestScene, 30));
		assertTrue(requested("/dungeon/quit"));
		assertEquals(QuestMode.Main, session.getQuestMode());
	}

	@Test
	public void aGateRefusedForWantOfAKeyIsEnteredWithABoughtOne() throws Exception {
		write("quest/go.json", "{'goStatus':'DungeonGate','stamina':39}");
		// With status 1 the entry is refused, and the key screen must open.
		write("dungeon/enter.json", "{'status':1}");
		openGateAndConfirm();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof UseDungeonKeyScene, 30));
		// Rewritten before the purchase, so the entry after it succeeds.
		write("dungeon/enter.json", "{'status':0}");
		// The button is found by its label, the configured price.
		driver.tap("10");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof DungeonScene, 30));
		assertTrue(requested("/dungeon/buy-key"));
	}

	@Test
	public void aKeyWantingDiamondsOpensTheRecharge() throws Exception {
		// 50 is more than the player's 20 diamonds, so the tap must open the recharge screen, send
		// no buy-key and leave the 20.
		ConfigUtils.data.put("cost.dungeonKey", "50");
		write("quest/go.json", "{'goStatus':'DungeonGate','stamina':39}");
		write("dungeon/enter.json", "{'status':1}");
		openGateAndConfirm();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof UseDungeonKeyScene, 30));
		driver.tap("50");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof RechargeScene, 30));
		assertFalse(requested("/dungeon/buy-key"));
		assertEquals(20, session.getUserProps().getDiamond());
	}

	private void openGateAndConfirm() {
		openQuestMap();
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof EnterDungeonScene, 30));
		// The exact text, two spaces included.
		assertTrue(driver.screen(), driver.showsText("×  1"));
		// The gate dialog's confirm, at the centre and 320 up.
		driver.tap(centreX, 320);
	}

	@Test
	public void theGuidesFirstStepPlansTheRouteWhereItsCirclePoints() throws Exception {
		session.setUserGuideIndex(1);
		openQuestMap();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("点击目的地规划路线！"), 30));
		driver.advance(1);

		// 200 right of centre, the spot where the guide's circle points.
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

	@Test
	public void homeFromTheMapTheMainTrackIsAgainFollowedByItsSilence() throws Exception {
		// The main menu's track ends, and its playlist goes on to the silence after it.
		shadowOf(currentMusic().getMediaPlayer()).invokeCompletionListener();
		openQuestMap();
		driver.tap(57, 590);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 10));
		// Back home, the main track must be playing again rather than the silence it had moved on
		// to.
		assertTrue(currentMusic().isPlaying());

		shadowOf(currentMusic().getMediaPlayer()).invokeCompletionListener();
		// Ending it once more reaches the silence, so nothing plays.
		assertFalse(currentMusic().isPlaying());
	}

	private static Music currentMusic() throws Exception {
		// currentMusic is private, so it is read from the singleton by reflection; renaming that
		// field makes this throw NoSuchFieldException.
		Field field = LomMusicManager.class.getDeclaredField("currentMusic");
		field.setAccessible(true);
		return (Music) field.get(LomMusicManager.getInstance());
	}

	@Test
	public void aStorysItemsShowSideBySide() throws Exception {
		write("quest/go.json", "{'goStatus':'Story','stamina':39,'storyDialogs':[{'content':'拿去吧！','speakerType':'System',"
				+ "'items':[{'type':'SummonCharm','amount':3},{'type':'ArenaTicket','amount':5}]}]}");
		openQuestMap();
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestStoryScene, 30));
		driver.advance(1);
		driver.tap(centreX, 320);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("获得物品！"), 5));

		// Icons of one width: each amount beside its own icon, half the frame's 600 apart.
		assertEquals(300, xOf("× 5") - xOf("× 3"));
	}

	/**
	 * The x of the shown text, as the screen prints it.
	 */
	private int xOf(String text) {
		// Matches a dump line of the form text (x, y) "text", either coordinate possibly negative,
		// and captures x; Pattern.quote keeps symbols such as × literal.
		Matcher matcher = Pattern.compile("text \\((-?\\d+), -?\\d+\\) \"" + Pattern.quote(text) + "\"").matcher(driver.screen());
		assertTrue(driver.screen(), matcher.find());
		return Integer.parseInt(matcher.group(1));
	}

	@Test
	public void theHerosOwnMineShowsItsDetails() throws Exception {
		write("quest/go.json", "{'goStatus':'Mine','refId':3,'stamina':39}");
		// The owner's id 7 and name 测试者 are the player's own, so the details open and no battle is
		// fought.
		write("quest/mine.json", "{'status':0,'data':{'id':3,'type':'Crystal','amount':120,'owner':{'id':7,"
				+ "'name':'测试者','guild':{'id':1,'name':'晨星公会'}}}}");
		openQuestMap();
		walkDownRight();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MineDetailsScene, 30));
		// The Crystal type with an amount of 120.
		assertTrue(driver.screen(), driver.showsText("水晶矿，存量120"));
		assertTrue(driver.screen(), driver.showsText("占领者：测试者") && driver.showsText("所属公会：晨星公会"));
		assertTrue(requested("/quest/mine?id=3"));
		assertFalse(requested("/battle/attack"));
	}

	@Test
	public void anotherOnesMineIsFoughtForAndTheBattlesResultShows() throws Exception {
		write("quest/go.json", "{'goStatus':'Mine','refId':4,'stamina':39}");
		// Owner id 9 is another player, so the walk leads to an attack on id 9 with type=Mine.
		write("quest/mine.json", "{'status':0,'data':{'id':4,'type':'Wood','amount':80,'owner':{'id':9,"
				+ "'name':'暗影'}}}");
		write("battle/attack.json", "{'status':0,'winner':true}");
		openQuestMap();
		walkDownRight();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MineBattleResultScene, 30));
		assertTrue(driver.screen(), driver.showsText("你已成功攻下此矿，并夺取了矿场资源！"));
		assertTrue(requested("/battle/attack?id=9&type=Mine"));
		driver.tap(centreX, 320);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestScene, 30));
	}

	@Test
	public void theBlacksmithMakesAGear() throws Exception {
		ConfigUtils.data.put("cost.gearMake", "10");
		// A cost of 10 out of 25 material leaves the 15 checked at the end.
		write("user/storeroom.json", "{'gearMaterial':25}");
		write("quest/go.json", "{'goStatus':'Blacksmith','stamina':39}");
		write("gear/make.json", "{'status':0,'gear':{'id':5,'name':'铁手套','image':'/img/gear/weapon.png',"
				+ "'gearType':'Glove','gearCandidate':{'id':1},'effects':[]}}");
		File image = new File(data.getRoot(), "img/gear/weapon.png");
		image.getParentFile().mkdirs();
		// The made gear's image is copied to the path its JSON names, so the details screen can
		// load it.
		Files.copy(Paths.get("stubs/server-data/img/gear/weapon.png"), image.toPath());
		openQuestMap();
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GearMakeListScene, 30));
		// The first grid, bottom left, makes gloves.
		driver.tap(centreX - 480 + 140, 95);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GearMakeScene, 30));
		driver.tap("10");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GearDetailsScene, 30));
		assertTrue(driver.screen(), driver.showsText("铁手套"));
		assertTrue(requested("/gear/make?type=Glove"));
		assertEquals(15, session.getStoreroom().getGearMaterial());
	}

	/**
	 * Under a Turkish locale, where "i" upper-cases to a dotted "İ", the grids' images are still
	 * found by their names.
	 */
	@Test
	public void theBlacksmithOpensUnderATurkishLocale() throws Exception {
		ConfigUtils.data.put("cost.gearMake", "10");
		write("quest/go.json", "{'goStatus':'Blacksmith','stamina':39}");
		Locale locale = Locale.getDefault();
		// The default locale is global to the JVM, so the finally block puts the old one back for
		// the tests that follow.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			openQuestMap();
			walkDownRight();
			assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GearMakeListScene, 30));
			// The ring's grid, the middle one of the top row.
			driver.tap(centreX - 480 + 330, 475);
			assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GearMakeScene, 30));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theTaskBoxRoutesToTheTeleporterTowardsTheTasksMapWhichLeadsToTheOtherSide() throws Exception {
		write("quest-task/get.json", "{'status':0,'data':{'id':1,'status':'Started','map':{'id':2,'tag':'main'},"
				+ "'row':5,'col':5,'story':{'id':1,'title':'商队','storyScenes':[]}}}");
		// Two teleporters that lead to each other: at 12, 15 on map 1 and at 5, 5 on map 2.
		write("quest/teleporters.json", "[{'id':1,'row':12,'col':15,'map':{'id':1,'tag':'main'},'to':{'id':2}},"
				+ "{'id':2,'row':5,'col':5,'map':{'id':2,'tag':'main'},'to':{'id':1}}]");
		write("quest/go.json", "{'goStatus':'Teleporter','stamina':39}");
		// A task is kept while it runs: the one kept from before gives way to this one.
		QuestTaskUtils.getTask().setStatus(QuestTask.UserTaskStatus.End);
		openQuestMap();
		// Kept to prove that the scene after the teleport is a new QuestScene rather than this
		// one.
		QuestScene map = (QuestScene) driver.getTopScene();
		// The task box, top right; the route's end tag, centred on the screen, 22 below the hero's
		// place on the teleporter's tile.
		driver.tap(centreX + 480 - 115, 640 - 115);
		driver.advance(0.5f);
		// The route's end tag, which the walk below goes to.
		driver.tap(centreX, 252);
		// The walk ends on the teleporter's tile, 12, 15.
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested("/quest/go?row=12&col=15&flag=0"), 30));

		// The server has the hero on the other side: the map opens anew there.
		write("quest/quest-data.json", "{'status':0,'data':{'row':6,'col':6,'map':{'id':2,'tag':'main'},"
				+ "'questTiles':[]}}");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getActivity().getEngine().getScene() != map
				&& driver.getActivity().getEngine().getScene() instanceof QuestScene, 30));
		// Only Main and then Quest: the new map replaced the old one instead of stacking a second
		// Quest.
		assertEquals(Arrays.asList(SceneEnum.Main, SceneEnum.Quest), ResourceManager.getInstance().getBreadcrumbs());
	}

	@Test
	public void aFreeAreaRefusedForWantOfResourcesIsOccupiedOnTheNextTry() throws Exception {
		joinGuildWithItsTown();
		for (String resource : new String[] { "Wood", "Mineral", "Crystal", "Diamond" }) {
			// Occupying costs 10 of each of the four resources.
			ConfigUtils.data.put("guildBuildingCost.occupy." + resource, "10");
		}
		write("quest/go.json", "{'goStatus':'BuildingArea','stamina':39,'buildingArea':{}}");
		// With status 3 the occupation is refused, and the alert 资源不足！ is expected.
		write("building-area/occupy.json", "{'status':3}");
		openQuestMap();
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GuildResourceUseScene, 30));
		driver.tap("确定");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("资源不足！"), 30));
		assertTrue(requested("/building-area/occupy"));
		driver.tap("确定");

		write("building-area/occupy.json", "{'status':0}");
		// The second try answers 0; the half second lets the alert close before the next step.
		driver.advance(0.5f);
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GuildResourceUseScene, 30));
		driver.tap("确定");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GuildBuildingScene, 30));
	}

	/**
	 * The town of an area a guild holds opens at once; its 返回城镇 goes home.
	 */
	@Test
	public void aHeldAreaEntersItsGuildTownWhoseWayBackToTownGoesHome() throws Exception {
		joinGuildWithItsTown();
		// The area already has a guild, so its town opens without any occupy request.
		write("quest/go.json", "{'goStatus':'BuildingArea','stamina':39,'buildingArea':{'guild':{'id':1}}}");
		openQuestMap();
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GuildBuildingScene, 30));
		assertFalse(requested("/building-area/occupy"));

		driver.tap(57, 590);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 30));
		assertTrue(requested("/quest/home"));
		assertEquals(GameUserSession.QuestStatus.Home, session.getQuestStatus());
	}

	/**
	 * The town opened from the main menu's 公会: its 出城, the guidepost, leads to the quest map.
	 */
	@Test
	public void theWayOutOfTheTownOpenedFromTheMainMenuLeadsToTheQuestMap() throws Exception {
		joinGuildWithItsTown();
		driver.tap("公会");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof GuildBuildingScene, 30));
		// The left edge plus 572 + 75, at 60 up, the guidepost.
		driver.tap(centreX - 480 + 572 + 75, 60);

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof QuestScene, 30));
		assertTrue(requested("/guild-building/start-quest"));
		assertEquals(GameUserSession.QuestStatus.Quest, session.getQuestStatus());
	}

	/**
	 * The player is the president of guild 1, whose town has its special building (and so its way
	 * out).
	 */
	private void joinGuildWithItsTown() throws Exception {
		// Guild 1 with the player, id 7, as its president.
		session.setGuild(new Gson().fromJson("{'id':1,'name':'晨星公会','president':{'id':7}}", Guild.class));
		write("guild-building/enter-town.json", "{'status':0,'data':{'guild':{'id':1,'name':'晨星公会'},"
				+ "'buildings':[],'specialBuildingType':'Marketplace'}}");
		write("garrison/user-info.json", "{'status':0,'data':{'started':false}}");
	}
}
