/*
 * Keeps one chat line within both a character count and a pixel width, measuring candidate text
 * with an AndEngine Text in the given font.
 */
package com.symenix.util;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Makes one line of the small chat room from a message: "\n" followed by "sender：content" on a
 * single line. The leading "\n" lets the room's text hold the lines one after another, the newest
 * at the bottom beside its time. A line wider than the chat column, or longer than half the room's
 * text size (the room's text holds two lines), is cut and ends with "...".
 */
public class ChatTextHandler {

	/**
	 * Width of the chat column: the small chat room less its open button and its time column.
	 */
	private static final float LINE_WIDTH = 260;
	private static final String LINE_BREAK = "\n";
	private static final String SEPARATOR = "：";
	private static final String CUT_MARK = "...";

	private final int maxLength;
	private final VertexBufferObjectManager vbom;

	/**
	 * @param chatSize
	 *            the character maximum of the text that shows two such lines
	 */
	public ChatTextHandler(int chatSize, VertexBufferObjectManager vbom) {
		// Integer halving: a chatSize of 61 gives 30.
		this.maxLength = chatSize / 2;
		this.vbom = vbom;
	}

	public String handle(String sender, String content, Font font) {
		// A line break in the message would give the room a third line.
		String line = sender + SEPARATOR + (content == null ? "" : content.replace(LINE_BREAK, " "));
		if (line.length() + LINE_BREAK.length() > maxLength || measure(line, font) > LINE_WIDTH) {
			// Room is left for the "\n" and the "...": with maxLength 30, end is at most 26, so
			// the returned text is at most 30 characters.
			int end = Math.min(line.length(), maxLength - LINE_BREAK.length() - CUT_MARK.length());
			// Characters are dropped one at a time until the cut text with "..." fits the width;
			// at end 0 the line is just "...".
			while (end > 0 && measure(line.substring(0, end) + CUT_MARK, font) > LINE_WIDTH) {
				end--;
			}
			line = line.substring(0, end) + CUT_MARK;
		}
		return LINE_BREAK + line;
	}

	private float measure(String line, Font font) {
		// Each call builds a Text with room for the whole string and reads its width.
		return new Text(0, 0, font, line, line.length(), vbom).getWidth();
	}
}
