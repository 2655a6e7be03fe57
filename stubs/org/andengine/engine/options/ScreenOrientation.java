/*
 * Stand-in for the 2D game engine's screen orientation option (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.options;

public enum ScreenOrientation {
	/**
	 * The engine's enum also has sensor and portrait values.
	 */
	LANDSCAPE_FIXED;
}
