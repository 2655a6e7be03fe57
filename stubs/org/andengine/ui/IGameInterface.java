/*
 * Stand-in for the 2D game engine's game interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.ui;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

/**
 * The steps a game goes through when it is created. Each of the three resource and scene steps
 * goes on to the next when its callback is called.
 */
public interface IGameInterface {
	/**
	 * The engine's IGameInterface also has onGameCreated, onResumeGame, onPauseGame and
	 * onGameDestroyed, which this stub lacks.
	 */
	public EngineOptions onCreateEngineOptions();

	public void onCreateResources(final OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception;

	public void onCreateScene(final OnCreateSceneCallback pOnCreateSceneCallback) throws Exception;

	public void onPopulateScene(final Scene pScene, final OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception;

	public static interface OnCreateResourcesCallback {
		public void onCreateResourcesFinished();
	}

	public static interface OnCreateSceneCallback {
		public void onCreateSceneFinished(final Scene pScene);
	}

	public static interface OnPopulateSceneCallback {
		public void onPopulateSceneFinished();
	}
}
