/*
 * Drives the card screens reached from the party screen (训练营), and the bag from the main menu,
 * using ScreenTestBase's game start, answer files and request log. The game starts with four
 * cards, and the sixth card argument orders the pack with the dearest card first: card 1 (500),
 * card 3 (300), card 2 (200), card 4 (100). The helpers find the right-column buttons and the pack
 * from ConfigHelper's simulated screen edges. dragFocusedCardUp always takes whichever card the
 * pack's zoom shows, so the order of the drags decides which cards are used. Each test checks the
 * request that was sent and how the session took the answer.
 */
package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symenix.constant.ConfigEnum;
import com.symenix.util.ConfigHelper;
import com.symenix.util.SpriteUtils;

import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The card screens opened from the party screen: strengthening and evolving a card, and editing a
 * party; and the bag (仓库), whose cards go into the card pack; each against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest extends ScreenTestBase {

	@Before
	public void openParties() throws Exception {
		// Card 1 leads party one; cards 2 to 4 stand in no party, card 4 is of card 1's kind.
		startGame(card(1, 11, "剑士", 100, 40, 500) + "," + card(2, 12, "弓手", 80, 30, 200) + ","
				+ card(3, 13, "法师", 60, 50, 300) + "," + card(4, 11, "剑士", 100, 40, 100), "1,-1,-1,-1");
		driver.tap("训练营");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PartyScene, 5));
	}

	@Test
	public void strengtheningACardSendsItAndItsMaterialAndTheSessionTakesTheAnswer() throws Exception {
		// The answer's card 1 has hp 150 and atk 60, so these values, not the old 100 and 40, must
		// reach the session.
		write("card/upgrade.json", "{'status':0,'data':" + card(1, 11, "剑士", 150, 60, 600) + "}");
		tapIronButton(220);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof CardUpgradeScene, 5));

		// The pack is sorted by price, the dearest first: card 1 goes to the big slot, card 3 is
		// the material.
		dragFocusedCardUp();
		// The first drag fills the big slot with card 1; the zoom then moves on to card 3, which
		// becomes the material.
		dragFocusedCardUp();
		assertTrue(driver.screen(), driver.showsText("材料 1张"));
		driver.tap("强化");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("强化成功"), 5));
		assertTrue(lastRequest(), lastRequest().contains("/card/upgrade?id=1&materials=3"));
		assertEquals(150, findCard(1).getHp());
		// Party one's hp follows the upgraded card, which shows that party totals are recomputed
		// from the answer.
		assertEquals(150, session.getPartyInfo().getParties()[0].getHp());
		// The card used as material is removed from the session.
		assertNull(findCard(3));
	}

	@Test
	public void evolvingACardSendsItAndTheCardOfItsKindScrolledToInThePack() throws Exception {
		write("card/evolve.json", "{'status':0,'data':" + card(1, 15, "剑圣", 300, 90, 900) + "}");
		tapIronButton(220);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof CardUpgradeScene, 5));
		driver.tap("进化");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof CardEvolutionScene, 5));

		dragFocusedCardUp();
		// Card 4, the cheapest, lies at the end of the pack: a swipe to the left brings it to the
		// zoom.
		swipeLeft();
		dragFocusedCardUp();
		driver.tap("进化");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("进化成功"), 5));
		// material=4 is sent because card 4 shares card 1's template 11.
		assertTrue(lastRequest(), lastRequest().contains("/card/evolve?id=1&material=4"));
		assertEquals(15, findCard(1).getTemplateId());
		assertNull(findCard(4));
		// The in-party list holds template ids, so the evolved card's new template 15 replaces 11.
		assertTrue(session.getInPartyCards().contains(15));
	}

	@Test
	public void editingAPartyMovesCardsInAndOutOfItsSlotsAndSavesItOnBack() throws Exception {
		tapIronButton(390);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PartyEditScene, 5));

		// Cards 2 and 3 go to the free slots 2 and 3; card 3 is dragged back out of slot 3.
		dragFocusedCardUp();
		dragFocusedCardUp();
		float left = ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedLeftX);
		// The card in slot 3 is dragged from y 416 down to the pack at 280.
		driver.drag(left + 454, 416, left + 454, 280);
		driver.advance(0.5f);
		tapIronButton(50);

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PartyScene, 5));
		assertTrue(lastRequest(), lastRequest().contains("/card/save-parties?mode=Main"));
		assertTrue(lastRequest(), lastRequest().contains("\"cards\":[1,2,-1,-1]"));
		// 180 is card 1's 100 plus card 2's 80, the two cards left in party one.
		assertEquals(180, session.getPartyInfo().getParties()[0].getHp());
	}

	@Test
	public void aCardOfAKindThatStandsInAPartyIsRefused() throws Exception {
		tapIronButton(390);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PartyEditScene, 5));
		// The swipe brings card 4 to the zoom, and its template 11 is already in party one through
		// card 1.
		swipeLeft();
		dragFocusedCardUp();

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("卡牌已在卡组中"), 5));
		// The refused card does not take slot 2.
		assertNull(session.getPartyInfo().getParties()[0].getCards()[1]);
	}

	@Test
	public void aBagBuiltAgainKeepsOneTouchAreaEachAndTakesItsCardOut() throws Exception {
		write("bag/list.json", "[" + card(5, 14, "骑士", 90, 35, 150) + "]");
		write("bag/receive.json", "{'status':0,'data':" + card(5, 14, "骑士", 90, 35, 150) + "}");
		driver.back();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
		driver.tap("仓库");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof BagScene, 5));
		BagScene bag = (BagScene) driver.getTopScene();
		// The count before the rebuild is the baseline: a second updateScene must not register its
		// areas again.
		int touchAreas = bag.getTouchAreas().size();

		bag.updateScene();
		driver.advance(0.5f);
		assertEquals(driver.screen(), touchAreas, bag.getTouchAreas().size());
		driver.tap("提取");
		// The 提取 button goes away once the card has been received.
		assertTrue(driver.screen(), driver.advanceUntil(() -> !driver.showsText("提取"), 5));
		assertTrue(requested("/bag/receive?id=5"));
		assertEquals("骑士", findCard(5).getName());
	}

	/**
	 * Taps the button of the right column whose bottom edge lies at the given y.
	 */
	private void tapIronButton(float bottom) {
		float right = ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX);
		// x is measured from SimulatedRightX, and y from the button's bottom edge.
		driver.tap(right - 135 + 60, bottom + 70);
	}

	/**
	 * Swipes the pack to its end.
	 */
	private void swipeLeft() {
		float x = ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedLeftX) + 420;
		// A 500-pixel drag to the left along the pack's row at y 130.
		driver.drag(x + 100, 130, x - 400, 130);
	}

	/**
	 * Drags the card at the zoom up to the grid and lets it fly there.
	 */
	private void dragFocusedCardUp() {
		driver.advance(0.5f);
		// The zoom keeps the focused card entity in its user data, and the card's x in
		// container-outer coordinates is where the drag starts.
		IEntity focusedCard = (IEntity) ((BaseCardPackScene) driver.getTopScene()).cardZoom.getUserData();
		float x = SpriteUtils.toContainerOuterX(focusedCard);
		// The drag runs from the pack at y 130 up to the grid at 460. The second advance gives the
		// card time to fly into place.
		driver.drag(x, 130, x, 460);
		driver.advance(1);
	}
}
