/*
 * Builds the main menu from MenuMainEnum in declaration order, pairing each value with the label
 * at the same index in ENTRY_NAMES. A click goes through getSceneEnum to ResourceManager, or to a
 * not-open alert. ENTRY_NAMES needs at least as many labels as the enum has values, or init fails
 * on the index. Each time the menu shows, it turns the small chat room on.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.menu.MenuMainEnum;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;

/**
 * The main menu: one button for each MenuMainEnum entry, three to a row. An entry opens its
 * screen; an entry whose screen the game does not have yet says so.
 */
public class MainScene extends BaseScene {

	/**
	 * Indexed by MenuMainEnum ordinal.
	 */
	private static final String[] ENTRY_NAMES = { "超级之门", "大会", "英雄竞技场", "招募所", "训练营", "公会",
			"召唤石", "信箱", "仓库" };

	public MainScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity);
		init();
	}

	@Override
	protected void init() throws IOException {
		Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
		setBackground(new SpriteBackground(bgSprite));

		MenuMainEnum[] entries = MenuMainEnum.values();
		for (int i = 0; i < entries.length; i++) {
			// A final copy for each pass, so each listener keeps its own entry.
			final MenuMainEnum entry = entries[i];
			// i % 3 - 1 gives columns -1, 0 and 1, 280 apart; i / 3 moves down 130 per row. For
			// example, i = 4 gives x = cameraCenterX and y = simulatedHeight - 310.
			float x = cameraCenterX + (i % 3 - 1) * 280;
			float y = simulatedHeight - 180 - (i / 3) * 130;
			LomButtonSprite button = createACLomCommonButton(x, y, ENTRY_NAMES[i]);
			button.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
				@Override
				public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
					open(entry);
				}
			});
			attachChild(button);
			registerTouchArea(button);
		}
		// The player's name opens the player's own profile.
		LomButtonSprite nameButton = createALBLomCommonButton(simulatedLeftX + 10, simulatedHeight - 70, session.getName());
		nameButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				ResourceManager.getInstance().setCurrentScene(SceneEnum.PlayerInfo);
			}
		});
		attachChild(nameButton);
		registerTouchArea(nameButton);
		// Binding keeps a press on a button going to that button while the finger moves.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	private void open(MenuMainEnum entry) {
		SceneEnum sceneEnum = getSceneEnum(entry);
		// Entries with no screen show the alert and stay on the menu.
		if (sceneEnum == null) {
			alert("暂未开放，敬请期待！");
		} else {
			ResourceManager.getInstance().setCurrentScene(sceneEnum);
		}
	}

	/**
	 * The screen an entry opens, or null where the game has none.
	 */
	private static SceneEnum getSceneEnum(MenuMainEnum entry) {
		// Any entry without a case here, including values added to the enum later, returns null
		// and so shows the not-open alert.
		switch (entry) {
		case Gate:
			return SceneEnum.Quest;
		case Arena:
			return SceneEnum.Arena;
		case Hotel:
			return SceneEnum.Hotel;
		case TrainingCamp:
			return SceneEnum.Party;
		case Guild:
			return SceneEnum.GuildBuilding;
		case MailBox:
			return SceneEnum.Mail;
		case Storeroom:
			return SceneEnum.Bag;
		default:
			return null;
		}
	}

	@Override
	public void updateScene() {
		// Every return to the menu asks for the small chat room.
		activity.getGameHub().needSmallChatRoom(true);
	}

	@Override
	public void leaveScene() {
	}
}
