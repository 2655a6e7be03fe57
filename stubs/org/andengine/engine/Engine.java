/*
 * Stand-in for the 2D game engine's engine (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine;

import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.MusicManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Holds the current scene, the managers and the update loop. There is no update thread of its own:
 * the host drives game time by calling onUpdate, and hands touches in with onTouchEvent (handled
 * at once, as part of the update thread). Each
 * onUpdate runs, in this order, the runnables queued with runOnUpdateThread (those queued while
 * they run wait for the next update), the engine's update handlers, the scene tree, and the
 * camera's HUD. A touch goes to the HUD first and, if the HUD does not handle it, to the scene.
 */
public class Engine {
	private final Camera mCamera;
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final MusicManager mMusicManager = new MusicManager();

	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private Scene mScene;
	private volatile Thread mUpdatingThread;

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions.getCamera();
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public MusicManager getMusicManager() {
		return this.mMusicManager;
	}

	public synchronized void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public synchronized void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/**
	 * Queues the runnable for the next update; any thread may call it.
	 */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	/**
	 * Whether the calling thread is inside onUpdate or onTouchEvent right now.
	 */
	public boolean isUpdateThread() {
		return Thread.currentThread() == this.mUpdatingThread;
	}

	/**
	 * One pass of the update loop for the given game time.
	 */
	public void onUpdate(final long pNanosecondsElapsed) {
		final float secondsElapsed = pNanosecondsElapsed / 1000000000f;
		final Thread previousUpdatingThread = this.mUpdatingThread;
		// AndEngine marks its own UpdateThread once. Here the calling thread is marked for this
		// pass and the earlier mark comes back in finally, so a nested onTouchEvent or onUpdate
		// keeps isUpdateThread true for the outer call.
		this.mUpdatingThread = Thread.currentThread();
		try {
			final List<Runnable> runnables;
			synchronized (this.mUpdateThreadRunnables) {
				runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
				this.mUpdateThreadRunnables.clear();
			}
			for (final Runnable runnable : runnables) {
				runnable.run();
			}

			final List<IUpdateHandler> updateHandlers;
			synchronized (this) {
				updateHandlers = new ArrayList<IUpdateHandler>(this.mUpdateHandlers);
			}
			for (final IUpdateHandler updateHandler : updateHandlers) {
				updateHandler.onUpdate(secondsElapsed);
			}

			final Scene scene = this.mScene;
			if (scene != null) {
				scene.onUpdate(secondsElapsed);
			}
			final HUD hud = this.mCamera.getHUD();
			if (hud != null) {
				hud.onUpdate(secondsElapsed);
			}
		} finally {
			this.mUpdatingThread = previousUpdatingThread;
		}
	}

	/**
	 * Hands a touch, given in scene coordinates, to the current scene.
	 *
	 * @return whether the scene handled it.
	 */
	public boolean onTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Thread previousUpdatingThread = this.mUpdatingThread;
		this.mUpdatingThread = Thread.currentThread();
		try {
			// No surface-to-scene conversion is made, whereas AndEngine converts the surface touch
			// through the camera before offering it to the HUD and the scene.
			final HUD hud = this.mCamera.getHUD();
			if (hud != null && hud.onSceneTouchEvent(pSceneTouchEvent)) {
				return true;
			}
			final Scene scene = this.mScene;
			return scene != null && scene.onSceneTouchEvent(pSceneTouchEvent);
		} finally {
			this.mUpdatingThread = previousUpdatingThread;
		}
	}
}
