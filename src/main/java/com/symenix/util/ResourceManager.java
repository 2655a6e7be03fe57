/*
 * Opens game scenes either in place of the current scene or as child scenes. Both paths first
 * cover the screen with a LoadingScene while a callback builds the new scene in an
 * AsyncTaskLoader. A stack of SceneEnum breadcrumbs records the scenes opened by constant. Going
 * back rebuilds the scene below the top of that stack from scratch; the main menu resets the stack
 * and the bottom entry quits the game. offBreadcrumbs and uncoveredScene handle two cases: scenes
 * opened without a constant, and a back request that arrives right after a child scene has closed.
 * prepare must run with the activity before anything is opened.
 */
package com.symenix.util;

import com.symenix.GameActivity;
import com.symenix.api.Qihoo360SDKUtils;
import com.symenix.constant.SceneEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.scene.BaseScene;
import com.symenix.scene.LoadingScene;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

import org.andengine.entity.scene.Scene;

/**
 * Switches the game's scenes. A scene opened by its SceneEnum goes on the breadcrumbs, and going
 * back opens the one below it anew. Child scenes are made by a callback behind a loading scene.
 */
public class ResourceManager {

	private static final ResourceManager INSTANCE = new ResourceManager();

	private GameActivity activity;
	/**
	 * The top is the scene shown, unless offBreadcrumbs is set. Entries are SceneEnum constants,
	 * not scene objects, so every back step builds a fresh scene.
	 */
	private final Stack<SceneEnum> breadcrumbs = new Stack<SceneEnum>();
	/**
	 * Set only through enableLowMemoryMode and never cleared.
	 */
	private boolean lowMemoryMode;
	/**
	 * Whether the current scene was opened without a SceneEnum.
	 */
	private boolean offBreadcrumbs;
	/**
	 * The scene that a child scene (not a loading scene) has uncovered by closing itself, until
	 * the next update.
	 */
	private Scene uncoveredScene;

	private ResourceManager() {
	}

	public static ResourceManager getInstance() {
		return INSTANCE;
	}

	public void prepare(GameActivity activity) {
		// A new activity starts with empty breadcrumbs, so the first scene opened becomes the
		// root.
		this.activity = activity;
		this.breadcrumbs.clear();
		LomFontManager.getInstance().clearScene();
	}

	/**
	 * A new instance of the scene class that the files hold for the SceneEnum: the scene package's
	 * class named after the constant, made with the activity alone.
	 */
	public BaseScene getScene(SceneEnum sceneEnum) throws LomServerCommunicateException {
		// For example, SceneEnum.Main becomes "<BaseScene's package>.MainScene". The class needs a
		// public constructor taking only a GameActivity.
		String className = BaseScene.class.getPackage().getName() + "." + sceneEnum.name() + "Scene";
		try {
			Class<? extends BaseScene> sceneClass = Class.forName(className).asSubclass(BaseScene.class);
			return sceneClass.getConstructor(GameActivity.class).newInstance(activity);
		} catch (InvocationTargetException e) {
			// A LomServerCommunicateException from the constructor is unwrapped, so
			// createBehindLoading can show it as a network error. Any other failure inside the
			// constructor is rethrown unchecked.
			if (e.getCause() instanceof LomServerCommunicateException) {
				throw (LomServerCommunicateException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			// This covers a missing class, a missing constructor, or a class that is not a
			// BaseScene.
			throw new IllegalArgumentException("No scene for " + sceneEnum, e);
		}
	}

	/**
	 * Opens the scene of sceneEnum in place of the current one and puts it on the breadcrumbs.
	 */
	public void setCurrentScene(SceneEnum sceneEnum) {
		openScene(sceneEnum, true);
	}

	private void openScene(final SceneEnum sceneEnum, boolean addBreadcrumb) {
		openScene(sceneEnum, addBreadcrumb, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				return getScene(sceneEnum);
			}
		});
	}

	/**
	 * Opens the scene that the callback makes in place of the current one. With a sceneEnum it
	 * goes on the breadcrumbs; without one, going back from it returns to the scene it replaced.
	 */
	public void setCurrentScene(SceneEnum sceneEnum, ICreateSceneCallback<BaseScene> callback) {
		// A null sceneEnum marks the new scene as off the breadcrumbs, and the stack is left as it
		// is.
		openScene(sceneEnum, sceneEnum != null, callback);
	}

