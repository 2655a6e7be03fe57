/*
 * Lets the player move their gear between equipment slots on a frame and a scrollable album, then
 * saves the result when the scene is left. The constructor loads the user's gears and grid
 * records, draws one slot per gear type (two for rings) with a focus highlight, and builds the
 * album. It then calls init, which puts each gear in its saved slot or in the album and adds the
 * scroll detectors and touch areas. sceneBack sends every slot's record to the server, whether or
 * not anything changed. back then reports to the caller's callback.
 */
package com.symenix.scene;

import android.graphics.Color;
import android.util.SparseArray;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.gear.GearAlbum;
import com.symenix.entity.engine.gear.GearAlbumScrollDetectorListener;
import com.symenix.entity.engine.gear.GearAlbumTouchArea;
import com.symenix.entity.engine.gear.GearGrid;
import com.symenix.entity.engine.gear.GearGridScrollDetectorListener;
import com.symenix.entity.engine.gear.GearGridTouchArea;
import com.symenix.entity.engine.gear.GearSprite;
import com.symenix.entity.gear.Gear;
import com.symenix.entity.gear.UserGearGrid;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.util.GearUtils;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.SpriteUtils;
import com.symenix.util.UserVarUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

@SuppressWarnings("CanBeFinal")
public class GearEquipScene extends BaseScene {

    /**
     * The album and its GearAlbumTouchArea both use this size and the same centre, so the touch
     * area lies exactly over the album.
     */
    private static final float GEAR_ALBUM_WIDTH = 305F, GEAR_ALBUM_HEIGHT = 640F;
    private static final float GEAR_GRID_WIDTH = 90F, GEAR_GRID_HEIGHT = 90F;

    /**
     * The album's centre x (a rectangle is placed by its centre). Its 305 px then end at
     * simulatedRightX - 162.5, left of the back button's column at simulatedRightX - 135.
     */
    private final float gearAlbumX = simulatedRightX - (GEAR_ALBUM_WIDTH + 10F);

    /**
     * Shared by the unsaved marker and by the names drawn on album gear sprites. It is created
     * once per scene instance.
     */
    private final LomFont gearNameFont = fontFactory.newLomFont(FontEnum.Default, 24, 512);

    /**
     * Holds one array per gear type, with length 2 for Ring and 1 for every other type. It is
     * filled for every value of Gear.GearType in the constructor, so a lookup with any non-null
     * type finds an array.
     */
    private final Map<Gear.GearType, GearGrid[]> gearGridMap = Maps.newHashMap();

    /**
     * Holds the server-side grid records keyed by grid number. sceneBack reads them only to reuse
     * each record's id and grid number.
     */
    private final SparseArray<UserGearGrid> allUserGearGrids = new SparseArray<>();
    /**
     * Maps a gear id to the grid record that holds it. init uses it to decide whether a gear
     * starts in a slot or in the album. Gears with no grid record are simply absent.
     */
    private final SparseArray<UserGearGrid> equipedUserGears = new SparseArray<>();
    /**
     * Maps a grid number to its on-screen slot. Both init, when placing equipped gear, and
     * sceneBack, when collecting slots to save, walk through this map.
     */
    private final SparseArray<GearGrid> allGearGrids = new SparseArray<>();

    private final IParamCallback<Boolean> iParamCallback;
    private final Gear[] gears;
    private final Text saveText;

    private final GearAlbum gearAlbum;
    private final boolean isInBlacksmith;

    /**
     * Assigned in init rather than at declaration, because the listeners need the scene and
     * gearAlbum to be built first.
     */
    private LomScrollDetector gearScrollDetector;
    private LomScrollDetector gearGridScrollDetector;

    public GearEquipScene(GameActivity activity, IParamCallback<Boolean> iParamCallback) throws IOException, LomServerCommunicateException {
        this(activity, iParamCallback, false);
    }

