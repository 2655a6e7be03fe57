/*
 * Lays out a DialogFrame with three children: a 120-unit CardAvatar, the speaker's name in bold
 * 28, and the words as ticker text wrapped at the frame's right margin. Every position is counted
 * from the frame's top-left corner. The longer constructor lets a hero speak under another name,
 * and the shorter one uses the card's own name.
 */
package com.symenix.entity.engine;

import com.symenix.constant.FontEnum;
import com.symenix.entity.Card;
import com.symenix.scene.BaseScene;
import com.symenix.util.EntityUtils;
import com.symenix.util.LomFontManager;

import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TickerText;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.align.HorizontalAlign;

/**
 * Dialog frame in which a hero speaks: the hero's avatar at the top left, the speaker's name
 * beside it and the words below the name.
 */
public class HeroDialogFrame extends DialogFrame {

	private static final float AVATAR_SIZE = 120f;

	public HeroDialogFrame(float x, float y, float width, float height, BaseScene scene, Card hero, String content) {
		this(x, y, width, height, scene, hero, hero.getName(), content);
	}

	public HeroDialogFrame(float x, float y, float width, float height, BaseScene scene, Card hero, String name,
			String content) {
		super(x, y, width, height, scene);

		// The centre is at x 100 and height minus 100, so the avatar spans x 40 to 160 with its
		// top 40 below the frame's top.
		CardAvatar avatar = new CardAvatar(40f + AVATAR_SIZE * 0.5f, height - 40f - AVATAR_SIZE * 0.5f, AVATAR_SIZE,
				AVATAR_SIZE, hero, scene);
		attachChild(avatar);

		// Name and words start right of the avatar.
		float textLeft = 60f + AVATAR_SIZE;
		Font nameFont = LomFontManager.getInstance().newFont(FontEnum.Bold, 28);
		Text nameText = new Text(0, 0, nameFont, name, vbom);
		nameText.setColor(0xFF330504);
		attachChild(nameText);
		EntityUtils.leftAlignEntity(nameText, textLeft);
		// The name's top sits 45 below the frame's top, 5 under the avatar's top.
		EntityUtils.topAlignEntity(nameText, height - 45f);

		Font contentFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24, 512);
		TickerText contentText = new TickerText(0, 0, contentFont, content, new TickerText.TickerTextOptions(
				AutoWrap.LETTERS, width - textLeft - 40f, HorizontalAlign.LEFT, 25), vbom);
		contentText.setColor(0xFF330504);
		attachChild(contentText);
		EntityUtils.leftAlignEntity(contentText, textLeft);
		// The words start 90 below the top, 45 under the name's top.
		EntityUtils.topAlignEntity(contentText, height - 90f);
	}
}
