/*
 * Lays out the pre-battle panel for either an NPC fight or a guild war replay, and nests
 * BattleStageScene on it, which in turn nests QuestBattleResultScene. The battle is resolved when
 * BattleStageScene is built, inside the factory callback that ResourceManager runs, so a server
 * failure is thrown from there rather than from this panel. The final callback is passed unchanged
 * to the result scene; this panel never calls it itself.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.Party;
import com.symenix.entity.User;
import com.symenix.entity.battle.BattleReplay;
import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.util.BattleUtils;
import com.symenix.util.DungeonUtils;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

/**
 * 战前准备: the two sides face each other, each with its name and leader card. Starting the battle
 * fights it on the server (or, for a replay, takes the recorded result), plays it out on a battle
 * stage over this panel, and shows its result in QuestBattleResultScene on top of the stage; the
 * result's confirm closes this panel and hands the callback whether the player won.
 */
public class PreBattleScene extends BaseScene {

	/**
	 * How long the battle plays before its result shows, unless it is skipped.
	 */
	private static final float BATTLE_SECONDS = 2f;

	/**
	 * For an NPC battle this is the session's own user.
	 */
	private final User leftPlayer;
	private final User rightPlayer;
	private final BattleType battleType;
	/**
	 * null marks an NPC battle. It decides the back button, sceneBack and where the result comes
	 * from.
	 */
	private final BattleReplay replay;
	private final IParamCallback<Boolean> callback;

	/**
	 * A battle of the player against an NPC.
	 */
	public PreBattleScene(GameActivity activity, User npc, BattleType battleType, IParamCallback<Boolean> callback)
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.leftPlayer = session;
		this.rightPlayer = npc;
		this.battleType = battleType;
		this.replay = null;
		this.callback = callback;
		init();
	}

	/**
	 * The replay of a guild war's battle.
	 */
	public PreBattleScene(GameActivity activity, BattleReplay replay, IParamCallback<Boolean> callback)
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.leftPlayer = replay.getLeftPlayer();
		this.rightPlayer = replay.getRightPlayer();
		// A replay is always treated as a guild battle.
		this.battleType = BattleType.GuildBattle;
		this.replay = replay;
		this.callback = callback;
		init();
	}

	@Override
	protected void init() throws IOException {
		Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
		setBackground(new SpriteBackground(bgSprite));

		Font nameFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 30);
		// Other players' leaders come from getLeader.
		Card leftLeader = leftPlayer.getLeader();
		if (leftPlayer == session) {
			// The player's leader is the first card of the first party.
			Party[] parties = session.getPartyInfo().getParties();
			// With no parties there is no leader, and that side shows only its name.
			leftLeader = parties.length == 0 ? null : parties[0].getCards()[0];
		}
		// The two sides sit 250 px left and right of the centre.
		showSide(leftPlayer.getName(), leftLeader, cameraCenterX - 250);
		showSide(rightPlayer.getName(), rightPlayer.getLeader(), cameraCenterX + 250);

		attachChild(createACImageSprite(TextureEnum.BATTLE_ICON_ATTACK, cameraCenterX, 390));
		Text vsText = new Text(cameraCenterX, 320, nameFont, "VS", vbom);
		vsText.setColor(0xFFFAB103);
		attachChild(vsText);

		LomCommonButton startButton = createACLomCommonButton(cameraCenterX, 80, "开始战斗");
		startButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				// The battle stage is built inside the callback, so the battle is fought only when
				// it is started.
				ResourceManager.getInstance().setChildScene(PreBattleScene.this, new ICreateSceneCallback<BaseScene>() {
					@Override
					public BaseScene onCallback() throws LomServerCommunicateException {
						try {
							return new BattleStageScene();
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		});
		attachChild(startButton);
		registerTouchArea(startButton);

		// A replay can be left unwatched; an NPC battle must be fought.
		if (replay != null) {
			LomIronButton backButton = createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL,
					simulatedRightX - 135, 50);
			backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
					// Goes through ResourceManager.sceneBack, which this panel's sceneBack allows
					// only for a replay.
					ResourceManager.getInstance().sceneBack(PreBattleScene.this);
				}
			});
			attachChild(backButton);
			registerTouchArea(backButton);
		}
	}

	/**
	 * One side: the leader card (when there is one) with the name above it.
	 */
	private void showSide(String name, Card leader, float x) {
		Font nameFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 30);
		Text nameText = new Text(x, 560, nameFont, name, vbom);
		nameText.setColor(0xFFFAB103);
		attachChild(nameText);
		if (leader != null) {
			// The card is 206 by 309 at y 340, below the name at y 560.
			CardFrame leaderFrame = new CardFrame(x, 340, 206, 309, leader, this);
			attachChild(leaderFrame);
			registerTouchArea(leaderFrame);
		}
	}

	@Override
	public boolean sceneBack() {
		// True only for a replay. For an NPC battle going back is refused.
		return replay != null;
	}

	@Override
	public void updateScene() {
		// No small chat room over the panel.
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {
	}

	/**
	 * The battle being fought, over the panel: made off the update thread, it gets the battle's
	 * result from the server (an NPC of the dungeon through DungeonUtils, any other through
	 * BattleUtils) or from the replay, and shows it after a while, at once when the battle may be
	 * skipped and the player skips it.
	 */
	private class BattleStageScene extends BaseScene {

		private final BattleResult battleResult;
		/**
		 * Both the timer and the skip button call showResult; this flag makes sure the result
		 * scene opens only once.
		 */
		private boolean resultShown;

		BattleStageScene() throws IOException, LomServerCommunicateException {
			super(PreBattleScene.this.activity);
			// The source of the result: a replay's record, DungeonUtils for a dungeon NPC, or
			// BattleUtils for any other battle type.
			if (replay != null) {
				battleResult = replay.getBattleResult();
			} else if (battleType == BattleType.Dungeon) {
				battleResult = DungeonUtils.attack(rightPlayer.getId(), activity);
			} else {
				battleResult = BattleUtils.attack(activity, rightPlayer, battleType);
			}
			init();
		}

		@Override
		protected void init() throws IOException {
			setBackgroundEnabled(false);
			// A 50% black veil over the panel, whose own background stays drawn because this
			// scene's background is off.
			IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
			bgEntity.setColor(Color.BLACK);
			bgEntity.setAlpha(0.5f);
			attachChild(bgEntity);

			Text fightingText = new Text(cameraCenterX, cameraCenterY, LomFontManager.getInstance().getFont(
					FontEnum.Bold, 30), "战斗中……", vbom);
			attachChild(fightingText);

			// The skip button exists only when the result allows skipping.
			if (battleResult.isCanSkip()) {
				LomCommonButton skipButton = createACLomCommonButton(cameraCenterX, 80, "跳过");
				skipButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
					@Override
					public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
						showResult();
					}
				});
				attachChild(skipButton);
				registerTouchArea(skipButton);
			}
		}

		@Override
		protected void playAnimation() {
			// The timer starts with the stage's animation and shows the result after
			// BATTLE_SECONDS, unless it has already been shown.
			registerUpdateHandler(new TimerHandler(BATTLE_SECONDS, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					showResult();
				}
			}));
		}

		private void showResult() {
			if (resultShown) {
				return;
			}
			resultShown = true;
			ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new QuestBattleResultScene(battleResult, battleType, activity, callback);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}

		@Override
		public boolean sceneBack() {
			// The stage cannot be left by going back; it closes only through the result.
			return false;
		}

		@Override
		public void updateScene() {
		}

		@Override
		public void leaveScene() {
		}
	}
}
