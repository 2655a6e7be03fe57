/*
 * Offers to buy a given amount of gear material for diamonds and reports success through a boolean
 * callback. The price is derived from the requested amount and a config rate, computed once in
 * init, and that same value is shown on the button, checked against the balance and deducted.
 * After a successful server purchase the dialog updates the diamond balance, adds the amount to
 * the shared storeroom and refreshes the recharge button before notifying the caller. With too few
 * diamonds it opens a recharge scene instead, and a false report from the frame sends false and
 * closes.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.AsyncTaskLoader;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.GearUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.adt.color.Color;

public class UseGearMaterialScene extends BaseScene {

	private final EntityFactory etFactory = EntityFactory.getInstance();
	private final UserProperties userProps = GameUserSession.getInstance()
			.getUserProps();
	/**
	 * Shared storeroom; after the server confirms, its gear material count is raised locally by
	 * the purchased amount.
	 */
	private final UserStoreroom storeroom = GameUserSession.getInstance().getStoreroom();
	private final RechargeButton rechargeSprite;
	/**
	 * Receives true after a confirmed purchase, and false after a server failure or when the
	 * dialog is declined.
	 */
	private final IParamCallback<Boolean> yesCallback;
	/**
	 * Amount to buy. It sets the diamond price, and it is both the quantity sent to the server and
	 * the quantity added to the storeroom.
	 */
	private final int gearMaterial;

	public UseGearMaterialScene(GameActivity activity, int gearMaterial,
			RechargeButton rechargeSprite, IParamCallback<Boolean> yesCallback)
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.rechargeSprite = rechargeSprite;
		this.yesCallback = yesCallback;
		this.gearMaterial = gearMaterial;
		// init reads gearMaterial to price the purchase and the listeners capture the other
		// fields, so all three must be assigned before this call.
		init();
	}

	@Override
	protected void init() throws IOException {
		// 1. 添加半透明背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY,
				simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		this.setBackgroundEnabled(false);
		// The scene background is disabled so the 0.3-alpha black rectangle dims the view
		// underneath instead of covering it.
		this.attachChild(bgEntity);

		// 2. 创建对话框
		final BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX,
				cameraCenterY, 600, 350, this);

		// 3. 添加底部按钮
		final LomButtonSprite confirmButton = etFactory
				.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON,
						TextureEnum.COMMON_BUY_BUTTON_FCS,
						frame.getWidth() * 0.5f, 65);
		final LomCommonFont costFont = LomFontManager.getInstance()
				.getLomCommonFont(FontEnum.Bold, 26);
		final Sprite buttonDiamon = createACImageSprite(TextureEnum.COMMON_DIAMOND,
				55, confirmButton.getHeight() * 0.5f);
		confirmButton.attachChild(buttonDiamon);
		// The price rounds up, so a partial unit still costs a full diamond: 250 material at a
		// rate of 100 gives 2.5, charged as 3. The double cast matters, because integer division
		// would give 2. A rate of 0 yields Infinity, which the int cast turns into
		// Integer.MAX_VALUE.
		final int diamonCost = (int) Math.ceil((double)gearMaterial / 
				ConfigUtils.getInt("cost.diamonGearMaterial"));
		final Text diamonCostText = new LomCommonText(100, confirmButton.getHeight() * 0.5f,
				costFont, String.valueOf(diamonCost), vbom);
		confirmButton.attachChild(diamonCostText);
		final LomCommonFont buyFont = LomFontManager.getInstance()
				.getLomCommonFont(FontEnum.Default, 26);
		final Text buyText = new LomCommonText(210, confirmButton.getHeight() * 0.5f,
				buyFont, "购买并使用", vbom);
		confirmButton.attachChild(buyText);
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Uses the precomputed price rather than another config lookup, so the figure
				// shown, the figure checked and the figure deducted cannot differ.
				if (userProps.getDiamond() >= diamonCost) {
					try {
						final LoadingScene loadingScene = new LoadingScene(activity);
						setChildScene(loadingScene, false, false, true);
						final IAsyncCallback callback = new IAsyncCallback() {
							private boolean isServerOk;
							@Override
							public void workToDo() {
								// Sends the requested amount to the server. The boolean result is
								// held in isServerOk for onComplete.
								isServerOk = GearUtils.buyGearMaterial(activity,gearMaterial);
							}
							@Override
							public void onComplete() {
								loadingScene.back();
								// Both the loading scene and this dialog close before the result
								// is applied, so the balance and storeroom updates, the button
								// refresh and the caller's notification all happen after the
								// dialog is gone.
								back();
								if (isServerOk) {
									userProps.setDiamond(userProps.getDiamond() - diamonCost);
									storeroom.setGearMaterial(storeroom.getGearMaterial() + gearMaterial);
									// Runs after the local balance and storeroom are updated, and
									// before the caller is notified.
									rechargeSprite.refreshDiamond();
									yesCallback.onCallback(true);
								} else {
									yesCallback.onCallback(false);
								}
							}
						};
						new AsyncTaskLoader().execute(callback);
					} catch (IOException e) {
						// Checked exceptions from this block are rethrown unchecked so they can
						// leave the click listener.
						throw new RuntimeException(e);
					} catch (LomServerCommunicateException e) {
						throw new RuntimeException(e);
					}
				} else {// 钻石不够
					// With too few diamonds nothing is bought and yesCallback is not called. The
					// recharge scene is built through this factory and shown as a child of the
					// dialog.
					ResourceManager.getInstance().setChildScene(UseGearMaterialScene.this,
							new ICreateSceneCallback<BaseScene>() {
								@Override
								public BaseScene onCallback()
										throws LomServerCommunicateException {
									try {
										return new RechargeScene(activity, rechargeSprite);
									} catch (IOException e) {
										throw new RuntimeException(e);
									}
								}
							});
				}
			}
		});
		frame.attachChild(confirmButton);
		// Registration is what lets AndEngine deliver touches to the button.
		registerTouchArea(confirmButton);

		// 5. 设置对话框关闭时的结果
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				boolean isClosed = param;
				// A false report from the frame counts as declining: the caller gets false and the
				// dialog closes. A true report is ignored.
				if (isClosed == false) {
					yesCallback.onCallback(false);
					back();
				}
			}
		});

		// 中间显示物品图
		TextureEnum itemGridEnum = TextureEnum.COMMON_ITEM_GRID;
		IEntity itemGrid = createALBImageSprite(itemGridEnum, 45, 160);
		IEntity itemImg = createACImageSprite(TextureEnum.GEAR_MATERIAL, itemGridEnum
				.getWidth() * 0.5f, itemGridEnum.getHeight() * 0.5f - 5);
		// The material image is drawn at 0.3 of its texture size inside the grid.
		itemImg.setScale(0.3f);
		itemGrid.attachChild(itemImg);
		frame.attachChild(itemGrid);

		// 6. 提示文字
		final LomCommonFont titleFont = LomFontManager.getInstance()
				.getLomCommonFont(FontEnum.Default, 30);
		final Text itemText = new LomCommonText(260, 280, titleFont, "秘矿", vbom);
		itemText.setColor(0xff330504);
		frame.attachChild(itemText);
		final LomCommonFont detailFont = LomFontManager.getInstance()
				.getLomCommonFont(FontEnum.Default, 24);
		// Wrapping by letters at 390 units lets the unspaced prompt break at any character.
		final TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 390);
		final Text descText = new LomCommonText(390, 220, detailFont, "你的秘矿不足，你要花费钻石来购买吗？",
				textOptions, vbom);
		descText.setColor(0xff330504);
		frame.attachChild(descText);
	}

	/**
	 * Left empty; nothing in the dialog changes after init.
	 */
	@Override
	public void updateScene() {

	}

	@Override
	public void leaveScene() {

	}

}
