package com.symenix.scene;

import android.util.SparseArray;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.MailJson;
import com.symenix.entity.MailJson.MailActivity;
import com.symenix.entity.MailJson.MailType;
import com.symenix.entity.MailJson.UserMailStatus;
import com.symenix.entity.MailUnreadCounts;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.UserProperties;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.EntityFactory;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MailUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;

public class MailScene extends BaseScene {
    private static int ITEM_LEFT_X = 60;
    private static int MAIL_COUNT_LEFT_X = 130;

    private static int BOARD_WIDTH = 700;
    private static int BOARD_HEIGHT = 431 + 30;

    private static int SCROLL_ZONE_WIDTH = 700;
    private static int SCROLL_ZONE_HEIGHT = 431 + 30;
    private static int TOUCH_AREA_WIDTH = 700;
    private static int TOUCH_AREA_HEIGHT = 426 + 30;

    private final EntityFactory entityFactory = EntityFactory.getInstance();

    private final List<IEntity> boards = new ArrayList<IEntity>();

    private int rowStart = 0;

    private MailType currentMailType = MailType.System;

    private static List<MailJson> toDelMails = new ArrayList<MailJson>();
    private final SparseArray<IEntity> mailRows = new SparseArray<IEntity>();

    private final MailUnreadCounts mailUnreadCounts = MailUtils.getUnreadSize();

    private final Font itemFont = fontFactory.newFont(FontEnum.Default, 30);

    private final LomButtonSprite itemCompose;
    private final LomButtonSprite itemInbox;
    private final LomButtonSprite itemSystemMail;
    private final Text systemMailCountText;
    private final LomButtonSprite itemGuildMail;
    private final Text guildMailCountText;
    private final LomButtonSprite itemBidMail;
    private final Text bidMailCountText;
    private final LomButtonSprite itemRewardMail;
    private final Text rewardMailCountText;

    private final Sprite frame;
    private final LomButtonSprite delAllButton;
    private final LomButtonSprite delButton;

    private final Font topbarNumFont;
    private final Text contributionText;
    private final Text coinText;
    private final DateFormat df;

    private final LomFont senderFont;
    private final LomFont dateFont;
    private final LomFont subjectFont;

