/*
 * Stand-in for the 2D game engine's text (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.text;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A text in one font. It holds at most its character maximum (by default the length of the first
 * text); a longer text is refused. The text is broken into lines at '\n' and, when the options ask
 * for it, where a line would grow wider than the wrap width. Its width is the widest line, measured
 * with the font; its height is the lines' height plus the leading between them.
 */
public class Text extends Entity {
	protected IFont mFont;
	protected final int mCharactersMaximum;
	protected final TextOptions mTextOptions;
	protected CharSequence mText;
	protected final List<CharSequence> mLines = new ArrayList<CharSequence>();
	protected float mLineWidthMaximum;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), new TextOptions(), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pTextOptions, pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		this.mFont = pFont;
		this.mCharactersMaximum = pCharactersMaximum;
		this.mTextOptions = pTextOptions;
		this.setText(pText);
	}

	public IFont getFont() {
		return this.mFont;
	}

	/**
	 * Switches the font and measures the text again with it.
	 */
	public void setFont(final IFont pFont) {
		this.mFont = pFont;
		this.setText(this.mText);
	}

	public CharSequence getText() {
		return this.mText;
	}

	/**
	 * Replaces the text and measures it again; the centre stays where it is.
	 *
	 * @throws OutOfCharactersException when the text is longer than the character maximum.
	 */
	public void setText(final CharSequence pText) throws OutOfCharactersException {
		if (pText.length() > this.mCharactersMaximum) {
			throw new OutOfCharactersException("Characters: maximum: '" + this.mCharactersMaximum + "' required: '" + pText.length() + "'.");
		}
		this.mText = pText;
		this.mLines.clear();
		for (final String paragraph : pText.toString().split("\n", -1)) {
			this.wrap(paragraph);
		}
		this.mLineWidthMaximum = 0;
		for (final CharSequence line : this.mLines) {
			this.mLineWidthMaximum = Math.max(this.mLineWidthMaximum, FontUtils.measureText(this.mFont, line));
		}
		final int lineCount = this.mLines.size();
		this.mWidth = this.mLineWidthMaximum;
		this.mHeight = lineCount * this.mFont.getLineHeight() + (lineCount - 1) * this.mTextOptions.getLeading();
	}

	private void wrap(final String pParagraph) {
		final AutoWrap autoWrap = this.mTextOptions.getAutoWrap();
		final float wrapWidth = this.mTextOptions.getAutoWrapWidth();
		if (autoWrap == AutoWrap.NONE || FontUtils.measureText(this.mFont, pParagraph) <= wrapWidth) {
			this.mLines.add(pParagraph);
			return;
		}
		final StringBuilder line = new StringBuilder();
		for (int i = 0; i < pParagraph.length(); i++) {
			final String letter = String.valueOf(pParagraph.charAt(i));
			if (line.length() > 0 && FontUtils.measureText(this.mFont, line + letter.trim()) > wrapWidth) {
				this.mLines.add(line.toString().trim());
				line.setLength(0);
			}
			line.append(letter);
		}
		this.mLines.add(line.toString());
	}

	public static class OutOfCharactersException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public OutOfCharactersException(final String pMessage) {
			super(pMessage);
		}
	}
}
