/*
 * Builds the party screen: three party rows of up to four card avatars each, a top bar with salary
 * and total hp/atk, per-row hp/atk texts, and edit, enhance, recharge and back buttons. The
 * constructor sizes the layout from texture heights and creates the text objects. It then runs
 * init(), createPartyGrids() and createPartyEditCallback() in that order, because each step reads
 * objects made by the one before. The edit button opens PartyEditScene as a child scene and shows
 * an overlay; the edit callback hides the overlay and calls updateScene(), which rebuilds the
 * avatars from the shared parties array. Leaving goes through sceneBack(), which saves the parties
 * before reporting success.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.QuestMode;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Party;
import com.symenix.entity.PartyInfo;
import com.symenix.entity.engine.CardAvatar;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.engine.cardpack.CardGridTouchArea;
import com.symenix.entity.engine.cardpack.PartyGridsScrollDetectorListener;
import com.symenix.input.touch.detector.LomScrollDetector;
import com.symenix.util.CardUtils;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.TextureFactory;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * 三个队伍编辑
 * 队伍选择界面主要的内容有：
 * 1.显示三个佣兵团队（拖动）
 * 2.显示俸禄
 * 3.显示所有英雄的hp和atk
 * 4.编辑按钮
 * 5.强化按钮
 */
public class PartyScene extends BaseScene
{
    /**
     * Shared session singleton; the party info, quest mode, salary and user guide index all come
     * from it.
     */
    private final GameUserSession session = GameUserSession.getInstance();

    /**
     * Layout anchors computed once from camera and texture heights; see the constructor for how
     * they relate.
     */
    private final float topbarY;
    private final float frameY;
    private final float frameTop;
    private final float gridHeight;

    /**
     * One invisible rectangle and one grid sprite per party row, indexed like parties and handed
     * together to the scroll listener.
     */
    private final IEntity[] partyGrids = new IEntity[3];
    private final Sprite[] partySprites = new Sprite[3];

    /**
     * Avatars indexed by [party][card slot], kept so the next updatePartyGrids() call can
     * unregister and detach the previous ones.
     */
    private final CardAvatar[][] cardAvatars = new CardAvatar[3][4];

    private final Text[] partyHps = new Text[3];
    private final Text[] partyAtks = new Text[3];

    private final Text salaryText;
    private final Text hpText;
    private final Text atkText;

    /**
     * Four slot sprites shown only while the edit overlay is visible.
     */
    private final Sprite[] cardGrids = new Sprite[4];

    private final IParamCallback<Boolean> partyCallback;
    /**
     * Not final because createPartyEditCallback() sets it after init(); the edit button reads it
     * only at click time, so it is set by then.
     */
    private IParamCallback<Boolean> partyEditCallback;
    private final PartyInfo partyInfo;
    private final Party[] parties;

    private final Font mFont;
    private final Font salaryFont;

    private final Sprite sceneCoverSprite;
    private final LomIronButton switchButton;
    private final Sprite partyEditFrameSprite;

    /**
     * Assigned in init() and read by createPartyGrids() for the bounds of the scroll touch area.
     */
    private Sprite frameSprite;

    public PartyScene(GameActivity activity) throws IOException, LomServerCommunicateException
    {
        // With a null callback, a successful sceneBack() saves without notifying anyone.
        this(activity, null);
    }

