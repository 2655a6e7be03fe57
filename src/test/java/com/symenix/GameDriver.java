/*
 * Runs GameActivity under Robolectric against a local game server and lets tests and the launcher
 * act on it. start sets the server URL and token system properties, then runs the activity
 * controller's setup. Those properties are process-wide, so the next start or a test's tearDown
 * must reset them. Time moves only through step: it idles the main looper, feeds the engine one
 * fixed 50 ms update, then sleeps briefly. Touches go straight to the engine in scene coordinates.
 * screen renders the scene chain and the HUD as text, and the lookups tap(label) and showsText are
 * built on that dump.
 */
package com.symenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;

import com.symenix.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GameServer;

/**
 * Does the host's part for tests and the launcher: starts the game-server stand-in on a data
 * folder, starts GameActivity against it, runs the engine's updates in game time, taps, drags and
 * holds on the screen, types into the open text dialog, presses the back key and reads the scene
 * graph.
 */
public class GameDriver {

	/** One update every 50 ms of game time. */
	private static final float STEP = 0.05f;

	/**
	 * null when the game was started with no data folder.
	 */
	private final GameServer server;
	private final ActivityController<GameActivity> controller;

	private GameDriver(GameServer server) {
		this.server = server;
		// buildActivity only creates the controller; the activity's lifecycle runs when start
		// calls setup.
		this.controller = Robolectric.buildActivity(GameActivity.class);
	}

