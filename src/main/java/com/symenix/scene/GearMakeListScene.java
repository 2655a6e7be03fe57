/*
 * Shows the blacksmith menu: a 3 by 3 grid of gear types the player can make, and a top bar with
 * summon charm, summon stone and gear material counts. Tapping a grid opens GearMakeScene for that
 * type. The gear button opens GearEquipScene in blacksmith mode. Both child scenes are created
 * through ResourceManager.setChildScene. Their callbacks reread the gear material count from the
 * userStoreroom fetched in the constructor. back passes true to this scene's own caller.
 */
package com.symenix.scene;

import android.annotation.SuppressLint;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.gear.Gear;
import com.symenix.util.AccountUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.Locale;

import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

@SuppressLint("DefaultLocale")
@SuppressWarnings("CanBeFinal")
public class GearMakeListScene extends BaseScene {

    /**
     * Each grid is 180 px square, and init steps 190 px between grids, leaving a 10 px gap.
     */
    private static final float GRID_SIZE = 180F;

    private final Font font = LomFontManager.getInstance().getFont(FontEnum.Default, 24);
    private final EntityFactory etFactory = EntityFactory.getInstance();

    private final IParamCallback<Boolean> iParamCallback;

    private final UserProperties userProps;
    private final UserStoreroom userStoreroom;

    private final Text summonCharmText, summonStoneText, gearMaterialText;

    private final RechargeButton rechargeSprite;

    /**
     * Refreshes the user's properties and storeroom from the server before building anything. A
     * communication failure therefore stops the scene from being built. The value texts are made
     * before init so that init can attach them to the top bar.
     */
    public GearMakeListScene(GameActivity activity, IParamCallback<Boolean> iParamCallback) throws IOException, LomServerCommunicateException {
        super(activity);
        this.iParamCallback = iParamCallback;
        userProps = QuestUtils.refreshUserProperties(activity);
        userStoreroom = AccountUtils.refreshUserStoreroom(activity);
        // Each text reserves room for 8 characters. A value set later through setText is expected
        // to fit in that space.
        summonCharmText = new Text(120F, 45F, font, String.valueOf(userProps.getSummonCharm()), 8, vbom);
        summonStoneText = new Text(315F, 45F, font, String.valueOf(userProps.getSummonStone()), 8, vbom);
        gearMaterialText = new Text(510F, 45F, font, String.valueOf(userStoreroom.getGearMaterial()), 8, vbom);
        rechargeSprite = new RechargeButton(simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8F, cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4F, this);
        attachChild(rechargeSprite);
        registerTouchArea(rechargeSprite);

        init();
    }

    @Override
    protected void init() throws IOException {
        Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0F, 0F);
        Background background = new SpriteBackground(bgSprite);
        this.setBackground(background);

        // Grids fill rows left to right, starting at (50, 5) relative to simulatedLeftX. For
        // example, i = 0, 1, 2 get x 50, 240, 430 at y 5. After i = 2, x goes back to 50 and y
        // becomes 195.
        float x = 50F, y = 5F;
        // Only the first nine types are used, so Gear.GearType must have at least nine values.
        // Otherwise indexing past the array's end throws.
        final Gear.GearType[] gearTypes = Gear.GearType.values(); // keep the order of array

        // 前9个为可合成的
        for (int i = 0; i < 9; i++) {
            final Gear.GearType gearType = gearTypes[i];
            // Builds a texture constant name from the type. For example, Ring gives
            // GEAR_MAKE_RING. Locale.ROOT keeps the upper-casing the same on every device locale.
            // TextureEnum.valueOf throws IllegalArgumentException if no constant has that name.
            String gearMakeEnumStr = String.format("GEAR_MAKE_%s", gearType.name()).toUpperCase(Locale.ROOT);
            TextureEnum gearMakeEnum = TextureEnum.valueOf(gearMakeEnumStr);
            final Sprite gearGrid = etFactory.createALBImageSprite(TextureEnum.GEAR_GRID, simulatedLeftX + x, y, GRID_SIZE, GRID_SIZE, this, new LomButtonSprite.LomOnClickListener() {
                @Override
                public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    makeGear(gearType);
                }
            });
            registerTouchArea(gearGrid);
            Sprite gearGridBg = etFactory.createACImageSprite(TextureEnum.GEAR_GRID_BG, GRID_SIZE * 0.5F, GRID_SIZE * 0.5F, GRID_SIZE, GRID_SIZE, this);
            // The background is a child of the grid at z -1, so it draws behind the gear picture
            // attached later.
            gearGridBg.setZIndex(-1);
            gearGrid.attachChild(gearGridBg);

