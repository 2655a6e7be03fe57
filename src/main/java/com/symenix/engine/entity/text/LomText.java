/*
 * Text built from a scene-bound LomFont, taking its vertex buffer object manager from the font's
 * scene. Before the Text is constructed, getFont loads every character of the text into the font.
 * If that left the font reallocated, getFont asks the scene's font factory for a font with a
 * texture 256 larger. It then loads every letter the old font managed and stores the new font and
 * texture size in the LomFont.
 */
package com.symenix.engine.entity.text;

import android.util.SparseArray;

import com.symenix.scene.BaseScene;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.Letter;

public class LomText extends Text {
	
	public LomText(float pX, float pY, CharSequence pText, LomFont lomFont) {
		super(pX, pY, getFont(lomFont, pText), pText, lomFont.getScene().getVbom());
	}

	public LomText(float pX, float pY, CharSequence pText, int pCharactersMaximum, LomFont lomFont) {
		super(pX, pY, getFont(lomFont, pText), pText, pCharactersMaximum, lomFont.getScene().getVbom());
	}

	public LomText(float pX, float pY, CharSequence pText, TextOptions pTextOptions, LomFont lomFont) {
		super(pX, pY, getFont(lomFont, pText), pText, pTextOptions, lomFont.getScene().getVbom());
	}

	public LomText(float pX, float pY, CharSequence pText, int pCharactersMaximum, TextOptions pTextOptions, LomFont lomFont) {
		super(pX, pY, getFont(lomFont, pText), pText, pCharactersMaximum, pTextOptions, lomFont.getScene().getVbom());
	}

	private static Font getFont(LomFont lomFont, CharSequence charSequence) {
		// The returned Letter is ignored; calling getLetter only loads each character into the
		// font.
		Font font = lomFont.getFont();
		for (int i = 0; i < charSequence.length(); i++) {
			char character = charSequence.charAt(i);
			font.getLetter(character);
		}
		
		Font resultFont;
		BaseScene scene = lomFont.getScene();
		if (font.isReAllocated()) {
			lomFont.getOutdatedFonts().add(font);
			
			// Because LomFont starts its texture size at the font size, a size-24 font grows from
			// 24 to 280, then 536, over successive rebuilds.
			int newTextureSize = lomFont.getTextureSize() + LomFont.DEFAULT_TEXTURE_SIZE;
			resultFont = scene.getFontFactory().newFont(lomFont.getFontEnum(), lomFont.getSize(), newTextureSize);
			
			// preload all letter
			SparseArray<Letter> managedCharacterToLetterMap = font.getManagedCharacterToLetterMap();
			// Copies every character the old font managed, including this text's characters, into
			// the replacement before it is used.
			for (int i = 0; i < managedCharacterToLetterMap.size(); i++) {
				char character = (char) managedCharacterToLetterMap.keyAt(i);
				resultFont.getLetter(character);
			}
			
			lomFont.setFont(resultFont);
			lomFont.setTextureSize(newTextureSize);
		}
		else {
			resultFont = font;
		}

		return resultFont;
	}
}
