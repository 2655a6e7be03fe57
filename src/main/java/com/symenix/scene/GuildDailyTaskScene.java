/*
 * Shows a guild daily task as a modal panel: a translucent black overlay, a dialog frame, an intro
 * line, and four resource rows. Each row pairs an icon with the task's amount written out of 5.
 * The task is passed in and stored before init() builds the entities, because every amount text
 * reads it during init. Nothing rebuilds the texts afterwards, so the panel shows the task's
 * values as they were at construction. The frame's callback is the way out of the scene.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.entity.quest.GuildDailyTask;
import com.symenix.util.IParamCallback;
import com.symenix.util.TiledTextureFactory;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.adt.color.Color;

public class GuildDailyTaskScene extends BaseScene {

	/**
	 * Writes one resource amount against a fixed target of 5; for example, a crystal value of 3
	 * renders as "3/5". %s accepts whatever type the getters return.
	 */
	private static final String AMOUNT_FORMAT = "%s/5";
	private static final String TITLE_STR = "收集齐以下资源，公会将会为你发放工资！";
	private final GuildDailyTask guildDailyTask;

	public GuildDailyTaskScene(GuildDailyTask guildDailyTask, GameActivity activity)
			throws IOException, LomServerCommunicateException {
		super(activity);
		// Must be assigned before init() runs, since init reads the task for all four amount
		// texts.
		this.guildDailyTask = guildDailyTask;
		init();
	}

	@Override
	protected void init() throws IOException {
		// 添加背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY,
				simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		// The overlay covers the simulated screen at 30% opacity; with the scene background
		// disabled, it is the only backdrop behind the frame.
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		// 添加框架
		DialogFrame frame = new DialogFrame(cameraCenterX, cameraCenterY,
				700f, 410f, this);
		// The frame's Boolean argument is ignored, so any callback from the frame leaves the
		// scene.
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				back();
			}
		});

		// 添加介绍
		Font titleFont = fontFactory.newFont(FontEnum.Default, 26);
		Text titleText = new Text(frame.getWidth() * 0.5f,
				frame.getHeight() - 70f, titleFont, TITLE_STR, vbom);
		titleText.setColor(-13433596);
		frame.attachChild(titleText);

		Font detailFont = fontFactory.newFont(FontEnum.Default, 24);
		// 左上角的crystal
		ITiledTextureRegion crystalTextureRegion = TiledTextureFactory
				.getInstance().getTextureRegion(
						TiledTextureEnum.TREASURE_CRYSTAL, this);
		// Positions of frame children are relative to the frame. Rows sit at y 235 and 135, icons
		// at x 150 and 450, and each amount is 100 units to the right of its icon.
		AnimatedSprite crystalSprite = new AnimatedSprite(150f, 235f,
				crystalTextureRegion, vbom);
		// Loops the crystal frames at 500 ms per frame.
		crystalSprite.animate(500, true);
		frame.attachChild(crystalSprite);
		Text crystalAmountText = new Text(250f, 235f, detailFont,
				String.format(AMOUNT_FORMAT, guildDailyTask.getCrystal()), vbom);
		crystalAmountText.setColor(-13433596);
		frame.attachChild(crystalAmountText);

		// 左下角的鉆石
		Sprite pileDiamondSprite = createACImageSprite(
				TextureEnum.QUEST_TREASURE_PILE_DIAMOND, 150f, 135f);
		ITiledTextureRegion pileDiamondTextureRegion = TiledTextureFactory
				.getInstance().getTextureRegion(
						TiledTextureEnum.TREASURE_PILE_DIAMOND, this);
		// Attached to the diamond pile sprite, so (60, 36) is local to that sprite. The flash
		// loops at 600 ms per frame over the static pile image.
		AnimatedSprite pileDiamondSpriteFlash = new AnimatedSprite(60f, 36f,
				pileDiamondTextureRegion, vbom);
		pileDiamondSpriteFlash.animate(600, true);
		pileDiamondSprite.attachChild(pileDiamondSpriteFlash);
		pileDiamondSprite.setCullingEnabled(true);
		frame.attachChild(pileDiamondSprite);
		Text pileDiamondAmountText = new Text(250f, 135f, detailFont,
				String.format(AMOUNT_FORMAT, guildDailyTask.getDiamond()), vbom);
		pileDiamondAmountText.setColor(-13433596);
		frame.attachChild(pileDiamondAmountText);

		// 右上角的wood
		Sprite woodSprite = createACImageSprite(
				TextureEnum.QUEST_TREASURE_WOOD, 450f, 235f);
		frame.attachChild(woodSprite);
		Text woodAmountText = new Text(550f, 235f, detailFont,
				String.format(AMOUNT_FORMAT, guildDailyTask.getWood()), vbom);
		woodAmountText.setColor(-13433596);
		frame.attachChild(woodAmountText);

		// 右下角的mineral
		Sprite mineralSprite = createACImageSprite(
				TextureEnum.QUEST_TREASURE_MINERAL, 450f, 135f);
		frame.attachChild(mineralSprite);
		Text mineralAmountText = new Text(550f, 135f, detailFont,
				String.format(AMOUNT_FORMAT, guildDailyTask.getMineral()), vbom);
		mineralAmountText.setColor(-13433596);
		frame.attachChild(mineralAmountText);

		// Binds a touch to the touch area it lands on during down and move events, so a gesture
		// that drifts off a control is still delivered to it.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public void updateScene() {
	}

	@Override
	protected void playAnimation() {
	}

	@Override
	public void leaveScene() {
	}

}
