/*
 * Shows a dialog over a dimmed screen where the user sets how much wood, mineral, crystal and
 * diamond to give as a gift when inviting another guild as an ally, then sends the invite. Each
 * resource row has minus and plus touch areas: a tap changes the count by one, and holding repeats
 * the change with a growing step. Counts are kept in amounts and shown in amountTexts, both keyed
 * by resource and filled as each row is built. Confirm packs the counts into costPack for
 * WarUtils.inviteAlly, and the caller's callback gets true on a successful invite or false on
 * cancel or when the frame reports false.
 */
package com.symenix.scene;

import com.google.common.collect.Maps;
import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GuildStoreroom;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomButtonSprite.LomOnClickListener;
import com.symenix.entity.engine.LomCommonAsyncButton;
import com.symenix.entity.engine.LomCommonAsyncButton.AsyncButtonListener;
import com.symenix.entity.quest.QuestTile.TileItem;
import com.symenix.entity.war.WarAlly;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.EntityUtils;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.WarUtils;

import java.io.IOException;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ContinuousHoldDetector;
import org.andengine.input.touch.detector.HoldDetector;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

/**
 * 邀请盟友时选择赠送礼物的对话框
 */
public class WarInviteAllyGiftScene extends BaseScene {
	
	private final EntityFactory etFactory = EntityFactory.getInstance();
	
	private final LomFont detailsFont = fontFactory.newLomFont(FontEnum.Default, 28);
	
	final LomFont boldFont = fontFactory.newLomFont(FontEnum.Bold, 32, 128);
	
	final TextOptions amountTextOptions = new TextOptions(HorizontalAlign.RIGHT);
	
	/**
	 * Count label of each resource row; increase and decrease rewrite it whenever the stored count
	 * changes.
	 */
	private final Map<TileItem, Text> amountTexts = Maps.newHashMap();
	
	/**
	 * Current gift count of each resource, starting at 0 when its row is built; increase, decrease
	 * and getAllyGift unbox these entries, so they need a row to exist for every resource they are
	 * given.
	 */
	private final Map<TileItem, Integer> amounts = Maps.newHashMap();
	
	/**
	 * One reused pack; getAllyGift overwrites all four fields on each confirm instead of building
	 * a new object.
	 */
	private final GuildStoreroom costPack = new GuildStoreroom();
	
	/**
	 * Gets true only after the server answers status 0, and false when the dialog is cancelled or
	 * the frame reports false.
	 */
	private final IParamCallback<Boolean> callback;
	
	private final int guildId;
	
	private final BaseDialogFrame frame;
	
	/**
	 * Half the frame width, the horizontal centre in the frame's local coordinates, used to place
	 * the titles.
	 */
	private final float frameCenter;