	/**
	 * Starts the server stand-in on dataDir (none that answers when null) and the game with the
	 * sign-in token (none when null).
	 */
	public static GameDriver start(File dataDir, String token) throws IOException {
		GameServer server = null;
		if (dataDir == null) {
			// A server that does not answer: a port that nothing listens on.
			try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
				System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
			}
		} else {
			server = GameServer.start(dataDir, 0);
			System.setProperty(HttpUtils.SERVER_URL_PROPERTY, server.getUrl());
		}
		// Only null clears the token property; an empty string, as StartUpTest passes, is set as
		// it stands.
		if (token == null) {
			System.clearProperty(com.qihoo.gamecenter.sdk.matrix.Matrix.TOKEN_PROPERTY);
		} else {
			System.setProperty(com.qihoo.gamecenter.sdk.matrix.Matrix.TOKEN_PROPERTY, token);
		}
		GameDriver driver = new GameDriver(server);
		// setup runs the activity from create through resume, after both properties have been set
		// above.
		driver.controller.setup();
		return driver;
	}

	/**
	 * Writes the answers that the start-up needs into the data folder: a player with one card in
	 * one party, no configs, no gear sets. Tests add or replace files for their screens.
	 */
	public static void writeStartData(File dataDir) throws IOException {
		// The single quotes become double quotes in write; the apiId "api-7" here is what ChatTest
		// replaces.
		write(dataDir, "user/login.json", "{'status':0,'data':{'id':7,'name':'试炼者','apiId':'api-7','salary':900,"
				+ "'userGuideIndex':0,'nameChanged':false,'userProps':{'coin':500,'diamond':80},'storeroom':{},"
				+ "'cards':[{'id':1,'templateId':101,'cardTemplate':{'id':101},'name':'圣骑士','hp':500,'atk':100}],"
				+ "'partyInfo':{'id':1,'hp':500,'atk':100,'parties':[{'id':1,'partyNumber':1,'hp':500,'atk':100,"
				+ "'cards':[1,-1,-1,-1]}]}}}");
		write(dataDir, "config/game-config.json", "[]");
		write(dataDir, "config/user-vars.json", "[]");
		write(dataDir, "gear-set/list-Data.json", "{'gearCandidates':{},'gearSets':[]}");
		write(dataDir, "gear/user-grids.json", "[]");
	}

	/**
	 * Writes an answer of the server stand-in; single quotes in the JSON stand for double quotes.
	 */
	public static void write(File dataDir, String path, String json) throws IOException {
		File file = new File(dataDir, path);
		// Creates the subfolders a path names, such as user/ for "user/login.json".
		file.getParentFile().mkdirs();
		// Every single quote becomes a double quote, so a JSON value written this way cannot
		// contain an apostrophe.
		java.nio.file.Files.write(file.toPath(), json.replace('\'', '"').getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public GameActivity getActivity() {
		return controller.get();
	}

	public GameServer getServer() {
		return server;
	}

	public void stop() {
		// Runs the lifecycle down in Android's order, pause then stop then destroy, and only after
		// that stops the server, if there is one.
		controller.pause().stop().destroy();
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Runs the game for the given seconds of game time; work running off the update thread gets a
	 * moment of real time at each step.
	 */
	public void advance(float seconds) {
		// Each step adds 0.05 s, so advance(12) runs about 240 updates; zero or a negative time
		// runs none.
		for (float t = 0; t < seconds; t += STEP) {
			step();
		}
	}

	private void step() {
		// Idling the main looper first runs whatever the UI thread has queued before the engine
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
		// 0.05 s is 50,000,000 ns, the unit onUpdate takes.
		getActivity().getEngine().onUpdate((long) (STEP * 1e9));
		try {
			// The real 2 ms sleep gives background threads, such as network calls and chat
			// listeners, a chance to deliver between game steps.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the game until the condition holds, for at most the given seconds of game time.
	 */
	public boolean advanceUntil(BooleanSupplier condition, float maxSeconds) {
		// The condition is checked before each step and once more after the last, so a condition
		// that already holds returns true without any update, and a 10-second limit allows about
		// 200 steps.
		for (float t = 0; t < maxSeconds; t += STEP) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step();
		}
		return condition.getAsBoolean();
	}

	/**
	 * A tap at the scene coordinates: down, then up.
	 */
	public void tap(float x, float y) {
		touch(x, y, TouchEvent.ACTION_DOWN);
		touch(x, y, TouchEvent.ACTION_UP);
	}

	/**
	 * A drag from one point of the scene to another: down, a move every 20 px or less on the way,
	 * up.
	 */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(x1, y1, TouchEvent.ACTION_DOWN);
		// One move for every 20 px or less: from (0,0) to (30,40) the distance is 50, so there are
		// 3 moves, to (10,13.3), (20,26.7) and (30,40); a drag of zero length has no moves.
		int moves = (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 20);
		for (int i = 1; i <= moves; i++) {
			touch(x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, TouchEvent.ACTION_MOVE);
		}
		touch(x2, y2, TouchEvent.ACTION_UP);
	}

	/**
	 * A press held for the given seconds of game time.
	 */
	public void hold(float x, float y, float seconds) {
		touch(x, y, TouchEvent.ACTION_DOWN);
		// Game time runs between the press and the release, so anything timed on the press fires
		// as it would for a real hold.
		advance(seconds);
		touch(x, y, TouchEvent.ACTION_UP);
	}

	private void touch(float x, float y, int action) {
		// The event goes to the engine's touch handling directly, not through an Android view.
		getActivity().getEngine().onTouchEvent(TouchEvent.obtain(x, y, action));
	}

	/**
	 * Types the text into the open text dialog (an InputText's) and confirms it.
	 */
	public void type(String text) {
		EditText editText = openTextDialogField();
		if (editText == null) {
			throw new AssertionError("No text dialog open:\n" + screen());
		}
		editText.setText(text);
		// Confirming means clicking the positive button of the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static EditText openTextDialogField() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null unless the latest dialog exists, is showing and has an EditText as its whole view.
		if (dialog == null || !dialog.isShowing() || !(shadowOf(dialog).getView() instanceof EditText)) {
			return null;
		}
		return (EditText) shadowOf(dialog).getView();
	}

	/**
	 * The back key, pressed and released, as Android hands it to the open text dialog, else to the
	 * activity.
	 */
	public void back() {
		// Both the dialog and the activity are Window.Callbacks; a text dialog that is open gets
		// the key first.
		Window.Callback window = openTextDialogField() != null ? ShadowAlertDialog.getLatestAlertDialog()
				: getActivity();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Taps the shown touch area of the topmost scene (or the hub) whose first text is the label.
	 */
	public void tap(String label) {
		java.util.List<Scene> scenes = new java.util.ArrayList<Scene>();
		// The top scene comes before the HUD, so when both have a matching area the top scene's is
		// tapped.
		scenes.add(getTopScene());
		scenes.add(getActivity().getEngine().getCamera().getHUD());
		for (Scene scene : scenes) {
			for (ITouchArea touchArea : scene.getTouchAreas()) {
				// A match needs the area and all its parents visible, and the label must equal the
				// area's first text exactly, after trimming and with newlines turned into spaces.
				if (touchArea instanceof IEntity && isShown((IEntity) touchArea)
						&& label.equals(firstText((IEntity) touchArea))) {
					IEntity entity = (IEntity) touchArea;
					float[] centre = entity.convertLocalCoordinatesToSceneCoordinates(entity.getWidth() * 0.5f,
							entity.getHeight() * 0.5f);
					tap(centre[0], centre[1]);
					return;
				}
			}
		}
		throw new AssertionError("No touch area \"" + label + "\" on the screen:\n" + screen());
	}

	/**
	 * The topmost scene: the current scene's innermost child scene.
	 */
	public Scene getTopScene() {
		Scene scene = getActivity().getEngine().getScene();
		// Follows the child-scene chain down to the last scene that has no child.
		while (scene.getChildScene() != null) {
			scene = scene.getChildScene();
		}
		return scene;
	}

	/**
	 * Whether a visible text on the screen, the game hub included, contains the string.
	 */
	public boolean showsText(String string) {
		// Matches anywhere in the dump, so touch-area labels and the text dialog's text count as
		// well; the lines of one Text are joined by spaces, so a string can span them.
		return screen().contains(string);
	}

	/**
	 * The screen as text: each scene from the current one to the topmost child, then the hub;
	 * each with its visible texts and its touch areas, at their positions in scene coordinates; then
	 * the open text dialog's text and hint.
	 */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Scene scene = getActivity().getEngine().getScene();
		// The first scene is labelled "scene: " and each child under it "child scene: ".
		for (String prefix = "scene: "; scene != null; scene = scene.getChildScene(), prefix = "child scene: ") {
			appendScene(out, prefix, scene);
		}
		if (getActivity().getEngine().getCamera().getHUD() != null) {
			appendScene(out, "hub: ", getActivity().getEngine().getCamera().getHUD());
		}
		EditText editText = openTextDialogField();
		if (editText != null) {
			out.append("text dialog: \"").append(editText.getText()).append("\" hint \"").append(editText.getHint())
					.append("\"\n");
		}
		return out.toString();
	}

	private static void appendScene(StringBuilder out, String prefix, Scene scene) {
		out.append(prefix).append(scene.getClass().getSimpleName()).append('\n');
		appendTexts(out, scene);
		for (ITouchArea touchArea : scene.getTouchAreas()) {
			if (touchArea instanceof IEntity && isShown((IEntity) touchArea)) {
				IEntity entity = (IEntity) touchArea;
				out.append("  touch area ").append(position(entity));
				String label = firstText(entity);
				if (label != null) {
					out.append(" \"").append(label).append('"');
				}
				out.append(" (").append(entity.getClass().getSimpleName());
				// A button's first child is its pressed image: a switch that is on shows it.
				if (entity instanceof com.symenix.entity.engine.LomButtonSprite && entity.getChildByIndex(0).isVisible()) {
					out.append(", pressed");
				}
				out.append(")\n");
			}
		}
	}

	private static void appendTexts(StringBuilder out, IEntity entity) {
		// An invisible entity hides its whole subtree; a Text whose alpha is 0 is skipped, but its
		// children are still walked.
		if (!entity.isVisible()) {
			return;
		}
		if (entity instanceof Text && entity.getAlpha() > 0) {
			// Trims the text and turns newlines into spaces, so "a\nb" is listed as "a b"; a text
			// that is empty after trimming is not listed.
			String text = ((Text) entity).getText().toString().trim().replace('\n', ' ');
			if (!text.isEmpty()) {
				out.append("  text ").append(position(entity)).append(" \"").append(text).append("\"\n");
			}
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			appendTexts(out, entity.getChildByIndex(i));
		}
	}

	/**
	 * Searches depth first and takes the first Text, visible or not; a Text that is empty after
	 * trimming returns "" and ends the search.
	 */
	private static String firstText(IEntity entity) {
		if (entity instanceof Text) {
			return ((Text) entity).getText().toString().trim().replace('\n', ' ');
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			String text = firstText(entity.getChildByIndex(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private static boolean isShown(IEntity entity) {
		for (IEntity e = entity; e != null; e = e.getParent()) {
			if (!e.isVisible()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The centre of the entity in scene coordinates, rounded to whole numbers, such as "(400,
	 * 240)".
	 */
	private static String position(IEntity entity) {
		float[] centre = entity.convertLocalCoordinatesToSceneCoordinates(entity.getWidth() * 0.5f,
				entity.getHeight() * 0.5f);
		return String.format("(%.0f, %.0f)", centre[0], centre[1]);
	}
}
