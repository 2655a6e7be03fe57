/*
 * Shows a dimmed overlay where the player pays a configured amount of the gear material to have
 * one gear of a given type forged. init builds the frame with the gear's name, image, a
 * description quoting the cost and a make button. A click first checks the local storeroom
 * balance. If it is short, a top-up scene opens and forging continues only after that scene
 * confirms. Otherwise forging starts at once. makeGear calls the server off the UI flow, then on
 * success opens the gear details scene, deducts the cost locally and notifies the caller through
 * callback; failure statuses become alerts.
 */
package com.symenix.scene;

import android.annotation.SuppressLint;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.engine.gear.GearDetailsFrame;
import com.symenix.entity.gear.Gear;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.GearUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.Locale;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

@SuppressLint("DefaultLocale")
public class GearMakeScene extends BaseScene
{
    /**
     * Side length of the square gear slot; children placed at GRID_SIZE / 2 on both axes (75, 75)
     * sit in the middle of the 150 x 150 slot.
     */
    private final static float GRID_SIZE = 150.0f;
    /** 装备打造花费的秘矿 */
    private final int gearMakeCost;
    private final EntityFactory etFactory;
    private final Gear.GearType gearType;
    private final UserStoreroom storeroom;
    /** 在装备打造完成后回调 */
    private final IParamCallback<Boolean> callback;
    /** 充值按钮，用于购买资源 */
    private final RechargeButton rechargeSprite;

    /**
     * Every final field is assigned before init() runs, because init reads gearType and
     * gearMakeCost to build its texts; calling init earlier would see them unset.
     */
    public GearMakeScene(GameActivity activity, Gear.GearType gearType, IParamCallback<Boolean> callback, RechargeButton recharge) throws IOException, LomServerCommunicateException
    {
        super(activity);
        this.etFactory = EntityFactory.getInstance();
        this.gearMakeCost =  ConfigUtils.getInt("cost.gearMake");
        this.gearType = gearType;
        this.storeroom = GameUserSession.getInstance().getStoreroom();
        this.callback = callback;
        this.rechargeSprite = recharge;
        init();
    }

    @Override
    protected void init() throws IOException
    {
        // A full-screen black rectangle at 30% alpha dims whatever lies behind this overlay; the
        // scene background is turned off so that content stays visible.
        IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, 
                                         simulatedHeight, vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.3f);
        this.setBackgroundEnabled(false);
        attachChild(bgEntity);
        
