/*
 * Starts the game on a temporary data folder whose files the driver's server answers from, signs
 * in as a player whose cards and first party each test gives, and waits for the main menu.
 * startGame writes the sign-in, config and gear answers before GameDriver.start, because the game
 * asks for them while it loads. The quest-map helpers then write further answers and drive the
 * screen through taps and simulated time. The walk helpers find the hero in the scene tree and
 * check what the game asked the server through the request log. A subclass test must call
 * startGame before any other helper, since driver is only set there.
 */
package com.symenix.scene;

import static org.junit.Assert.assertTrue;

import com.symenix.GameDriver;
import com.symenix.engine.tmx.TmxConstant;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Hero8;

import org.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the game against the server stand-in on the test's own data, signed in as a player whose
 * cards and first party the test gives, up to the main menu.
 */
public abstract class ScreenTestBase {

	/**
	 * Each test gets a fresh folder, so answers written by one test never reach another.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	protected GameDriver driver;
	/**
	 * Shared singleton that the game fills at sign-in; findCard reads the cards from it.
	 */
	protected final GameUserSession session = GameUserSession.getInstance();

	/**
	 * cards: the card JSON objects; party: the first party's card ids (-1 for an empty slot).
	 */
	protected void startGame(String cards, String party) throws Exception {
		// No extra sign-in fields.
		startGame(cards, party, "");
	}

