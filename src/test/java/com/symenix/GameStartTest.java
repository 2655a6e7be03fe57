package com.symenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.symenix.constant.MusicEnum;
import com.symenix.scene.HotelScene;
import com.symenix.scene.MainScene;
import com.symenix.scene.PrefaceScene;
import com.symenix.util.LomMusicManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		write("user/login.json", "{'status':0,'data':{'id':7,'name':'测试者','apiId':'7','salary':100,"
				+ "'userGuideIndex':0,'nameChanged':true,'userProps':{'coin':10,'diamond':20},'storeroom':{},"
				+ "'cards':[],'partyInfo':{'id':1,'hp':0,'atk':0,'parties':[]}}}");
		write("config/game-config.json", "[]");
		write("config/user-vars.json", "[]");
		write("guild/top.json", "[]");
		driver = GameDriver.start(data.getRoot(), "token-7");
	}

	@After
	public void stopGame() {
		driver.stop();
	}

	@Test
	public void startShowsThePrefaceThenTheMainMenuWithTheMainPlaylist() throws Exception {
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof PrefaceScene, 10));
		driver.advance(12);
		assertTrue(driver.screen(), driver.showsText("邪恶总在平静中滋生……"));

		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 10));
		assertTrue(driver.screen(), driver.showsText("招募所"));
		assertEquals(MusicEnum.MAIN_BG, currentMusic());
	}

	@Test
	public void backFromAScreenOpenedFromTheMenuReturnsToTheMenu() {
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 30));
		driver.tap("招募所");
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof HotelScene, 5));

		driver.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
	}

	private void write(String path, String json) throws Exception {
		File file = new File(data.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	private static MusicEnum currentMusic() throws Exception {
		Field field = LomMusicManager.class.getDeclaredField("currentMusicEnum");
		field.setAccessible(true);
		return (MusicEnum) field.get(LomMusicManager.getInstance());
	}
}
