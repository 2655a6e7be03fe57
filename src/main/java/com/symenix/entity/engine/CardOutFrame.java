/*
 * Adds text to CardFrame when showInfo is true. The name sits centred 40 units below the top edge,
 * and the HP and attack line sits centred 40 units above the bottom. Both use the bold 36 font and
 * the same cream colour. Without showInfo the result is a plain CardFrame.
 */
package com.symenix.entity.engine;

import com.symenix.constant.FontEnum;
import com.symenix.entity.Card;
import com.symenix.scene.BaseScene;
import com.symenix.util.LomFontManager;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

/**
 * The card frame a card is shown with on its own, optionally with the card's name above the
 * picture and its HP and attack below it.
 */
public class CardOutFrame extends CardFrame {

	public CardOutFrame(float x, float y, float width, float height, Card card, BaseScene scene, boolean showInfo) {
		super(x, y, width, height, card, scene);
		if (showInfo) {
			Font font = LomFontManager.getInstance().getFont(FontEnum.Bold, 36);
			Text nameText = new Text(width * 0.5f, height - 40f, font, card.getName(), scene.getVbom());
			nameText.setColor(0xFFFEE9C5);
			attachChild(nameText);
			// For example, HP 1200 and attack 350 give "生命 1200    攻击 350".
			Text valueText = new Text(width * 0.5f, 40f, font,
					String.format("生命 %d    攻击 %d", card.getHp(), card.getAtk()), scene.getVbom());
			valueText.setColor(0xFFFEE9C5);
			attachChild(valueText);
		}
	}
}
