/*
 * Checks the mailbox for stale rows after tab switches, a delete-all that is hidden on one tab, a
 * list fetch that lands after its tab has lost focus, and the 写信 button. Each test writes the
 * unread counts and a list answer, starts the game and opens 信箱. It then rewrites mail/list.json
 * before the step that should fetch it, so what a tap gets depends on when the file was written.
 * Taps go by label where a text is shown and by coordinates otherwise, and every check waits on
 * the driver.
 */
package com.symenix.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The mailbox's tabs and its 写信, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailScreensTest extends ScreenTestBase {

	/**
	 * All mails share the date, the Unread status and the system sender, so tests tell them apart
	 * by id, subject and type.
	 */
	private static String mail(int id, String subject, String type) {
		return "{'id':" + id + ",'date':1700000000000,'subject':'" + subject + "','status':'Unread','mailType':'" + type
				+ "','sender':{'id':0,'name':'系统'}}";
	}

	@Test
	public void afterATabSwitchOnlyTheShownTabsRowsOpenMails() throws Exception {
		write("mail/unread-size.json", "{'status':0,'size':6,'systemSize':4,'guildSize':2}");
		write("mail/list.json", "[" + mail(101, "通知一", "System") + "," + mail(102, "通知二", "System") + ","
				+ mail(103, "通知三", "System") + "," + mail(104, "通知四", "System") + "]");
		// mail/get answers with mail 202, holding content in place of its status, whatever id is
		// asked; the id the screen asked for is checked in the request.
		write("mail/get.json", mail(202, "公会乙信", "Guild").replace("'status':'Unread',", "'content':'你好',"));
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		driver.tap("信箱");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("通知四"), 10));

		// Written before the tab tap, so the Guild tab's fetch gets the two guild mails.
		write("mail/list.json", "[" + mail(201, "公会甲信", "Guild") + "," + mail(202, "公会乙信", "Guild") + "]");
		// The 公会 tab, whose first text is its count.
		driver.tap(85, 335);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("公会乙信"), 5));
		// Below the guild list, where the third notice's row was.
		driver.tap(400, 362);
		driver.advance(1);
		// Had the System list's rows stayed live, this tap would have opened a mail; so no
		// mail/get may have been sent.
		assertFalse(driver.getServer().getRequests().toString(), requested("/mail/get"));

		// The left half of 公会乙信's row, the second.
		driver.tap(400, 447);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MailDetailsScene, 5));
		assertTrue(driver.getServer().getRequests().toString(), requested("/mail/get?id=202"));
		// As a substring, id=10 also matches id=101 to id=104, so this rules out a fetch of any
		// System mail.
		assertFalse(requested("/mail/get?id=10"));
		assertTrue(driver.screen(), driver.showsText("(4)"));
	}

	@Test
	public void onTheRewardTabTheHiddenDeleteAllSendsNothing() throws Exception {
		write("mail/unread-size.json", "{'status':0,'size':2,'systemSize':1,'rewardSize':1}");
		write("mail/list.json", "[" + mail(101, "通知一", "System") + "]");
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		driver.tap("信箱");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("通知一"), 10));
		// 公会, then 奖励, whose first texts are their counts.
		driver.tap(85, 335);
		// Each three-second advance lets a tab's fetch finish before the next tap.
		driver.advance(3);
		driver.tap(85, 175);
		driver.advance(3);
		// 全部删除's spot, then 确定's spot in a confirm.
		driver.tap(370, 80);
		driver.advance(1);
		driver.tap(580, 195);
		driver.advance(1);
		// The del-all prefix also covers del-all-by-type, so neither tap may have sent any
		// delete-all.
		assertFalse(driver.getServer().getRequests().toString(), requested("/mail/del-all"));
	}

	@Test
	public void aTabSwitchedToWhileTheLeftTabsListStillLoadsListsFromItsFirstMail() throws Exception {
		write("mail/unread-size.json", "{'status':0,'size':6,'systemSize':4,'guildSize':2}");
		write("mail/list.json", "[" + mail(101, "通知一", "System") + "," + mail(102, "通知二", "System") + ","
				+ mail(103, "通知三", "System") + "," + mail(104, "通知四", "System") + "]");
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		driver.tap("信箱");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("通知四"), 10));
		// 通知一's tick box, then 删 除 and its 确定.
		driver.tap(225, 532);
		driver.tap("删 除");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof CommonConfirmScene, 5));
		write("mail/list.json", "[" + mail(102, "通知二", "System") + "," + mail(103, "通知三", "System") + ","
				+ mail(104, "通知四", "System") + "]");
		// The background work waits for the test: first the alert 删除成功！, then the list's new fetch.
		List<Runnable> held = new ArrayList<Runnable>();
		// Each AsyncTask's work is added to the list instead of running, so the test runs the
		// pieces itself, in the order they were queued.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		driver.tap("确定");
		// The first held piece is the delete, whose answer brings the alert.
		held.remove(0).run();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof AlertScene, 5));
		driver.tap("确定");
		// The 公会 tab, whose first text is its count; the 通知 list comes in after it.
		driver.tap(85, 335);
		// The System list's fetch runs only after the Guild tab was tapped; the half second lets
		// its answer land.
		held.remove(0).run();
		driver.advance(0.5f);

		write("mail/list.json", "[" + mail(201, "公会甲信", "Guild") + "," + mail(202, "公会乙信", "Guild") + "]");
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The third piece, the Guild tab's fetch, runs after the guild mails are written; the last
		// request must be that fetch, from start 0.
		held.remove(0).run();
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("公会乙信"), 5));
		assertTrue(lastRequest(), lastRequest().contains("/mail/list?start=0&type=Guild"));
		// Below the guild list, where 通知四's row would be.
		driver.tap(400, 362);
		driver.advance(1);
		// Had 通知四's row outlived the late System fetch, this tap would have opened it.
		assertFalse(driver.getServer().getRequests().toString(), requested("/mail/get"));
	}

	@Test
	public void writeShowsAndOpensTheMailForm() throws Exception {
		write("mail/unread-size.json", "{'status':0,'size':0}");
		write("mail/list.json", "[]");
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		driver.tap("信箱");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MailScene, 10));
		// A shown text, not only the label of a touch area.
		assertTrue(driver.screen(), driver.showsText("\"写信\"\n"));
		driver.tap("写信");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MailComposeScene, 5));
	}
}
