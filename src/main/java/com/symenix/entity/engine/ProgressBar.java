/*
 * Draws a dark rectangle with a green child rectangle that starts at zero width. fill gives the
 * child the clamped share of the track width and centres it at half that width, which keeps its
 * left edge at the track's left edge. setPercent and subclasses such as HpBar both go through
 * fill.
 */
package com.symenix.entity.engine;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A dark track with a bar that fills it from the left.
 */
public class ProgressBar extends Rectangle {

	protected final Rectangle bar;

	public ProgressBar(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager vbom) {
		super(pX, pY, pWidth, pHeight, vbom);
		setColor(0xFF2E1100);
		// Starts at zero width and the full track height, centred vertically.
		bar = new Rectangle(0, pHeight * 0.5f, 0, pHeight, vbom);
		bar.setColor(0xFF7FBF3F);
		attachChild(bar);
	}

	/**
	 * Fills the given percentage of the track, 0 to 100.
	 */
	public void setPercent(int percent) {
		// For example, 45 gives 0.45, so a 200-wide track shows a 90-wide bar centred at 45.
		// Values outside 0 to 100 are clamped by fill.
		fill(percent / 100f);
	}

	/**
	 * Fills the given part of the track, kept between 0 and 1.
	 */
	protected void fill(float ratio) {
		float barWidth = mWidth * Math.max(0f, Math.min(1f, ratio));
		bar.setWidth(barWidth);
		bar.setX(barWidth * 0.5f);
	}
}
