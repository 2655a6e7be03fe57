/*
 * Starts the game from system properties, runs it to the requested print times, then replays a
 * list of steps, printing the screen dump after each one. Each step is one driver action followed
 * by game time. The loop stops early once the activity is finishing. An optional chat line is
 * typed and sent last, and the game and server are stopped at the end.
 */
package com.symenix;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game in Robolectric against the game-server stand-in and prints the screen
 * after each step. Not a test; run it on its own (see README):
 * -Dlaunch.data=DIR (the server's data, default stubs/server-data), -Dlaunch.token=TOKEN,
 * -Dlaunch.prints="S,S,..." (the game times of the prints before any step, default 12,20) and
 * -Dlaunch.taps="STEP STEP ..." (each step followed by 3 seconds of game time and a print; scene
 * coordinates): x,y a tap, x1,y1>x2,y2 a drag, x,y:S a hold of S seconds, type:TEXT typed into
 * the open text dialog and confirmed, back the back key, wait:S S seconds instead of 3; and
 * -Dlaunch.say=TEXT (typed into the chat window's entry and sent, after the steps).
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void run() throws Exception {
		File data = new File(System.getProperty("launch.data", "stubs/server-data"));
		GameDriver driver = GameDriver.start(data, System.getProperty("launch.token", "player-token"));
		float time = 0;
		// The print times are absolute: with "12,20" the game runs 12 s, prints, then runs 8 s
		// more and prints.
		for (String print : System.getProperty("launch.prints", "12,20").split(",")) {
			driver.advance(Float.parseFloat(print) - time);
			time = Float.parseFloat(print);
			System.out.println("=== at " + print + " s\n" + driver.screen());
		}
		// An empty property splits into one empty string, which the check below skips.
		for (String step : System.getProperty("launch.taps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			float seconds = 3;
			if (step.startsWith("wait:")) {
				// A wait step does nothing itself; it only replaces the 3 s of game time that
				// follows every step.
				seconds = Float.parseFloat(step.substring(5));
			} else if (step.equals("back")) {
				driver.back();
			} else if (step.startsWith("type:")) {
				driver.type(step.substring(5));
			} else {
				// Splitting on ',', '>' and ':' gives four numbers for "10,20>30,40" (a drag),
				// three for "10,20:2" (a hold) and two for "10,20" (a tap).
				String[] numbers = step.split("[,>:]");
				float x = Float.parseFloat(numbers[0]);
				float y = Float.parseFloat(numbers[1]);
				if (numbers.length == 4) {
					driver.drag(x, y, Float.parseFloat(numbers[2]), Float.parseFloat(numbers[3]));
				} else if (numbers.length == 3) {
					driver.hold(x, y, Float.parseFloat(numbers[2]));
				} else {
					driver.tap(x, y);
				}
			}
			driver.advance(seconds);
			System.out.println("=== after " + step + "\n" + driver.screen());
			// Once the activity is finishing no later step is run, though the chat line below may
			// still be attempted.
			if (driver.getActivity().isFinishing()) {
				System.out.println("=== the game has quit");
				break;
			}
		}
		String say = System.getProperty("launch.say", "");
		if (!say.isEmpty()) {
			((android.widget.EditText) driver.getActivity().findViewById(R.id.chat_text)).setText(say);
			// The send button is found by its label on the top scene or the HUD, as tap(String)
			// does.
			driver.tap("发 送");
			driver.advance(3);
			System.out.println("=== after saying " + say + "\n" + driver.screen());
		}
		driver.stop();
	}
}
