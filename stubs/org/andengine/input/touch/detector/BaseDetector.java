/*
 * Stand-in for the 2D game engine's touch detector base (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Passes touch events to onManagedTouchEvent while it is enabled.
 */
public abstract class BaseDetector {
	private boolean mEnabled = true;

	public boolean isEnabled() {
		return this.mEnabled;
	}

	public void setEnabled(final boolean pEnabled) {
		this.mEnabled = pEnabled;
	}

	public boolean onTouchEvent(final TouchEvent pSceneTouchEvent) {
		return this.mEnabled && this.onManagedTouchEvent(pSceneTouchEvent);
	}

	public abstract boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent);
}
