/*
 * Stand-in for the 2D game engine's surface scroll detector (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * A scroll detector that reports distances on the screen surface, where y grows downwards: a drag
 * upwards in the scene gives a negative distanceY. The camera maps scene units 1:1 to the surface.
 */
public class SurfaceScrollDetector extends ScrollDetector {

	public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		super(pScrollDetectorListener);
	}

	public SurfaceScrollDetector(final float pTriggerScrollMinimumDistance, final IScrollDetectorListener pScrollDetectorListener) {
		super(pTriggerScrollMinimumDistance, pScrollDetectorListener);
	}

	@Override
	protected float getY(final TouchEvent pTouchEvent) {
		// The engine reads the surface y from the Android motion event; this stub negates the
		// scene y instead.
		return -pTouchEvent.getY();
	}
}
