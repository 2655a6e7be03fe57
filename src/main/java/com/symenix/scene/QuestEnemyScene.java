/*
 * Shows the enemy from a QuestResult and any dialog said before the fight. Both outcomes go
 * through finish, which closes this scene and then hands the result to the callback. Fighting
 * nests a PreBattleScene whose callback either finishes at once or first shows the after-fight
 * dialog, so a won fight with such a dialog reports true only after the frame is tapped. Fleeing
 * reports false without any battle.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.QuestMode;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Dialog;
import com.symenix.entity.User;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.engine.TextDialogFrame;
import com.symenix.entity.quest.QuestResult;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.adt.align.HorizontalAlign;

/**
 * 遭遇敌人: the enemy the hero ran into in the dungeon or on the quest map, with what is said before
 * the fight. 战斗 opens the
 * battle against it, 撤退 leaves it. The callback gets whether the monster was beaten, after what
 * is said after a won fight.
 */
public class QuestEnemyScene extends BaseScene {

	private final User enemy;
	private final Dialog dialog;
	private final IParamCallback<Boolean> callback;

	public QuestEnemyScene(GameActivity activity, QuestResult questResult, IParamCallback<Boolean> callback)
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.enemy = questResult.getEnemy();
		this.dialog = questResult.getDialog();
		this.callback = callback;
		init();
	}

	@Override
	protected void init() throws IOException {
		Sprite bgSprite = createALBImageSprite(TextureEnum.DUNGEON_BG, 0, 0);
		setBackground(new SpriteBackground(bgSprite));

		Text enemyText = new Text(cameraCenterX, 520, LomFontManager.getInstance().getFont(FontEnum.Bold, 32),
				String.format("遭遇了%s！", enemy.getName()), vbom);
		enemyText.setColor(0xFFFAB103);
		attachChild(enemyText);
		attachChild(createACImageSprite(TextureEnum.BATTLE_ICON_ATTACK, cameraCenterX, 420));

		// Only a dialog ordered Before shows here. One ordered After waits for a won fight, and a
		// null dialog shows nothing.
		if (dialog != null && dialog.getOrderType() == Dialog.OrderType.Before) {
			// Wrapped at 600 px and centred.
			Text dialogText = new Text(cameraCenterX, 300, LomFontManager.getInstance().getFont(FontEnum.Default, 26),
					dialogContent(), new TextOptions(AutoWrap.LETTERS, 600, HorizontalAlign.CENTER), vbom);
			attachChild(dialogText);
		}

		LomCommonButton fightButton = createACLomCommonButton(cameraCenterX - 120, 120, "战斗");
		fightButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				fight();
			}
		});
		attachChild(fightButton);
		registerTouchArea(fightButton);

		LomCommonButton fleeButton = createACLomCommonButton(cameraCenterX + 120, 120, "撤退");
		fleeButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				finish(false);
			}
		});
		attachChild(fleeButton);
		registerTouchArea(fleeButton);
	}

	/**
	 * The words with their speaker's name.
	 */
	private String dialogContent() {
		// For You, the session's name is prefixed; for Npc, the enemy's name. Any other speaker
		// gets the bare content.
		switch (dialog.getSpeaker()) {
		case You:
			return String.format("%s：%s", session.getName(), dialog.getContent());
		case Npc:
			return String.format("%s：%s", enemy.getName(), dialog.getContent());
		default:
			return dialog.getContent();
		}
	}

	private void fight() {
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					// The dungeon's monsters are fought as dungeon battles, the quest map's enemies as quest
					// battles.
					BattleType battleType = session.getQuestMode() == QuestMode.Dungeon ? BattleType.Dungeon
							: BattleType.Quest;
					// For example, a won fight with an After dialog shows the frame first. A lost
					// fight, even with an After dialog, finishes at once with false.
					return new PreBattleScene(activity, enemy, battleType, new IParamCallback<Boolean>() {
						@Override
						public void onCallback(Boolean won) {
							if (won && dialog != null && dialog.getOrderType() == Dialog.OrderType.After) {
								showAfterDialog();
							} else {
								finish(won);
							}
						}
					});
				} catch (IOException e) {
					// An IOException from building the panel is rethrown unchecked;
					// LomServerCommunicateException passes through as it is.
					throw new RuntimeException(e);
				}
			}
		}, true);
	}

	/**
	 * What is said after the won fight; a tap on it goes on.
	 */
	private void showAfterDialog() {
		final DialogFrame frame = new TextDialogFrame(cameraCenterX, cameraCenterY, 600f, 300f, this,
				dialogContent());
		// A tap unbinds the frame from this scene first, then finishes with true.
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				frame.unbind(QuestEnemyScene.this);
				finish(true);
			}
		});
	}

	private void finish(boolean won) {
		// The scene goes back before the callback runs.
		back();
		callback.onCallback(won);
	}

	/**
	 * The choice must be made with the buttons.
	 */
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
