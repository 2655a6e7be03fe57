/*
 * Shows a modal dialog over the camp scene offering one mercenary for its price, with the card, a
 * price line, a buy button and an invisible close area. Buying first checks the coins held in the
 * session's user properties. A player who is short goes to UseCoinScene for the difference;
 * otherwise doRecruit calls the server. The caller's callback receives true after a successful
 * recruit and false when the dialog is closed, and in both cases the dialog is removed with
 * sceneBack.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.entity.dungeon.MercenaryCampGrid;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.EntityFactory;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MercenaryUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

public class MercenaryRecruitingScene extends BaseScene {

    private final EntityFactory etFactory = EntityFactory.getInstance();
    /**
     * Taken from the game session; doRecruit deducts the price from it locally once the server
     * accepts.
     */
    private final UserProperties userProps = GameUserSession.getInstance().getUserProps();
    private final MercenaryCampGrid mercenaryCampGrid;
    private final RechargeButton rechargeSprite;

    /**
     * Receives true after a successful recruit and false when the close area is tapped; it is not
     * called when recruiting fails.
     */
    private final IParamCallback<Boolean> callback;
    private final LomCommonFont descFont;
    private final Sprite frameSprite;

    public MercenaryRecruitingScene(final GameActivity activity, MercenaryCampGrid mercenaryCampGrid, final RechargeButton rechargeSprite, IParamCallback<Boolean> callback) throws IOException, LomServerCommunicateException {
        super(activity);
        this.mercenaryCampGrid = mercenaryCampGrid;
        this.rechargeSprite = rechargeSprite;
        this.callback = callback;
        descFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 26);
        // Built before init, which hangs every other element of the dialog on this frame.
        frameSprite = createACImageSprite(TextureEnum.MERCENARY_RECRUITING_BG, this.cameraCenterX, this.cameraCenterY);

        init();
    }

    @Override
    protected void init() throws IOException {
        // A half-transparent black rectangle over the whole simulated screen dims the scene
        // behind. The scene's own background is switched off so that scene stays visible.
        IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.5f);
        setBackgroundEnabled(false);
        attachChild(bgEntity);

        attachChild(frameSprite);

        // Requires a mercenary in the slot. The camp scene opens this dialog only from a card, and
        // a card exists only when a mercenary is present.
        final Card card = mercenaryCampGrid.getMercenary().getCard();
        TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 220f);
        // Wraps by letter at 220 units wide and fills in the slot's price and the card's name.
        Text descText = new LomCommonText(708, 315, descFont, String.format("如果你舍得出%s金币，%s承诺会为你出战一次！", mercenaryCampGrid.getPrice(), card.getName()), textOptions, vbom);
        descText.setColor(0xFFD1A80E);
        frameSprite.attachChild(descText);

        CardFrame cardFrame = new CardFrame(320, frameSprite.getHeight() * 0.5f, 310, 465, card, this);
        frameSprite.attachChild(cardFrame);
        this.registerTouchArea(cardFrame);

        final LomButtonSprite confirmButton = etFactory.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON, TextureEnum.COMMON_BUY_BUTTON_FCS, 695, 115);
        // The button is shrunk to 80% before its height is read below, so the coin icon, price and
        // label centre on the reduced height.
        confirmButton.setWidth(confirmButton.getWidth() * 0.8f);
        confirmButton.setHeight(confirmButton.getHeight() * 0.8f);
        Font costFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 26);
        Sprite buttonCoin = createACImageSprite(TextureEnum.COMMON_COIN, 50, confirmButton.getHeight() * 0.5f);
        confirmButton.attachChild(buttonCoin);
        Text coinCostText = new Text(100, confirmButton.getHeight() * 0.5f, costFont, String.valueOf(mercenaryCampGrid.getPrice()), vbom);
        confirmButton.attachChild(coinCostText);
        Font buyFont = fontFactory.newFont(FontEnum.Default, 28);
        Text buyText = new Text(175, confirmButton.getHeight() * 0.5f, buyFont, "招募", vbom);
        confirmButton.attachChild(buyText);

        confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                recruit();
            }
        });
        frameSprite.attachChild(confirmButton);
        registerTouchArea(confirmButton);

        // An invisible 130 by 120 rectangle at the top-right corner takes the close taps. The
        // close image attached below is only drawn and never registered.
        IEntity closeTouchArea = new Rectangle(frameSprite.getWidth() - 10, frameSprite.getHeight() - 15, 130, 120, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                boolean handled = false;
                if (pSceneTouchEvent.isActionUp()) {
                    // The dialog is removed before the callback reports false, which leaves the
                    // camp slot as it was.
                    ResourceManager.getInstance().sceneBack(MercenaryRecruitingScene.this);
                    MercenaryRecruitingScene.this.callback.onCallback(false);
                    handled = true;
                }
                return handled;
            }
        };
        closeTouchArea.setAlpha(0f);
        frameSprite.attachChild(closeTouchArea);
        registerTouchArea(closeTouchArea);

        Sprite closeButton = createALBImageSprite(TextureEnum.COMMON_CLOSE_BUTTON, frameSprite.getWidth() - 87, frameSprite.getHeight() - 87);
        frameSprite.attachChild(closeButton);
    }

    /**
     * Example: a price of 500 with 320 coins sends the player to UseCoinScene asking for 180, and
     * the recruit runs only if that scene reports true. When the coins cover the price, the
     * recruit runs at once.
     */
    private void recruit() {
        final int recruitCost = mercenaryCampGrid.getPrice();
        if (userProps.getCoin() < recruitCost) {
            ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
                @Override
                public BaseScene onCallback() throws LomServerCommunicateException {
                    try {
                        return new UseCoinScene(activity, recruitCost - userProps.getCoin(), rechargeSprite, new IParamCallback<Boolean>() {
                            @Override
                            public void onCallback(Boolean isOk) {
                                if (isOk) {
                                    doRecruit();
                                }
                            }
                        });
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } else {
            doRecruit();
        }
    }

    /**
     * Sends the recruit request in the background, and a network exception becomes status -1, kept
     * for the alert. Only status 0 changes state: the coin sound plays, the price comes off the
     * local coin count, the camp is told true and the dialog closes. Status 1 reports too few
     * coins and any other status reports an error, leaving the dialog open.
     */
    private void doRecruit() {
        exeAsyncTask(new IAsyncCallback() {
            private LomResponse<Card> response;
            private LomServerCommunicateException exception;

            @Override
            public void workToDo() {
                try {
                    response = MercenaryUtils.recruit(mercenaryCampGrid.getId());
                } catch (LomServerCommunicateException e) {
                    response = new LomResponse<Card>();
                    response.setStatus(-1);
                    exception = e;
                }
            }

            @Override
            public void onComplete() {
                int status = response.getStatus();
                if (status == 0) {
                    //UserProperties消耗金币
                    LomSoundManager.getInstance().play(SoundEnum.COIN);
                    // Deducts the price read from the slot, not a value from the server response.
                    userProps.setCoin(userProps.getCoin() - mercenaryCampGrid.getPrice());
                    callback.onCallback(true);
                    ResourceManager.getInstance().sceneBack(MercenaryRecruitingScene.this);
                } else if (status == 1) {
                    alert("金币不足！");
                } else if (status == -1) {
                    // 连接服务器异常
                    alertNetworkError(exception);
                } else {
                    alert("出错了！");
                }
            }
        });
    }

    @Override
    public void updateScene() {
        // Passes false to needSmallChatRoom each time the dialog is updated.
        this.activity.getGameHub().needSmallChatRoom(false);
    }

    @Override
    public void leaveScene() {

    }
}
