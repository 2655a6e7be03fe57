/*
 * Stand-in for the 2D game engine's scene touch listener (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

/**
 * Gets the touches that no child scene and no touch area of the scene handled.
 */
public interface IOnSceneTouchListener {
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent);
}
