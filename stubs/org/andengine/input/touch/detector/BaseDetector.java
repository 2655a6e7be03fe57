/*
 * Stand-in for the 2D game engine's touch detector base (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Passes touch events to onManagedTouchEvent.
 */
public abstract class BaseDetector {

	/**
	 * Every event is forwarded here; the engine's detector first checks its enabled flag and
	 * returns false when disabled.
	 */
	public boolean onTouchEvent(final TouchEvent pSceneTouchEvent) {
		return this.onManagedTouchEvent(pSceneTouchEvent);
	}

	public abstract boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent);
}
