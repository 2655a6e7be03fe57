/*
 * Shows a dialog with the guild alchemy workshop stock and lets the player exchange each of four
 * produced items. The constructor fetches the stock from the server before it builds the frame,
 * the font and the limit warning, and then calls init. init adds the title, builds one row per
 * item through populateExchangeObject and binds the frame's close callback. Each row's exchange
 * button asks for confirmation, runs the exchange as an async task, and on success lowers the
 * shared stock object by the configured unit amount. It then updates that row's text and button,
 * which it finds in maps keyed by item type.
 */
package com.symenix.scene;

import com.google.common.collect.Maps;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.building.UserGarrisonAlchemyInfo;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.quest.QuestTile;
import com.symenix.util.AlchemyWorkshopUtils;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.EntityUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;

import java.io.IOException;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

/**
 * <p>
 * 炼金房库存
 * </p>
 * 
 * @ClassName: AlchemyWorkshopStockScene
 *
 */
public class AlchemyWorkshopStockScene extends BaseScene {

    /**
     * Config key of the amount one exchange removes, per item. Every entry of PRODUCT_ITEMS has a
     * key here, so the lookup in the success branch always finds one.
     */
    private static final Map<QuestTile.TileItem, String> PRODUCT_UNIT_AMOUNT_KEYS = Maps.newHashMap();
    // 生产的物品
    private static final QuestTile.TileItem[] PRODUCT_ITEMS = {QuestTile.TileItem.DungeonKey, QuestTile.TileItem.Ticket, QuestTile.TileItem.GearMaterial, QuestTile.TileItem.SummonCharm};
    static {
        // 获取生产单位数量的配置key
        PRODUCT_UNIT_AMOUNT_KEYS.put(QuestTile.TileItem.DungeonKey, "guildBuildingEffect.alchemyWorkshop.unitAmount.dungeonKey");
        PRODUCT_UNIT_AMOUNT_KEYS.put(QuestTile.TileItem.Ticket, "guildBuildingEffect.alchemyWorkshop.unitAmount.ticket");
        PRODUCT_UNIT_AMOUNT_KEYS.put(QuestTile.TileItem.GearMaterial, "guildBuildingEffect.alchemyWorkshop.unitAmount.gearMaterial");
        PRODUCT_UNIT_AMOUNT_KEYS.put(QuestTile.TileItem.SummonCharm, "guildBuildingEffect.alchemyWorkshop.unitAmount.summonCharm");
    }

    private final EntityFactory etFactory = EntityFactory.getInstance();
    // 我的公会炼金房库存
    private final UserGarrisonAlchemyInfo userGarrisonAlchemyInfo;
    /**
     * Set only from the status of the first stock response. A later successful exchange hides the
     * warning text but leaves this flag as it is.
     */
    private boolean reachLimit = false; // 生产已达上限

    /**
     * Both maps are keyed by item type so that the async exchange callback can find its row's text
     * and button after the row loop has finished.
     */
    private final Map<QuestTile.TileItem, Text> productAmountTexts = Maps.newHashMap();
    private final Map<QuestTile.TileItem, LomButtonSprite> productExchangeButtons = Maps.newHashMap();


    /**
     * Every row widget is attached to this frame and placed as a fraction of its width and height.
     */
    private final BaseDialogFrame frame;

    private final LomFont detailsFont;
    private final Text reachLimitText;

    public AlchemyWorkshopStockScene(GameActivity activity) throws IOException, LomServerCommunicateException {
        super(activity);
        this.frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 700, 450, this);

        // Blocking server call made while the scene is being built. A communication failure
        // propagates out of the constructor, and no scene is created.
        LomResponse<UserGarrisonAlchemyInfo> response = AlchemyWorkshopUtils.getUserAlchemyStock();
        this.userGarrisonAlchemyInfo = response.getData();
        // Status 1 means the stock is at its cap; the warning is only shown once the rows are
        // built.
        this.reachLimit = (response.getStatus() == 1);
        detailsFont = fontFactory.newLomFont(FontEnum.Default, 28);

        reachLimitText =
                new LomText(frame.getWidth() * 0.5f, 40, "库存到达上限，生产已停止！", detailsFont);
        // Hidden here; populateExchangeObject makes it visible when reachLimit is set.
        reachLimitText.setVisible(false);
        reachLimitText.setColor(-65536);
        frame.attachChild(reachLimitText);

