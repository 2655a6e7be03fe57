/*
 * Holds a Font together with what is needed to rebuild it larger: its FontEnum, size and current
 * texture size. When a text constructor finds the Font was reallocated, the replacement is stored
 * with setFont and setTextureSize, and the old Font is added to outdatedFonts.
 */
package com.symenix.engine.entity.text;

import com.google.common.collect.Lists;
import com.symenix.constant.FontEnum;

import java.util.List;

import org.andengine.opengl.font.Font;

public class LomCommonFont {
	/**
	 * Step added to the texture size on each rebuild, and the starting size for the three-argument
	 * constructor; for example, 256 becomes 512.
	 */
	public static final int DEFAULT_TEXTURE_SIZE = 256;

	private final List<Font> outdatedFonts = Lists.newArrayList();
	private Font font;
	private final FontEnum fontEnum;
	private final int size;
	private int textureSize;

	public LomCommonFont(Font font, FontEnum fontEnum, int size, int textureSize) {
		this.font = font;
		this.fontEnum = fontEnum;
		this.size = size;
		this.textureSize = textureSize;
	}

	public LomCommonFont(Font font, FontEnum fontEnum, int size) {
		this(font, fontEnum, size, DEFAULT_TEXTURE_SIZE);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public FontEnum getFontEnum() {
		return fontEnum;
	}

	public int getSize() {
		return size;
	}

	public int getTextureSize() {
		return textureSize;
	}

	public void setTextureSize(int textureSize) {
		this.textureSize = textureSize;
	}

	public List<Font> getOutdatedFonts() {
		return outdatedFonts;
	}
}
