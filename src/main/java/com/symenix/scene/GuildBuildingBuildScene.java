/*
 * Shows a scrolling list of the guild buildings that can still be built and runs the build request
 * for the one the player picks. The constructor gathers the types already present into a set, and
 * init adds one row for each remaining non-special type, with its level-one image, name,
 * description and a build button. A click opens a resource confirmation scene filled with costs
 * read from config. Only a confirmation starts build, which calls the server and, on success,
 * reports the type through callback and closes this scene. An invisible hot spot at the frame's
 * corner also closes the scene.
 */
package com.symenix.scene;

import com.google.common.collect.Sets;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GuildStoreroom;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.building.Building;
import com.symenix.entity.building.GuildBuildingType;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.util.ConfigUtils;
import com.symenix.util.GuildBuildingUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

public class GuildBuildingBuildScene extends BaseScene
{
    private final float frameWidth;
    private final float frameHeight;
    private final float frameY;
    /**
     * Holds the types already built; a type appearing several times in the list collapses to one
     * entry, and only membership is checked.
     */
    private final Set<GuildBuildingType> builtBuildings;
    private final IParamCallback<GuildBuildingType> callback;
    private final LomFont titleFont;
    private final LomFont descFont;

    /**
     * The frame size, the set of built types and both fonts are prepared before init() because
     * init and insertItem read them.
     */
    public GuildBuildingBuildScene(GameActivity activity, List<Building> buildings,
                                   IParamCallback<GuildBuildingType> callback) throws IOException, LomServerCommunicateException
    {
        super(activity);
        frameWidth = TextureEnum.ARENA_REWARD_BG.getWidth();
        frameHeight = TextureEnum.ARENA_REWARD_BG.getHeight();
        // Puts the frame's centre half its height below the top edge, so its top touches the
        // screen top; e.g. a height of 800 with a frame 600 tall gives 500, and the frame covers
        // 200 to 800.
        frameY = simulatedHeight - frameHeight * 0.5f;
        builtBuildings = Sets.newHashSet();
        for (Building building : buildings)
        {
            builtBuildings.add(building.getBuildingType());
        }
        this.callback = callback;
        this.titleFont = fontFactory.newLomFont(FontEnum.Bold, 30);
        this.descFont = fontFactory.newLomFont(FontEnum.Default, 26, 512);
        init();
    }
    
    @Override
    protected void init() throws LomServerCommunicateException
    {
        // A full-screen black rectangle at 40% alpha dims the scene behind; the background is off
        // so that scene still shows through.
        IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.4f);
        setBackgroundEnabled(false);
        attachChild(bgEntity);
        
        Sprite frameSprite = createACImageSprite(TextureEnum.ARENA_REWARD_BG, cameraCenterX, frameY);
        attachChild(frameSprite);
        
        Text infoTitleText = new LomText(frameSprite.getWidth() * 0.5f - 12.0f, frameSprite.getHeight() - 25.0f, "建造", titleFont);
        infoTitleText.setColor(0xff390800);
        frameSprite.attachChild(infoTitleText);
        