	private void openScene(final SceneEnum sceneEnum, final boolean addBreadcrumb,
			ICreateSceneCallback<BaseScene> callback) {
		// The loading scene goes on top of whatever is showing, even a child scene. The
		// replacement happens only after the callback has built the new scene.
		createBehindLoading(topScene(), callback, new IParamCallback<BaseScene>() {
			@Override
			public void onCallback(BaseScene scene) {
				Scene oldScene = activity.getEngine().getScene();
				// The old root scene is told it is leaving and loses its engine update handlers
				// before the engine switches scenes.
				if (oldScene instanceof BaseScene) {
					((BaseScene) oldScene).leaveScene();
					((BaseScene) oldScene).unregisterEngineUpdateHandlers();
				}
				offBreadcrumbs = sceneEnum == null;
				if (addBreadcrumb) {
					// The main menu is the root: going back from it leaves the game.
					if (sceneEnum == SceneEnum.Main) {
						breadcrumbs.clear();
					}
					// The guild town opened from the main menu stands in the guild, the place its
					// 返回城镇 leads back to.
					if (sceneEnum == SceneEnum.GuildBuilding && breadcrumbs.peek() == SceneEnum.Main) {
						breadcrumbs.push(SceneEnum.Guild);
					}
					// A scene opened anew over itself (the dungeon's next floor) keeps its one place.
					if (breadcrumbs.isEmpty() || breadcrumbs.peek() != sceneEnum) {
						breadcrumbs.push(sceneEnum);
					}
				}
				activity.getEngine().setScene(scene);
				show(scene);
			}
		});
	}

	/**
	 * Makes a scene with the callback and opens it as the child scene of parentScene. A network
	 * failure while making it shows the network error alert instead.
	 */
	public void setChildScene(final BaseScene parentScene, final ICreateSceneCallback<BaseScene> callback) {
		setChildScene(parentScene, callback, false, true);
	}

	/**
	 * With modalDraw the parent scene is not drawn while the child shows.
	 */
	public void setChildScene(BaseScene parentScene, ICreateSceneCallback<BaseScene> callback, boolean modalDraw) {
		setChildScene(parentScene, callback, modalDraw, true);
	}

	/**
	 * With modalDraw the parent scene is not drawn while the child shows; with modalTouch it gets
	 * no touches, else those the child leaves. The parent keeps updating.
	 */
	public void setChildScene(final BaseScene parentScene, final ICreateSceneCallback<BaseScene> callback,
			final boolean modalDraw, final boolean modalTouch) {
		createBehindLoading(parentScene, callback, new IParamCallback<BaseScene>() {
			@Override
			public void onCallback(BaseScene scene) {
				// The child is attached with modalUpdate false, so the parent keeps updating.
				parentScene.setChildScene(scene, modalDraw, false, modalTouch);
				show(scene);
			}
		});
	}

	private void createBehindLoading(final Scene parentScene, final ICreateSceneCallback<BaseScene> callback,
			final IParamCallback<BaseScene> onCreated) {
		final LoadingScene loadingScene;
		try {
			loadingScene = new LoadingScene(activity);
		} catch (IOException | LomServerCommunicateException e) {
			throw new RuntimeException(e);
		}
		// The loading scene is drawn over the parent, which stays drawn and updating but gets no
		// touches while it shows.
		parentScene.setChildScene(loadingScene, false, false, true);
		new AsyncTaskLoader().execute(new IAsyncCallback() {
			private BaseScene scene;
			private LomServerCommunicateException exception;

			@Override
			public void workToDo() {
				try {
					// Fonts made from here on wait to be bound to the new scene.
					LomFontManager.getInstance().clearScene();
					// Only LomServerCommunicateException is kept for onComplete; any other
					// exception from the callback is not caught here.
					scene = callback.onCallback();
				} catch (LomServerCommunicateException e) {
					exception = e;
				}
			}

			@Override
			public void onComplete() {
				// The loading scene is closed before the new scene is attached. On failure the
				// parent is uncovered and shows the alert, but only if it is a BaseScene.
				loadingScene.back();
				if (exception != null) {
					if (parentScene instanceof BaseScene) {
						((BaseScene) parentScene).alertNetworkError(exception);
					}
				} else {
					onCreated.onCallback(scene);
				}
			}
		});
	}