    public MailScene(GameActivity activity) throws IOException, LomServerCommunicateException {
        super(activity);

        Font mailCountFont = fontFactory.newFont(FontEnum.Default, 26);

        itemCompose = entityFactory.createALBLomButtonSprite(TextureEnum.MAIL_ITEM, TextureEnum.MAIL_ITEM_PRESSED, simulatedLeftX + 10, cameraHeight - 170, this);
        Text composeText = new Text(0.5f * itemCompose.getWidth(), 0.5f * itemCompose.getHeight(), itemFont, "写信", 10, vbom);
        leftAlignEntity(composeText, ITEM_LEFT_X);
        itemCompose.attachChild(composeText);

        itemInbox = entityFactory.createALBLomButtonSprite(TextureEnum.MAIL_ITEM, TextureEnum.MAIL_ITEM_PRESSED, simulatedLeftX + 10, cameraHeight - 260, this);
        Text inboxText = new Text(0.5f * itemInbox.getWidth(), 0.5f * itemInbox.getHeight(), itemFont, "信息", 10, vbom);
        leftAlignEntity(inboxText, ITEM_LEFT_X);
        itemInbox.attachChild(inboxText);

        itemSystemMail = entityFactory.createALBLomButtonSprite(TextureEnum.MAIL_ITEM, TextureEnum.MAIL_ITEM_PRESSED, simulatedLeftX + 10, cameraHeight - 260, this);
        systemMailCountText = new Text(120, 0.5f * itemSystemMail.getHeight(), mailCountFont, String.format("(%s)", mailUnreadCounts.getSystemSize()), 10, vbom);
        leftAlignEntity(systemMailCountText, MAIL_COUNT_LEFT_X);
        itemSystemMail.attachChild(systemMailCountText);
        systemMailCountText.setVisible(mailUnreadCounts.getSystemSize() > 0);
        Text systemMailText = new Text(0.5f * itemSystemMail.getWidth(), 0.5f * itemSystemMail.getHeight(), itemFont, "通知", 10, vbom);
        leftAlignEntity(systemMailText, ITEM_LEFT_X);
        itemSystemMail.attachChild(systemMailText);
        attachChild(itemSystemMail);
        registerTouchArea(itemSystemMail);
        itemSystemMail.setPressedAndDisabled(currentMailType == MailType.System);
        itemSystemMail.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
                itemSystemMail.setPressedAndDisabled(true);
                itemGuildMail.setPressedAndDisabled(false);
                itemBidMail.setPressedAndDisabled(false);
                itemRewardMail.setPressedAndDisabled(false);
                switchMailType(MailType.System);
            }
        });

        itemGuildMail = entityFactory.createALBLomButtonSprite(TextureEnum.MAIL_ITEM, TextureEnum.MAIL_ITEM_PRESSED, simulatedLeftX + 10, cameraHeight - 340, this);
        guildMailCountText = new Text(120, 0.5f * itemGuildMail.getHeight(), mailCountFont, String.format("(%s)", mailUnreadCounts.getGuildSize()), 10, vbom);
        leftAlignEntity(guildMailCountText, MAIL_COUNT_LEFT_X);
        itemGuildMail.attachChild(guildMailCountText);
        guildMailCountText.setVisible(mailUnreadCounts.getGuildSize() > 0);
        Text guildMailText = new Text(0.5f * itemGuildMail.getWidth(), 0.5f * itemGuildMail.getHeight(), itemFont, "公会", 10, vbom);
        leftAlignEntity(guildMailText, ITEM_LEFT_X);
        itemGuildMail.attachChild(guildMailText);
        attachChild(itemGuildMail);
        registerTouchArea(itemGuildMail);
        itemGuildMail.setPressedAndDisabled(currentMailType == MailType.Guild);
        itemGuildMail.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
                itemSystemMail.setPressedAndDisabled(false);
                itemGuildMail.setPressedAndDisabled(true);
                itemBidMail.setPressedAndDisabled(false);
                itemRewardMail.setPressedAndDisabled(false);
                switchMailType(MailType.Guild);
            }
        });

        itemBidMail = entityFactory.createALBLomButtonSprite(TextureEnum.MAIL_ITEM, TextureEnum.MAIL_ITEM_PRESSED, simulatedLeftX + 10, cameraHeight - 420, this);
        bidMailCountText = new Text(120, 0.5f * itemBidMail.getHeight(), mailCountFont, String.format("(%s)", mailUnreadCounts.getBidSize()), 10, vbom);
        leftAlignEntity(bidMailCountText, MAIL_COUNT_LEFT_X);
        itemBidMail.attachChild(bidMailCountText);
        bidMailCountText.setVisible(mailUnreadCounts.getBidSize() > 0);
        Text bidMailText = new Text(0.5f * itemBidMail.getWidth(), 0.5f * itemBidMail.getHeight(), itemFont, "拍卖", 10, vbom);
        leftAlignEntity(bidMailText, ITEM_LEFT_X);
        itemBidMail.attachChild(bidMailText);
        attachChild(itemBidMail);
        registerTouchArea(itemBidMail);
        itemBidMail.setPressedAndDisabled(currentMailType == MailType.Bid);
        itemBidMail.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
                itemSystemMail.setPressedAndDisabled(false);
                itemGuildMail.setPressedAndDisabled(false);
                itemBidMail.setPressedAndDisabled(true);
                itemRewardMail.setPressedAndDisabled(false);
                switchMailType(MailType.Bid);
            }
        });

        itemRewardMail = entityFactory.createALBLomButtonSprite(TextureEnum.MAIL_ITEM, TextureEnum.MAIL_ITEM_PRESSED, simulatedLeftX + 10, cameraHeight - 500, this);
        rewardMailCountText = new Text(120, 0.5f * itemRewardMail.getHeight(), mailCountFont, String.format("(%s)", mailUnreadCounts.getRewardSize()), 10, vbom);
        leftAlignEntity(rewardMailCountText, MAIL_COUNT_LEFT_X);
        itemRewardMail.attachChild(rewardMailCountText);
        rewardMailCountText.setVisible(mailUnreadCounts.getRewardSize() > 0);
        Text rewardMailText = new Text(0.5f * itemRewardMail.getWidth(), 0.5f * itemRewardMail.getHeight(), itemFont, "奖励", 10, vbom);
        leftAlignEntity(rewardMailText, ITEM_LEFT_X);
        itemRewardMail.attachChild(rewardMailText);
        attachChild(itemRewardMail);
        registerTouchArea(itemRewardMail);
        itemRewardMail.setPressedAndDisabled(currentMailType == MailType.Reward);
        itemRewardMail.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
                itemSystemMail.setPressedAndDisabled(false);
                itemGuildMail.setPressedAndDisabled(false);
                itemBidMail.setPressedAndDisabled(false);
                itemRewardMail.setPressedAndDisabled(true);
                switchMailType(MailType.Reward);
            }
        });

        frame = entityFactory.createALBLomButtonSprite(TextureEnum.MAIL_FRAME, simulatedLeftX + TextureEnum.MAIL_ITEM.getWidth() + 20, 50, this);
        attachChild(frame);
        delAllButton = createACLomCommonButton(200, 30, "全部删除");
        frame.attachChild(delAllButton);

        delButton = createACLomCommonButton(540, 30, "删 除");
        frame.attachChild(delButton);

        UserProperties userProps = GameUserSession.getInstance().getUserProps();
        topbarNumFont = LomFontManager.getInstance().getFont(FontEnum.Default, 26);
        contributionText = new Text(125, 43, topbarNumFont, String.valueOf(userProps.getGuildContrib()), 10, vbom);
        coinText = new Text(348, 43, topbarNumFont, String.valueOf(userProps.getCoin()), 10, vbom);

        df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINESE);

        senderFont = fontFactory.newLomFont(FontEnum.Default, 24, 512);
        dateFont = fontFactory.newLomFont(FontEnum.Default, 24, 256);
        subjectFont = fontFactory.newLomFont(FontEnum.Default, 24, 512);

        init();
    }

    @Override
    protected void init() throws IOException {
        /* Background */
        Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
        Background background = new SpriteBackground(bgSprite);
        setBackground(background);

        Sprite topBar = createALBImageSprite(TextureEnum.GUILD_TOPBAR, simulatedLeftX, simulatedHeight - TextureEnum.GUILD_TOPBAR.getHeight());
        attachChild(topBar);
        topBar.attachChild(contributionText);
        topBar.attachChild(coinText);
        Sprite coinSprite = createACImageSprite(TextureEnum.COMMON_COIN, 270, 41.5f + 1.5f);
        coinSprite.setScale(0.8f);
        topBar.attachChild(coinSprite);

        RechargeButton rechargeSprite = new RechargeButton(simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8, cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
        attachChild(rechargeSprite);
        registerTouchArea(rechargeSprite);

        /* Back button */
        LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135, 50);
        backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                ResourceManager.getInstance().sceneBack();
            }
        });
        attachChild(backButton);
        registerTouchArea(backButton);

        /* Compose letter */
        attachChild(itemCompose);
        registerTouchArea(itemCompose);
        itemCompose.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                ResourceManager.getInstance().setCurrentScene(SceneEnum.MailCompose);
            }
        });

        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);
    }

    private IEntity createMailBoard() throws LomServerCommunicateException {
        IEntity board = createBoardBox();
        final ScrollZone scrollZone = new ScrollZone(board.getWidth() * 0.5f, 5 + SCROLL_ZONE_HEIGHT * 0.5f, SCROLL_ZONE_WIDTH, SCROLL_ZONE_HEIGHT, vbom);
        final IEntity touchArea = scrollZone.createTouchArea(SCROLL_ZONE_WIDTH * 0.5f, SCROLL_ZONE_HEIGHT * 0.5f, TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);
        board.attachChild(scrollZone);

        rowStart = 0;
        asyncFetchMails(scrollZone, touchArea);

        scrollZone.setBottomReachListener(new ScrollZone.ScrollListener() {
            @Override
            public void onUpdate() {
                asyncFetchMails(scrollZone, touchArea);
            }
        });

        if (currentMailType != MailType.System && currentMailType != MailType.Guild) {
            delAllButton.setVisible(false);
            unregisterTouchArea(delAllButton);

            delButton.setVisible(false);
            unregisterTouchArea(delButton);
        } else {
            delAllButton.setVisible(true);
            unregisterTouchArea(delAllButton);
            registerTouchArea(delAllButton);
            delAllButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
                @Override
                public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    confirm("删除邮件？", "确定删除全部邮件？", new IParamCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean ack) {
                            if (ack) {
                                try {
                                    int status = MailUtils.delAllByType(currentMailType);
                                    if (status == 0) {
                                        alert("删除成功！");
                                        activity.runOnUpdateThreadNonNested(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    createBoards();
                                                } catch (LomServerCommunicateException e) {
                                                    alertNetworkError(e);
                                                }
                                            }
                                        });
                                        if (currentMailType == MailType.System) {
                                            mailUnreadCounts.setSystemSize(0);
                                            systemMailCountText.setVisible(false);
                                        } else if (currentMailType == MailType.Guild) {
                                            mailUnreadCounts.setGuildSize(0);
                                            guildMailCountText.setVisible(false);
                                        }
                                    } else {
                                        alert("删除失败！");
                                    }
                                } catch (LomServerCommunicateException e) {
                                    alertNetworkError(e);
                                }
                            }
                        }
                    });
                }
            });

            toDelMails.clear();
            delButton.setVisible(true);
            unregisterTouchArea(delButton);
            registerTouchArea(delButton);
            delButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
                @Override
                public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    confirm("删除邮件？", "确定删除指定邮件？", new IParamCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean ack) {
                            if (ack) {
                                if (toDelMails.size() == 0) {
                                    alert("没有邮件可删除！");
                                } else {
                                    try {
                                        int unReadCount = 0;
                                        List<Integer> mailIDs = new ArrayList<Integer>();

                                        for (MailJson mail : toDelMails) {
                                            if (mail.getStatus() == UserMailStatus.Unread) {
                                                unReadCount++;
                                            }
                                            mailIDs.add(mail.getId());
                                        }

                                        int status = MailUtils.delUserMails(mailIDs);
                                        if (status == 0) {
                                            alert("删除成功！");

                                            try {
                                                createBoards();
                                            } catch (LomServerCommunicateException e) {
                                                alertNetworkError(e);
                                            }

                                            if (currentMailType == MailType.System) {
                                                mailUnreadCounts.setSystemSize(mailUnreadCounts.getSystemSize() - unReadCount);
                                                systemMailCountText.setText(String.format("(%s)", mailUnreadCounts.getSystemSize()));
                                                systemMailCountText.setVisible(mailUnreadCounts.getSystemSize() > 0);
                                            } else if (currentMailType == MailType.Guild) {
                                                mailUnreadCounts.setGuildSize(mailUnreadCounts.getGuildSize() - unReadCount);
                                                guildMailCountText.setText(String.format("(%s)", mailUnreadCounts.getGuildSize()));
                                                guildMailCountText.setVisible(mailUnreadCounts.getGuildSize() > 0);
                                            }
                                        } else {
                                            alert("删除失败！");
                                        }
                                    } catch (LomServerCommunicateException e) {
                                        alertNetworkError(e);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }

        registerTouchArea(touchArea);

        return board;
    }

    private void asyncFetchMails(final ScrollZone scrollZone, final IEntity touchArea) {
        exeAsyncTask(new IAsyncCallback() {
            private List<MailJson> mails;
            private LomServerCommunicateException exception;

            @Override
            public void workToDo() {
                try {
                    mails = MailUtils.list(rowStart, currentMailType);
                } catch (LomServerCommunicateException e) {
                    this.exception = e;
                }
            }

            @Override
            public void onComplete() {
                // A board left by a tab switch or a delete takes no more rows.
                if (!boards.contains(scrollZone.getParent())) {
                    return;
                }
                if (exception == null) {
                    populateMails(mails, scrollZone, touchArea);
                } else {
                    alertNetworkError(exception);
                }
            }
        });
    }

    private void populateMails(final List<MailJson> mails, final ScrollZone scrollZone, final IEntity touchArea) {
        for (final MailJson mail : mails) {
            int senderColor = mail.getStatus() == UserMailStatus.Unread ? 0xFFADCE00 : 0xFF546306;
            final Text senderText = new LomText(300, 59, String.format("[%s]", mail.getSender().getName()), senderFont);
            senderText.setColor(senderColor);
            leftAlignEntity(senderText, 70);

            int dateColor = mail.getStatus() == UserMailStatus.Unread ? 0xFFFEE9C5 : 0xFF7D6A4B;
            final Text dateText = new LomText(300, 59, df.format(mail.getDate()), dateFont);
            dateText.setColor(dateColor);
            leftAlignEntity(dateText, 400);

            final Text subjectText = new LomText(300, 27, mail.getSubject(), subjectFont);
            subjectText.setColor(dateColor);
            leftAlignEntity(subjectText, 70);

            IEntity itemRow = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, 85, vbom);
            itemRow.setAlpha(0f);

            IEntity mailItem = entityFactory.createACImageSprite(TextureEnum.MAIL_LIST_ITEM, 350, 35);
            mailItem.attachChild(senderText);
            mailItem.attachChild(dateText);
            mailItem.attachChild(subjectText);
            itemRow.attachChild(mailItem);

            final Line mailCollisionLine = new Line(300, 35, 400, 35, vbom);
            mailCollisionLine.setAlpha(0f);
            mailItem.attachChild(mailCollisionLine);
            IEntity mailTouchArea = new Rectangle(135, 35, 580, 75, vbom) {
                private boolean enabled = true;

                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if (enabled && touchArea.collidesWith(mailCollisionLine) && pSceneTouchEvent.isActionUp()) {
                        if (mail.getStatus() == UserMailStatus.Unread) {
                            switch (mail.getMailType()) {
                            case System:
                                mailUnreadCounts.setSystemSize(mailUnreadCounts.getSystemSize() - 1);
                                systemMailCountText.setText(String.format("(%s)", mailUnreadCounts.getSystemSize()));
                                systemMailCountText.setVisible(mailUnreadCounts.getSystemSize() > 0);
                                break;
                            case Guild:
                                mailUnreadCounts.setGuildSize(mailUnreadCounts.getGuildSize() - 1);
                                guildMailCountText.setText(String.format("(%s)", mailUnreadCounts.getGuildSize()));
                                guildMailCountText.setVisible(mailUnreadCounts.getGuildSize() > 0);
                                break;
                            case Reward:
                                mailUnreadCounts.setRewardSize(mailUnreadCounts.getRewardSize() - 1);
                                rewardMailCountText.setText(String.format("(%s)", mailUnreadCounts.getRewardSize()));
                                rewardMailCountText.setVisible(mailUnreadCounts.getRewardSize() > 0);
                                break;
                            case Bid:
                                mailUnreadCounts.setBidSize(mailUnreadCounts.getBidSize() - 1);
                                bidMailCountText.setText(String.format("(%s)", mailUnreadCounts.getBidSize()));
                                bidMailCountText.setVisible(mailUnreadCounts.getBidSize() > 0);
                                break;
                            default:
                                break;
                            }
                            mail.setStatus(UserMailStatus.Read);
                        }

                        ResourceManager.getInstance().setChildScene(MailScene.this, new ICreateSceneCallback<BaseScene>() {
                            @Override
                            public BaseScene onCallback() throws LomServerCommunicateException {
                                try {
                                    ICallback callback;
                                    MailActivity mailActivity = mail.getMailActivity();
                                    if (mailActivity == MailActivity.WarAllyInvitation || mailActivity == MailActivity.JoinGuildApplication || mailActivity == MailActivity.InviteGuildApplication || mail.getMailType() == MailType.Reward || mail.getMailType() == MailType.Bid) {
                                        callback = new ICallback() {
                                            @Override
                                            public void onCallback() {
                                                enabled = false;

                                                IEntity currentItemRow = mailRows.get(mail.getId());

                                                float line1Y = senderText.getY();
                                                float line1LeftX = senderText.getX() - 0.5f * senderText.getWidth() - 4;
                                                float line1RightX = senderText.getX() + 0.5f * senderText.getWidth() + 4;
                                                Line line = new Line(line1LeftX, line1Y, line1RightX, line1Y, 3, vbom);
                                                line.setColor(0xFF251815);
                                                currentItemRow.attachChild(line);

                                                float line2Y = dateText.getY();
                                                float line2LeftX = dateText.getX() - 0.5f * dateText.getWidth() - 4;
                                                float line2RightX = dateText.getX() + 0.5f * dateText.getWidth() + 4;
                                                Line line2 = new Line(line2LeftX, line2Y, line2RightX, line2Y, 3, vbom);
                                                line2.setColor(0xFF9E8A79);
                                                currentItemRow.attachChild(line2);

                                                float line3Y = subjectText.getY();
                                                float line3LeftX = subjectText.getX() - 0.5f * subjectText.getWidth() - 4;
                                                float line3RightX = subjectText.getX() + 0.5f * subjectText.getWidth() + 4;
                                                Line line3 = new Line(line3LeftX, line3Y, line3RightX, line3Y, 3, vbom);
                                                line3.setColor(0xFF9E8A79);
                                                currentItemRow.attachChild(line3);
                                            }
                                        };
                                    } else {
                                        callback = null;
                                    }

                                    BaseScene mailDetailsScene = new MailDetailsScene(activity, mail.getId(), callback);

                                    senderText.setColor(0xFF251815);
                                    dateText.setColor(0xFF9E8A79);
                                    subjectText.setColor(0xFF9E8A79);
                                    return mailDetailsScene;
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });

                        return true;
                    } else {
                        return false;
                    }
                }
            };
            mailTouchArea.setAlpha(0f);
            leftAlignEntity(mailTouchArea, 100);

            itemRow.attachChild(mailTouchArea);
            registerTouchArea(mailTouchArea);

            final Sprite markTick = entityFactory.createACImageSprite(TextureEnum.MAIL_LIST_TICK, 35, 35);
            markTick.setVisible(false);
            itemRow.attachChild(markTick);

            if (currentMailType == MailType.System || currentMailType == MailType.Guild) {
                IEntity tickTouchArea = new Rectangle(45, 35, 100, 75, vbom) {
                    @Override
                    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        if (pSceneTouchEvent.isActionUp() && touchArea.collidesWith(mailCollisionLine)) {
                            if (toDelMails.contains(mail) && markTick.isVisible()) {
                                markTick.setVisible(false);
                                toDelMails.remove(mail);
                            } else {
                                markTick.setVisible(true);
                                toDelMails.add(mail);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                tickTouchArea.setAlpha(0f);
                itemRow.attachChild(tickTouchArea);
                registerTouchArea(tickTouchArea);
            }

            scrollZone.attachRow(itemRow);
            mailRows.put(mail.getId(), mailItem);
            rowStart++;
        }
    }


    private void createBoards() throws LomServerCommunicateException {
        for (final IEntity board : boards) {
            activity.runOnUpdateThreadNonNested(new Runnable() {
                @Override
                public void run() {
                    board.detachSelf();
                    // The old board's scroll area, rows and tick boxes answer taps no more.
                    unregisterTouchAreasIn(board);
                }
            });
        }
        boards.clear();

        boards.add(createMailBoard());

        frame.attachChild(boards.get(0));
    }

    private void switchMailType(final MailType mailType) {
        if (currentMailType != mailType) {
            currentMailType = mailType;
            try {
                createBoards();
            } catch (LomServerCommunicateException e) {
                alertNetworkError(e);
            }
        }
    }

    private IEntity createBoardBox() {
        Rectangle result = new Rectangle(frame.getWidth() * 0.5f, frame.getHeight() - 0.5f * BOARD_HEIGHT - 13, BOARD_WIDTH, BOARD_HEIGHT, vbom);
        result.setAlpha(0f);
        return result;
    }

    @Override
    protected void playAnimation() {
    }

    @Override
    public void leaveScene() {
    }

    @Override
    public void updateScene() throws LomServerCommunicateException {
        activity.getGameHub().needSmallChatRoom(false);
        createBoards();
    }

}