    public PartyScene(GameActivity activity, IParamCallback<Boolean> partyCallback) throws IOException, LomServerCommunicateException
    {
        super(activity);

        // The top bar sits flush with the top of the camera and the frame sits directly below it,
        // so frameTop equals topbarY; e.g. camera 480, bar 80, frame 300 gives topbarY 400, frameY
        // 100, frameTop 400.
        topbarY = cameraHeight - TextureEnum.PARTY_TOPBAR.getHeight();
        frameY = topbarY - TextureEnum.PARTY_FRAME.getHeight();
        frameTop = frameY + TextureEnum.PARTY_FRAME.getHeight();
        gridHeight = TextureEnum.PARTY_FRAME_GRIDS.getHeight();
        this.partyCallback = partyCallback;

        partyInfo = session.getPartyInfo();
        parties = partyInfo.getParties();

        mFont = LomFontManager.getInstance().getFont(FontEnum.Default, 20);
        salaryFont = LomFontManager.getInstance().newFont(FontEnum.Bold, 28);
        sceneCoverSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
        // Z 100 puts the cover above the frame (80) and party grids (90) but below the top bar and
        // buttons (200) and the slot grids (250).
        sceneCoverSprite.setZIndex(100);

        switchButton = createALBLomIronButton(TextureEnum.PARTY_EDIT_SWITCH_BUTTON,
                simulatedRightX - 135, 390);
        switchButton.setZIndex(200);

        partyEditFrameSprite = createALBImageSprite(TextureEnum.PARTY_EDIT_FRAME,
                simulatedLeftX,
                topbarY - TextureEnum.PARTY_EDIT_FRAME.getHeight() - 15);
        partyEditFrameSprite.setZIndex(200);

        // Must follow the creation of partyEditFrameSprite, because the slot grid positions are
        // computed from its position and size.
        createSceneCovers();

        // In AndEngine the initial string fixes the text's character capacity, so these ten-digit
        // strings let later setText calls hold values up to ten characters.
        salaryText = new Text(simulatedLeftX + 163, topbarY + 44, salaryFont,
                "0123456789", vbom);
        salaryText.setColor(0xFFFAB103);

        hpText = new Text(simulatedLeftX + 360, topbarY + 48, mFont,
                "0123456789", vbom);
        atkText = new Text(simulatedLeftX + 600, topbarY + 48,mFont,
                "0123456789", vbom);

        // Row i's hp text sits i row gaps below the first row and its atk text 43 lower; with
        // gridHeight 150 the gap is 165, so row 2's hp is 330 below row 0's.
        float partyTextTop = frameTop - 82;
        float partyTextGap = gridHeight + 15;
        for (int i = 0; i < 3; ++i)
        {
            Text partyHp = new Text(simulatedLeftX + 110, partyTextTop - i * partyTextGap, mFont,
                    "0123456789", vbom);
            partyHp.setZIndex(90);
            Text partyAtk = new Text(simulatedLeftX + 110, partyTextTop - 43 - i * partyTextGap, mFont,
                    "0123456789", vbom);
            partyAtk.setZIndex(90);

            partyHps[i] = partyHp;
            partyAtks[i] = partyAtk;
        }

        // init() attaches the texts created above and assigns frameSprite, so it must run before
        // createPartyGrids().
        init();

        createPartyGrids();

        createPartyEditCallback();
    }

    @Override
    protected void init() throws IOException
    {
        Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
        Background background = new SpriteBackground(bgSprite);
        this.setBackground(background);

        Sprite topbarSprite = createALBImageSprite(TextureEnum.PARTY_TOPBAR,
                simulatedLeftX, topbarY);
        // Z indices layer the scene: frame 80, party rows 90, cover 100, top bar and buttons 200,
        // top-bar texts and slot grids 250.
        topbarSprite.setZIndex(200);
        attachChild(topbarSprite);

        salaryText.setZIndex(250);
        attachChild(salaryText);
        hpText.setZIndex(250);
        attachChild(hpText);
        atkText.setZIndex(250);
        attachChild(atkText);

        RechargeButton rechargeSprite = new RechargeButton(simulatedRightX
                - TextureEnum.COMMON_RECHARGE.getWidth() - 8,
                cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4,
                this);
        rechargeSprite.setZIndex(200);
        attachChild(rechargeSprite);
        registerTouchArea(rechargeSprite);

        frameSprite = createALBImageSprite(TextureEnum.PARTY_FRAME,
                simulatedLeftX, frameY);
        frameSprite.setZIndex(80);
        attachChild(frameSprite);

        for (int i = 0; i < 3; ++i)
        {
            attachChild(partyHps[i]);
            attachChild(partyAtks[i]);
        }

        // Placed at the same position as switchButton, which is shown on top (z 200) while the
        // edit overlay is up.
        LomIronButton editSprite = createALBLomIronButton(
                TextureEnum.PARTY_EDIT_BUTTON, simulatedRightX - 135, 390);
        editSprite.setOnClickListener(new LomButtonSprite.LomOnClickListener()
        {
            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
                                float pTouchAreaLocalY)
            {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                // Opens the edit scene as a child scene over this one; partyEditCallback is how
                // that scene reports back so the overlay can be hidden.
                ResourceManager.getInstance().setChildScene(
                        PartyScene.this,
                        new ICreateSceneCallback<BaseScene>()
                        {
                            @Override
                            public BaseScene onCallback()
                                    throws LomServerCommunicateException
                            {
                                try
                                {
                                    return new PartyEditScene(activity,
                                            1, 0,
                                            partyInfo,
                                            partyEditCallback);
                                } catch (IOException e)
                                {
                                    // onCallback may only throw LomServerCommunicateException, so
                                    // IOException is rethrown unchecked.
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                );
                // The overlay parts are shown right after the child scene is requested and stay
                // visible until partyEditCallback receives true.
                sceneCoverSprite.setVisible(true);
                switchButton.setVisible(true);
                partyEditFrameSprite.setVisible(true);
                for (int i = 0; i < 4; ++i)
                {
                    cardGrids[i].setVisible(true);
                }
            }
        });
        attachChild(editSprite);
        registerTouchArea(editSprite);

        // The enhance button exists only in main quest mode.
        if(session.getQuestMode()==QuestMode.Main)
        {
            LomIronButton enhanceButton = createEnhanceButton();
            attachChild(enhanceButton);
            registerTouchArea(enhanceButton);
        }


        LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135, 50);
        backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
        {
            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                ResourceManager.getInstance().sceneBack(PartyScene.this);
            }
        });
        backButton.setZIndex(200);
        attachChild(backButton);
        registerTouchArea(backButton);

