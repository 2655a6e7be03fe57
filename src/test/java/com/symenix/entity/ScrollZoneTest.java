/*
 * Builds a ScrollZone on the loading scene, fills it with five rows and drags it through the
 * engine's touch pipeline. The test checks where the rows move and how often the bottom-reach
 * listener fires. setUp keeps the rows in a list and counts listener calls in bottomReached, and
 * the tests read both. Each drag is a down, two moves and an up sent to the engine at x 400.
 */
package com.symenix.entity;

import static org.junit.Assert.assertEquals;

import com.symenix.GameDriver;
import com.symenix.scene.BaseScene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A list in a scroll zone, built and dragged as the ranking and mail screens do it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollZoneTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;
	private final List<IEntity> rows = new ArrayList<IEntity>();
	/**
	 * Incremented by the bottom-reach listener, so it counts how many times the last row reached
	 * the bottom edge.
	 */
	private int bottomReached;

	@Before
	public void setUp() throws IOException {
		// Without a sign-in token the game stays on its loading scene, which is a plain BaseScene.
		driver = GameDriver.start(data.getRoot(), null);
		BaseScene scene = (BaseScene) driver.getTopScene();

		// 400x200 centred at (400, 300): five 64-high rows are 120 more than it shows.
		ScrollZone scrollZone = new ScrollZone(400, 300, 400, 200, scene.getVbom());
		// The scene is given the separate touch area to register, not the zone itself.
		IEntity touchArea = scrollZone.createTouchArea(200, 100, 400, 200);
		scene.attachChild(scrollZone);
		for (int i = 0; i < 5; i++) {
			IEntity row = new Rectangle(0, 0, 400, 64, scene.getVbom());
			scrollZone.attachRow(row);
			rows.add(row);
		}
		scrollZone.setBottomReachListener(new ScrollZone.ScrollListener() {
			@Override
			public void onUpdate() {
				bottomReached++;
			}
		});
		scene.registerTouchArea(touchArea);
		// Binding on down and move keeps the whole drag going to the area that took the press.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void dragsScrollTheRowsUpToTheLastOneAndThenAskForMore() {
		// Rows stack down from the zone's top edge.
		assertEquals(168f, rows.get(0).getY(), 0.01f);
		assertEquals(-88f, rows.get(4).getY(), 0.01f);

		drag(250, 350);
		// An upward drag of 100 moves every row up by 100, which leaves 20 of the 120 still to
		// scroll.
		assertEquals(268f, rows.get(0).getY(), 0.01f);
		assertEquals(0, bottomReached);

		// Only 20 more are left to show, so the last row stops at the bottom edge.
		drag(250, 350);
		// The second drag is held to the remaining 20, so row 0 is at 288 and row 4 at -88 + 120 =
		// 32. Row 4's bottom edge then sits exactly at 0, and the listener fires once.
		assertEquals(288f, rows.get(0).getY(), 0.01f);
		assertEquals(32f, rows.get(4).getY(), 0.01f);
		assertEquals(1, bottomReached);

		drag(350, 250);
		// Dragging back down by 100 moves the rows away from the bottom and does not fire the
		// listener again.
		assertEquals(188f, rows.get(0).getY(), 0.01f);
		assertEquals(1, bottomReached);
	}

	/**
	 * Drags from y0 to y1 at x 400, in scene coordinates.
	 */
	private void drag(float y0, float y1) {
		touch(y0, TouchEvent.ACTION_DOWN);
		// The midpoint move splits the drag into two steps, and the up is sent at the end point.
		touch((y0 + y1) * 0.5f, TouchEvent.ACTION_MOVE);
		touch(y1, TouchEvent.ACTION_MOVE);
		touch(y1, TouchEvent.ACTION_UP);
	}

	private void touch(float y, int action) {
		// Events go through the engine, so the scene's touch-area lookup and binding decide which
		// area receives them.
		driver.getActivity().getEngine().onTouchEvent(TouchEvent.obtain(400, y, action));
	}
}
