/*
 * Shows a board of mercenary camp slots, three per row, loaded once at construction. Each slot
 * shows a card or a cover image, a refresh countdown and a hidden retry button. A one-second timer
 * counts every slot down. When a slot reaches zero after a successful refresh, the timer calls
 * refreshGrid, which copies the server's answer into the shared slot object and redraws it through
 * updateGrid. Tapping a card opens MercenaryRecruitingScene, and a successful recruit empties the
 * slot and restarts its countdown. Slot sprites are looked up by slot id in campGridEntities, so
 * createCampGrid must run before any other per-slot method.
 */
package com.symenix.scene;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.google.common.base.Predicate;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.UserProperties;
import com.symenix.entity.dungeon.MercenaryCampGrid;
import com.symenix.entity.dungeon.MercenaryCampGridSprite;
import com.symenix.entity.dungeon.MercenaryCard;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.DateUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MercenaryUtils;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

@SuppressLint("DefaultLocale")
public class MercenaryCampScene extends BaseScene {

    private static final float GRID_WIDTH = 160f;               // 每个单元格显示宽度
    private static final float GRID_HEIGHT = 240f;             // 每个单元格显示高度

    /**
     * Shared by the top-bar numbers and every slot's countdown text.
     */
    private final LomFont font = fontFactory.newLomFont(FontEnum.Bold, 26, 256);

    /**
     * Sprite for each slot, keyed by the slot's id. It is filled by createCampGrid during init and
     * read by the timer, refreshGrid, updateGrid and the recruit callback, all of which expect an
     * entry to exist for the slot they handle.
     */
    private final SparseArray<MercenaryCampGridSprite> campGridEntities = new SparseArray<MercenaryCampGridSprite>();
    /**
     * Slot data fetched once when the scene is built. refreshGrid and the recruit callback change
     * these objects in place, and the timer decrements their countdowns, so this list holds each
     * slot's live state.
     */
    private final List<MercenaryCampGrid> mercampGrids = MercenaryUtils.list();

    /**
     * Refreshed from the server in the constructor; its contribution and coin values are written
     * into the top-bar texts once, there.
     */
    private final UserProperties userProps;
    private final Text contributionText;
    private final Text coinText;
    /**
     * Handed on to MercenaryRecruitingScene, which passes it further when the player lacks coins.
     */
    private final RechargeButton rechargeSprite;

