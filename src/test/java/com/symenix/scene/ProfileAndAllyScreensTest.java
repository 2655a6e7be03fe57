package com.symenix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symenix.constant.ConfigEnum;
import com.symenix.util.ConfigHelper;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's own profile, opened by the name on the main menu (a rename, and a gear equipped
 * through its gear button), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndAllyScreensTest extends ScreenTestBase {

	/**
	 * Opens the profile from the main menu and renames the player there; the player has renamed
	 * once already, so the rename costs diamonds and is confirmed first.
	 */
	private void renameInProfile(String name) throws Exception {
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		driver.tap("测试者");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PlayerInfoScene, 5));
		driver.tap("测试者");
		driver.typeIntoDialog(name);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("改名将会花费5钻石"), 5));
		driver.tap("确定");
		String query = "/user/save-name?name=" + URLEncoder.encode(name, "UTF-8");
		assertTrue(driver.screen(), driver.advanceUntil(() -> requested(query), 5));
	}

	@Test
	public void aRenameInTheProfileTakesItsDiamondsAndTheMainMenuShowsTheNewName() throws Exception {
		renameInProfile("新名");

		assertTrue(driver.screen(), driver.advanceUntil(() -> "新名".equals(session.getName()), 5));
		assertEquals(15, session.getUserProps().getDiamond());
		assertTrue(driver.screen(), driver.showsText("\"15\""));
		// The back button, at the bottom right.
		driver.tap(ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX) - 135 + 60, 50 + 70);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
		driver.tap("新名");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PlayerInfoScene, 5));
	}

	@Test
	public void aTakenNameIsRefusedAndTheOldNameStays() throws Exception {
		write("user/save-name.json", "{'status':2}");
		renameInProfile("新名");

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof AlertScene, 5));
		assertTrue(driver.screen(), driver.showsText("此名字已被占用！"));
		assertEquals("测试者", session.getName());
		assertEquals(20, session.getUserProps().getDiamond());
		assertFalse(driver.screen(), driver.showsText("新名"));
	}

	@Test
	public void aGearDraggedOntoItsGridIsSavedAndTheProfileCountsIt() throws Exception {
		startGame(card(1, 11, "剑士", 100, 40, 500), "1,-1,-1,-1");
		String shield = "{'id':2,'name':'盾','image':'/img/gear/shield.png','gearCandidate':{'id':2},'gearType':'Shield',"
				+ "'effects':[{'id':2,'sign':1,'point':20,'effectType':'Defence','applyParty':'Self'}]}";
		StringBuilder grids = new StringBuilder();
		for (int number = 1; number <= 10; number++) {
			grids.append(number == 1 ? "[" : ",").append("{'id':" + number + ",'gridNumber':" + number + "}");
		}
		write("gear/user-grids.json", grids + "]");
		write("gear/user-gears.json", "[" + shield + "]");
		Files.copy(Paths.get("stubs/server-data/img/gear/shield.png"), data.newFolder("img", "gear").toPath().resolve("shield.png"));
		driver.tap("测试者");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof PlayerInfoScene, 5));
		// The gear button, above the back button.
		driver.tap(ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX) - 135 + 60, 220 + 70);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("盾"), 5));

		// From the album's first gear, at its top left, leftwards onto the frame.
		driver.drag(568, 560, 300, 480);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("未保存"), 5));
		// The server then holds the shield in its grid.
		write("gear/user-grids.json", grids.toString().replace("'gridNumber':9}", "'gridNumber':9,'gear':" + shield + "}") + "]");
		driver.tap(ConfigHelper.getInstance().getInt(ConfigEnum.SimulatedRightX) - 135 + 60, 50 + 70);

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("+ 20 %"), 5));
		assertTrue(driver.getServer().getRequests().toString(), requested("{\"gridNumber\":9,\"gear\":{"));
		assertTrue(driver.getServer().getRequests().toString(), requested("\"id\":2},\"id\":9}"));
	}
}
