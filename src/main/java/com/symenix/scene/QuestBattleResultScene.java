/*
 * Builds the panel shown after a quest battle: the win or lose text, the coin and summon-charm
 * amounts, and one reward item. On a win it also credits those amounts to the session's user
 * properties and storeroom. The constructor creates all the text entities before calling init,
 * because init attaches them to the frame sprite and reads the stored amounts. init also wires the
 * confirm button, but its touch area is registered only in playAnimation, so the panel cannot be
 * confirmed before that call. Confirming goes back two scene levels and then reports the win flag
 * to the optional callback.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.gear.GearSprite;
import com.symenix.entity.gear.Gear;
import com.symenix.entity.quest.QuestTile;
import com.symenix.util.EntityFactory;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.MercenaryUtils;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

public class QuestBattleResultScene extends BaseScene {
	
	/**
	 * Field initializers run after super(activity) returns and before the constructor body, so
	 * this button exists before init attaches it.
	 */
	private final LomIronButton confirmButton = createALBLomIronButton(TextureEnum.COMMON_CONFIRM_BUTTON_NORMAL, 
			simulatedRightX - 135, 35);
	private final BattleResult battleResult;
	/**
	 * May be null; the confirm handler checks for null before calling it with the battle's win
	 * flag.
	 */
	private final IParamCallback<Boolean> battleResultCallback;
	
	private final LomCommonFont optionFont;
	private final LomCommonFont descFont;
	private final Text optionResultText;
	private final Text resultText;
	private final Text optionCoinText;
	private final Text coinDescText;
	private final Text optionSummonCharmText;
	private final Text summonCharmDescText;
	private final int battleCoinAmount;
	private final Text coinText;
	private final int battleSummonCharmAmount;
	private final Text summonCharmText;

	public QuestBattleResultScene(BattleResult battleResult, BattleType battleType, GameActivity activity,
			IParamCallback<Boolean> battleResultCallback) throws IOException,
			LomServerCommunicateException {
		super(activity);
		this.battleResult = battleResult;
		this.battleResultCallback = battleResultCallback;
		
		// init text
		optionFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 30);
		descFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 28);
		// A separate 30-size font for the two numeric amounts, distinct from descFont (28), which
		// the description lines use.
		LomCommonFont descNumFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 30);
		
		int optionResult;
		if (battleResult.isWinner()) {
			optionResult = R.string.battle_result_win;
		} else {
			optionResult = R.string.battle_result_lose;
		}
		int resultDescRes = battleResult.isWinner() ? R.string.battle_result_win_desc
				: R.string.battle_result_lose_desc;
		optionResultText = new LomCommonText(160, 415, optionFont, activity.getString(optionResult), vbom);
		optionResultText.setColor(0xFFF6B453);
		leftAlignEntity(optionResultText, 75);
		resultText = new LomCommonText(200, 380, descFont, activity.getString(resultDescRes), vbom);
		leftAlignEntity(resultText, 75);
		optionCoinText = new LomCommonText(220, 310, optionFont, activity.getString(R.string.common_coin), vbom);
		optionCoinText.setColor(0xFFF6B453);
		leftAlignEntity(optionCoinText, 75);
		coinDescText = new LomCommonText(240, 275, descFont, activity.getString(R.string.battle_result_coin_desc), vbom);
		leftAlignEntity(coinDescText, 75);
		optionSummonCharmText = new LomCommonText(190, 205, optionFont,
				activity.getString(R.string.common_summon_charm), vbom);
		optionSummonCharmText.setColor(0xFFF6B453);
		leftAlignEntity(optionSummonCharmText, 75);
		summonCharmDescText = new LomCommonText(210, 170, descFont,
				activity.getString(R.string.battle_result_summon_charm_desc), vbom);
		leftAlignEntity(summonCharmDescText, 75);
		// Both amounts are saved in fields because init adds them to the player's totals on a win,
		// in addition to showing them here.
		battleCoinAmount = battleResult.getCoin();
		coinText = new LomCommonText(575, 288, descNumFont, String.valueOf(battleCoinAmount), vbom);
		battleSummonCharmAmount = battleResult.getSummonCharm();
		summonCharmText = new LomCommonText(575, 185, descNumFont, String.valueOf(battleSummonCharmAmount), vbom);
		
		// Must come after every text field is assigned, since init attaches each of them to the
		// frame; calling it earlier would attach null children.
		init();
		
		// Runs after init, so the reward crediting in init has already happened by the time
		// mercenaryLeave is called.
		if (battleType == BattleType.Dungeon) {	// 手动离开战斗场景，离开战斗雇佣兵转场
			MercenaryUtils.mercenaryLeave();
		}
	}

	@Override
	protected void init() throws IOException {
		// background
		Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
		Background background = new SpriteBackground(bgSprite);
		this.setBackground(background);
		
		// frame
		float frameY = simulatedHeight - TextureEnum.BATTLE_RESULT.getHeight();
		float frameWidth = TextureEnum.BATTLE_RESULT.getWidth();
		Sprite frameSprite = this.createALBImageSprite(TextureEnum.BATTLE_RESULT, simulatedLeftX, frameY);
		this.attachChild(frameSprite);
		
		LomCommonFont titleFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 32);
		
		// Everything attached to frameSprite is placed in the frame's local coordinates; for
		// example, the title is centred at half the frame's texture width.
		Text titleText = new LomCommonText(0.5f * frameWidth, 528, titleFont, activity.getString(R.string.battle_result), vbom);
		titleText.setColor(0xFFFFAA00);
		frameSprite.attachChild(titleText);

		Sprite coinSprite = this.createACImageSprite(TextureEnum.COMMON_COIN, 490, 288);
		Sprite summonCharmSprite = this.createACImageSprite(TextureEnum.COMMON_SUMMON_CHARM, 490, 185);
		
		frameSprite.attachChild(coinSprite);
		frameSprite.attachChild(summonCharmSprite);
		frameSprite.attachChild(optionResultText);
		frameSprite.attachChild(resultText);
		frameSprite.attachChild(optionCoinText);
		frameSprite.attachChild(coinDescText);
		frameSprite.attachChild(optionSummonCharmText);
		frameSprite.attachChild(summonCharmDescText);
		frameSprite.attachChild(coinText);
		frameSprite.attachChild(summonCharmText);
		
		// reward
		Text rewardTitleText = new LomCommonText(175, 55, titleFont, activity.getString(R.string.battle_result_reward), vbom);
		rewardTitleText.setColor(0xFFEADDC2);
		frameSprite.attachChild(rewardTitleText);
		// Rewards are credited while the panel is being built, not when the player presses
		// confirm, so each constructed panel for a won battle adds its amounts once.
		if (battleResult.isWinner()) {
			UserProperties userProps = GameUserSession.getInstance().getUserProps();
			UserStoreroom storeroom = GameUserSession.getInstance().getStoreroom();
			
			// 存放战斗胜利基础奖励
			userProps.setCoin(userProps.getCoin() + this.battleCoinAmount);
			userProps.setSummonCharm(userProps.getSummonCharm() + this.battleSummonCharmAmount);
			
			// 根据奖励物品的资源代码添加相应数量
			QuestTile.TileItem reward = battleResult.getReward();
			int rewardAmount = battleResult.getRewardAmount();
			IEntity itemSprite;
			// Each case chooses a sprite and adds rewardAmount to the matching counter. Card and
			// DungeonGear only show the card or gear, with no counter changed here, and they
			// register the sprite as a touch area so it reacts to taps.
			switch (reward) {
			case Card:
				Card card = this.battleResult.getCard();
				
				itemSprite = new CardFrame(500, 52, 50, 75, card, this);
				this.registerTouchArea((CardFrame)itemSprite);
				break;
			case Ticket:
				itemSprite = this.createACImageSprite(TextureEnum.COMMON_ARENA_TICKET, 490, 52);
				
				storeroom.setTicket(storeroom.getTicket() + rewardAmount);
				break;
			case ContinuousWin:
				itemSprite = this.createACImageSprite(TextureEnum.COMMON_CONTINUOUS_WIN, 500, 52);
				itemSprite.setScale(0.6f);
				
				storeroom.setContinuousWin(storeroom.getContinuousWin() + rewardAmount);
				break;
			case DungeonKey:
				itemSprite = this.createACImageSprite(TextureEnum.DUNGEON_KEY, 500, 52);
				itemSprite.setScale(0.75f);
				
				storeroom.setDungeonKey(storeroom.getDungeonKey() + rewardAmount);
				break;
			case Stamina:
				itemSprite = EntityFactory.getInstance()
						.createACImageSprite(TextureEnum.COMMON_STAMINA, 505, 44);
				itemSprite.setScale(0.7f);
				
				storeroom.setStamina(storeroom.getStamina() + rewardAmount);
				break;
			case SummonCharm:
				itemSprite = this.createACImageSprite(TextureEnum.COMMON_SUMMON_CHARM_BIG, 500, 52);
				itemSprite.setScale(0.8f);
				
				userProps.setSummonCharm(userProps.getSummonCharm() + rewardAmount);
				break;
			case SummonStone:
				itemSprite = this.createACImageSprite(TextureEnum.COMMON_SUMMON_STONE_BIG, 500, 52);
				itemSprite.setScale(0.5f);
				
				userProps.setSummonStone(userProps.getSummonStone() + rewardAmount);
				break;
			case Diamond:
				itemSprite = this.createACImageSprite(TextureEnum.COMMON_DIAMOND, 500, 52);
				
				userProps.setDiamond(userProps.getDiamond() + rewardAmount);
				break;
			case GearMaterial:
				itemSprite = this.createACImageSprite(TextureEnum.GEAR_MATERIAL, 500, 52);
				itemSprite.setScale(0.3f);
				
				storeroom.setGearMaterial(storeroom.getGearMaterial() + rewardAmount);
				break;
			case DungeonGear:
				Gear gear = battleResult.getGear();
				
				itemSprite = new GearSprite(500, 52, 75, 75, gear,	this);
				this.registerTouchArea((GearSprite)itemSprite);
				break;
			case CoinBag:
				itemSprite = this.createACImageSprite(TextureEnum.COMMON_COIN_BAG, 495, 52);
				itemSprite.setScale(0.7f);
				
				userProps.setCoin(userProps.getCoin() + rewardAmount);
				// The coin-bag amount has already been added to coins, so the label shows "× 1"
				// for one bag. For example, a 500-coin bag adds 500 coins but displays × 1.
				rewardAmount = 1; // 自定义数量显示
				break;
			default:
				itemSprite = null;
				break;
			}
			
			frameSprite.attachChild(itemSprite);
			
			// amount
			Font rewardAmountFont = LomFontManager.getInstance()
					.newFont(FontEnum.Default, 30, 64);
			// Shows the reward amount left by the switch, formatted as "× n", next to the item
			// sprite.
			Text rewardAmountText = new Text(570, 55,
					rewardAmountFont, String.format("× %s", rewardAmount), vbom);
			rewardAmountText.setColor(0xFF00FF0C);
			frameSprite.attachChild(rewardAmountText);
		} else { // no reward
			Text noRewardText = new LomCommonText(490, 53, descFont, activity.getString(R.string.battle_result_no_reward), vbom);
			noRewardText.setColor(0xFFEADDC2);
			frameSprite.attachChild(noRewardText);
		}
		
		// confirm button
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				
				// back
				getParentScene().getParentScene().back();	// cancel panel scene
				
				// execute battle result callback
				if (battleResultCallback != null) {
					battleResultCallback.onCallback(battleResult.isWinner());
				}
			}
		});
		this.attachChild(confirmButton);
		
		// Binding on down and move keeps the gesture tied to the touch area where it began, even
		// if the finger moves off it.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public void updateScene() {
		// Passes false to the game hub's needSmallChatRoom each time updateScene runs.
		this.activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {
		
	}

	@Override
	public boolean sceneBack() {
		// do nothing!
		return false;
	}

	@Override
	protected void playAnimation() {
		// The confirm button is only attached in init; registering its touch area here is what
		// makes it clickable, so it responds only once playAnimation has run.
		this.registerTouchArea(confirmButton);
	}
}
