/*
 * Checks the thread hand-off of BaseScene.exeAsyncTask. The work runs off the engine's update
 * thread while a LoadingScene is the scene's child, and onComplete runs on the update thread only
 * after the work returns, after which the child scene is removed. A latch holds the work open so
 * the middle state can be seen, and a synchronized list records each callback in order together
 * with the thread it ran on.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symenix.GameDriver;
import com.symenix.scene.BaseScene;
import com.symenix.scene.LoadingScene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A scene's background task, as the screens start it with exeAsyncTask.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskLoaderTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;

	@Before
	public void setUp() throws IOException {
		// Without a sign-in token the game stays on its loading scene, which is a plain BaseScene.
		driver = GameDriver.start(data.getRoot(), null);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void theWorkRunsOffTheUpdateThreadBehindTheLoadingSceneThenTheCompletionOnIt() throws Exception {
		final BaseScene scene = (BaseScene) driver.getTopScene();
		// Keeps the work from returning until the test has checked the in-progress state.
		final CountDownLatch workMayEnd = new CountDownLatch(1);
		// Synchronized because the work thread and the update thread both add to it.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		scene.exeAsyncTask(new IAsyncCallback() {
			@Override
			public void workToDo() {
				events.add("work, update thread " + driver.getActivity().getEngine().isUpdateThread());
				try {
					// If the latch is never released, the wait gives up after 10 seconds and the
					// work ends anyway.
					workMayEnd.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onComplete() {
				events.add("complete, update thread " + driver.getActivity().getEngine().isUpdateThread());
			}
		});

		// Waits until the work has started.
		assertTrue(driver.advanceUntil(() -> events.size() == 1, 5));
		// Gives the completion a full second to run early if it were going to.
		driver.advance(1);
		// The work is still running: the completion waits, and the loading scene holds the screen.
		assertEquals(1, events.size());
		assertTrue(scene.getChildScene() instanceof LoadingScene);

		workMayEnd.countDown();
		assertTrue(driver.advanceUntil(() -> events.size() == 2, 5));
		assertEquals(Arrays.asList("work, update thread false", "complete, update thread true"), events);
		// The loading scene is gone once the completion has run.
		assertNull(scene.getChildScene());
	}
}