	/**
	 * more: further fields of the player's sign-in data, each followed by a comma, such as its
	 * guild.
	 */
	protected void startGame(String cards, String party, String more) throws Exception {
		// The extra fields are spliced in just before userGuideIndex, so each one must end with a
		// comma, for example "'guild':{'id':3},".
		write("user/login.json", "{'status':0,'data':{'id':7,'name':'测试者','apiId':'7','salary':100," + more
				+ "'userGuideIndex':0,'nameChanged':true,'userProps':{'coin':1000,'diamond':20},'storeroom':{},"
				+ "'cards':[" + cards + "],'partyInfo':" + partyInfo(party) + "}}");
		write("config/game-config.json", "[{'key':'quest.pathIntervalSize','value':'5'},"
				+ "{'key':'cost.stamina','value':'10'},{'key':'cost.nameChange','value':'5'},"
				+ "{'key':'war.allyGiftLimit.Wood','value':'100'},{'key':'war.allyGiftLimit.Diamond','value':'10'},"
				+ "{'key':'war.allyGiftLimit.Mineral','value':'100'},{'key':'war.allyGiftLimit.Crystal','value':'100'}]");
		write("config/user-vars.json", "[{'k':'quest.staminaLimit','v':'60'}]");
		write("gear-set/list-Data.json", "{'gearCandidates':{},'gearSets':[]}");
		write("gear/user-grids.json", "[]");
		// Each answer file must already exist here, because loading starts as soon as the driver
		// does.
		driver = GameDriver.start(data.getRoot(), "token-7");
		// Fails the test unless the main menu becomes the top scene within the limit of 30.
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 30));
	}

	@After
	public void stopGame() {
		// Throws if the test never called startGame, since driver is still null.
		driver.stop();
	}

	protected static String partyInfo(String party) {
		// Party 1 holds the given ids, for example "5,-1,-1,-1". Parties 2 and 3 always have four
		// empty slots, and every hp and atk is zero.
		return "{'id':1,'hp':0,'atk':0,'parties':[{'id':21,'partyNumber':1,'hp':0,'atk':0,'cards':[" + party + "]},"
				+ "{'id':22,'partyNumber':2,'hp':0,'atk':0,'cards':[-1,-1,-1,-1]},"
				+ "{'id':23,'partyNumber':3,'hp':0,'atk':0,'cards':[-1,-1,-1,-1]}]}";
	}

	protected static String card(int id, int templateId, String name, int hp, int atk, int price) {
		// The name must not contain a single quote, because write turns every single quote into a
		// double quote and the JSON would break.
		return String.format("{'id':%s,'cardTemplate':{'id':%s},'name':'%s','hp':%s,'atk':%s,'price':%s}", id,
				templateId, name, hp, atk, price);
	}

	/**
	 * The quest map's answers: the hero on row 12, column 10 of the bundled main map, the task's
	 * point on row 12, column 18, no teleporters.
	 */
	protected void writeQuestMap(boolean dungeonFree) throws Exception {
		write("quest/quest-data.json", "{'status':0,'data':{'row':12,'col':10,'dongeonFree':" + dungeonFree
				+ ",'map':{'id':1,'tag':'main'},'questTiles':[]}}");
		write("quest-task/get.json", "{'status':0,'data':{'id':1,'status':'Started','map':{'id':1,'tag':'main'},"
				+ "'row':12,'col':18,'story':{'id':1,'title':'商队','storyScenes':[]}}}");
		write("quest/teleporters.json", "[]");
	}

	protected void openQuestMap() {
		// Taps by the label on the main menu's button.
		driver.tap("超级之门");
		// screen() is the failure message, so a timeout reports what was showing.
		assertTrue(driver.screen(),
				driver.advanceUntil(() -> driver.getActivity().getEngine().getScene() instanceof QuestScene, 30));
		driver.advance(0.5f);
	}

	/**
	 * From the main menu through the quest map's dungeon gate, entered for free, into the dungeon.
	 */
	protected void enterDungeonThroughGate() throws Exception {
		writeQuestMap(true);
		// With this answer the walk ends at the dungeon gate, leaving 39 stamina.
		write("quest/go.json", "{'goStatus':'DungeonGate','stamina':39}");
		openQuestMap();
		walkDownRight();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof EnterDungeonScene, 30));
		// The gate shows zero as its count because writeQuestMap(true) made entry free.
		assertTrue(driver.screen(), driver.showsText("×  0"));
		// Taps the middle of the camera's width at y 320 to go on into the dungeon.
		driver.tap(driver.getActivity().getEngine().getCamera().getWidth() * 0.5f, 320);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof DungeonScene, 30));
		driver.advance(0.5f);
	}

	/**
	 * Taps the tile right below the hero's twice: the path shows, then the walk starts.
	 */
	protected void walkDownRight() {
		walk(1, 1);
	}

	/**
	 * Taps twice the tile that many columns right of and rows down from the hero's.
	 */
	protected void walk(int right, int down) {
		// Worked case: right 1, down 0 gives x plus one TILE_WIDTH and y at the centre of the
		// hero's own row. Each down step subtracts one TILE_HEIGHT. The point is converted to
		// scene coordinates because taps land in scene space.
		IEntity hero = findHero(driver.getActivity().getEngine().getScene());
		// The hero stands at its tile's centre across and HERO_OFFSET_Y above its bottom.
		float[] tile = hero.getParent().convertLocalCoordinatesToSceneCoordinates(
				hero.getX() + TmxConstant.TILE_WIDTH * right,
				hero.getY() - TmxConstant.HERO_OFFSET_Y + TmxConstant.TILE_HEIGHT * 0.5f - TmxConstant.TILE_HEIGHT * down);
		driver.tap(tile[0], tile[1]);
		// The two taps are kept 0.2 apart so they register as two taps, the first showing the path
		// and the second starting the walk.
		driver.advance(0.2f);
		driver.tap(tile[0], tile[1]);
	}

	/**
	 * A walk six tiles right of column col on row, at the interval of 5: the server's go (a path
	 * such as "quest/go") answers the first segment with arrived, the last, a single step, with
	 * failed. Gives the hero's x from before the walk.
	 */
	protected float walkSixRightFailingTheLastStep(String go, int row, int col, String arrived, String failed)
			throws Exception {
		// Must be written before the walk starts, because the first segment's request comes soon
		// after the second tap.
		write(go + ".json", arrived);
		float heroX = findHero(driver.getActivity().getEngine().getScene()).getX();
		walk(6, 0);
		String request = "/" + go + "?row=" + row + "&col=";
		// Worked case: col 10 needs "?row=12&col=15&flag=1" for the five-tile segment, then
		// "col=16&flag=0" for the last step.
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested(request + (col + 5) + "&flag=1"), 5));
		// The first answer is read before the next is written.
		Thread.sleep(300);
		write(go + ".json", failed);
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested(request + (col + 6) + "&flag=0"), 5));
		// Same pause for the failed answer, then 2 of simulated time for the hero to react to it.
		Thread.sleep(300);
		driver.advance(2);
		// The caller compares this with the hero's x after the failed step.
		return heroX;
	}

	/**
	 * Depth-first in child order, so it returns the first Hero8 found, or null if there is none.
	 * walk would then throw on the null.
	 */
	protected static IEntity findHero(IEntity entity) {
		if (entity instanceof Hero8) {
			return entity;
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity hero = findHero(entity.getChildByIndex(i));
			if (hero != null) {
				return hero;
			}
		}
		return null;
	}

	/**
	 * Looks only at the session's cards; returns null for an id it doesn't hold.
	 */
	protected Card findCard(int id) {
		for (Card card : session.getCards()) {
			if (card.getId() == id) {
				return card;
			}
		}
		return null;
	}

	protected boolean requested(String pathAndQuery) {
		// Matches on a substring, so the text must be specific enough, as the "&flag=" suffix is
		// in walkSixRightFailingTheLastStep.
		return driver.getServer().getRequests().stream().anyMatch(r -> r.contains(pathAndQuery));
	}

	protected String lastRequest() {
		// Throws if no request has been logged yet, since get(-1) is out of range.
		return driver.getServer().getRequests().get(driver.getServer().getRequests().size() - 1);
	}

	/** The server's answer for a path (single quotes stand for double quotes). */
	protected void write(String path, String json) throws Exception {
		GameDriver.write(data.getRoot(), path, json);
	}
}
