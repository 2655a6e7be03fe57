/*
 * Shows one guide step over the party screen, chosen by the user-guide index read once from the
 * session when the scene is built. The screen is dimmed and all touches are handled by this scene
 * except those inside a pulsing circle. Index 3 places the circle on the party button, index 4 on
 * the back button; each step also shows a bottom tip dialog. Any other index leaves the scene via
 * back() straight away.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.util.LomFontManager;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TickerText;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

public class UserGuidePartyScene extends BaseScene {

    private Sprite circle;
    private final float CIRCLE_OFFSET = 65;
    /**
     * Read once at construction; later changes in the session do not move the circle.
     */
    private final int userGuideIndex;

    public UserGuidePartyScene(GameActivity activity) throws IOException, LomServerCommunicateException {
        super(activity);
        userGuideIndex = GameUserSession.getInstance().getUserGuideIndex();
        init();
    }

    @Override
    protected void init() throws IOException {
        IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.3f);
        setBackgroundEnabled(false);
        attachChild(bgEntity);
        // Start position is replaced by updatePosition() for indexes 3 and 4.
        circle = createACImageSprite(TextureEnum.COMMON_CIRCLE, cameraCenterX + 200, 270);
        attachChild(circle);

        // Runs before updatePosition(), which only moves the circle; the pulse keeps playing at
        // the new position.
        animationCircle(0.1f);

        // 更新位置
        updatePosition();

        // 注册屏蔽的touch区域
        setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent sceneTouchEvent) {
                float x = sceneTouchEvent.getX();
                float y = sceneTouchEvent.getY();
                // Only touches inside the circle are left unhandled, so just the highlighted
                // button can react.
                return !circle.contains(x, y);

            }
        });
        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);
    }

    @Override
    public void updateScene() {
    }

    @Override
    public void leaveScene() {
    }

    private void userGuideBack() {
        back();
    }

    private void updatePosition() {
        showUserGuideTips();
        switch (userGuideIndex) {
            case 3:
                // Both steps share x = simulatedRightX - 70; index 3 sits higher at y 455 over the
                // party button, index 4 at y 115 over the back button.
                circle.setPosition(simulatedRightX - 135 + CIRCLE_OFFSET, 455);
                break;
            case 4:
                circle.setPosition(simulatedRightX - 135 + CIRCLE_OFFSET, 115);
                break;
            default:
                // showUserGuideTips() has already returned without a dialog for this index, so the
                // scene leaves with nothing shown.
                userGuideBack();
                break;
        }
    }

    /**
     * Hides the circle for the given delay, then shows it and loops a pulse: scale 1 to 0.9 in 0.5
     * s, back to 1 in 0.5 s, pause 0.1 s.
     */
    private void animationCircle(float delay) {
        final IEntityModifier scaleModifier = new ScaleModifier(0.5f, 1f, 0.9f);
        final IEntityModifier scaleRevertModifier = new ScaleModifier(0.5f, 0.9f, 1f);
        final IEntityModifier animationModifier = new LoopEntityModifier(new SequenceEntityModifier(scaleModifier, scaleRevertModifier, new DelayModifier(0.1f)));
        circle.clearEntityModifiers();
        circle.setAlpha(0);
        IEntityModifier delayModifier = new DelayModifier(delay, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                circle.setAlpha(1);
                // Replacing the modifiers is deferred to the update thread instead of being done
                // inside the delay modifier's own finish callback.
                activity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        circle.clearEntityModifiers();
                        circle.registerEntityModifier(animationModifier);
                    }
                });
            }
        });
        circle.registerEntityModifier(delayModifier);
    }

    private void showUserGuideTips() {
        String tips = null;
        switch (userGuideIndex) {
            case 3:
                tips = "点击编队按钮！";
                break;
            case 4:
                tips = "点击返回按钮！";
                break;
            default:
                return;
        }
        // Dialog is 650 by 125 at the bottom edge (centre y 62.5); the text sits at its centre x
        // 325, wraps at 540 px and reveals 25 characters per second.
        BaseDialogFrame userGuideDialog = new BaseDialogFrame(cameraCenterX, 62.5f, 650, 125, this, false);
        Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
        Text contentText = new TickerText(325, 62.5f, detailFont, tips, new TickerText.TickerTextOptions(AutoWrap.LETTERS, 540, HorizontalAlign.LEFT, 25), vbom);
        contentText.setColor(0xFF330504);
        userGuideDialog.attachChild(contentText);
        attachChild(userGuideDialog);
    }
}
