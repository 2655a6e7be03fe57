/*
 * Stand-in for the 2D game engine's touch area (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

/**
 * Something a scene can hand touches to: it says whether a scene point lies on it and takes the
 * touch with the point in its own coordinates.
 */
public interface ITouchArea {
	public boolean contains(final float pX, final float pY);

	public float[] convertSceneCoordinatesToLocalCoordinates(final float pX, final float pY);

	public float[] convertLocalCoordinatesToSceneCoordinates(final float pX, final float pY);

	/**
	 * @return true when the touch was handled, so nothing beneath gets it.
	 */
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY);

	public static interface ITouchAreaMatcher {
		public boolean matches(final ITouchArea pTouchArea);
	}
}
