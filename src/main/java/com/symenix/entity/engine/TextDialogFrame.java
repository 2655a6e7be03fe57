/*
 * Dialog frame with a transparent backdrop that types out a fixed message. TickerText wraps it by
 * letters inside the frame width less 80 and reveals it at 25 characters per second. The
 * EntityUtils calls then place it using a left offset of 40 and a top at height - 65.
 */
package com.symenix.entity.engine;

import com.symenix.constant.FontEnum;
import com.symenix.scene.BaseScene;
import com.symenix.util.EntityUtils;
import com.symenix.util.LomFontManager;

import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.TickerText;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.align.HorizontalAlign;

public class TextDialogFrame extends DialogFrame {

    public TextDialogFrame(float x, float y, float width, float height, BaseScene scene, String content) {
        super(x, y, width, height, scene);
        setAlpha(0f);

        Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24, 512);
        TickerText contentText = new TickerText(width * 0.5f, height * 0.5f, detailFont, content,
                new TickerText.TickerTextOptions(AutoWrap.LETTERS, width - 80, HorizontalAlign.LEFT, 25), vbom);
        contentText.setColor(0xFF330504);
        attachChild(contentText);
        EntityUtils.leftAlignEntity(contentText, 40f);
        EntityUtils.topAlignEntity(contentText, height - 65f);

    }

}
