/*
 * Stand-in for the 2D game engine's scene background (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.scene.background;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * What a scene shows behind its children. It is updated along with the scene.
 */
public abstract class Background implements IUpdateHandler {

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}
