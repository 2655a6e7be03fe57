/*
 * Turns HP points into ProgressBar's fill from 0 to 1. The constructor colours the bar red and
 * fills it completely. setCurrentPoint divides by fullPoint, so 150 of 600 fills a quarter of the
 * track.
 */
package com.symenix.entity.engine;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A red bar for the HP left out of the full HP. HpBarModifier runs it down over time.
 */
public class HpBar extends ProgressBar {

	private final int fullPoint;

	public HpBar(float pX, float pY, float pWidth, float pHeight, int fullPoint, VertexBufferObjectManager vbom) {
		super(pX, pY, pWidth, pHeight, vbom);
		this.fullPoint = fullPoint;
		bar.setColor(0xFFD01010);
		setCurrentPoint(fullPoint);
	}

	/**
	 * fill clamps the ratio, so HP below 0 shows an empty bar and HP above full shows a full one.
	 */
	public void setCurrentPoint(int currentPoint) {
		fill((float) currentPoint / fullPoint);
	}
}