        sceneCoverSprite.setVisible(false);
        attachChild(sceneCoverSprite);
        switchButton.setVisible(false);
        attachChild(switchButton);
        partyEditFrameSprite.setVisible(false);
        attachChild(partyEditFrameSprite);

        // In AndEngine these bindings keep move and up events on the touch area that received the
        // down event, so a drag on the grid area keeps scrolling even after the finger leaves it.
        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);
    }

    /**
     * Returns true only when the save succeeds. If the first party has no leader card in slot 0,
     * it alerts without saving. A failed save or a server exception also returns false, and
     * partyCallback is called with true only on success.
     */
    @Override
    public boolean sceneBack()
    {
        Party party = parties[0];
        Card[] cards = party.getCards();
        boolean isSaveOk = false;
        if (cards[0] == null)
        {
            alert("你必须要有一个领军人物！");
        } else
        {
            try
            {
                isSaveOk = CardUtils.saveParties(activity);
                if (isSaveOk)
                {
                    if (partyCallback != null)
                    {
                        partyCallback.onCallback(true);
                    }
                } else
                {
                    alert("队伍保存失败！");
                }
            } catch (LomServerCommunicateException e)
            {
                alertNetworkError(e);
            }
        }
        return isSaveOk;
    }

    private LomIronButton createEnhanceButton()
    {
        LomIronButton enhanceButton = createALBLomIronButton(TextureEnum.PARTY_ENHANCE_BUTTON,
                simulatedRightX - 135, 220);
        enhanceButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
        {
            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
                // Replaces the current scene rather than opening a child scene, unlike the edit
                // button.
                ResourceManager.getInstance().setCurrentScene(SceneEnum.CardUpgrade);
            }
        });
        return enhanceButton;
    }

    private void createPartyGrids()
    {
        // Row i's centre is gridHeight + 15 below row i - 1, starting at frameY + 411; with
        // gridHeight 150, rows sit at frameY + 411, 246 and 81.
        float partyX = simulatedLeftX + 462;
        for (int i = 0; i < parties.length; ++i)
        {
            float partyY = frameY + 337 - i * (gridHeight + 15) + 74;
            Sprite partySprite = createACImageSprite(TextureEnum.PARTY_FRAME_GRIDS,
                    partyX, partyY);
            partySprite.setZIndex(90);
            // A transparent rectangle with the same bounds as the row sprite; the scroll listener
            // receives both arrays.
            IEntity partyGrid = new Rectangle(partyX, partyY, partySprite.getWidth(), partySprite.getHeight(),
                    vbom);
            partyGrid.setAlpha(0);

            partySprites[i] = partySprite;
            partyGrids[i] = partyGrid;
            attachChild(partyGrid);
            attachChild(partySprite);
        }

        // One scroll detector covers the whole frame, so drags anywhere over the three rows go to
        // PartyGridsScrollDetectorListener.
        LomScrollDetector cardGridScrollDetector = new LomScrollDetector(
                new PartyGridsScrollDetectorListener(this, partyGrids, partySprites, parties));
        Rectangle gridTouchArea = new CardGridTouchArea(
                frameSprite.getX(),
                frameSprite.getY(),
                frameSprite.getWidth(),
                frameSprite.getHeight(),
                vbom, cardGridScrollDetector);
        attachChild(gridTouchArea);
        registerTouchArea(gridTouchArea);
    }

    private void updatePartyGrids()
    {
        // Avatars are centred vertically in the row sprite's local coordinates, at x = 83 + j *
        // 153: 83, 236, 389 and 542 for the four slots.
        float cardY = gridHeight * 0.5f;
        for (int i = 0; i < parties.length; ++i)
        {
            Party party = parties[i];
            Card[] cards = party.getCards();

            Sprite partySprite = partySprites[i];
            for (int j = 0; j < cards.length; ++j)
            {
                final CardAvatar oldCardAvatar = cardAvatars[i][j];

                if (oldCardAvatar != null)
                {
                    // The touch area is removed at once, but the detach is posted to the engine's
                    // update thread instead of running on the caller's thread.
                    unregisterTouchArea(oldCardAvatar);

                    activity.runOnUpdateThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            oldCardAvatar.detachSelf();
                        }
                    });
                }

                Card card = cards[j];
                // Empty slots get no avatar, so a party with fewer cards shows gaps.
                if (card != null)
                {
                    CardAvatar cardAvatar = new CardAvatar(83 + j * 153, cardY,
                            135, 135, card, this);
                    cardAvatar.setZIndex(-1);
                    partySprite.attachChild(cardAvatar);
                    registerTouchArea(cardAvatar);
                    cardAvatars[i][j] = cardAvatar;
                }
            }

            // Per-row totals come from each Party, while the top-bar totals in updateScene() come
            // from PartyInfo.
            partyHps[i].setText(String.valueOf(party.getHp()));
            partyAtks[i].setText(String.valueOf(party.getAtk()));
        }
        // Re-sorts the scene's children by z index after the avatars have changed.
        sortChildren();
    }

    /**
     * Refreshes only the per-row hp/atk texts; avatars are left as they are.
     */
    public void onPartyGridChange()
    {
        for (int i = 0; i < parties.length; ++i)
        {
            Party party = parties[i];
            partyHps[i].setText(String.valueOf(party.getHp()));
            partyAtks[i].setText(String.valueOf(party.getAtk()));
        }
    }

    private void createSceneCovers()
    {
        TextureEnum gridEnum = TextureEnum.PARTY_EDIT_FRAME_GRID;
        // Converts the frame sprite's centre position into its left and bottom edges; slot i then
        // sits at frameLeft + 148 + i * 153, i.e. 148, 301, 454, 607.
        float frameLeft = partyEditFrameSprite.getX() - partyEditFrameSprite.getWidth() * 0.5f;
        float frameBottom = partyEditFrameSprite.getY() - partyEditFrameSprite.getHeight() * 0.5f;
        TextureFactory textureFactory = TextureFactory.getInstance();
        ITextureRegion gridTexture = textureFactory.getAssetTextureRegion(gridEnum);
        float gridWidth = gridEnum.getWidth();
        // This local variable shadows the gridHeight field and holds the slot texture's height.
        float gridHeight = gridEnum.getHeight();

        for (int i = 0; i < 4; ++i)
        {
            cardGrids[i] =
                    new Sprite(frameLeft + 148 + i * 153,
                            frameBottom + 161,
                            gridWidth,
                            gridHeight,
                            gridTexture,
                            vbom);
            attachChild(cardGrids[i]);
            cardGrids[i].setZIndex(250);
            cardGrids[i].setVisible(false);
        }
    }

    private void createPartyEditCallback()
    {
        // Acts only on true: it hides every overlay part shown by the edit button and calls
        // updateScene() so the rows reflect the edited parties.
        partyEditCallback = new IParamCallback<Boolean>()
        {

            @Override
            public void onCallback(Boolean isBack)
            {
                if (isBack)
                {
                    sceneCoverSprite.setVisible(false);
                    switchButton.setVisible(false);
                    partyEditFrameSprite.setVisible(false);
                    for (int i = 0; i < 4; ++i)
                    {
                        cardGrids[i].setVisible(false);
                    }
                    updateScene();
                }
            }
        };
    }

    @Override
    public void updateScene()
    {
        // Passes false to the game hub's needSmallChatRoom each time the scene is refreshed.
        activity.getGameHub().needSmallChatRoom(false);
        salaryText.setText(String.valueOf(GameUserSession.getInstance().getSalary()));
        hpText.setText(String.valueOf(partyInfo.getHp()));
        atkText.setText(String.valueOf(partyInfo.getAtk()));
        // Rebuilds every avatar, so each call replaces the previous set rather than adding to it.
        updatePartyGrids();
        showUserGuideIfApplicable();
    }

    @Override
    public void leaveScene()
    {

    }

    private void showUserGuideIfApplicable()
    {
        // When the guide index is 3 or 4, the party guide scene opens as a child scene on each
        // refresh.
        if(session.getUserGuideIndex()== 3||
           session.getUserGuideIndex()== 4)
        {
            ResourceManager.getInstance().setChildScene(this,
                    new ICreateSceneCallback<BaseScene>()
                    {

                        @Override
                        public BaseScene onCallback()
                                throws LomServerCommunicateException
                        {
                            try
                            {
                                return new UserGuidePartyScene(activity);
                            } catch (IOException e)
                            {
                                throw new RuntimeException(e);
                            }
                        }
                    }, false, false);
        }
    }
}