        // 返回
        LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL,
                simulatedRightX - 135.0f, 50.0f);
        backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
        {
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                GearMakeScene.this.back();
            }
        });
        attachChild(backButton);
        // Without registering the touch area the button's click listener would never receive
        // touches.
        registerTouchArea(backButton);
        
        float frameWidth = TextureEnum.GEAR_DETAILS_FRAME_TOP.getWidth();
        // Children of the frame are positioned relative to it, so offsets taken from frameHeight
        // (minus 70, minus 230) place the name and the slot near the frame's top.
        IEntity frame = new GearDetailsFrame(cameraCenterX, simulatedHeight * 0.5f, 100.0f, this);
        float frameHeight = frame.getHeight();
        
        // 装备名称
        LomCommonFont etFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 34);
        Text nameText = new LomCommonText(frameWidth * 0.5f, frameHeight - 70.0f, etFont, gearType.getDesc(), vbom);
        nameText.setColor(0xfffab103);
        frame.attachChild(nameText);
        
        // 装备图片
        TextureEnum gearMakeEnum = TextureEnum.valueOf(String.format("GEAR_MAKE_%s", gearType.name()).toUpperCase(Locale.ROOT));
        IEntity gearGrid = etFactory.createACImageSprite(TextureEnum.GEAR_GRID, 110.0f, frameHeight - 230.0f, GRID_SIZE, GRID_SIZE, this);
        IEntity gearGridBg = etFactory.createACImageSprite(TextureEnum.GEAR_GRID_BG, GRID_SIZE / 2, GRID_SIZE / 2, GRID_SIZE, GRID_SIZE, this);
        // A z-index of -1 keeps the slot background beneath the gear image attached to the same
        // grid.
        gearGridBg.setZIndex(-1);
        gearGrid.attachChild(gearGridBg);
        IEntity sprite = etFactory.createACImageSprite(gearMakeEnum, GRID_SIZE / 2, GRID_SIZE / 2, GRID_SIZE, GRID_SIZE, this);
        gearGrid.attachChild(sprite);
        frame.attachChild(gearGrid);
        
        // 装备介绍
        float detailY = frameHeight - 230.0f;
        etFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 28);
        // The description text embeds the cost and the gear type's display name, so it stays in
        // step with the config value read in the constructor.
        String des = String.format("花费%s秘矿，地精工匠愿意为你打造一件%s！但这些家伙的脾气很古怪，打造出的装备品质完全取决于他们的心情！", gearMakeCost, gearType.getDesc());
        // LETTERS wrapping breaks at any character once a line reaches 325 units, which suits text
        // without spaces between words.
        TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 325);
        Text desText = new LomCommonText( 263.0f, detailY, etFont, des, textOptions, vbom);
        desText.setColor(0xfff8d874);
        leftAlignEntity(desText, 205.0f);
        frame.attachChild(desText);
        
        // 打造装备
        LomButtonSprite makeButton = etFactory.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON, TextureEnum.COMMON_BUY_BUTTON_FCS,
                                                                  frame.getWidth() * 0.5f, 125.0f);
        Font font = LomFontManager.getInstance().getFont(FontEnum.Bold, 26);
        
        Sprite gearMaterialSprite = etFactory.createACImageSprite(TextureEnum.GEAR_MATERIAL, 55.0f, makeButton.getHeight() * 0.5f);
        gearMaterialSprite.setScale(0.2f);
        makeButton.attachChild(gearMaterialSprite);
        
        // The price on the button is read again from the same config key, "cost.gearMake", that
        // the constructor stored in gearMakeCost.
        IEntity costText = new Text(105.0f, makeButton.getHeight() * 0.5f, font, String.valueOf(ConfigUtils.getInt("cost.gearMake")), vbom);
        makeButton.attachChild(costText);
        
        IEntity label = new LomCommonText(210.0f, makeButton.getHeight() * 0.5f, LomFontManager.getInstance().getLomCommonFont(FontEnum.Bold, 32), "打造装备", vbom);
        makeButton.attachChild(label);
        frame.attachChild(makeButton);
        
        makeButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
        {
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                // Unlike the back button, this handler plays no sound of its own; the sound comes
                // later, from makeGear on success.
                checkMaterialAndMake(gearType);
            }
        });
        registerTouchArea(makeButton);
        
        attachChild(frame);
        
        // Binding on down and move keeps a touch attached to the area where it started, so
        // dragging off a button still delivers the later events to it.
        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);
    }

    /**
     * 资源检测，检测用户身上秘矿数量是否足够打造装备，如果不够弹出补足秘矿的场景
     */
    private void checkMaterialAndMake(final Gear.GearType gearType)
    {
        // Compares the local balance with the cost; e.g. with a cost of 100 and a balance of 30,
        // the top-up scene is asked to cover the missing 70.
        if (storeroom.getGearMaterial() < gearMakeCost)
        {
            ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>()
            {

                public BaseScene onCallback() throws LomServerCommunicateException
                {
                    try
                    {
                        BaseScene useGearMaterialScene = new UseGearMaterialScene(
                                activity,
                                gearMakeCost - storeroom.getGearMaterial(),
                                rechargeSprite,
                                new IParamCallback<Boolean>()
                                {
                                    public void onCallback(Boolean isOk)
                                    {
                                        // Forging is only started when the top-up scene reports
                                        // success; a false result leaves the player on this scene.
                                        if (isOk)
                                        {
                                            makeGear(gearType);
                                        }
                                    }
                        });
                        return useGearMaterialScene;
                    }
                    catch (IOException e)
                    {
                        // onCallback may only throw LomServerCommunicateException, so an
                        // IOException from building the scene is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
                
            });
        }
        else
        {
            makeGear(gearType);
        }
    }

    /**
     * Runs the forge request through exeAsyncTask: workToDo fills response, then onComplete
     * dispatches on its status code.
     */
    private void makeGear(final Gear.GearType gearType)
    {
        exeAsyncTask(new IAsyncCallback()
        {
            // These fields carry the server result and any exception from workToDo to onComplete.
            private LomResponse<Gear> response;
            private LomServerCommunicateException exception;

            public void workToDo()
            {
                try
                {
                    response = GearUtils.make(activity, gearType);
                }
                catch (LomServerCommunicateException e)
                {
                    // A synthetic response with status -1 makes sure response is never null, so
                    // onComplete can always read a status and route the case to the network error
                    // alert.
                    response = new LomResponse<Gear>();
                    response.setStatus(-1);
                    exception = e;
                }
            }

            public void onComplete()
            {
                int status = response.getStatus();
                if (status == 0)
                {
                    // On status 0 the returned gear is shown in a child details scene; when that
                    // scene closes it calls callback with true once more.
                    ResourceManager.getInstance().setChildScene(
                            GearMakeScene.this, new ICreateSceneCallback<BaseScene>()
                    {
                        @Override
                        public BaseScene onCallback() throws LomServerCommunicateException
                        {
                            try
                            {
                                BaseScene gearDetailsScene = new GearDetailsScene(activity,
                                        response.getData(), new IParamCallback<Boolean>()
                                {
                                    public void onCallback(Boolean isRecycle)
                                    {
                                        callback.onCallback(true);
                                    }
                                });
                                return gearDetailsScene;
                            }
                            catch (IOException e)
                            {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    LomSoundManager.getInstance().play(SoundEnum.GEAR_MAKE_FINISHED);
                    
                    // The server has already charged the player, so the local storeroom is reduced
                    // by the same cost to keep later balance checks correct without a reload.
                    storeroom.setGearMaterial(storeroom.getGearMaterial() - gearMakeCost);
                    callback.onCallback(true);
                }
                else if (status == 1)
                {
                    // Status 1 means the server judged the material insufficient, even though the
                    // local check may have passed.
                    alert("秘矿不够！你可以通过野外探险或者打竞技场获得秘矿。");
                }
                else if (status == -1)
                {
                    alertNetworkError(exception);
                }
                else 
                {
                    alert("出错了！");
                }
            }
        });
    }

    @Override
    protected void playAnimation()
    {
        // do nothing
    }

    @Override
    public void updateScene()
    {
        // Hides the small chat room while this scene is shown.
        activity.getGameHub().needSmallChatRoom(false);
    }

    @Override
    public void leaveScene()
    {
        // do nothing
    }

}