            Sprite sprite = etFactory.createACImageSprite(gearMakeEnum, GRID_SIZE * 0.5F, GRID_SIZE * 0.5F, GRID_SIZE, GRID_SIZE, this);
            x += 190F;
            if ((i + 1) % 3 == 0) {
                x = 50F;
                y += 190F;
            }
            gearGrid.attachChild(sprite);
            attachChild(gearGrid);
        }

        Sprite topBar = createALBImageSprite(TextureEnum.COMMON_TOPBAR, simulatedLeftX, simulatedHeight - TextureEnum.SUMMON_TOPBAR.getHeight());
        attachChild(topBar);
        topBar.attachChild(summonCharmText);
        topBar.attachChild(summonStoneText);
        topBar.attachChild(gearMaterialText);
        Sprite gearMaterialSprite = etFactory.createACImageSprite(TextureEnum.GEAR_MATERIAL, 452F, 47F);
        // The material icon is scaled to 15% and placed at (452, 47) in the top bar, just left of
        // the material count at x 510.
        gearMaterialSprite.setScale(0.15F);
        topBar.attachChild(gearMaterialSprite);

        LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135F, 50F);
        backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                ResourceManager.getInstance().sceneBack();
            }
        });
        attachChild(backButton);
        registerTouchArea(backButton);

        LomIronButton gearButton = createALBLomIronButton(TextureEnum.GEAR_BUTTON, simulatedRightX - 135F, 220F);
        gearButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                ResourceManager.getInstance().setChildScene(GearMakeListScene.this, new ICreateSceneCallback<BaseScene>() {
                    @Override
                    public BaseScene onCallback() throws LomServerCommunicateException {
                        try {
                            // true marks GearEquipScene as opened from the blacksmith, which gives
                            // its album gear sprites a recycle callback. On return, only the
                            // material count is refreshed.
                            GearEquipScene gearEquipScene = new GearEquipScene(activity, new IParamCallback<Boolean>() {
                                @Override
                                public void onCallback(Boolean param) {
                                    gearMaterialText.setText(String.valueOf(userStoreroom.getGearMaterial()));
                                }
                            }, true);
                            return gearEquipScene;
                        } catch (IOException e) {
                            // onCallback may throw only LomServerCommunicateException, so the
                            // constructor's IOException is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
        attachChild(gearButton);
        registerTouchArea(gearButton);

        this.setTouchAreaBindingOnActionDownEnabled(true);
        this.setTouchAreaBindingOnActionMoveEnabled(true);
    }

    /**
     * The chosen type is passed through to GearMakeScene together with the shared recharge button.
     * The material count is refreshed only when that scene reports that an item was made.
     */
    private void makeGear(final Gear.GearType gearType) {
        ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
            @Override
            public BaseScene onCallback() throws LomServerCommunicateException {
                try {
                    GearMakeScene gearMakeScene = new GearMakeScene(activity, gearType, new IParamCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean isMade) {
                            if (isMade) {
                                gearMaterialText.setText(String.valueOf(userStoreroom.getGearMaterial()));
                            }
                        }
                    }, rechargeSprite);
                    return gearMakeScene;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public void back() {
        super.back();
        // Always passes true to the caller, after the base class has handled going back.
        iParamCallback.onCallback(true);
    }

    @Override
    public void updateScene() {
        this.activity.getGameHub().needSmallChatRoom(false);
    }

    @Override
    public void leaveScene() {

    }

    @Override
    protected void playAnimation() {
        LomSoundManager.getInstance().play(SoundEnum.BLACKSMITH);
    }

}