        // A fully transparent 130 x 120 rectangle at the frame's top-right corner acts as the
        // close button.
        IEntity closeTouchArea = new Rectangle(frameWidth - 10.0f, frameHeight - 15.0f, 130.0f, 120.0f, vbom)
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
                    float pTouchAreaLocalY)
            {
                boolean ret = false;
                // Only the touch release closes the scene and returns true; down and move events
                // are left unhandled.
                if (pSceneTouchEvent.isActionUp())
                {
                    GuildBuildingBuildScene.this.back();
                    // Re-enables the small chat room while closing; this scene's updateScene does
                    // nothing to change it.
                    GuildBuildingBuildScene.this.activity.getGameHub().needSmallChatRoom(true);
                    ret = true;
                }
                return ret;
            }
        };
        closeTouchArea.setAlpha(0.0f);
        frameSprite.attachChild(closeTouchArea);
        registerTouchArea(closeTouchArea);

        // Rows are stacked inside a 580 x 465 scroll zone; the touch area created from it is wider
        // (700) so drags near the frame edges still scroll.
        final ScrollZone scrollZone = new ScrollZone(frameSprite.getWidth() * 0.5f, 250, 580, 465, vbom);
        frameSprite.attachChild(scrollZone);
        IEntity touchArea = scrollZone.createTouchArea(frameSprite.getWidth() * 0.5f, 250, 700, 465);
        
        for (final GuildBuildingType guildBuildingType : GuildBuildingType.values())
        {
            // A type gets a row only if it is neither built yet nor marked special.
            if (!builtBuildings.contains(guildBuildingType) && !guildBuildingType.isSpecial())
            {
                IEntity buildingGrid = createBuildingGrid(0f, 0f);
                scrollZone.attachRow(buildingGrid);
                insertItem(guildBuildingType, buildingGrid);
                // A transparent 582 x 3 strip attached after each row acts as spacing between
                // grids.
                IEntity fill = new Rectangle(0.0f, 0.0f, 582.0f, 3.0f, vbom);
                fill.setAlpha(0.0f);
                scrollZone.attachRow(fill);
            }
        }
        // The scroll touch area is registered after all rows, while each row's build button is
        // registered on its own in insertItem.
        registerTouchArea(touchArea);

        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);
        // Applies the z-order of all children now that the whole tree is attached.
        sortChildren();
    }

    private IEntity createBuildingGrid(float x, float y)
    {
        Sprite buildingGrid = createACImageSprite(TextureEnum.COMMON_INFO_GRID, x, y);
        return buildingGrid;
    }

    /**
     * Fills one grid with the building's image, name, wrapped description and a build button;
     * positions are relative to the grid.
     */
    private void insertItem(final GuildBuildingType guildBuildingType,final IEntity buildingGrid)
    {
        // The image always shows the building at level 1, scaled to 70%, since only unbuilt types
        // are listed.
        Sprite buildingSprite = createACImageSprite(GuildBuildingUtils.getBuildingEnum(guildBuildingType, 1), 125.0f, 90.0f);
        buildingSprite.setScale(0.7f);
        buildingGrid.attachChild(buildingSprite);
        
        Text nameText = new LomText(125.0f, 200.0f, guildBuildingType.getBuildingName(), titleFont);
        buildingGrid.attachChild(nameText);
        
        // Description lines wrap at any character at a width of 320 and stay left-aligned next to
        // the image.
        TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 320, HorizontalAlign.LEFT, 0);
        Text descText = new LomText(400.0f, 170.0f, guildBuildingType.getBuildingDesc(), textOptions, descFont);
        buildingGrid.attachChild(descText);
        
        LomButtonSprite buildButton = createACLomCommonButton(400.0f, 45.0f, "建造");
        registerTouchArea(buildButton);
        buildButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
        {
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
                ResourceManager.getInstance().setChildScene(GuildBuildingBuildScene.this, new ICreateSceneCallback<BaseScene>()
                {
                    @Override
                    public BaseScene onCallback() throws LomServerCommunicateException
                    {
                        try
                        {
                            // The confirmation scene receives the config-based cost pack; build
                            // runs only if it reports true, and a refusal leaves this list open.
                            return new GuildResourceUseScene(GuildBuildingBuildScene.this.activity,
                                                             "建筑该建筑需要花费如下资源",
                                                             getBuildResourceCost(guildBuildingType),
                                                             new IParamCallback<Boolean>()
                            {

                                public void onCallback(Boolean confirmed)
                                {
                                    if (confirmed)
                                    {
                                        build(guildBuildingType);
                                    }
                                }
                                
                            });
                        }
                        catch (IOException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
        buildingGrid.attachChild(buildButton);
    }

    private void build(final GuildBuildingType guildBuildingType)
    {
        exeAsyncTask(new IAsyncCallback()
        {
            private LomResponse<Building> response;
            private LomServerCommunicateException exception;

            @Override
            public void workToDo()
            {
                try
                {
                    // The server request may throw; in that case response stays null and only
                    // exception is set.
                    response = GuildBuildingUtils.build(guildBuildingType);
                }
                catch (LomServerCommunicateException e)
                {
                    exception = e;
                }
            }

            @Override
            public void onComplete()
            {
                // The exception is checked first because response is null whenever the request
                // threw.
                if (exception != null)
                {
                    alertNetworkError(exception);
                }
                else
                {
                    int status = response.getStatus();
                    if (status == 0)
                    {
                        // The caller learns the new type before this scene closes itself.
                        callback.onCallback(guildBuildingType);
                        back();
                    }
                    else if (status == 1)
                    {
                        alert("只有会长才能建造！");
                    }
                    else if (status == 2)
                    {
                        alert("公会资源不足！");
                    }
                }
            }
            
        });
    }

    /**
     * Reads four costs whose keys combine the enum constant's exact name with a resource suffix;
     * for a constant named X the keys are guildBuildingCost.buildXWood, buildXMineral,
     * buildXCrystal and buildXDiamond.
     */
    private GuildStoreroom getBuildResourceCost(GuildBuildingType guildBuildingType)
    {
        GuildStoreroom costPack = new GuildStoreroom();
        String typeName = guildBuildingType.name();
        String keyBuildWood = String.format("guildBuildingCost.build%sWood", typeName);
        String keyBuildMineral = String.format("guildBuildingCost.build%sMineral", typeName);
        String keyBuildCrystal = String.format("guildBuildingCost.build%sCrystal", typeName);
        String keyBuildDiamond = String.format("guildBuildingCost.build%sDiamond", typeName);
        int wood = ConfigUtils.getInt(keyBuildWood);
        int mineral = ConfigUtils.getInt(keyBuildMineral);
        int crystal = ConfigUtils.getInt(keyBuildCrystal);
        int diamond = ConfigUtils.getInt(keyBuildDiamond);
        costPack.setWood(wood);
        costPack.setMineral(mineral);
        costPack.setCrystal(crystal);
        costPack.setDiamond(diamond);
        return costPack;
    }

    @Override
    protected void playAnimation()
    {
        // do nothing
    }

    @Override
    public void updateScene() throws LomServerCommunicateException
    {
        // do nothing
    }

    @Override
    public void leaveScene()
    {
        // do nothing
    }

}
