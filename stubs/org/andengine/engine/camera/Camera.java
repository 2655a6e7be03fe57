/*
 * Stand-in for the 2D game engine's camera (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;

/**
 * The part of the scene that the screen shows, and the HUD shown over it.
 */
public class Camera {
	private final float mWidth;
	private HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		// Keeps only the width, whereas AndEngine's Camera keeps all four bounds.
		this.mWidth = pWidth;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public HUD getHUD() {
		return this.mHUD;
	}

	public void setHUD(final HUD pHUD) {
		this.mHUD = pHUD;
	}
}
