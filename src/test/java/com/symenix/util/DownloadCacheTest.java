/*
 * Checks that files and card images are downloaded from the game server once, saved under a local
 * name in the activity's files dir, and recorded in a table that survives init. Later lookups are
 * answered from that table without a request. If the saved file has disappeared, init forgets the
 * entry and the next lookup downloads it again, which the test checks by counting the server's GET
 * requests.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symenix.GameActivity;
import com.symenix.GameDriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Files and card images come from the game server once, then from the files dir and the file and
 * image tables.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;
	private GameActivity activity;

	@Before
	public void start() throws IOException {
		// Answers written before start, for the game to fetch on demand.
		GameDriver.write(data.getRoot(), "tmx/dungeon.tmx", "<map/>");
		GameDriver.write(data.getRoot(), "img/card/101.png", "png-101");
		GameDriver.write(data.getRoot(), "img/card/102.png", "png-102");
		// No sign-in token: the game stays on its loading scene and calls the server for nothing.
		driver = GameDriver.start(data.getRoot(), null);
		activity = driver.getActivity();
	}

	@After
	public void stop() {
		driver.stop();
		System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
	}

	@Test
	public void aFileIsFetchedOnceThenTakenFromTheFileTable() throws Exception {
		// The local name is "File_" plus the file's base name without its extension.
		assertEquals("File_dungeon", FileUtils.getLocalString("/tmx/dungeon.tmx", activity));
		assertEquals("File_dungeon", FileUtils.getLocalString("/tmx/dungeon.tmx", activity));
		// The downloaded bytes are saved under that local name.
		assertEquals("<map/>", read(new File(activity.getFilesDir(), "File_dungeon")));

		// As after a restart: the table is read again.
		FileUtils.init(activity);
		assertEquals("File_dungeon", FileUtils.getLocalString("/tmx/dungeon.tmx", activity));
		// Still one request after init, so the table was kept.
		assertEquals(1, requests("/tmx/dungeon.tmx"));

		// A file gone from the files dir is fetched again.
		activity.deleteFile("File_dungeon");
		// With the file gone, init drops the entry, so the next call downloads again.
		FileUtils.init(activity);
		FileUtils.getLocalString("/tmx/dungeon.tmx", activity);
		assertEquals(2, requests("/tmx/dungeon.tmx"));
	}

	@Test
	public void aCardImageIsFetchedOnceThenTakenFromTheImageTable() throws Exception {
		// Card images are saved as "CardTexture_" plus the image's base name.
		assertEquals("CardTexture_101", ImageUtils.getLocalString("/img/card/101.png", activity));
		assertEquals("CardTexture_101", ImageUtils.getLocalString("/img/card/101.png", activity));
		assertEquals("png-101", read(new File(activity.getFilesDir(), "CardTexture_101")));
		assertEquals(1, requests("/img/card/101.png"));

		// Clearing the in-memory table and calling init shows the entry is reloaded from what was
		// stored.
		TextureFactory.getInstance().getImageDatas().clear();
		TextureFactory.getInstance().init(activity);
		assertTrue(ImageUtils.isCached("/img/card/101.png"));
	}

	@Test
	public void aCardImageDownloadsThroughTheAsyncClient() throws Exception {
		final AtomicReference<String> saved = new AtomicReference<String>();
		IParamCallback<String> listener = new IParamCallback<String>() {
			@Override
			public void onCallback(String localName) {
				saved.set(localName);
			}
		};
		ImageUtils.asyncDownloadAndSave("/img/card/102.png", activity, listener);
		// The callback receives the local name once the background download has finished.
		assertTrue(driver.advanceUntil(() -> saved.get() != null, 10));

		assertEquals("CardTexture_102", saved.get());
		assertEquals("png-102", read(new File(activity.getFilesDir(), "CardTexture_102")));
		assertEquals("CardTexture_102", ImageUtils.getLocalUrl("/img/card/102.png", activity));
		assertEquals(1, requests("/img/card/102.png"));

		// As after a restart that finds the file gone: the image is asked for and downloaded again.
		activity.deleteFile("CardTexture_102");
		// init finds the file missing and drops the entry.
		TextureFactory.getInstance().init(activity);
		saved.set(null);
		ImageUtils.asyncDownloadAndSave("/img/card/102.png", activity, listener);
		assertTrue(driver.advanceUntil(() -> saved.get() != null, 10));
		assertEquals(2, requests("/img/card/102.png"));
	}

	private int requests(String path) {
		int count = 0;
		for (String request : driver.getServer().getRequests()) {
			// The trailing space matches only the exact path, with no query string.
			if (request.startsWith("GET " + path + " ")) {
				count++;
			}
		}
		return count;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
