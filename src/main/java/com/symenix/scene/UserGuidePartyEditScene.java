/*
 * Runs the on-screen guide for editing the first party, as an overlay that dims the screen and
 * lets touches through only at the highlighted spot. Construction reads the party, builds hidden
 * hint sprites and calls init(), whose updateStep() raises userGuideFlag to 1 and starts the drag
 * hint. A one-second timer then polls the party: once it holds more than one card, updateStep()
 * moves to step 2, which stops the timer and pulses a circle over the back button. Each step also
 * attaches a bottom dialog with its tip text.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Party;
import com.symenix.entity.engine.BaseDialogFrame;

import java.io.IOException;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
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

/**
 * 编队引导页面
 */
public class UserGuidePartyEditScene extends BaseScene {

    /**
     * Net circle x is simulatedRightX - 135 + 65 = simulatedRightX - 70, the same spot
     * UserGuidePartyScene uses for its back-button step.
     */
    private final float CIRCLE_OFFSET = 65;
    //引导步骤
    private int userGuideFlag = 0;

    private final Party[] parties;
    /**
     * Only the first party is watched for the card count; parties must hold at least one entry or
     * the constructor fails here.
     */
    private final Party party;

    /**
     * Invisible but still hit-tested: during step 1 touches inside this tilted band are left
     * unhandled so the card list under it stays draggable.
     */
    private final IEntity step1TouchArea;
    private final Sprite step1Arrow;
    private final Sprite glove;
    private final Sprite circle;

    /**
     * Kept in a field so step2() can unregister it once the card count condition is met.
     */
    private final TimerHandler timerHandler;

    public UserGuidePartyEditScene(GameActivity activity) throws IOException, LomServerCommunicateException {
        super(activity);

        parties = GameUserSession.getInstance().getPartyInfo().getParties();
        party = parties[0];

        //定义步骤1所有的东西
        step1TouchArea = new Rectangle(simulatedLeftX + 325, 270, 150, 520, vbom);
        step1TouchArea.setAlpha(0);
        step1TouchArea.setRotation(-5);
        attachChild(step1TouchArea);
        step1Arrow = createACImageSprite(TextureEnum.COMMON_ARROW, simulatedLeftX + 330, 330);
        step1Arrow.setRotation(-100);
        step1Arrow.setVisible(false);
        attachChild(step1Arrow);
        glove = createACImageSprite(TextureEnum.COMMON_GLOVE, simulatedLeftX + 420, 130);
        glove.setVisible(false);
        attachChild(glove);

        circle = createACImageSprite(TextureEnum.COMMON_CIRCLE, simulatedRightX - 135 + CIRCLE_OFFSET, 115);
        circle.setVisible(false);
        attachChild(circle);
        init();

        // 注册一个handler检查是否应该进行下一步骤
        timerHandler = new TimerHandler(1, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // The check runs before the flag test, so when it advances to step 2 the flag is
                // already 2 and the timer is not reset.
                checkIfGotoNextStep();
                if (userGuideFlag == 1) {
                    // A TimerHandler fires once; resetting it makes the check repeat every second
                    // while step 1 lasts.
                    timerHandler.reset();
                }
            }
        });
        registerUpdateHandler(timerHandler);
    }

    @Override
    protected void init() throws IOException {
        IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.3f);
        setBackgroundEnabled(false);
        attachChild(bgEntity);

        // 更新UI
        updateStep();

        // 注册屏蔽的touch区域
        setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent sceneTouchEvent) {
                float x = sceneTouchEvent.getX();
                float y = sceneTouchEvent.getY();
                // Returns true (handled) everywhere except inside the visible target of the
                // current step: the touch band while the arrow shows, the circle while it shows.
                return !(step1Arrow.isVisible() && step1TouchArea.contains(x, y))
                        && !(circle.isVisible() && circle.contains(x, y));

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

    // 编队中有多于一张卡牌时进入下一步
    private void checkIfGotoNextStep() {
        // Empty slots are null, so only filled slots count; e.g. cards {A, null, null} gives 1 and
        // waits, {A, B, null} gives 2 and advances.
        int count = 0;
        for (Card card : party.getCards()) {
            if (card != null) {
                count++;
            }
        }
        if (count > 1) {
            updateStep();
        }
    }

    private void updateStep() {
        // Incremented before dispatch, so init() enters step 1 and the timer's call enters step 2;
        // any value past 2 leaves the scene via back().
        userGuideFlag++;
        showUserGuideTips();
        switch (userGuideFlag) {
            case 1:
                step1();
                break;
            case 2:
                step2();
                break;
            default:
                userGuideBack();
                break;
        }
    }

    private void step1() {
        float x = glove.getX();
        float y = glove.getY();
        float moveToX = simulatedLeftX + 390;
        glove.setRotation(-40);
        glove.setVisible(true);
        step1Arrow.setVisible(true);
        // Each loop moves the glove from its start (left+420, 130) down to (left+390, 460) in one
        // second, waits one second, then restarts from the start point, tracing the drag the
        // player should make.
        IEntityModifier moveModifier = new MoveModifier(1, x, y, moveToX, 460);
        IEntityModifier animationModifier = new LoopEntityModifier(new SequenceEntityModifier(moveModifier, new DelayModifier(1)));
        glove.registerEntityModifier(animationModifier);
    }

    private void step2() {
        // Stops the polling so the card count cannot trigger further steps.
        unregisterUpdateHandler(timerHandler);
        glove.setVisible(false);
        step1Arrow.setVisible(false);
        circle.setVisible(true);
        final IEntityModifier scaleModifier = new ScaleModifier(0.5f, 1f, 0.9f);
        final IEntityModifier scaleRevertModifier = new ScaleModifier(0.5f, 0.9f, 1f);
        final IEntityModifier animationModifier = new LoopEntityModifier(new SequenceEntityModifier(scaleModifier, scaleRevertModifier, new DelayModifier(0.1f)));
        circle.clearEntityModifiers();
        // Kept invisible for the 0.1 s delay, then shown when the pulsing starts.
        circle.setAlpha(0);
        IEntityModifier delayModifier = new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                circle.setAlpha(1);
                // The swap is deferred to the update thread rather than clearing the circle's
                // modifiers from inside one of those modifiers' own callbacks.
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
        switch (userGuideFlag) {
            case 1:
                tips = "将卡牌从卡组拖动到编队，然后松开！";
                break;
            case 2:
                tips = "点击返回按钮，编队将会自动保存！";
                break;
            default:
                return;
        }
        // A new dialog is attached on each call; the step-1 dialog stays attached beneath the
        // step-2 one.
        BaseDialogFrame userGuideDialog = new BaseDialogFrame(cameraCenterX, 62.5f, 650, 125, this, false);
        Font detailFont = fontFactory.newFont(FontEnum.Default, 24);
        // Text is centred in the 650-wide dialog (x 325), wraps by letter at 540 px and reveals 25
        // characters per second.
        Text contentText = new TickerText(325, 62.5f, detailFont, tips, new TickerText.TickerTextOptions(AutoWrap.LETTERS, 540, HorizontalAlign.LEFT, 25), vbom);
        contentText.setColor(0xFF330504);
        userGuideDialog.attachChild(contentText);
        attachChild(userGuideDialog);
    }
}
