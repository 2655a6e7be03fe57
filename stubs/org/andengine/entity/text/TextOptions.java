/*
 * Stand-in for the 2D game engine's text options (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.text;

import org.andengine.util.adt.align.HorizontalAlign;

/**
 * Wrapping mode and width, horizontal alignment, and the extra space between lines.
 */
public class TextOptions {
	protected AutoWrap mAutoWrap;
	protected float mAutoWrapWidth;
	protected HorizontalAlign mHorizontalAlign;
	protected float mLeading;

	public TextOptions() {
		this(AutoWrap.NONE, 0, HorizontalAlign.LEFT, 0);
	}

	public TextOptions(final HorizontalAlign pHorizontalAlign) {
		this(AutoWrap.NONE, 0, pHorizontalAlign, 0);
	}

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth) {
		this(pAutoWrap, pAutoWrapWidth, HorizontalAlign.LEFT, 0);
	}

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final HorizontalAlign pHorizontalAlign) {
		this(pAutoWrap, pAutoWrapWidth, pHorizontalAlign, 0);
	}

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final HorizontalAlign pHorizontalAlign, final float pLeading) {
		this.mAutoWrap = pAutoWrap;
		this.mAutoWrapWidth = pAutoWrapWidth;
		this.mHorizontalAlign = pHorizontalAlign;
		this.mLeading = pLeading;
	}

	public AutoWrap getAutoWrap() {
		return this.mAutoWrap;
	}

	public float getAutoWrapWidth() {
		return this.mAutoWrapWidth;
	}

	public float getLeading() {
		return this.mLeading;
	}
}