	public WarInviteAllyGiftScene(final GameActivity activity, int guildId, IParamCallback<Boolean> callback) throws IOException, LomServerCommunicateException {
		super(activity);
		this.callback = callback;
		this.guildId = guildId;
		// The frame and frameCenter must be set before init runs, because init positions and
		// attaches everything relative to the frame.
		frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 700f, 450f, this);
		frameCenter = frame.getWidth() * 0.5f;
		init();
	}

	@Override
	protected void init() throws IOException {
		// 对话框背景色彩
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.4f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);
		
		LomFont titleFont = fontFactory.newLomFont(FontEnum.Bold, 28);
		
		// 信息标题
		Text titleText = new LomText(frameCenter, frame.getHeight() - 50f, "给对方赠送礼物对签订同盟签约大有帮助！", titleFont);
		titleText.setColor(0xff330504);
		EntityUtils.topAlignEntity(titleText, frame.getHeight() - 35f);
		frame.attachChild(titleText);
		// Only false is acted on: it reports false to the caller and leaves the scene, while true
		// from the frame is ignored here.
		frame.bind(this, new IParamCallback<Boolean>() {
			
			@Override
			public void onCallback(Boolean param) {
				if (!param) {
					callback.onCallback(false);
					ResourceManager.getInstance().sceneBack(WarInviteAllyGiftScene.this);
				}
			}
		});
		
		// 显示木材调整控制
		createResourceManageGrid(TileItem.Wood, 315f);
		// 显示活力矿石调整控制
		createResourceManageGrid(TileItem.Mineral, 260f);
		// 显示水晶矿调整控制
		createResourceManageGrid(TileItem.Crystal, 205f);
		// 显示钻石矿调整控制
		createResourceManageGrid(TileItem.Diamond, 150f);
		
		// With binding on, a touch area that got the down event keeps getting move and up events
		// even after the finger slides off it, so a hold detector still sees its hold end.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * 创建资源调整对象
	 * @param resourceType
	 * @param gridY
	 */
	private void createResourceManageGrid(final TileItem resourceType, float gridY) {
		String titleTextStr;
		
		// Any other resource type gets an empty label.
		switch (resourceType) {
		case Diamond:
			titleTextStr = "钻石矿：";
			break;
		case Wood:
			titleTextStr = "木材：";
			break;
		case Mineral:
			titleTextStr = "活力矿石：";
			break;
		case Crystal:
			titleTextStr = "水晶矿：";
			break;
		default:
			titleTextStr = "";
			break;
		}
		
		// Fires onHold once a press has lasted 200 ms without moving more than 10 units, then
		// repeats it every 0.03 s; it only runs because it is registered as an update handler.
		final ContinuousHoldDetector decreaseHoldDetector = new ContinuousHoldDetector(200L, 10f, 0.03f, new HoldDetector.IHoldDetectorListener() {
			private int hitTimes = 0;

			@Override
			public void onHoldStarted(final HoldDetector pHoldDetector,
					final int pPointerID, final float pHoldX,
					final float pHoldY) {
				// Reset at the start of every hold, so each new hold begins again at a step of
				// one.
				hitTimes = 0;
			};
			
			@Override
			public void onHold(final HoldDetector pHoldDetector,
					final long pHoldTimeMilliseconds, final int pPointerID,
					final float pHoldX, final float pHoldY) {
				// The n-th onHold call of a hold takes n/10 + 1 away: calls 1 to 9 take 1 each,
				// calls 10 to 19 take 2, call 20 takes 3, so long holds speed up.
				hitTimes++;
				for (int i = 0; i < hitTimes / 10; i++) {
					decrease(resourceType);
				}
				decrease(resourceType);
			}

			@Override
			public void onHoldFinished(final HoldDetector pHoldDetector,
					final long pHoldTimeMilliseconds, final int pPointerID,
					final float pHoldX, final float pHoldY) {
			}
		});
		registerUpdateHandler(decreaseHoldDetector);
		
		Text titleText = new LomText(frameCenter, gridY, titleTextStr, detailsFont);
		titleText.setColor(0xff330504);
		frame.attachChild(titleText);
		EntityUtils.leftAlignEntity(titleText, 150f);
		
		// Dark box behind the count, centred near the count text.
		IEntity amountGrid = new Rectangle(385f, gridY, 100f, 40f, vbom);
		amountGrid.setColor(Color.BLACK);
		amountGrid.setAlpha(0.4f);
		frame.attachChild(amountGrid);
		
		amounts.put(resourceType, 0);
		
		// Right-aligned text with room for 8 characters, starting at "0" to match the stored
		// count.
		Text amountText = new LomText(380f, gridY, "0", 8, amountTextOptions, detailsFont);
		frame.attachChild(amountText);
		amountTexts.put(resourceType, amountText);
			
		IEntity gridDecrease = createACImageSprite(TextureEnum.COMMON_ITEM_GRID, 310f, gridY);
		gridDecrease.setScale(0.25f);
		frame.attachChild(gridDecrease);
		
		Text decreaseText = new LomText(gridDecrease.getX(), gridDecrease.getY(), "-", boldFont);
		frame.attachChild(decreaseText);
		
		// Invisible but still touchable, and larger than the scaled "-" icon, so it is easier to
		// hit; no taller than the rows' spacing, so it takes no touches of the rows beside it.
		IEntity leftTouchArea = new Rectangle(gridDecrease.getX(), gridDecrease.getY(), 120f, 55f, vbom) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Every event goes to the hold detector, while a down event also takes one
				// immediate step, so a quick tap released before 200 ms still changes the count
				// once.
				decreaseHoldDetector.onTouchEvent(pSceneTouchEvent);
				
				if (pSceneTouchEvent.isActionDown()) {
					decrease(resourceType);
				}
				
				// Returning true consumes the touch so nothing underneath reacts to it.
				return true;
			}
		};
		leftTouchArea.setAlpha(0f);
		frame.attachChild(leftTouchArea);
		registerTouchArea(leftTouchArea);
		
		final ContinuousHoldDetector increaseHoldDetector = new ContinuousHoldDetector(200L, 10f, 0.03f, new HoldDetector.IHoldDetectorListener() {
			private int hitTimes = 0;

			@Override
			public void onHoldStarted(final HoldDetector pHoldDetector,
					final int pPointerID, final float pHoldX,
					final float pHoldY) {
				hitTimes = 0;
			};
			
			@Override
			public void onHold(final HoldDetector pHoldDetector,
					final long pHoldTimeMilliseconds, final int pPointerID,
					final float pHoldX, final float pHoldY) {
				// Same acceleration as the minus side: n/10 + 1 added on the n-th repeat, each
				// addition still capped by the configured limit.
				hitTimes++;
				for (int i = 0; i < hitTimes / 10; i++) {
					increase(resourceType);
				}
				increase(resourceType);
			}

			@Override
			public void onHoldFinished(final HoldDetector pHoldDetector,
					final long pHoldTimeMilliseconds, final int pPointerID,
					final float pHoldX, final float pHoldY) {
			}
		});
		registerUpdateHandler(increaseHoldDetector);
		
		IEntity gridIncrease = createACImageSprite(TextureEnum.COMMON_ITEM_GRID, 460f, gridY);
		gridIncrease.setScale(0.25f);
		frame.attachChild(gridIncrease);
		
		Text increaseText = new LomText(gridIncrease.getX(), gridIncrease.getY(), "+", boldFont);
		frame.attachChild(increaseText);
		
		// Same invisible, enlarged touch area as on the minus side, placed on the "+" icon.
		IEntity rightTouchArea = new Rectangle(gridIncrease.getX(), gridIncrease.getY(), 120f, 55f, vbom) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				increaseHoldDetector.onTouchEvent(pSceneTouchEvent);
				
				if (pSceneTouchEvent.isActionDown()) {
					increase(resourceType);
				}
				
				return true;
			}
		};
		rightTouchArea.setAlpha(0f);
		frame.attachChild(rightTouchArea);
		registerTouchArea(rightTouchArea);
	
		// 确认邀请
		LomCommonAsyncButton<WarAlly> confirmButton = createACLomCommonAsyncButton(frame.getWidth() * 0.5f + 100f, 50f, activity.getText(R.string.common_confirm));
		frame.attachChild(confirmButton);
		registerTouchArea(confirmButton);
		confirmButton.setAsyncButtonListener(new AsyncButtonListener<WarAlly>() {

			@Override
			public LomResponse<WarAlly> execute() throws LomServerCommunicateException {
				// Sends the invite to the guild given to the constructor, with a gift built from
				// the counts at the moment of confirming.
				return WarUtils.inviteAlly(guildId, getAllyGift());
			}

			@Override
			public void onCallback(LomResponse<WarAlly> response) {
				int status = response.getStatus();
				if (status == 0) {
					// Leaves the dialog before telling the caller, so the caller acts with this
					// scene already gone.
					back();
					callback.onCallback(true);
				} else if (status == 1) {
					alert("只有会长才能邀请！");
				} else if (status == 2) {
					alert("没有准备中的战争！");
				} else if (status == 3) {
					alert("盟友邀请数量已达上限！");
				} else if (status == 4) {
					alert("公会资源不足，请调整礼物数量！");
				}
			}
			
		});
		
		// 取消邀请
		LomButtonSprite cancelButton = etFactory.createACLomCommonButton(frame.getWidth() * 0.5f - 100f, 50f, activity.getText(R.string.common_cancel));
		frame.attachChild(cancelButton);
		registerTouchArea(cancelButton);
		cancelButton.setOnClickListener(new LomOnClickListener() {
			
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Cancel sends no request; it plays the click, leaves and reports false.
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
				back();
				callback.onCallback(false);
			}
		});
	}

	/**
	 * 统计数量更新，资源项数量增加，仅当小于等于限额时
	 * @param resourceType
	 */
	private void increase(TileItem resourceType) {
		// The limit is read from the configuration on every step, so each single change checks the
		// current setting.
		int resourceLimit = getResourceLimit(resourceType);
		int amount = amounts.get(resourceType) + 1;
		
		// Counts stop at the limit: with a limit of 5 and a count of 5, the new value 6 fails the
		// check and count and label stay at 5.
		if (amount <= resourceLimit) {
			amounts.put(resourceType, amount);
			Text amountText = amountTexts.get(resourceType);
			amountText.setText(String.valueOf(amount));
		}
	}
	
	/**
	 * 统计数量更新，资源项数量减少，仅当大于等于0时
	 * @param resourceType
	 */
	private void decrease(TileItem resourceType) {
		int amount = amounts.get(resourceType) - 1;
		
		// Counts never go below zero; at 0 a decrease computes -1 and leaves everything unchanged.
		if (amount >= 0) {
			amounts.put(resourceType, amount);
			Text amountText = amountTexts.get(resourceType);
			amountText.setText(String.valueOf(amount));
		}
	}
	
	private int getResourceLimit(TileItem resourceType) {
		// The key is built from the enum constant's name, so Wood is looked up as
		// "war.allyGiftLimit.Wood".
		String keyResourceLimit = String.format("war.allyGiftLimit.%s", resourceType.name());
		int resourceLimit = ConfigUtils.getInt(keyResourceLimit);
		return resourceLimit;
	}

	private GuildStoreroom getAllyGift() {
		// Copies all four counts into costPack; unboxing needs every one of the four keys to have
		// been set up in init.
		int wood = amounts.get(TileItem.Wood);
		int mineral = amounts.get(TileItem.Mineral);
		int crystal = amounts.get(TileItem.Crystal);
		int diamond = amounts.get(TileItem.Diamond);
		costPack.setWood(wood);
		costPack.setMineral(mineral);
		costPack.setCrystal(crystal);
		costPack.setDiamond(diamond);
		return costPack;
	}

	@Override
	public void updateScene() {
	}

	@Override
	public void leaveScene() {
	}
}
