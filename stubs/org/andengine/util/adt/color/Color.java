/*
 * Stand-in for the 2D game engine's colour (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.adt.color;

/**
 * A colour as red, green, blue and alpha, each from 0 to 1.
 */
public class Color {
	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0, 1);
	public static final Color RED = new Color(1, 0, 0, 1);
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	/**
	 * The fields are final, so a colour never changes, while the engine's Color can be changed
	 * through its setters.
	 */
	private final float mRed;
	private final float mGreen;
	private final float mBlue;
	private final float mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	public float getAlpha() {
		return this.mAlpha;
	}
}