	/**
	 * The scene opens: it refreshes, its fonts are bound to it, and what no open scene uses is let go.
	 */
	private void show(BaseScene scene) {
		try {
			// A network failure while refreshing does not stop the opening; the new scene shows
			// the alert itself, and fonts and textures are still processed.
			scene.updateScene();
		} catch (LomServerCommunicateException e) {
			scene.alertNetworkError(e);
		}
		LomFontManager.getInstance().commitFonts(scene);
		LomFontManager.getInstance().cleanExpiredFonts(scene);
		TiledTextureFactory.getInstance().cleanExpiredTextures(scene);
		if (lowMemoryMode) {
			// In low-memory mode every cached tiled texture is dropped on each change, after the
			// expired ones.
			TiledTextureFactory.getInstance().clear();
		}
	}

	/**
	 * Goes back from the topmost scene, see {@link #sceneBack(BaseScene)}.
	 */
	public void sceneBack() {
		Scene scene = topScene();
		// A child scene that closed itself and then reports back to a scene opened on the
		// breadcrumbs, which asks to go back (the war screen's back button, the guild town's
		// callback), has made that back already: the scene it uncovered stays.
		if (scene == uncoveredScene && scene.getParentScene() == null) {
			return;
		}
		if (scene instanceof BaseScene) {
			sceneBack((BaseScene) scene);
		}
	}

	/**
	 * Asks the scene whether it lets go. A child scene then closes; a scene opened by its
	 * SceneEnum gives way to the one below it on the breadcrumbs, and the first scene leaves the
	 * game.
	 */
	public void sceneBack(BaseScene scene) {
		boolean canGoBack;
		try {
			canGoBack = scene.sceneBack();
		} catch (LomServerCommunicateException e) {
			scene.alertNetworkError(e);
			return;
		}
		// The scene may refuse, e.g. to close a dialog of its own first, and then nothing changes.
		if (!canGoBack) {
			return;
		}
		if (scene.getParentScene() != null) {
			scene.back();
			return;
		}
		if (offBreadcrumbs) {
			// A scene opened without a constant goes back to the breadcrumbs' top, which is
			// rebuilt without being pushed again.
			openScene(breadcrumbs.peek(), false);
		} else if (breadcrumbs.size() > 1) {
			breadcrumbs.pop();
			// The guild has no screen of its own: going back to it lands on the main menu below.
			if (breadcrumbs.peek() == SceneEnum.Guild) {
				breadcrumbs.pop();
			}
			openScene(breadcrumbs.peek(), false);
		} else {
			// With one entry or fewer, going back hands the exit to the SDK's quit.
			Qihoo360SDKUtils.doSdkQuit(activity);
		}
	}

	/**
	 * Called by a scene that closes: a child scene uncovers its parent scene until the next
	 * update.
	 */
	public void onSceneClosed(BaseScene scene) {
		// LoadingScene is left out because createBehindLoading closes one on every scene change,
		// and that must not count as a child closing.
		if (scene.getParentScene() != null && !(scene instanceof LoadingScene)) {
			uncoveredScene = scene.getParentScene();
			activity.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// This runs on the next engine update, so the mark lasts only for work done
					// before then, such as a back request sent from the closing child's callback.
					uncoveredScene = null;
				}
			});
		}
	}

	private Scene topScene() {
		Scene scene = activity.getEngine().getScene();
		while (scene.getChildScene() != null) {
			scene = scene.getChildScene();
		}
		return scene;
	}

	public Stack<SceneEnum> getBreadcrumbs() {
		// This returns the live stack, so a caller that changes it changes where back goes.
		return breadcrumbs;
	}

	/**
	 * From now on, textures that no open scene uses are released on every scene change.
	 */
	public void enableLowMemoryMode() {
		lowMemoryMode = true;
	}
}
