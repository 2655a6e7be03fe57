/*
 * Stand-in for the 2D game engine's font (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.opengl.font;

import android.util.SparseArray;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import org.andengine.opengl.texture.ITexture;

/**
 * Measures with a JDK font of the given size. Each new letter takes a box (its advance by the line
 * height, 1 pixel apart) on the font's texture, row by row. When a letter no longer fits, the font
 * is re-allocated: the texture is started over from its top-left corner and isReAllocated() stays
 * true. Every letter asked for stays in the managed map.
 */
public class Font implements IFont {
	private static final int LETTER_PADDING = 1;

	private final FontManager mFontManager;
	private final ITexture mTexture;
	private final java.awt.Font mAwtFont;
	private final FontRenderContext mFontRenderContext;
	private final float mLineHeight;
	private final SparseArray<Letter> mManagedCharacterToLetterMap = new SparseArray<Letter>();

	private int mCurrentTextureX;
	private int mCurrentTextureY;
	private boolean mReAllocated;

	Font(final FontManager pFontManager, final ITexture pTexture, final java.awt.Font pAwtFont, final boolean pAntiAlias) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mAwtFont = pAwtFont;
		this.mFontRenderContext = new FontRenderContext(null, pAntiAlias, true);
		final LineMetrics lineMetrics = pAwtFont.getLineMetrics("A", this.mFontRenderContext);
		// Taken from java.awt line metrics, where the engine uses Android Paint font metrics, so
		// heights and advances can differ from a device.
		this.mLineHeight = (float) Math.ceil(lineMetrics.getAscent() + lineMetrics.getDescent());
	}

	@Override
	public float getLineHeight() {
		return this.mLineHeight;
	}

	@Override
	public synchronized Letter getLetter(final char pCharacter) {
		Letter letter = this.mManagedCharacterToLetterMap.get(pCharacter);
		if (letter == null) {
			letter = this.createLetter(pCharacter);
			this.mManagedCharacterToLetterMap.put(pCharacter, letter);
		}
		return letter;
	}

	private Letter createLetter(final char pCharacter) {
		if (pCharacter == '\n') {
			return new Letter(0);
		}
		final float advance = (float) this.mAwtFont.getStringBounds(String.valueOf(pCharacter), this.mFontRenderContext).getWidth();
		final int width = (int) Math.ceil(advance);
		final int height = (int) this.mLineHeight;
		final int textureWidth = this.mTexture.getWidth();
		final int textureHeight = this.mTexture.getHeight();

		if (this.mCurrentTextureX + width > textureWidth) {
			this.mCurrentTextureX = 0;
			this.mCurrentTextureY += height + LETTER_PADDING;
		}
		// Where the engine throws a font exception when the texture has no room left, this stub
		// starts over at the top-left corner and only sets the re-allocated flag.
		if (this.mCurrentTextureY + height > textureHeight) {
			this.mReAllocated = true;
			this.mCurrentTextureX = 0;
			this.mCurrentTextureY = 0;
		}
		this.mCurrentTextureX += width + LETTER_PADDING;
		return new Letter(advance);
	}

	public boolean isReAllocated() {
		return this.mReAllocated;
	}

	public SparseArray<Letter> getManagedCharacterToLetterMap() {
		return this.mManagedCharacterToLetterMap;
	}

	/**
	 * Share of the texture still free below and right of the last letter, from 0 to 1.
	 */
	public synchronized float getRemainSpacePercent() {
		final float textureArea = (float) this.mTexture.getWidth() * this.mTexture.getHeight();
		final float usedArea = (float) this.mCurrentTextureY * this.mTexture.getWidth() + (float) this.mCurrentTextureX * (this.mLineHeight + LETTER_PADDING);
		return Math.max(0f, 1f - usedArea / textureArea);
	}

	public void load() {
		this.mTexture.load();
		this.mFontManager.loadFont(this);
	}

	public void unload() {
		this.mTexture.unload();
		this.mFontManager.unloadFont(this);
	}
}
