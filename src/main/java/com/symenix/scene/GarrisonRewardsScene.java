/*
 * Shows a modal listing garrison rewards, one row per GarrisonItem, laid out inside an invisible
 * container within a dialog frame. For each item its type picks the visual: a touchable card
 * frame, an animated crystal, a diamond pile with a flashing overlay, or a static texture chosen
 * by a switch. The type then picks the text: added minutes for ContinuousWin, a wrapped sentence
 * for AtkHp, or a multiplier for everything else. Closing the dialog always goes back and reports
 * true to the caller. Entering the scene only plays a treasure sound.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GarrisonItem;
import com.symenix.entity.GarrisonItem.GarrisonRewardItem;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.util.EntityUtils;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.TiledTextureFactory;

import java.io.IOException;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

/**
 * 展示驻守宝箱奖励
 */
public class GarrisonRewardsScene extends BaseScene {

    /**
     * Card size for reward cards; CARD_WIDTH also sets both the width and the height of the
     * rewards container.
     */
    private static final int CARD_WIDTH = 100;
    private static final int CARD_HEIGHT = 150;

    private static final String MSG = "获得驻守奖励！";

    private final List<GarrisonItem> rewards;
    private final IParamCallback<Boolean> callback;

    public GarrisonRewardsScene(GameActivity gameActivity,
                                final List<GarrisonItem> rewards,
                                final IParamCallback<Boolean> callback)
            throws IOException, LomServerCommunicateException {
        super(gameActivity);
        this.rewards = rewards;
        this.callback = callback;

        // init iterates rewards, so it has to run after the fields are set.
        init();
    }

