/*
 * Checks that a LomButtonSprite made by the scene's createACLomCommonButton clicks on a tap,
 * ignores taps while disabled, and does not click when the press is released off the button. setUp
 * attaches the button, registers it as a touch area and counts listener calls in clicks. Taps go
 * through driver.tap, and single touches go straight to the engine.
 */
package com.symenix.entity.engine;

import static org.junit.Assert.assertEquals;

import com.symenix.GameDriver;
import com.symenix.scene.BaseScene;

import java.io.IOException;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A button made and touched as the screens do it: by the scene's factory call, registered with the
 * scene, touched through the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LomButtonSpriteTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;
	private BaseScene scene;
	private LomButtonSprite button;
	/**
	 * Counts calls of the click listener; each test starts from zero because JUnit makes a new
	 * instance of the class for every test.
	 */
	private int clicks;

	@Before
	public void setUp() throws IOException {
		// Without a sign-in token the game stays on its loading scene, which is a plain BaseScene.
		driver = GameDriver.start(data.getRoot(), null);
		scene = (BaseScene) driver.getTopScene();
		// Taps at (400, 300) land on this button because it is made at that point.
		button = scene.createACLomCommonButton(400, 300, "确定");
		button.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				clicks++;
			}
		});
		scene.attachChild(button);
		scene.registerTouchArea(button);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void aTapClicksAnEnabledButton() {
		driver.tap(400, 300);

		assertEquals(1, clicks);
	}

	@Test
	public void aDisabledButtonIgnoresTapsUntilEnabledAgain() {
		button.setEnabled(false);
		driver.tap(400, 300);
		assertEquals(0, clicks);

		// setPressedAndDisabled(true) leaves the button ignoring taps as well.
		button.setPressedAndDisabled(true);
		driver.tap(400, 300);
		assertEquals(0, clicks);

		// setPressedAndDisabled(false) makes the button clickable again even though
		// setEnabled(false) was the last enable call, so the two share one enabled state.
		button.setPressedAndDisabled(false);
		driver.tap(400, 300);
		assertEquals(1, clicks);
	}

	@Test
	public void releasingOutsideTheButtonIsNoClick() {
		// As on the screens, the button that took the press gets the rest of the touch.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		// The press lands on the button, the move takes the finger 200 below it, and the release
		// there gives no click.
		touch(400, 300, TouchEvent.ACTION_DOWN);
		touch(400, 500, TouchEvent.ACTION_MOVE);
		touch(400, 500, TouchEvent.ACTION_UP);

		assertEquals(0, clicks);
	}

	private void touch(float x, float y, int action) {
		driver.getActivity().getEngine().onTouchEvent(TouchEvent.obtain(x, y, action));
	}
}