    /**
     * The order matters: gears, grid maps, slots and gearAlbum must all exist before init runs.
     * init reads every one of them.
     */
    public GearEquipScene(GameActivity activity, IParamCallback<Boolean> iParamCallback, boolean isInBlacksmith) throws IOException, LomServerCommunicateException {
        super(activity);
        this.iParamCallback = iParamCallback;
        this.isInBlacksmith = isInBlacksmith;
        this.gears = GearUtils.getUserGears(activity);

        // When two records share a grid number or a gear id, SparseArray.put keeps the later one.
        List<UserGearGrid> userGearGrids = GearUtils.getUserGearGrids(session.getId());
        for (UserGearGrid userGearGrid : userGearGrids) {
            this.allUserGearGrids.put(userGearGrid.getGridNumber(), userGearGrid);
            Gear gear = userGearGrid.getGear();
            if (gear != null) this.equipedUserGears.put(gear.getId(), userGearGrid);
        }

        // The text sits 65 px left of the frame's right edge and 30 px below its top, in the
        // frame's own coordinates. It stays hidden until onGridCardsChange shows it.
        saveText = new LomText(TextureEnum.GEAR_FRAME.getWidth() - 65, TextureEnum.GEAR_FRAME.getHeight() - 30, "未保存", gearNameFont);
        saveText.setColor(Color.RED);
        saveText.setVisible(false);

        Sprite gearFrame = createALBImageSprite(TextureEnum.GEAR_FRAME, simulatedLeftX + 15F, 5F);
        gearFrame.attachChild(saveText);
        // The frame is at z 1, slot gear sprites at 10 and focus highlights at 100. sortChildren
        // in init applies this layering.
        gearFrame.setZIndex(1);
        attachChild(gearFrame);

        for (Gear.GearType gearType : Gear.GearType.values()) {
            // Rings get two slots. The second is placed by the branch below, not by the type's own
            // grid position and number.
            int size = gearType == Gear.GearType.Ring ? 2 : 1;
            GearGrid[] gearGrids = new GearGrid[size];
            for (int i = 0; i < size; i++) {
                float x, y;
                int gridNum;
                // 如果是戒指并且是第二个戒指
                if (gearType == Gear.GearType.Ring && i == 1) {
                    x = 92F;
                    y = 454F;
                    gridNum = 10;
                } else {
                    x = gearType.getGridX();
                    y = gearType.getGridY();
                    gridNum = gearType.getGridNumber();
                }
                GearGrid gearGrid = new GearGrid(x, y, GEAR_GRID_WIDTH, GEAR_GRID_HEIGHT, GearEquipScene.this);
                gearGrid.setNumber(gridNum);
                allGearGrids.put(gridNum, gearGrid);
                gearGrids[i] = gearGrid;
                gearFrame.attachChild(gearGrid);

                // The highlight is attached to the scene, not to the frame, so the slot's position
                // is first converted to outer coordinates. setFocus(false) leaves it in its
                // unfocused state from the start.
                float fcsX = SpriteUtils.toContainerOuterX(gearGrid);
                float fcsY = SpriteUtils.toContainerOuterY(gearGrid);
                Sprite fcsSprite = createACImageSprite(TextureEnum.BATTLE_AVATAR_SKILL_FCS, fcsX, fcsY, GEAR_GRID_WIDTH, GEAR_GRID_HEIGHT);
                fcsSprite.setZIndex(100);
                gearGrid.setFcsSprite(fcsSprite);
                gearGrid.setFocus(false);
                attachChild(fcsSprite);
            }

            gearGridMap.put(gearType, gearGrids);
        }

        Sprite gearFrameSilhouette = createALBImageSprite(TextureEnum.GEAR_FRAME_SILHOUETTE, 0F, 0F);
        gearFrame.attachChild(gearFrameSilhouette);

        // The album is fully transparent, but it still holds the album gear sprites added in init.
        gearAlbum = new GearAlbum(gearAlbumX, cameraCenterY, GEAR_ALBUM_WIDTH, GEAR_ALBUM_HEIGHT, this);
        gearAlbum.setAlpha(0F);
        attachChild(gearAlbum);

        // Must come last, because init reads gears, the grid maps and gearAlbum, all set above.
        init();
    }

