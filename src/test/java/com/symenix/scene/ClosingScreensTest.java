/*
 * Checks what lands on the screen that stays after another screen closes: an approval error alert
 * over the mailbox, the guild town after leaving the war screen, and the party-edit guide running
 * through to its end. Each test writes the answers it needs before startGame and then navigates by
 * labels and positions. The result is read from the top scene, its parent scene, the last request
 * and the session's guide index.
 */
package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symenix.constant.ConfigEnum;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.util.ConfigHelper;
import com.symenix.util.SpriteUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens that close themselves and then alert or report back: what follows lands on the screen
 * that is left showing.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosingScreensTest extends ScreenTestBase {

	/**
	 * Card 1 leads party one, and card 2 is the one the guide moves into the party.
	 */
	private static final String CARDS = card(1, 11, "剑士", 100, 40, 500) + "," + card(2, 12, "弓手", 80, 30, 200);

	@Test
	public void aMailsResultAlertsOverTheMailboxAfterTheMailCloses() throws Exception {
		write("mail/unread-size.json", "{'status':0,'size':1,'systemSize':0}");
		write("mail/list.json", "[{'id':5,'date':1700000000000,'subject':'入会申请','status':'Unread',"
				+ "'mailType':'Guild','mailActivity':'JoinGuildApplication','sender':{'id':9,'name':'游侠'}}]");
		write("mail/get.json", "{'id':5,'date':1700000000000,'subject':'入会申请','mailType':'Guild',"
				+ "'mailActivity':'JoinGuildApplication','sender':{'id':9,'name':'游侠'},"
				+ "'content':'{\\'id\\':3,\\'userName\\':\\'游侠\\',\\'salary\\':300,\\'guildName\\':\\'晨星\\'}'}");
		// Status 2 is answered with the 公会人数已达上限！ alert checked below.
		write("guild/join-approve.json", "{'status':2}");
		startGame(CARDS, "1,-1,-1,-1");
		driver.tap("信箱");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MailScene, 10));
		// Taps the listed mail's row.
		driver.tap(570, 532);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MailDetailsScene, 5));

		driver.tap("批准");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof AlertScene, 5));
		assertTrue(requested("/guild/join-approve?id=3&mailId=5"));
		assertTrue(driver.screen(), driver.showsText("公会人数已达上限！"));
		// The alert's parent is the mailbox, so the mail details closed before the alert was
		// shown.
		assertTrue(driver.getTopScene().getParentScene() instanceof MailScene);
	}

	@Test
	public void leavingTheWarScreenLandsOnTheGuildTown() throws Exception {
		write("guild-building/enter-town.json", "{'status':0,'data':{'id':1,'guild':{'id':1,'name':'晨星公会'},"
				+ "'buildings':[],'warInfo':{'warId':4,'time':0,'participantStatus':'Joined'}}}");
		write("war/get.json", "{'status':0,'data':{'id':4,'attacker':{'id':1,'name':'晨星公会'},"
				+ "'defender':{'id':2,'name':'暗影军团'},'attackerSize':1,'defenderSize':1,'allies':[]}}");
		write("war/list-battles.json", "{'status':0,'datas':[]}");
		write("garrison/user-info.json", "{'status':0,'data':{'started':false}}");
		startGame(CARDS, "1,-1,-1,-1");
		driver.tap("公会");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof WarScene, 10));

		// Leaving the war screen is done with its first iron button.
		tapIronButton(driver.getTopScene().getTouchAreas());
		driver.advance(1);
		assertTrue(driver.screen(), driver.getTopScene() instanceof GuildBuildingScene);
	}

	@Test
	public void thePartyEditGuideLetsItsStepsThroughToTheEndAndSavesTheParties() throws Exception {
		startGame(CARDS, "1,-1,-1,-1");
		// Guide index 3 makes 训练营 open the guided party scene instead of the plain one.
		session.setUserGuideIndex(3);
		driver.tap("训练营");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof UserGuidePartyScene, 5));
		float right = ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX);
		driver.tap(right - 70, 455);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof UserGuidePartyEditScene, 5));
		assertTrue(driver.showsText("将卡牌从卡组拖动到编队，然后松开！"));

		// The pack's card goes up to the party along the guide's lane, over the card's left part;
		// the guide then points at the back button.
		driver.advance(0.5f);
		// The guide overlays the edit scene as a child, so the pack with its zoom is the top
		// scene's parent.
		IEntity focusedCard = (IEntity) ((BaseCardPackScene) driver.getTopScene().getParentScene()).cardZoom
				.getUserData();
		float x = SpriteUtils.toContainerOuterX(focusedCard) - 40;
		driver.drag(x, 130, x, 460);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("点击返回按钮，编队将会自动保存！"), 5));

		driver.tap(right - 70, 115);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("点击返回按钮！"), 5));
		// The save sent on back holds card 2 in slot 2, and the guide index moves on to 4.
		assertTrue(lastRequest(), lastRequest().contains("\"cards\":[1,2,-1,-1]"));
		assertEquals(4, session.getUserGuideIndex());
		driver.tap(right - 70, 115);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
	}

	/**
	 * Taps the first LomIronButton among the scene's touch areas at its own x and y.
	 */
	private void tapIronButton(java.util.List<ITouchArea> touchAreas) {
		for (ITouchArea touchArea : touchAreas) {
			if (touchArea instanceof LomIronButton) {
				IEntity button = (IEntity) touchArea;
				driver.tap(button.getX(), button.getY());
				return;
			}
		}
		// Reached only when the scene has no iron button; the failure message describes the
		// screen.
		throw new AssertionError(driver.screen());
	}
}
