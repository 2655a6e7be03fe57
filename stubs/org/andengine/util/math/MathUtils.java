/*
 * Stand-in for the 2D game engine's math helpers (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.math;

public final class MathUtils {
	private MathUtils() {
	}

	/**
	 * Straight-line distance between (x1, y1) and (x2, y2).
	 */
	public static float distance(final float pX1, final float pY1, final float pX2, final float pY2) {
		final float dX = pX2 - pX1;
		final float dY = pY2 - pY1;
		return (float) Math.sqrt(dX * dX + dY * dY);
	}
}