    @Override
    protected void init() throws IOException {
        Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0F, 0F);
        Background background = new SpriteBackground(bgSprite);
        this.setBackground(background);

        final LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135F, 50F);
        backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                ResourceManager.getInstance().sceneBack();
            }
        });
        this.attachChild(backButton);
        registerTouchArea(backButton);

        // There are two detectors: one drives scrolling over the album area, and the other handles
        // drags over the equipment frame. Both are given the album.
        gearScrollDetector = new LomScrollDetector(new GearAlbumScrollDetectorListener(GearEquipScene.this, gearAlbum));
        gearGridScrollDetector = new LomScrollDetector(new GearGridScrollDetectorListener(GearEquipScene.this, gearAlbum));

        // A gear with no grid record goes into the album. Otherwise it is drawn over the slot
        // whose number its record gives.
        for (Gear gear : gears) {
            UserGearGrid userGearGrid = equipedUserGears.get(gear.getId());
            // 装备不在格子里，显示在列表
            if (userGearGrid == null) {
                GearSprite gearSprite = createAlbumGearSprite(gear);
                gearAlbum.addGear(gearSprite);
            } else /* 显示在格子里 */ {
                GearSprite gearSprite = createGridGearSprite(gear);
                GearGrid grid = allGearGrids.get(userGearGrid.getGridNumber());
                // A slot's gear sprite is attached to the scene, not to the slot, so it is moved
                // to the slot's outer coordinates. It is also registered as its own touch area.
                // Passing false to setGearSprite marks this as an initial placement rather than a
                // player move.
                gearSprite.setX(SpriteUtils.toContainerOuterX(grid));
                gearSprite.setY(SpriteUtils.toContainerOuterY(grid));
                grid.setGearSprite(gearSprite, false);
                registerTouchArea(gearSprite);
                attachChild(gearSprite);
            }
        }

        Rectangle touchArea = new GearAlbumTouchArea(gearAlbumX, cameraCenterY, GEAR_ALBUM_WIDTH, GEAR_ALBUM_HEIGHT, vbom, gearScrollDetector, gearAlbum);
        // 必须要加在touch area 里面，每个touch area区域的touch事件只会被它自己捕捉到，而不会把事件下传给它内部的sprite
        registerTouchArea(touchArea);
        attachChild(touchArea);
        gearAlbum.setTouchArea(touchArea);

        // Rectangles are placed by their centre. This one is offset half a frame width and half a
        // frame height from the frame's position (simulatedLeftX + 15, 5) and has the frame's full
        // size, so it covers the frame.
        Rectangle gearGridTouchArea = new GearGridTouchArea(simulatedLeftX + 15F + TextureEnum.GEAR_FRAME.getWidth() * 0.5F, TextureEnum.GEAR_FRAME.getHeight() * 0.5F + 5F, TextureEnum.GEAR_FRAME.getWidth(), TextureEnum.GEAR_FRAME.getHeight(), vbom, gearGridScrollDetector);
        attachChild(gearGridTouchArea);
        registerTouchArea(gearGridTouchArea); // IMPORTANT 需要把touchArea加入sceneTouchListener中，否则无法处理background区域的touch事件

        // 按照z-index排序
        this.sortChildren();

        // With binding on, a drag that starts on a touch area keeps sending move events to that
        // area, even after the finger leaves it.
        this.setTouchAreaBindingOnActionDownEnabled(true);
        this.setTouchAreaBindingOnActionMoveEnabled(true);
    }

    // 这里没有取之前存在过的gear是否存在的问题，默认传过来的gear是可用的
    @Override
    public boolean sceneBack() throws LomServerCommunicateException {
        // Builds one record for each on-screen slot, in grid-number order. Each record carries
        // only the server id, the grid number and, if the slot holds gear, that gear's id. An
        // empty slot sends a null gear.
        final List<UserGearGrid> userGearGridsForSave = Lists.newArrayList();
        for (int i = 0; i < allGearGrids.size(); i++) {
            GearGrid grid = allGearGrids.valueAt(i);
            // 查询存在过的格子对应的userGearGrid
            UserGearGrid userGearGrid = allUserGearGrids.get(grid.getNumber());
            // 重新生成object，只set需要发送给服务器的值
            UserGearGrid userGearGridForSave = new UserGearGrid();
            userGearGridForSave.setId(userGearGrid.getId());
            userGearGridForSave.setGridNumber(userGearGrid.getGridNumber());
            GearSprite gearSprite = grid.getGearSprite();
            if (gearSprite != null) {
                Gear gear = gearSprite.getGear();
                // 重新生成object，只set需要发送给服务器的值
                Gear gearForSave = new Gear();
                gearForSave.setId(gear.getId());
                userGearGridForSave.setGear(gearForSave);
            } else {
                userGearGridForSave.setGear(null);
            }
            userGearGridsForSave.add(userGearGridForSave);
        }

        // 不判断是否有改变，直接保存
        boolean isOk = GearUtils.saveUserGearGrids(userGearGridsForSave);
        // Configs are reloaded after the save attempt, even when it failed. The save result is
        // what this method returns.
        UserVarUtils.loadConfigs();
        return isOk;
    }

    @Override
    public void updateScene() {
        this.activity.getGameHub().needSmallChatRoom(false);
    }

    @Override
    public void leaveScene() {

    }

    @Override
    public void back() {
        super.back();
        // Always reports true to the caller, after the base class has handled going back. In the
        // blacksmith case, GearMakeListScene uses this to refresh its material count.
        iParamCallback.onCallback(true);
    }

    /**
     * Both arguments are ignored. Any slot change only shows the red unsaved marker, and nothing
     * here hides it again.
     */
    public void onGridCardsChange(int changeIndex, BaseCardPackScene.GridChangeAction changeAction) {
        saveText.setVisible(true);
    }

    public GearSprite createAlbumGearSprite(Gear gear) {
        // Only blacksmith mode passes a recycle callback. Outside it, album gear sprites get null.
        IParamCallback<GearSprite> recycleCallback = null;
        if (isInBlacksmith) {
            recycleCallback = new IParamCallback<GearSprite>() {
                @Override
                public void onCallback(final GearSprite gearSprite) {
                    if (gearSprite != null) {
                        // 列表中的立即移除
                        gearAlbum.removedGear(gearSprite);
                        activity.runOnUpdateThreadNonNested(new Runnable() {
                            @Override
                            public void run() {
                                gearSprite.detachSelf();
                            }
                        });
                    }
                }
            };
        }
        GearSprite gearSprite = new GearSprite(0F, 0F, GearAlbum.GEAR_WIDTH, GearAlbum.GEAR_HEIGHT, gear, this, gearNameFont, isInBlacksmith, recycleCallback) {
            @Override
            public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
                // Each press on an album gear makes it the album's focused gear before
                // GearSprite's own touch handling runs.
                if (sceneTouchEvent.isActionDown()) {
                    gearAlbum.setFocusedGear(this);
                }
                return super.onAreaTouched(sceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
            }
        };
        return gearSprite;
    }

    public GearSprite createGridGearSprite(Gear gear) {
        // Slot sprites use the slot size and z 10, so they draw above the frame (z 1) and below
        // the focus highlights (z 100).
        GearSprite gearSprite = new GearSprite(0F, 0F, GEAR_GRID_WIDTH, GEAR_GRID_HEIGHT, gear, this);
        gearSprite.setZIndex(10);
        return gearSprite;
    }

    public GearGrid[] getGearGrids(Gear.GearType gearType) {
        return gearGridMap.get(gearType);
    }

    public Map<Gear.GearType, GearGrid[]> getGearGridMap() {
        return gearGridMap;
    }

}
