/*
 * Sets up the game engine and starts the game. The engine calls onCreateEngineOptions,
 * onCreateResources, onCreateScene and onPopulateScene in turn, and each step builds on the one
 * before. The options step sizes the camera and writes the screen geometry into the shared config.
 * The resources step prepares the database helper and the font, music, sound, texture, map and
 * resource singletons. The scene step shows the loading scene, and populating attaches the HUD and
 * begins sign-in and data loading. After that the activity routes the back key to the scene stack,
 * runs tasks on the update thread and saves chat history when it is destroyed.
 */
package com.symenix;

import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.symenix.api.Qihoo360SDKUtils;
import com.symenix.constant.ConfigEnum;
import com.symenix.constant.SceneEnum;
import com.symenix.db.DbOpenHelper;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.engine.exception.LomServerCommunicateException.LomServerCommunicateExceptionType;
import com.symenix.engine.tmx.LomTmxLoader;
import com.symenix.entity.engine.GameHub;
import com.symenix.scene.BaseScene;
import com.symenix.scene.LoadingScene;
import com.symenix.util.AccountUtils;
import com.symenix.util.AsyncTaskLoader;
import com.symenix.util.ChatRoomUtils;
import com.symenix.util.ConfigHelper;
import com.symenix.util.ConfigUtils;
import com.symenix.util.FileUtils;
import com.symenix.util.GearSetUtils;
import com.symenix.util.GearUtils;
import com.symenix.util.HttpUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomActivityHolder;
import com.symenix.util.LomConfigFactory;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomMusicManager;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;
import com.symenix.util.TiledTextureFactory;
import com.symenix.util.UserVarUtils;
import com.symenix.util.VersionUtils;

import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.LayoutGameActivity;

/**
 * The game's only activity. The camera is 640 px high and as wide as the device's aspect ratio
 * allows; the screens are laid out in that simulated area.
 */
public class GameActivity extends LayoutGameActivity {

	/**
	 * Fixed height of the camera in world units, so every device gets the same vertical space; the
	 * width follows the aspect ratio.
	 */
	private static final int SIMULATED_HEIGHT = 640;
	/**
	 * The widest the simulated area can be. On a wider screen the camera is wider than this, and
	 * the simulated area is centred with margins left and right.
	 */
	private static final int SIMULATED_WIDTH = 960;

