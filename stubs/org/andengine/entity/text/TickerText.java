/*
 * Stand-in for the 2D game engine's ticker text (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.text;

import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;

/**
 * A text whose characters show one after another, at the given characters per second of game
 * time. It is measured as the whole text from the start.
 */
public class TickerText extends Text {
	private float mSecondsElapsed;
	private int mCharactersVisible;

	public TickerText(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TickerTextOptions pTickerTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pTickerTextOptions, pVertexBufferObjectManager);
	}

	public TickerTextOptions getTickerTextOptions() {
		return (TickerTextOptions) this.mTextOptions;
	}

	public boolean isRevealed() {
		return this.mCharactersVisible >= this.mText.length();
	}

	@Override
	public void setText(final CharSequence pText) {
		super.setText(pText);
		this.mSecondsElapsed = 0;
		this.mCharactersVisible = 0;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!this.isRevealed()) {
			this.mSecondsElapsed += pSecondsElapsed;
			final float charactersPerSecond = this.getTickerTextOptions().getCharactersPerSecond();
			this.mCharactersVisible = Math.min(this.mText.length(), (int) (this.mSecondsElapsed * charactersPerSecond));
		}
	}

	public static class TickerTextOptions extends TextOptions {
		private float mCharactersPerSecond;

		public TickerTextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final HorizontalAlign pHorizontalAlign, final float pCharactersPerSecond) {
			super(pAutoWrap, pAutoWrapWidth, pHorizontalAlign, 0);
			this.mCharactersPerSecond = pCharactersPerSecond;
		}

		public float getCharactersPerSecond() {
			return this.mCharactersPerSecond;
		}
	}
}
