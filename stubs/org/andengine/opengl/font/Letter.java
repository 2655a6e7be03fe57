/*
 * Stand-in for the 2D game engine's font letter (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.font;

/**
 * One character of a font: how far it advances the pen.
 */
public class Letter {
	public final float mAdvance;

	Letter(final float pAdvance) {
		this.mAdvance = pAdvance;
	}
}