	/**
	 * Created with the engine options and needed again when populating, to attach the HUD.
	 */
	private Camera camera;
	/**
	 * Null until onCreateResources runs.
	 */
	private DbOpenHelper dbHelper;
	/**
	 * Set in onPopulateScene, so getGameHub returns null before that.
	 */
	private GameHub gameHub;

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Registered before any other setup, so code reached from the later lifecycle steps can
		// get the activity from the holder.
		LomActivityHolder.setActivity(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Landscape: the longer side is the width.
		int deviceWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		int deviceHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		// This is float division. With integer division a 1920x1080 screen would give 1, not about
		// 1.78.
		float deviceRatio = (float) deviceWidth / deviceHeight;
		int cameraHeight = SIMULATED_HEIGHT;
		// Example: 1920x1080 gives 640 * 1.778 = 1137.8, rounded to 1138. A 1024x768 screen gives
		// 853.
		int cameraWidth = Math.round(cameraHeight * deviceRatio);
		// The simulated area is capped at 960, so 1138 becomes 960. 853 stays 853, so a narrower
		// screen uses its full camera width.
		int simulatedWidth = Math.min(cameraWidth, SIMULATED_WIDTH);

		// These values are written before the engine exists, so they are set before any resources
		// or scenes are created.
		ConfigHelper config = ConfigHelper.getInstance();
		config.setConfig(ConfigEnum.DeviceWidth, deviceWidth);
		config.setConfig(ConfigEnum.DeviceHeight, deviceHeight);
		config.setConfig(ConfigEnum.DeviceRatio, deviceRatio);
		config.setConfig(ConfigEnum.CameraWidth, cameraWidth);
		config.setConfig(ConfigEnum.CameraHeight, cameraHeight);
		// These are integer halves: a 1138 x 640 camera has its centre at 569, 320.
		config.setConfig(ConfigEnum.CameraCenterX, cameraWidth / 2);
		config.setConfig(ConfigEnum.CameraCenterY, cameraHeight / 2);
		// These are the edges of the centred simulated area. With camera 1138 and area 960 they
		// are (1138 - 960) / 2 = 89 and (1138 + 960) / 2 = 1049. When the area fills the camera
		// they are 0 and the camera width.
		config.setConfig(ConfigEnum.SimulatedLeftX, (cameraWidth - simulatedWidth) / 2);
		config.setConfig(ConfigEnum.SimulatedRightX, (cameraWidth + simulatedWidth) / 2);
		config.setConfig(ConfigEnum.SimulatedWidth, simulatedWidth);
		config.setConfig(ConfigEnum.SimulatedHeight, SIMULATED_HEIGHT);
		config.setConfig(ConfigEnum.X_DPI, metrics.xdpi);
		config.setConfig(ConfigEnum.Density, metrics.density);

		// The resolution policy gets the same size as the camera, so the picture keeps the
		// device's aspect ratio.
		camera = new Camera(0, 0, cameraWidth, cameraHeight);
		// The first argument asks for full screen. The orientation is fixed to landscape, which
		// matches the width and height chosen above.
		return new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED,
				new RatioResolutionPolicy(cameraWidth, cameraHeight), camera);
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws IOException {
		// getDbHelper hands out this helper from here on.
		dbHelper = new DbOpenHelper(this);
		LomConfigFactory.getInstance().init(this);
		LomFontManager.getInstance().prepare(this);
		LomMusicManager.getInstance().prepare(this);
		LomSoundManager.getInstance().prepare(this);
		LomMusicPlayListManager.getInstance();
		TiledTextureFactory.getInstance().init(getTextureManager(), getAssets());
		TextureFactory.getInstance().init(this);
		LomTmxLoader.getInstance().init(this);
		ResourceManager.getInstance().prepare(this);
		// Reported only after every manager is prepared. If any step throws, this call is never
		// reached.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		// The loading scene shows while the game signs in and loads the player's data.
		LoadingScene loadingScene = new LoadingScene(this);
		// The loading scene becomes the engine's scene. startGame's completion later casts the
		// engine's current scene to BaseScene to show its messages.
		pOnCreateSceneCallback.onCreateSceneFinished(loadingScene);
	}

	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) {
		// The HUD is built only once the scene exists. It is attached to the camera so it draws
		// above every scene.
		gameHub = new GameHub(this);
		camera.setHUD(gameHub);
		// Population is reported finished before sign-in starts, so the loading scene is on screen
		// while the SDK and server calls run.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		startGame();
	}

	/**
	 * Signs in and loads what the screens need, then opens the preface. The SDK sign-in gives the
	 * access token (without one nothing follows); the server environment and this client's version
	 * are checked; the game server sign-in with the token fills the session; the game configs, the
	 * player's variables, the downloaded files' table, the gear sets and the equipped gear load. The
	 * server work runs off the update thread. An outdated client or a server under maintenance
	 * stops with a message, a server that does not answer with the network-timeout screen. The chat's
	 * local history loads with the rest, and the chat signs in once the preface opens.
	 */
	protected void startGame() {
		// Captured for the anonymous callbacks, where this refers to the callback objects.
		final GameActivity activity = this;
		// Everything below runs only when the SDK calls back with a token.
		Qihoo360SDKUtils.doSdkLogin(this, new IParamCallback<String>() {
			@Override
			public void onCallback(final String token) {
				new AsyncTaskLoader().execute(new IAsyncCallback() {
					// These fields carry the results of workToDo over to onComplete.
					private int status;
					private LomServerCommunicateException exception;

					@Override
					public void workToDo() {
						// The environment is detected before the version check.
						VersionUtils.detectEnv(activity);
						status = VersionUtils.checkVersion(activity);
						// Only OK and REDIRECT go on. Any other status returns here with exception
						// still null, and onComplete handles it.
						if (status != VersionUtils.STATUS_OK && status != VersionUtils.STATUS_REDIRECT) {
							return;
						}
						// The steps run in this order. The first one that throws leaves all the
						// following ones unrun.
						try {
							AccountUtils.login(token);
							ConfigUtils.loadConfigs();
							UserVarUtils.loadConfigs();
							FileUtils.init(activity);
							GearSetUtils.init(activity);
							GearUtils.initEquipedGears(activity);
							ChatRoomUtils.initLocalHistoryMessages(activity);
						} catch (LomServerCommunicateException e) {
							// The exception is kept rather than thrown, so onComplete can pick the
							// right message for it.
							exception = e;
						} catch (IOException e) {
							// Wrapped as unchecked because workToDo declares no checked
							// exceptions.
							throw new RuntimeException(e);
						}
					}

					@Override
					public void onComplete() {
						// The cast needs the current scene, normally the loading scene set in
						// onCreateScene, to be a BaseScene.
						BaseScene scene = (BaseScene) getEngine().getScene();
						// Checked in this order: outdated, then maintenance, then a failed check
						// or network error, then any other server error. A case matched earlier
						// hides the later ones.
						if (status == VersionUtils.STATUS_OUTDATE) {
							scene.alert("当前版本过低，请更新到最新版本！");
						} else if (status == VersionUtils.STATUS_MAINTAIN) {
							scene.alert("服务器正在维护，请稍后再试！");
						} else if (status == VersionUtils.STATUS_ERROR || (exception != null
								&& exception.getType() == LomServerCommunicateExceptionType.NetworkError)) {
							HttpUtils.popupNetworkTimeoutMessage();
						} else if (exception != null) {
							scene.alertNetworkError(exception);
						} else {
							// Only a session that loaded without error reaches the preface.
							ResourceManager.getInstance().setCurrentScene(SceneEnum.Preface);
							// Chat signs in beside the game, which goes on without it if it can't.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The token from the SDK sign-in is reused for the chat
									// sign-in.
									ChatRoomUtils.initLogin(activity, token);
								}
							}).start();
						}
					}
				});
			}
		});
	}

	/**
	 * Runs the task right away when called on the update thread, else queues it there, so a task
	 * never waits for an update that is already running it.
	 */
	public void runOnUpdateThreadNonNested(Runnable runnable) {
		if (getEngine().isUpdateThread()) {
			runnable.run();
		} else {
			runOnUpdateThread(runnable);
		}
	}

	@Override
	protected void onDestroy() {
		// History is saved before the engine's own teardown in super.onDestroy.
		ChatRoomUtils.saveHistoryMessages(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The scene change is posted to the update thread rather than run on the UI thread
			// that delivers the key.
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					ResourceManager.getInstance().sceneBack();
				}
			});
			// Returning true consumes the back key, so the default back handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.game;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		// The layout given by getLayoutID must contain a view with this id for the engine to
		// render into.
		return R.id.game_rendersurfaceview;
	}

	public GameHub getGameHub() {
		return gameHub;
	}

	public DbOpenHelper getDbHelper() {
		return dbHelper;
	}
}
