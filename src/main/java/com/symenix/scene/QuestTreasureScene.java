/*
 * Shows a dimmed overlay with a dialog that reports a dungeon treasure: a title, and unless the
 * treasure was empty, the item's picture, its amount and a sound. The constructor stores the
 * result, the empty flag and the callback before calling init, because init reads all three. When
 * the frame's bound callback fires, the frame is unbound, the scene is left and the caller
 * receives true. playAnimation can then stack a guild daily task scene over this one when the
 * result carries a task.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.entity.quest.GuildDailyTask;
import com.symenix.entity.quest.QuestResult;
import com.symenix.entity.quest.QuestTile;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.TiledTextureFactory;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

/**
 * 地牢宝箱: what the treasure the hero reached held, already counted in by the dungeon, or that it
 * was empty. A tap on the frame goes on.
 */
public class QuestTreasureScene extends BaseScene {

	private final QuestResult questResult;
	private final boolean invalid;
	/**
	 * Called with true only from the frame's callback, after the frame is unbound and the scene is
	 * left.
	 */
	private final IParamCallback<Boolean> callback;

	/**
	 * With invalid the treasure held nothing.
	 */
	public QuestTreasureScene(QuestResult questResult, boolean invalid, GameActivity activity,
			IParamCallback<Boolean> callback) throws IOException, LomServerCommunicateException {
		super(activity);
		this.questResult = questResult;
		this.invalid = invalid;
		this.callback = callback;
		// Runs last so that questResult and invalid are already set when the entities are built.
		init();
	}

	@Override
	protected void init() throws IOException {
		// Covers the whole simulated screen with 30% black, and the scene background is turned
		// off, so the screen below stays visible.
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		final DialogFrame frame = new DialogFrame(cameraCenterX, cameraCenterY, 600f, 350f, this);
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				// The frame is released before leaving, and the caller is told only after back(),
				// so it runs once this scene is gone.
				frame.unbind(QuestTreasureScene.this);
				back();
				callback.onCallback(true);
			}
		});

		Font titleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		Text titleText = new Text(frame.getWidth() * 0.5f, 275, titleFont, invalid ? "宝箱是空的！" : "获得物品！", vbom);
		titleText.setColor(0xFF330504);
		frame.attachChild(titleText);
		// An empty treasure stops after the title: no item picture, no amount and no sound.
		if (invalid) {
			return;
		}

		IEntity itemSprite = createItemSprite(questResult.getItem());
		frame.attachChild(itemSprite);
		Text amountText = new Text(300f, 160f, LomFontManager.getInstance().getFont(FontEnum.Default, 28),
				String.format("× %s", questResult.getItemAmount()), vbom);
		amountText.setColor(0xFF330504);
		// Moves the amount right of the picture's scaled half width plus a 50 gap; for example, a
		// 200-wide picture shown at 0.5 gives 300 + 200 × 0.5 × 0.5 + 50 = 400.
		amountText.setX(300f + itemSprite.getWidth() * itemSprite.getScaleX() * 0.5f + 50f);
		frame.attachChild(amountText);

		LomSoundManager.getInstance().play(SoundEnum.TREASURE3);
	}

	/**
	 * Builds the item's picture at (300, 160) in the frame; Card and Crystal return their own
	 * entities early and skip the half-size rule below, while every other item only picks a
	 * texture.
	 */
	private IEntity createItemSprite(QuestTile.TileItem item) {
		TextureEnum textureEnum;
		switch (item) {
		case Card:
			CardFrame cardFrame = new CardFrame(300f, 160f, 100f, 150f, questResult.getCard(), this);
			// The card is the only item picture registered for touch.
			registerTouchArea(cardFrame);
			return cardFrame;
		case Crystal:
			AnimatedSprite crystalSprite = new AnimatedSprite(300f, 160f, TiledTextureFactory.getInstance()
					.getTextureRegion(TiledTextureEnum.TREASURE_CRYSTAL, this), vbom);
			// Loops the crystal's frames, 500 ms each.
			crystalSprite.animate(500, true);
			return crystalSprite;
		case Coin:
			textureEnum = TextureEnum.COMMON_COIN;
			break;
		case CoinBag:
			textureEnum = TextureEnum.COMMON_COIN_BAG;
			break;
		case Diamond:
			textureEnum = TextureEnum.COMMON_DIAMOND_BIG;
			break;
		case PileOfDiamond:
			textureEnum = TextureEnum.QUEST_TREASURE_PILE_DIAMOND;
			break;
		case Wood:
			textureEnum = TextureEnum.QUEST_TREASURE_WOOD;
			break;
		case Mineral:
			textureEnum = TextureEnum.QUEST_TREASURE_MINERAL;
			break;
		case Ticket:
			textureEnum = TextureEnum.COMMON_ARENA_TICKET;
			break;
		case ContinuousWin:
			textureEnum = TextureEnum.COMMON_CONTINUOUS_WIN;
			break;
		case SummonCharm:
			textureEnum = TextureEnum.COMMON_SUMMON_CHARM_BIG;
			break;
		case SummonStone:
			textureEnum = TextureEnum.COMMON_SUMMON_STONE_BIG;
			break;
		case GearMaterial:
			textureEnum = TextureEnum.GEAR_MATERIAL;
			break;
		case DungeonKey:
			textureEnum = TextureEnum.DUNGEON_KEY;
			break;
		// Any item not listed above falls back to the stamina picture.
		default:
			textureEnum = TextureEnum.COMMON_STAMINA;
		}
		IEntity itemSprite = createACImageSprite(textureEnum, 300f, 160f);
		// Big pictures are drawn at half size.
		if (itemSprite.getWidth() > 150f) {
			itemSprite.setScale(0.5f);
		}
		return itemSprite;
	}

	/**
	 * A treasure that counts toward the guild's daily task shows the task's progress over it.
	 */
	@Override
	protected void playAnimation() {
		final GuildDailyTask guildDailyTask = questResult.getGuildDailyTask();
		// An empty treasure, or a result without a task, shows no task scene.
		if (!invalid && guildDailyTask != null) {
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new GuildDailyTaskScene(guildDailyTask, activity);
					} catch (IOException e) {
						// The callback may only throw LomServerCommunicateException, so an
						// IOException is rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	@Override
	public boolean sceneBack() {
		return false;
	}

	@Override
	public void updateScene() {
	}

	@Override
	public void leaveScene() {
	}
}