    public MercenaryCampScene(final GameActivity activity) throws IOException, LomServerCommunicateException {
        super(activity);
        this.userProps = QuestUtils.refreshUserProperties(activity);
        this.contributionText = new LomText(125, 43, String.valueOf(userProps.getGuildContrib()), 10, font);
        this.coinText = new LomText(348, 43, String.valueOf(userProps.getCoin()), 10, font);
        this.rechargeSprite = new RechargeButton(simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8, cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
        this.attachChild(rechargeSprite);
        this.registerTouchArea(rechargeSprite);

        // init attaches contributionText and coinText to the top bar, so both must already be
        // built at this point.
        init();

        // Ticks once per second over every slot. Example: with a countdown of 2, the ticks show 2,
        // then 1, then 0. The tick that finds 0 with status Success sets the slot to Ready and
        // refreshes it, then shows 0 and drops the value to -1. The >= 0 check then leaves the
        // slot alone until the server reply sets a new time.
        final TimerHandler timerHandler = new TimerHandler(1.0f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                for (MercenaryCampGrid mercampGrid : mercampGrids) {
                    final MercenaryCampGridSprite campGridEntity = campGridEntities.get(mercampGrid.getId());
                    // Only a Success status lets a slot refresh by itself. Ready marks a request
                    // in flight and Error waits for the refresh button, so one zero reading sends
                    // at most one request.
                    if (mercampGrid.getNextRereshTime() == 0 && campGridEntity.getRefreshStatus() == MercenaryCampGridSprite.CampGridRefreshStatus.Success) {
                        campGridEntity.setRefreshStatus(MercenaryCampGridSprite.CampGridRefreshStatus.Ready);
                        refreshGrid(mercampGrid);
                    }
                    if (mercampGrid.getNextRereshTime() >= 0) {
                        final Text countdownText = campGridEntity.getCountdownText();
                        countdownText.setText(DateUtils.formatRemainTime((int) mercampGrid.getNextRereshTime()));
                        mercampGrid.setNextRereshTime(mercampGrid.getNextRereshTime() - 1);
                    }
                }
                // Re-arms the handler so the callback fires again after another second.
                pTimerHandler.reset();
            }
        });
        registerEngineUpdateHandler(timerHandler);
    }

    @Override
    protected void init() throws IOException, LomServerCommunicateException {
        Sprite bgSprite = this.createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
        Background background = new SpriteBackground(bgSprite);
        setBackground(background);

        LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.MercampBg);

        // 单元格距离左边距离
        float x = 135;
        float y = 435;
        // Lays slots out left to right, each step 185 units across (160 width plus a 25 gap). For
        // example x runs 135, 320, 505; after the third slot x returns to 135 and y drops by 265,
        // from 435 to 170.
        for(int i =0; i < mercampGrids.size(); i++) {
            MercenaryCampGrid mercenaryCampGrid = mercampGrids.get(i);
            // createCampGrid must come first because the calls below look the sprite up by id. The
            // refresh button must also exist before updateGrid, which hides it.
            MercenaryCampGridSprite grid = createCampGrid(x, y, mercenaryCampGrid);
            this.attachChild(grid);
            // 倒计时显示
            final Text countdownText = createCountdownText(grid);
            countdownText.setText(DateUtils.formatRemainTime((int) mercenaryCampGrid.getNextRereshTime()));
            this.createRefreshButton(mercenaryCampGrid);
            this.updateGrid(mercenaryCampGrid);

            x += GRID_WIDTH + 25;
            // 一排3个
            if((i+1)%3 == 0) {
                x = 135;
                y -= GRID_HEIGHT + 25;
            }
        }

        // The top bar sits against the top edge and holds the contribution text, coin icon and
        // coin text, placed in the bar's own coordinates.
        final Sprite topBar = createALBImageSprite(TextureEnum.GUILD_TOPBAR, simulatedLeftX, simulatedHeight - TextureEnum.GUILD_TOPBAR.getHeight());
        attachChild(topBar);
        topBar.attachChild(this.contributionText);
        topBar.attachChild(this.coinText);
        // 金币图标
        Sprite coinSprite = createACImageSprite(TextureEnum.COMMON_COIN, 270, 43);
        coinSprite.setScale(0.8f);
        topBar.attachChild(coinSprite);

        // 实例化按钮
        final LomIronButton partySprite = this.createALBLomIronButton(TextureEnum.PARTY_BUTTON, simulatedRightX - 135, 390);
        partySprite.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                // PartyScene's constructor can throw IOException, which onCallback does not
                // declare, so it is rethrown unchecked.
                ResourceManager.getInstance().setChildScene(MercenaryCampScene.this, new ICreateSceneCallback<BaseScene>() {
                    @Override
                    public BaseScene onCallback() throws LomServerCommunicateException {
                        try {
                            return new PartyScene(activity);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }, false, true);
            }
        });
        this.attachChild(partySprite);
        this.registerTouchArea(partySprite);

        // 实例化按钮
        LomIronButton backButton = this.createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135, 50);
        // 设置按钮点击事件
        backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                ResourceManager.getInstance().sceneBack();
            }
        });
        this.attachChild(backButton);
        this.registerTouchArea(backButton);

        // Binds later move and up events to the area that took the down event, so a touch that
        // drifts off a card or button still reaches it.
        this.setTouchAreaBindingOnActionDownEnabled(true);
        this.setTouchAreaBindingOnActionMoveEnabled(true);
    }

    /**
     * Builds the slot sprite and records it by slot id; attaching it to the scene is left to the
     * caller.
     */
    private MercenaryCampGridSprite createCampGrid(final float x, final float y, MercenaryCampGrid mercenaryCampGrid) {
        final MercenaryCampGridSprite grid = new MercenaryCampGridSprite(x, y, GRID_WIDTH, GRID_HEIGHT);

        campGridEntities.put(mercenaryCampGrid.getId(), grid);
        return grid;
    }

    private Text createCountdownText(MercenaryCampGridSprite grid) {
        // Placed at y 40, the same height updateGrid uses under an empty cover. Z-index 10 keeps
        // it above the card (5) and under the refresh button (20). It stays hidden until
        // updateGrid shows it.
        final Text countdownText = new LomText(GRID_WIDTH / 2, 40, "0123456789: 天", font);
        countdownText.setColor(0xFFAECE01);
        countdownText.setVisible(false);
        countdownText.setZIndex(10);
        grid.attachChild(countdownText);
        grid.setCountdownText(countdownText);

        return countdownText;
    }

    /**
     * Adds the retry button used after a failed refresh. It is centred on the slot and hidden at
     * first. A click calls refreshGrid directly, bypassing the timer and its status check.
     */
    private void createRefreshButton(final MercenaryCampGrid mercenaryCampGrid) {
        MercenaryCampGridSprite grid = campGridEntities.get(mercenaryCampGrid.getId());
        final LomButtonSprite refreshButton = createACLomCommonButton(grid.getWidth() * 0.5f, grid.getHeight() * 0.5f, "刷新");
        // 显示在剪影层之上
        refreshButton.setZIndex(20);
        grid.attachChild(refreshButton);
        grid.setRefreshButton(refreshButton);
        this.registerTouchArea(refreshButton);
        // The predicate reports the button's visibility; the button remains a registered touch
        // area even while hidden.
        refreshButton.setPredicate(new Predicate<Sprite>() {
            @Override
            public boolean apply(Sprite sprite) {
                return refreshButton.isVisible();
            }
        });

        refreshButton.setVisible(false);
        refreshButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                refreshGrid(mercenaryCampGrid);
            }
        });
    }

    /**
     * Redraws one slot from its data. It drops the previous card or cover, then shows either a
     * tappable card with the countdown over its centre or a cover image with the countdown
     * beneath. In both cases it hides the refresh button.
     */
    private void updateGrid(final MercenaryCampGrid mercenaryCampGrid) {
        final MercenaryCampGridSprite campGridEntity = campGridEntities.get(mercenaryCampGrid.getId());
        final IEntity cardSprite = campGridEntity.getCardSprite();

        if (cardSprite != null) {
            // The old sprite leaves the touch list at once, but it is detached on the update
            // thread, where the engine walks the scene graph.
            unregisterTouchArea(cardSprite);
            activity.runOnUpdateThreadNonNested(new Runnable() {
                @Override
                public void run() {
                    cardSprite.detachSelf();
                }
            });
        }

        final Text countdownText = campGridEntity.getCountdownText();

        final MercenaryCard mercenaryCard = mercenaryCampGrid.getMercenary();
        if (mercenaryCard != null) {
            Card card = mercenaryCard.getCard();
            // 显示佣兵卡牌
            CardFrame cardFrame = new CardFrame(GRID_WIDTH / 2, GRID_HEIGHT / 2, GRID_WIDTH, GRID_HEIGHT, card, this) {
                @Override
                public boolean onAreaTouched(final TouchEvent sceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    boolean handled = false;
                    if (sceneTouchEvent.isActionUp()) {
                        // 招募确认界面
                        recruiting(mercenaryCampGrid);
                        handled = true;
                    }
                    return handled;
                }
            };
            cardFrame.setZIndex(5);
            campGridEntity.attachChild(cardFrame);

            campGridEntity.setCardSprite(cardFrame);

            this.registerTouchArea(cardFrame);

            // 显示在卡牌上方
            countdownText.setY(GRID_HEIGHT / 2);
            countdownText.setVisible(true);
        } else {
            // 显示单元格剪影
            Sprite emptyGrid = createACImageSprite(TextureEnum.COMMON_CARD_COVER, GRID_WIDTH / 2, GRID_HEIGHT / 2, GRID_WIDTH, GRID_HEIGHT);
            emptyGrid.setZIndex(5);
            campGridEntity.attachChild(emptyGrid);
            campGridEntity.setCardSprite(emptyGrid);

            // Only the empty branch rewrites the label. The recruit callback resets the time
            // without touching the text, while refreshGrid sets it before calling here.
            countdownText.setText(DateUtils.formatRemainTime((int) mercenaryCampGrid.getNextRereshTime()));
            // 显示在剪影下部
            countdownText.setY(GRID_HEIGHT / 2 - 80);
            countdownText.setVisible(true);
        }
        campGridEntity.getRefreshButton().setVisible(false);
        // 在更新线程中执行
        activity.runOnUpdateThreadNonNested(new Runnable() {
            @Override
            public void run() {
                campGridEntity.sortChildren(); // 按ZIndex排序
            }
        });
    }

    /**
     * Asks the server for this slot's next mercenary in the background and applies the answer on
     * completion. A thrown LomServerCommunicateException becomes a response with status -1 and is
     * kept for the alert, so onComplete always has a status to branch on.
     */
    private void refreshGrid(final MercenaryCampGrid mercenaryCampGrid) {
        exeAsyncTask(new IAsyncCallback() {
            private LomResponse<MercenaryCampGrid> response;
            private LomServerCommunicateException exception;

            @Override
            public void workToDo() {
                try {
                    response = MercenaryUtils.refresh(mercenaryCampGrid.getId());
                } catch (LomServerCommunicateException e) {
                    response = new LomResponse<MercenaryCampGrid>();
                    response.setStatus(-1);
                    exception = e;
                }
            }

            @Override
            public void onComplete() {
                int status = response.getStatus();
                final MercenaryCampGridSprite campGridEntity = campGridEntities.get(mercenaryCampGrid.getId());
                final Text countdownText = campGridEntity.getCountdownText();
                // The countdown is hidden first. Only the success path shows it again, through
                // updateGrid, so a failed slot shows just the refresh button.
                countdownText.setVisible(false);
                // 成功
                if (status == 0) {
                    MercenaryCampGrid newMercenaryCampGrid = response.getData();
                    // Values are copied into the existing slot object rather than replacing it,
                    // because mercampGrids, the timer and the click and touch listeners all hold
                    // that instance.
                    mercenaryCampGrid.setMercenary(newMercenaryCampGrid.getMercenary());
                    mercenaryCampGrid.setNextRereshTime(newMercenaryCampGrid.getNextRereshTime());
                    // 重置倒计时时间
                    countdownText.setText(DateUtils.formatRemainTime((int) mercenaryCampGrid.getNextRereshTime()));

                    // Success lets the timer refresh this slot by itself again once the new
                    // countdown reaches zero.
                    campGridEntity.setRefreshStatus(MercenaryCampGridSprite.CampGridRefreshStatus.Success);
                    updateGrid(mercenaryCampGrid);
                } else if (status == -1) {
                    // 连接服务器异常
                    campGridEntity.setRefreshStatus(MercenaryCampGridSprite.CampGridRefreshStatus.Error);
                    // 显示刷新按钮
                    campGridEntity.getRefreshButton().setVisible(true);
                    alertNetworkError(exception);
                } else {
                    campGridEntity.setRefreshStatus(MercenaryCampGridSprite.CampGridRefreshStatus.Error);
                    // 显示刷新按钮
                    campGridEntity.getRefreshButton().setVisible(true);
                    alert("出错了！");
                }
            }
        });
    }

    /**
     * Opens the recruit dialog over this scene for the tapped slot; the dialog reports back
     * through the callback below.
     */
    private void recruiting(final MercenaryCampGrid mercenaryCampGrid) {
        ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
            @Override
            public BaseScene onCallback() throws LomServerCommunicateException {
                try {
                    return new MercenaryRecruitingScene(activity, mercenaryCampGrid, rechargeSprite, new IParamCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean recruited) {
                            // A recruited mercenary leaves the slot empty and restarts its
                            // countdown at the full refresh interval, which refreshes it again
                            // even after a failed refresh. A cancel (false) leaves the grid as it
                            // was.
                            if (recruited) {
                                mercenaryCampGrid.setMercenary(null);
                                mercenaryCampGrid.setNextRereshTime(mercenaryCampGrid.getRefreshInterval());
                                campGridEntities.get(mercenaryCampGrid.getId()).setRefreshStatus(MercenaryCampGridSprite.CampGridRefreshStatus.Success);
                                updateGrid(mercenaryCampGrid);
                            }
                        }
                    });
                } catch (IOException e) {
                    // The dialog's constructor can throw IOException, which onCallback does not
                    // declare, so it is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public void back() {
        super.back();
    }

    @Override
    protected void playAnimation() {

    }

    @Override
    public void updateScene() {
        // Passes false to needSmallChatRoom each time the scene is updated.
        activity.getGameHub().needSmallChatRoom(false);
    }

    @Override
    public void leaveScene() {

    }
}
