/*
 * Stand-in for the 2D game engine's game activity (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.music.MusicManager;
import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

/**
 * An activity that runs a game. onCreate makes the engine from onCreateEngineOptions() and sets the
 * content view. The first onResume then creates the game: onCreateResources, onCreateScene (the
 * scene handed to its callback becomes the engine's scene) and onPopulateScene, each step going on
 * when the previous one calls its callback. The engine does not run by itself:
 * the host calls getEngine().onUpdate(...) to let game time pass.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGameCreationStarted;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Always a plain Engine, while the engine's activity gets its engine from
		// onCreateEngine(options), so a subclass can supply its own kind.
		this.mEngine = new Engine(this.onCreateEngineOptions());
		this.onSetContentView();
	}

	/**
	 * Sets the content view that holds the render surface.
	 */
	protected abstract void onSetContentView();

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.mGameCreationStarted) {
			this.mGameCreationStarted = true;
			this.onCreateGame();
		}
	}

	private void onCreateGame() {
		try {
			this.onCreateResources(new OnCreateResourcesCallback() {
				@Override
				public void onCreateResourcesFinished() {
					BaseGameActivity.this.onCreateSceneStep();
				}
			});
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void onCreateSceneStep() {
		try {
			this.onCreateScene(new OnCreateSceneCallback() {
				@Override
				public void onCreateSceneFinished(final Scene pScene) {
					BaseGameActivity.this.mEngine.setScene(pScene);
					BaseGameActivity.this.onPopulateSceneStep(pScene);
				}
			});
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void onPopulateSceneStep(final Scene pScene) {
		try {
			// Does nothing when population finishes, while the engine's callback here calls
			// onGameCreated and then resumes the game.
			this.onPopulateScene(pScene, new OnPopulateSceneCallback() {
				@Override
				public void onPopulateSceneFinished() {
				}
			});
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return this.mEngine.getFontManager();
	}

	public MusicManager getMusicManager() {
		return this.mEngine.getMusicManager();
	}

	/**
	 * Runs the runnable on the engine's next update.
	 */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}
}
