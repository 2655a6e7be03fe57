/*
 * Drives the mail screen's 全部删除 through a confirm and then an alert. It checks that cancelling the
 * confirm sends nothing, and that confirming sends the delete and opens an alert whose own 确定
 * leads back to the mailbox. Before each test, openTheMailbox writes the start data and two mail
 * answers into the rule's folder, starts the game from that folder and walks from the main menu
 * into MailScene; stopGame then stops the driver.
 */
package com.symenix.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symenix.GameDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BaseScene's alert and confirm, as the mail screen's "delete all" uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * JUnit makes this folder before each test and removes it after, so every test starts the game
	 * from its own files.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;

	@Before
	public void openTheMailbox() throws Exception {
		GameDriver.writeStartData(data.getRoot());
		GameDriver.write(data.getRoot(), "mail/unread-size.json", "{'status':0,'size':1,'systemSize':1}");
		// The only mail is a System one, which matches the type=System the delete request is later
		// expected to carry.
		GameDriver.write(data.getRoot(), "mail/list.json", "[{'id':1,'date':1700000000000,'subject':'欢迎来到大陆',"
				+ "'status':'Unread','mailType':'System','sender':{'id':0,'name':'系统'}}]");
		driver = GameDriver.start(data.getRoot(), "token-7");
		// advanceUntil gives false when the condition still fails once the bound runs out, so each
		// wait is wrapped in assertTrue.
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 30));
		driver.tap("信箱");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MailScene, 10));
	}

	@After
	public void stopGame() {
		driver.stop();
	}

	@Test
	public void theConfirmsAnswerReachesItsCallbackAndTheAlertClosesOnConfirm() {
		driver.tap("全部删除");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof CommonConfirmScene, 5));
		assertTrue(driver.showsText("确定删除全部邮件？"));
		driver.tap("取消");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MailScene, 5));
		// Only the path is checked here, so a request with any query would also fail the test.
		assertFalse(requested("/mail/del-all-by-type"));

		driver.tap("全部删除");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof CommonConfirmScene, 5));
		driver.tap("确定");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof AlertScene, 5));
		assertTrue(requested("/mail/del-all-by-type?type=System"));
		// The screen dump is the failure message, so a failed check prints what was on screen.
		assertTrue(driver.screen(), driver.showsText("删除成功！"));
		driver.tap("确定");
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MailScene, 5));
	}

	/**
	 * True when any request the driver's server recorded contains the text; being a substring
	 * match, a bare path also matches its longer queries.
	 */
	private boolean requested(String pathAndQuery) {
		return driver.getServer().getRequests().stream().anyMatch(r -> r.contains(pathAndQuery));
	}
}
