/*
 * Starts the game on the standard start data before each test and checks what follows sign-in: the
 * preface text, then the main menu with its music, and the return to the menu with the back key
 * from a screen opened there. The game is stopped after each test; the current music is read from
 * the music manager's private field by reflection.
 */
package com.symenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.symenix.constant.MusicEnum;
import com.symenix.scene.HotelScene;
import com.symenix.scene.MainScene;
import com.symenix.scene.PrefaceScene;
import com.symenix.util.LomMusicManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: sign-in, the preface's timeline, the main menu, and going back from a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;

	@Before
	public void startGame() throws Exception {
		GameDriver.writeStartData(data.getRoot());
		// Adds an empty array at guild/top.json to the start data.
		GameDriver.write(data.getRoot(), "guild/top.json", "[]");
		driver = GameDriver.start(data.getRoot(), "token-7");
	}

	@After
	public void stopGame() {
		driver.stop();
	}

	@Test
	public void startShowsThePrefaceThenTheMainMenuWithTheMainPlaylist() throws Exception {
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof PrefaceScene, 10));
		// 12 s of game time into the preface, the line below must be on screen.
		driver.advance(12);
		assertTrue(driver.screen(), driver.showsText("邪恶总在平静中滋生……"));

		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 10));
		assertTrue(driver.screen(), driver.showsText("招募所"));
		// The main menu must have switched the music to MAIN_BG.
		assertEquals(MusicEnum.MAIN_BG, currentMusic());
	}

	@Test
	public void backFromAScreenOpenedFromTheMenuReturnsToTheMenu() {
		// 30 s covers the whole start, preface included, since this test does not skip it.
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 30));
		driver.tap("招募所");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof HotelScene, 5));

		// The back key goes straight to the activity's onKeyDown, not through the window.
		driver.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
	}

	private static MusicEnum currentMusic() throws Exception {
		// getDeclaredField plus setAccessible reads the private currentMusicEnum of the singleton;
		// renaming that field breaks this test at run time.
		Field field = LomMusicManager.class.getDeclaredField("currentMusicEnum");
		field.setAccessible(true);
		return (MusicEnum) field.get(LomMusicManager.getInstance());
	}
}
