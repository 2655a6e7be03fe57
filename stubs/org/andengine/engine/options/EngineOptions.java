/*
 * Stand-in for the 2D game engine's options (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

/**
 * What the game asks of the engine. Only the camera is used: nothing is drawn, so screen mode,
 * orientation and resolution policy change nothing.
 */
public class EngineOptions {
	private final Camera mCamera;

	/**
	 * Drops three arguments the engine's class keeps and returns through getters.
	 */
	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final IResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		this.mCamera = pCamera;
	}

	public Camera getCamera() {
		return this.mCamera;
	}
}
