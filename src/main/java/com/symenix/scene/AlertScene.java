/*
 * Shows a modal message box: a translucent black layer over the whole camera, a frame sprite, a
 * wrapped centred message and a confirm button. The shorter constructors chain to the full one and
 * default to no callback and the font-factory font. Pressing confirm plays a click sound, leaves
 * the scene, passes true to the optional callback and turns the small chat room back on.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

/**
 * @ClassName: AlertScene
 */
public class AlertScene extends BaseScene {
    
    private final CharSequence msg;
    private final IParamCallback<Boolean> callback;
    /**
     * When true, the message uses a LomCommonFont from the font manager; otherwise it uses a
     * LomFont from fontFactory.
     */
    private final boolean useCommonFont;

    public AlertScene(final GameActivity activity, final CharSequence msg) 
            throws IOException, LomServerCommunicateException {
        // With a null callback, confirm only leaves the scene and notifies nobody.
        this(activity, msg, null);
    }
    
    public AlertScene(final GameActivity activity, final CharSequence msg, final boolean useCommonFont) 
            throws IOException, LomServerCommunicateException {
        this(activity, msg, null, useCommonFont);
    }
    
    public AlertScene(final GameActivity activity, final CharSequence msg, final IParamCallback<Boolean> callback) 
            throws IOException, LomServerCommunicateException {
        this(activity, msg, callback, false);
    }
    
    public AlertScene(final GameActivity activity, final CharSequence msg, final IParamCallback<Boolean> callback,
            final boolean useCommonFont) throws IOException, LomServerCommunicateException {
        super(activity);
        
        this.msg = msg;
        this.callback = callback;
        this.useCommonFont = useCommonFont;
        // init runs after the fields are assigned because it reads msg, callback and
        // useCommonFont.
        init();
    }

    /* (non-Javadoc)
     * @see com.symenix.scene.BaseScene#init()
     */
    @Override
    protected void init() throws IOException {
        // 背景
        final IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.4f);
        // With the scene background off, the rectangle at 0.4 alpha is the only fill, so what lies
        // behind stays partly visible instead of being covered by an opaque background.
        setBackgroundEnabled(false);
        attachChild(bgEntity);
        
        // 窗口
        final Sprite frameSprite =
                createACImageSprite(TextureEnum.COMMON_ALERT_FRAME, cameraCenterX, cameraCenterY);
        attachChild(frameSprite);
        
        // Wraps at 420 pixels per line, breaking between letters, and centres each line; letter
        // wrapping also splits text that has no spaces, such as Chinese.
        final TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 420, HorizontalAlign.CENTER, 0);
        Text detailsText;
        if (useCommonFont) {
            final LomCommonFont detailsFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 28);
            detailsText = new LomCommonText(frameSprite.getWidth() * 0.5f, 170, 
                    detailsFont, msg, textOptions, vbom);
        } else {
            final LomFont detailsFont = fontFactory.newLomFont(FontEnum.Default, 28);
            detailsText =
                    new LomText(frameSprite.getWidth() * 0.5f, 170, msg, textOptions, detailsFont);
        }
        detailsText.setColor(-131587);
        // Pins the top edge of the text at 200 in frame coordinates, so a message of several lines
        // grows downward rather than being centred on y = 170.
        topAlignEntity(detailsText, 200);
        frameSprite.attachChild(detailsText); 
        
        final LomButtonSprite confirmButton = createACLomCommonButton(
                frameSprite.getWidth() * 0.5f, 45, activity.getText(R.string.common_confirm));
        frameSprite.attachChild(confirmButton);
        registerTouchArea(confirmButton);
        confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

            @Override
            public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX,
                    final float pTouchAreaLocalY) {

                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
                // The scene is left before the callback runs. This scene only ever passes true,
                // and it does so on each confirm.
                back();
                
                if (callback != null) {
                    callback.onCallback(true);
                }
                
                // The chat room is re-enabled on every confirm, whatever its state was before the
                // alert opened.
                activity.getGameHub().setSmallChatRoomEnabled(true);
            }
        });
        
        // Binding keeps the move and up events of a touch on the area where it went down, so a
        // press that drifts off the button is still delivered to it.
        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);
    }

    /* (non-Javadoc)
     * @see com.symenix.scene.BaseScene#updateScene()
     */
    @Override
    public void updateScene() {

    }

    /* (non-Javadoc)
     * @see com.symenix.scene.BaseScene#leaveScene()
     */
    @Override
    public void leaveScene() {

    }

    /* (non-Javadoc)
     * @see com.symenix.scene.BaseScene#sceneBack()
     */
    @Override
    public boolean sceneBack() {
        // 返回事件拦截
        return false;
    }

}
