/*
 * Text whose constructors first pass the text through getFont, which makes sure the shared
 * LomCommonFont can render every character. If loading the letters left the font reallocated,
 * LomFontManager creates a new Font with a larger texture. That font is loaded with every letter
 * the old font managed and stored back into the LomCommonFont before the Text is built with it.
 */
package com.symenix.engine.entity.text;

import android.util.SparseArray;

import com.symenix.util.LomFontManager;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.Letter;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LomCommonText extends Text {
	
	public LomCommonText(float pX, float pY, LomCommonFont lomFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, getFont(lomFont, pText), pText, pVertexBufferObjectManager);
	}

	public LomCommonText(float pX, float pY, LomCommonFont lomFont, CharSequence pText, int pCharactersMaximum, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, getFont(lomFont, pText), pText, pCharactersMaximum, pVertexBufferObjectManager);
	}

	public LomCommonText(float pX, float pY, LomCommonFont lomFont, CharSequence pText, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, getFont(lomFont, pText), pText, pTextOptions, pVertexBufferObjectManager);
	}

	private static Font getFont(LomCommonFont lomCommonFont, CharSequence charSequence) {
		Font font = lomCommonFont.getFont();
		// The returned Letter is ignored; the call is made only so each character gets loaded into
		// the font.
		for (int i = 0; i < charSequence.length(); i++) {
			char character = charSequence.charAt(i);
			font.getLetter(character);
		}
		
		Font resultFont;
		if (font.isReAllocated()) {
			// The replaced Font is kept in outdatedFonts rather than discarded.
			lomCommonFont.getOutdatedFonts().add(font);
			
			// Each rebuild grows the texture by 256, for example from 256 to 512, then to 768.
			int newTextureSize = lomCommonFont.getTextureSize() + LomCommonFont.DEFAULT_TEXTURE_SIZE;
			resultFont = LomFontManager.getInstance().createFont(lomCommonFont.getFontEnum(), lomCommonFont.getSize(), newTextureSize);
			
			// preload all letter
			SparseArray<Letter> managedCharacterToLetterMap = font.getManagedCharacterToLetterMap();
			// Loads into the new font every character the old one managed, which includes the
			// current text's characters loaded by the loop above.
			for (int i = 0; i < managedCharacterToLetterMap.size(); i++) {
				char character = (char) managedCharacterToLetterMap.keyAt(i);
				resultFont.getLetter(character);
			}
			
			lomCommonFont.setFont(resultFont);
			lomCommonFont.setTextureSize(newTextureSize);
		}
		else {
			resultFont = font;
		}

		return resultFont;
	}

}