        // Runs last because the row builder reads detailsFont, reachLimitText and the stock data
        // assigned above.
        init();
    }

    @Override
    protected void init() throws IOException, LomServerCommunicateException {

        final LomFont titleFont = fontFactory.newLomFont(FontEnum.Bold, 28);
        final Text nameText =
                new LomText(frame.getWidth() * 0.5f, frame.getHeight() - 80, "炼金房库存", titleFont);
        nameText.setColor(-13433596);
        // Moves the title so that its top edge sits 30 below the frame top, whatever the height of
        // the font.
        EntityUtils.topAlignEntity(nameText, frame.getHeight() - 30);
        frame.attachChild(nameText);


        populateExchangeObject();

        // Bound after the rows are added, so the close handling applies to the complete dialog.
        frame.bind(this, new IParamCallback<Boolean>() {

            @Override
            public void onCallback(Boolean isClosed) {
                // 关闭
                // Only false leaves the scene; true is ignored. A null Boolean would throw on
                // unboxing here.
                if (!isClosed) {
                    back();
                }
            }
        });

    }

    /**
     * 可兑换的物品
     */
    public void populateExchangeObject() {
        // Rows start 130 below the frame top, and each later row is 70 lower. With PRODUCT_ITEMS
        // ordered DungeonKey, Ticket, GearMaterial, SummonCharm, a frame 450 high puts them at y =
        // 320, 250, 180 and 110.
        float heightLine = frame.getHeight() - 130;

        for (int i = 0; i < PRODUCT_ITEMS.length; i++) {
            final QuestTile.TileItem productType = PRODUCT_ITEMS[i];
            // Each entry of PRODUCT_ITEMS matches one branch below, so the texture and amount are
            // always replaced.
            TextureEnum textureEnum = null;
            int productAmount = 0;

            // 0.5 is the icon scale for DungeonKey; each other branch sets its own scale.
            float scale = 0.5f;
            if (productType == QuestTile.TileItem.DungeonKey) {
                textureEnum = TextureEnum.DUNGEON_KEY;
                productAmount = userGarrisonAlchemyInfo.getDungeonKeyAmount();

            } else if (productType == QuestTile.TileItem.SummonCharm) {
                textureEnum = TextureEnum.COMMON_SUMMON_CHARM_BIG;
                productAmount = userGarrisonAlchemyInfo.getSummonCharmAmount();
                scale = 0.6f;
            } else if (productType == QuestTile.TileItem.Ticket) {
                textureEnum = TextureEnum.COMMON_ARENA_TICKET;
                productAmount = userGarrisonAlchemyInfo.getTicketAmount();
                scale = 0.65f;
            } else if (productType == QuestTile.TileItem.GearMaterial) {
                textureEnum = TextureEnum.GEAR_MATERIAL;
                productAmount = userGarrisonAlchemyInfo.getGearMaterialAmount();
                scale = 0.35f;
            }

            // 物品图标
            final IEntity productImg =
                    createACImageSprite(textureEnum, frame.getWidth() * 0.3f, heightLine - i * 70);
            productImg.setScale(scale);
            frame.attachChild(productImg);

            // 物品库存数量
            final String productAmountDesc = String.format("  x  %s", productAmount);
            final Text productAmountDescText =
                    new LomText(frame.getWidth() * 0.45f, heightLine - i * 70, productAmountDesc, 20, detailsFont);
            productAmountDescText.setColor(-13433596);
            // Left-aligns the text so its left edge is at 40% of the frame width, which overrides
            // the 0.45 x given to the constructor.
            leftAlignEntity(productAmountDescText, frame.getWidth() * 0.4f);
            frame.attachChild(productAmountDescText);

            productAmountTexts.put(productType, productAmountDescText);

            // 兑换按钮
            final LomButtonSprite exchangeButton =
                    etFactory.createACLomCommonButton(frame.getWidth() * 0.7f, heightLine - i * 70,
                            "兑换");
            frame.attachChild(exchangeButton);

            productExchangeButtons.put(productType, exchangeButton);
            // A row with nothing in stock starts disabled, and nothing in this class enables it
            // again.
            if (productAmount == 0) {
                exchangeButton.setPressedAndDisabled(true);
            }

            // Without registration the scene would not pass touches to the button, and the click
            // listener would never fire.
            registerTouchArea(exchangeButton);

            exchangeButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
                @Override
                public void onClick(final Sprite pButtonSprite, final float pTouchAreaLocalX,
                                    final float pTouchAreaLocalY) {
                    LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);

                    // The price is read from config on each click, so the confirm text shows the
                    // value current at that moment.
                    int exchangePrice = ConfigUtils.getInt("guildBuildingEffect.alchemyWorkshop.exchangePrice");
                    confirm("确定兑换？", String.format("兑换将会花费你%s公会贡献币！", exchangePrice), new IParamCallback<Boolean>() {

                        @Override
                        public void onCallback(Boolean confirmed) {
                            // Only a confirmed dialog starts the exchange. A null Boolean would
                            // throw when unboxed here.
                            if (confirmed) {
                                // workToDo only performs the server exchange and stores its result
                                // or exception. onComplete then reads those two fields to update
                                // the dialog.
                                exeAsyncTask(new IAsyncCallback() {
                                    private LomServerCommunicateException exception;
                                    private LomResponse<UserGarrisonAlchemyInfo> response;

                                    @Override
                                    public void workToDo() {
                                        try {
                                            response = AlchemyWorkshopUtils.exchange(productType);
                                        } catch (LomServerCommunicateException e) {
                                            // When the call fails, response stays null, which is
                                            // why onComplete checks exception before it reads the
                                            // status.
                                            exception = e;
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        if (exception != null) {
                                            alertNetworkError(exception);
                                        } else {
                                            // Per the alerts below: 0 means success, 1 means not
                                            // enough guild contribution coins, 2 means not enough
                                            // stock, and any other value is a generic failure.
                                            int status = response.getStatus();
                                            if (status == 0) {
                                                // After a successful exchange the limit warning is
                                                // hidden, whatever the reachLimit flag says.
                                                reachLimitText.setVisible(false);

                                                alert("兑换成功！");

                                                Text productAmountDescText = productAmountTexts.get(productType);

                                                String productUnitAmountKey = PRODUCT_UNIT_AMOUNT_KEYS.get(productType);
                                                // The local count is lowered by the configured unit
                                                // instead of fetching the stock again. For example,
                                                // 5 keys with a unit of 2 leave 3 on screen.
                                                int productUnitAmount = ConfigUtils.getInt(productUnitAmountKey);

                                                int productAmount = 0;
                                                if (productType == QuestTile.TileItem.DungeonKey) {
                                                    userGarrisonAlchemyInfo.setDungeonKeyAmount(userGarrisonAlchemyInfo
																.getDungeonKeyAmount()
                                                                    - productUnitAmount);
                                                    productAmount = userGarrisonAlchemyInfo.getDungeonKeyAmount();
                                                } else if (productType == QuestTile.TileItem.SummonCharm) {
                                                    userGarrisonAlchemyInfo.setSummonCharmAmount(userGarrisonAlchemyInfo
                                                                    .getSummonCharmAmount()
                                                                    - productUnitAmount);
                                                    productAmount = userGarrisonAlchemyInfo.getSummonCharmAmount();
                                                } else if (productType == QuestTile.TileItem.Ticket) {
                                                    userGarrisonAlchemyInfo.setTicketAmount(userGarrisonAlchemyInfo
                                                            .getTicketAmount()
                                                            - productUnitAmount);
                                                    productAmount = userGarrisonAlchemyInfo.getTicketAmount();
                                                } else if (productType == QuestTile.TileItem.GearMaterial) {
                                                    userGarrisonAlchemyInfo.setGearMaterialAmount(userGarrisonAlchemyInfo
                                                            .getGearMaterialAmount()
                                                            - productUnitAmount);
                                                    productAmount = userGarrisonAlchemyInfo.getGearMaterialAmount();
                                                }

                                                productAmountDescText.setText(String.format("  x  %s", productAmount));

                                                // The button is disabled on exactly zero, the same
                                                // check made when the row was built.
                                                if (productAmount == 0) {
                                                    LomButtonSprite exchangeButton = productExchangeButtons.get(productType);
                                                    exchangeButton.setPressedAndDisabled(true);
                                                }

                                            } else if (status == 1) {
                                                alert("公会贡献币不足！");
                                            } else if (status == 2) {
                                                alert("库存不足！");
                                            } else {
                                                alert("兑换失败！");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });

            // This runs inside the loop, so it repeats for each row with the same effect as a
            // single call.
            if (reachLimit) {
                reachLimitText.setVisible(true);
            }

        }
    }

    /**
     * The stock is not fetched again here; amounts change only through the local subtraction after
     * an exchange.
     */
    @Override
    public void updateScene() throws LomServerCommunicateException {
    }

    @Override
    public void leaveScene() {
    }
}
