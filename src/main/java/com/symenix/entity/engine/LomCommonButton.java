/*
 * Builds a two-texture push button with a centered caption: the normal and pressed textures come
 * from the texture factory, and a caption in the default font at size 28 is attached as a child,
 * so it moves with the button and can be changed later through setButtonText.
 */
package com.symenix.entity.engine;

import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.scene.BaseScene;
import com.symenix.util.LomFontManager;
import com.symenix.util.TextureFactory;

import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LomCommonButton extends LomButtonSprite {

    private final Text buttonText;

    public LomCommonButton(float pX, float pY, CharSequence charSequence, VertexBufferObjectManager vbom) {
        // The texture lookups go through a static helper because no instance method may run inside
        // the super(...) arguments.
        super(pX, pY, getTextureRegion(TextureEnum.COMMON_BUTTON), getTextureRegion(TextureEnum.COMMON_BUTTON_PRESSED),
                vbom);

        LomCommonFont buttonTextFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 28);
        buttonText = new LomCommonText(getWidth() * .5f, getHeight() * .5f, buttonTextFont, charSequence, vbom);
        attachChild(buttonText);

    }

    public LomCommonButton(float pX, float pY, CharSequence text, BaseScene scene) {
        this(pX, pY, text, scene.getVbom());
    }

    public void setButtonText(String text) {
        buttonText.setText(text);
    }

    private static ITextureRegion getTextureRegion(TextureEnum textureEnum) {
        return TextureFactory.getInstance().getAssetTextureRegion(textureEnum);
    }
}
