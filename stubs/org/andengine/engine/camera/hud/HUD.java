/*
 * Stand-in for the 2D game engine's heads-up display (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

/**
 * A scene that stays on top of whatever scene the engine shows. Set on the camera, it is updated
 * after the scene and gets touches before it; it shows no background.
 */
public class HUD extends Scene {

	public HUD() {
		this.setBackgroundEnabled(false);
	}
}
