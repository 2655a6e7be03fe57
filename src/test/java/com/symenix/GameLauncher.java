package com.symenix;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game in Robolectric against the game-server stand-in and prints the screen
 * after each step. Not a test; run it on its own (see README):
 * -Dlaunch.data=DIR (the server's data, default stubs/server-data), -Dlaunch.token=TOKEN,
 * -Dlaunch.prints="S,S,..." (the game times of the prints before any tap, default 12,20) and
 * -Dlaunch.taps="x,y x,y ..." (scene coordinates, each followed by 3 seconds of game time; an
 * entry x,y>x,y drags from the one point to the other, and an entry that is neither is typed into
 * the input dialog that a tap opened, such as a name, and confirmed) and
 * -Dlaunch.say=TEXT (typed into the chat window's entry and sent, after the taps).
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void run() throws Exception {
		File data = new File(System.getProperty("launch.data", "stubs/server-data"));
		GameDriver driver = GameDriver.start(data, System.getProperty("launch.token", "player-token"));
		float time = 0;
		for (String print : System.getProperty("launch.prints", "12,20").split(",")) {
			driver.advance(Float.parseFloat(print) - time);
			time = Float.parseFloat(print);
			System.out.println("=== at " + print + " s\n" + driver.screen());
		}
		for (String tap : System.getProperty("launch.taps", "").trim().split("\\s+")) {
			if (tap.isEmpty()) {
				continue;
			}
			String[] xy = tap.split("[,>]");
			if (tap.matches("[-0-9.]+,[-0-9.]+")) {
				driver.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (tap.matches("[-0-9.]+,[-0-9.]+>[-0-9.]+,[-0-9.]+")) {
				driver.drag(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]),
						Float.parseFloat(xy[3]));
			} else {
				driver.typeIntoDialog(tap);
			}
			driver.advance(3);
			System.out.println("=== after tap " + tap + "\n" + driver.screen());
		}
		String say = System.getProperty("launch.say", "");
		if (!say.isEmpty()) {
			((android.widget.EditText) driver.getActivity().findViewById(R.id.chat_text)).setText(say);
			driver.tap("发 送");
			driver.advance(3);
			System.out.println("=== after saying " + say + "\n" + driver.screen());
		}
		driver.stop();
	}
}
