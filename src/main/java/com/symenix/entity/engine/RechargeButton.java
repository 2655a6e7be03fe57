/*
 * Shows the player's diamond count on a recharge button and opens the recharge scene when it is
 * clicked. The count is read from the user session once at construction and again on each
 * refreshDiamond call. The click handler asks the resource manager to attach a new recharge scene
 * as a child of the owning scene, handing it this button.
 */
package com.symenix.entity.engine;

import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.scene.BaseScene;
import com.symenix.scene.RechargeScene;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;

import java.io.IOException;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

public class RechargeButton extends LomButtonSprite {

    private final Text diamondText;

    public RechargeButton(float pX, float pY, final BaseScene baseScene) {
        super(pX, pY, texture(TextureEnum.COMMON_RECHARGE), texture(TextureEnum.COMMON_RECHARGE_PRESSED),
                baseScene.getVbom());

        Font font = LomFontManager.getInstance().getFont(FontEnum.Default, 24);
        UserProperties userProps = GameUserSession.getInstance().getUserProps();
        // The count is drawn at fixed offsets inside the button, and the Text is created with room
        // for 8 characters.
        diamondText = new Text(123f, 24f, font, String.valueOf(userProps.getDiamond()), 8, baseScene.getVbom());
        attachChild(diamondText);
        // The given pX, pY are treated as the lower-left corner: with a 200-wide button and pX 10,
        // the center lands at x 110.
        setPosition(mWidth * .5f + pX, mHeight * .5f + pY);

        setOnClickListener(new LomOnClickListener() {

            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                ResourceManager.getInstance().setChildScene(baseScene, new ICreateSceneCallback<BaseScene>() {
                    @Override
                    public BaseScene onCallback() throws LomServerCommunicateException {
                        try {
                            return new RechargeScene(baseScene.getActivity(), RechargeButton.this);
                        } catch (IOException e) {
                            // The callback may only throw LomServerCommunicateException, so an
                            // IOException from building the scene is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                    }

                });
            }
        });
    }

    private static ITextureRegion texture(TextureEnum textureEnum) {
        return TextureFactory.getInstance().getAssetTextureRegion(textureEnum);
    }

    public void refreshDiamond() {
        UserProperties userProps = GameUserSession.getInstance().getUserProps();
        diamondText.setText(String.valueOf(userProps.getDiamond()));
    }
}
