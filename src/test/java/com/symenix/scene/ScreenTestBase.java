package com.symenix.scene;

import static org.junit.Assert.assertTrue;

import com.symenix.GameDriver;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;

import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the game against the server stand-in on the test's own data, signed in as a player whose
 * cards and first party the test gives, up to the main menu.
 */
public abstract class ScreenTestBase {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	protected GameDriver driver;
	protected final GameUserSession session = GameUserSession.getInstance();

	/**
	 * cards: the card JSON objects; party: the first party's card ids (-1 for an empty slot).
	 */
	protected void startGame(String cards, String party) throws Exception {
		startGame(cards, party, "");
	}

	/**
	 * more: further fields of the player's sign-in data, each followed by a comma, such as its
	 * guild.
	 */
	protected void startGame(String cards, String party, String more) throws Exception {
		write("user/login.json", "{'status':0,'data':{'id':7,'name':'测试者','apiId':'7','salary':100," + more
				+ "'userGuideIndex':0,'nameChanged':true,'userProps':{'coin':1000,'diamond':20},'storeroom':{},"
				+ "'cards':[" + cards + "],'partyInfo':" + partyInfo(party) + "}}");
		write("config/game-config.json", "[{'key':'quest.pathIntervalSize','value':'5'},"
				+ "{'key':'cost.stamina','value':'10'},{'key':'cost.nameChange','value':'5'},"
				+ "{'key':'war.allyGiftLimit.Wood','value':'100'},{'key':'war.allyGiftLimit.Diamond','value':'10'}]");
		write("config/user-vars.json", "[{'k':'quest.staminaLimit','v':'60'}]");
		write("gear-set/list-Data.json", "{'gearCandidates':{},'gearSets':[]}");
		write("gear/user-grids.json", "[]");
		driver = GameDriver.start(data.getRoot(), "token-7");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 30));
	}

	@After
	public void stopGame() {
		driver.stop();
	}

	protected static String partyInfo(String party) {
		return "{'id':1,'hp':0,'atk':0,'parties':[{'id':21,'partyNumber':1,'hp':0,'atk':0,'cards':[" + party + "]},"
				+ "{'id':22,'partyNumber':2,'hp':0,'atk':0,'cards':[-1,-1,-1,-1]},"
				+ "{'id':23,'partyNumber':3,'hp':0,'atk':0,'cards':[-1,-1,-1,-1]}]}";
	}

	protected static String card(int id, int templateId, String name, int hp, int atk, int price) {
		return String.format("{'id':%s,'cardTemplate':{'id':%s},'name':'%s','hp':%s,'atk':%s,'price':%s}", id,
				templateId, name, hp, atk, price);
	}

	protected Card findCard(int id) {
		for (Card card : session.getCards()) {
			if (card.getId() == id) {
				return card;
			}
		}
		return null;
	}

	protected void touch(float x, float y, int action) {
		driver.getActivity().getEngine().onTouchEvent(TouchEvent.obtain(x, y, action));
	}

	protected boolean requested(String pathAndQuery) {
		return driver.getServer().getRequests().stream().anyMatch(r -> r.contains(pathAndQuery));
	}

	protected String lastRequest() {
		return driver.getServer().getRequests().get(driver.getServer().getRequests().size() - 1);
	}

	/** The server's answer for a path (single quotes stand for double quotes). */
	protected void write(String path, String json) throws Exception {
		GameDriver.write(data.getRoot(), path, json);
	}
}