    @Override
    protected void init() throws IOException {
        final IEntity bgEntity = new Rectangle(cameraCenterX,
                cameraCenterY,
                simulatedWidth,
                simulatedHeight,
                vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.3f);
        setBackgroundEnabled(false);
        attachChild(bgEntity);

        final DialogFrame frame = new DialogFrame(cameraCenterX, cameraCenterY, 600, 350, this);
        frame.bind(this, new IParamCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isConfirmed) {
                // Leaves the scene first, then reports true no matter what isConfirmed was, so the
                // caller cannot tell a confirmation from a dismissal.
                back();
                callback.onCallback(true);
            }
        });

        LomFont descFont = fontFactory.newLomFont(FontEnum.Default, 24);
        LomFont amountFont = fontFactory.newLomFont(FontEnum.Default, 28, 128);
        TextOptions textOptions =
                new TextOptions(AutoWrap.LETTERS, 450, HorizontalAlign.CENTER);
        Text descText = new LomText(frame.getWidth() * 0.5f, 275, MSG,
                textOptions, descFont);
        descText.setColor(0xFF330504);
        frame.attachChild(descText);


        // Container placed at (300, 180) in frame coordinates, with its fill hidden by alpha 0, so
        // it only groups the rows and every row position is relative to it.
        IEntity rewardsContainer = new Rectangle(300, 180, CARD_WIDTH, CARD_WIDTH, vbom);
        rewardsContainer.setAlpha(0);

        // Rows start at y 50 and move 100 along y per reward, so three rewards sit at 50, 150 and
        // 250.
        float treasureY = 50f;
        for (GarrisonItem reward : rewards) {
            int amount = reward.getAmount();
            IEntity itemSprite;
            GarrisonRewardItem tileItem = reward.getItem();
            if (tileItem == GarrisonRewardItem.Card) {
                Card card = reward.getCard();
                itemSprite = new CardFrame(50, treasureY, CARD_WIDTH, CARD_HEIGHT, card, this);
                // Only card rewards are registered as touch areas; the other reward sprites
                // receive no touches.
                registerTouchArea(itemSprite);
            } else if (tileItem == GarrisonRewardItem.Crystal) {
                ITiledTextureRegion tiledTextureRegion =
                        TiledTextureFactory.getInstance().getTextureRegion(TiledTextureEnum.TREASURE_CRYSTAL, this);
                AnimatedSprite treasureSprite = new AnimatedSprite(50, treasureY, tiledTextureRegion, vbom);
                // Loops the crystal frames at 500 ms per frame.
                treasureSprite.animate(500, true);
                itemSprite = treasureSprite;
            } else if (tileItem == GarrisonRewardItem.PileOfDiamond) {
                Sprite treasureSprite =
                        createACImageSprite(TextureEnum.QUEST_TREASURE_PILE_DIAMOND, 50, treasureY);
                ITiledTextureRegion tiledTextureRegion =
                        TiledTextureFactory.getInstance().getTextureRegion(TiledTextureEnum.TREASURE_PILE_DIAMOND, this);
                // The flash overlay is a child of the pile sprite, so its (60, 36) position is
                // relative to the pile and it moves with it; it loops at 600 ms per frame.
                AnimatedSprite treasureSpriteFlash = new AnimatedSprite(60, 36, tiledTextureRegion, vbom);
                treasureSpriteFlash.animate(600, true);
                treasureSprite.attachChild(treasureSpriteFlash);
                treasureSprite.setCullingEnabled(true);
                itemSprite = treasureSprite;
            } else {
                TextureEnum textureEnum;
                // Every static icon keeps scale 1 except GearMaterial, which is shrunk to 0.65.
                float scale = 1f;
                switch (tileItem) {
                    case Coin:
                        textureEnum = TextureEnum.COMMON_COIN;
                        break;
                    case Diamond:
                        textureEnum = TextureEnum.COMMON_DIAMOND_BIG;
                        break;
                    case Wood:
                        textureEnum = TextureEnum.QUEST_TREASURE_WOOD;
                        break;
                    case Mineral:
                        textureEnum = TextureEnum.QUEST_TREASURE_MINERAL;
                        break;
                    case ContinuousWin:
                        textureEnum = TextureEnum.COMMON_CONTINUOUS_WIN;
                        break;
                    case Stamina:
                        textureEnum = TextureEnum.COMMON_STAMINA;
                        break;
                    case Ticket:
                        textureEnum = TextureEnum.COMMON_ARENA_TICKET;
                        break;
                    case CoinBag:
                        textureEnum = TextureEnum.COMMON_COIN_BAG;
                        break;
                    case SummonCharm:
                        textureEnum = TextureEnum.COMMON_SUMMON_CHARM_BIG;
                        break;
                    case SummonStone:
                        textureEnum = TextureEnum.COMMON_SUMMON_STONE_BIG;
                        break;
                    case GearMaterial:
                        textureEnum = TextureEnum.GEAR_MATERIAL;
                        scale = 0.65f;
                        break;
                    case DungeonKey:
                        textureEnum = TextureEnum.DUNGEON_KEY;
                        break;
                    case AtkHp:
                        textureEnum = TextureEnum.BATTLE_ICON_ATTACK;
                        break;
                    // Types not listed here fall back to the stamina icon; Card, Crystal and
                    // PileOfDiamond never reach this switch because the branches above handle
                    // them.
                    default:
                        textureEnum = TextureEnum.COMMON_STAMINA;
                        break;
                }
                itemSprite = createACImageSprite(textureEnum, 50, treasureY);
                itemSprite.setScale(scale);
            }
            rewardsContainer.attachChild(itemSprite);

            // The minutes text starts 50 past the icon's right half-width, so an 80-wide icon
            // gives x = 50 + 40 + 50 = 130. leftAlignEntity with 130 is then applied on top of
            // that x.
            if (tileItem == GarrisonRewardItem.ContinuousWin) {
                // special case for displaying time
                Text amountText = new LomText(50,
                        treasureY,
                        String.format("+%s分钟", amount),
                        amountFont);
                amountText.setColor(0xFF330504);
                amountText.setX(50 + itemSprite.getWidth() * 0.5f + 50);
                rewardsContainer.attachChild(amountText);
                EntityUtils.leftAlignEntity(amountText, 130f);
            } else if (tileItem == GarrisonRewardItem.AtkHp) {
                // special case for displaying atk_hp upgrade
                itemSprite.setY(treasureY + 30);

                TextOptions garrisonTextOptions =
                        new TextOptions(AutoWrap.LETTERS, 460, HorizontalAlign.LEFT);
                Text amountText = new LomText(50,
                        treasureY - 40,
                        String.format("在接下来的%s分钟，队伍的攻击力及生命值都会得到额外的提升！", amount),
                        garrisonTextOptions,
                        amountFont);
                amountText.setColor(0xFF330504);
                amountText.setX(50);
                rewardsContainer.attachChild(amountText);
            }
            else {
                Text amountText = new LomText(50,
                        treasureY,
                        String.format("×%s", amount),
                        amountFont);
                amountText.setColor(0xFF330504);
                // Same horizontal offset as the minutes text: 50 plus half the icon width plus 50,
                // measured from the icon's centre at x 50.
                amountText.setX(50 + itemSprite.getWidth() * 0.5f + 50);
                rewardsContainer.attachChild(amountText);
            }

            // Advances to the next row's position; nothing limits the row count, so a long list
            // keeps extending past the frame.
            treasureY += 100f;
        }

        frame.attachChild(rewardsContainer);
        // Touch-area binding on down and move keeps delivering follow-up events to the card that
        // received the initial press.
        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);
    }

    @Override
    public void updateScene() {
        // do nothing.
    }

    @Override
    protected void playAnimation() {
        // Plays a sound only; no visual animation runs when the scene is entered.
        LomSoundManager.getInstance().play(SoundEnum.TREASURE1);
    }

    @Override
    public void leaveScene() {
        // do nothing.
    }
}
