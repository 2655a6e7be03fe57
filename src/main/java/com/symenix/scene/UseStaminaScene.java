/*
 * Builds a dimmed dialog offering a stamina potion: the confirm button uses a storeroom potion
 * when there is one, otherwise it shows the diamond cost and buys one. hasPotion and cost are
 * fixed once in init and reused by the click handler and useStamina, so the storeroom count when
 * the dialog opens decides the path. A click without enough diamonds opens the recharge scene over
 * this one instead. useStamina runs the server call as an async task, changes the local session
 * only on success, then reports the result and closes.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.CostConstants;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.ConfigUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

/**
 * Dialog that refills the stamina with a stamina potion: one from the storeroom when there is one,
 * else one bought with diamonds. yesCallback receives true only when the server confirms; false on
 * failure or when the dialog is dismissed.
 */
public class UseStaminaScene extends BaseScene {

	/**
	 * Captured once at construction; session updates that fill these same objects in place reach
	 * them, but a replaced object would not.
	 */
	private final EntityFactory etFactory = EntityFactory.getInstance();
	private final UserProperties userProps = GameUserSession.getInstance().getUserProps();
	private final UserStoreroom storeroom = GameUserSession.getInstance().getStoreroom();
	/**
	 * Only handed on to RechargeScene when the diamonds fall short.
	 */
	private final RechargeButton rechargeSprite;
	private final IParamCallback<Boolean> yesCallback;

	public UseStaminaScene(GameActivity activity, RechargeButton rechargeSprite, IParamCallback<Boolean> yesCallback)
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.rechargeSprite = rechargeSprite;
		this.yesCallback = yesCallback;
		init();
	}

	@Override
	protected void init() throws IOException {
		// 1. 添加半透明背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		// 2. 创建对话框
		final BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 600, 350, this);

		// 3. 底部按钮：有药水直接使用，没有则用钻石购买
		final boolean hasPotion = storeroom.getStamina() > 0;
		// Read once from config; the same value labels the button and text, is checked against the
		// diamonds and is subtracted after a successful purchase.
		final int cost = ConfigUtils.getInt(CostConstants.STAMINA_COST);
		final LomButtonSprite confirmButton = etFactory.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON,
				TextureEnum.COMMON_BUY_BUTTON_FCS, frame.getWidth() * 0.5f, 65);
		final Font buyFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		if (hasPotion) {
			confirmButton.attachChild(new Text(confirmButton.getWidth() * 0.5f, confirmButton.getHeight() * 0.5f,
					buyFont, "使用", vbom));
		} else {
			final Font costFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 26);
			confirmButton.attachChild(createACImageSprite(TextureEnum.COMMON_DIAMOND, 55,
					confirmButton.getHeight() * 0.5f));
			confirmButton.attachChild(new Text(100, confirmButton.getHeight() * 0.5f, costFont, String.valueOf(cost),
					vbom));
			confirmButton.attachChild(new Text(210, confirmButton.getHeight() * 0.5f, buyFont, "购买并使用", vbom));
		}
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// With a potion no diamond check is made; without one, diamonds equal to the cost
				// are enough.
				if (hasPotion || userProps.getDiamond() >= cost) {
					useStamina(hasPotion, cost);
				} else {// 钻石不够
					// Opens recharging over this dialog; the dialog stays open and yesCallback is
					// not called.
					ResourceManager.getInstance().setChildScene(UseStaminaScene.this,
							new ICreateSceneCallback<BaseScene>() {
								@Override
								public BaseScene onCallback() throws LomServerCommunicateException {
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
		// Without registering, the button would not receive touches.
		registerTouchArea(confirmButton);

		// 4. 设置对话框关闭时的结果
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean isClosed) {
				// Only a false argument reports false and closes; a true one leaves both the
				// callback and the scene untouched.
				if (!isClosed) {
					yesCallback.onCallback(false);
					back();
				}
			}
		});

		// 中间显示物品图
		final TextureEnum itemGridEnum = TextureEnum.COMMON_ITEM_GRID;
		final IEntity itemGrid = createALBImageSprite(itemGridEnum, 45, 160);
		// Centres the stamina icon in the grid using half of the grid texture's width and height.
		itemGrid.attachChild(createACImageSprite(TextureEnum.COMMON_STAMINA, itemGridEnum.getWidth() * 0.5f,
				itemGridEnum.getHeight() * 0.5f));
		frame.attachChild(itemGrid);

		// 5. 提示文字
		final Font titleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 30);
		final Text itemText = new Text(260, 280, titleFont, "体力药水", vbom);
		itemText.setColor(0xff330504);
		frame.attachChild(itemText);
		final Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		// The count in the text is the storeroom count when the dialog was built.
		final String desc = hasPotion ? String.format("你的体力不足，使用一瓶体力药水恢复全部体力吗？（还有%s瓶）",
				storeroom.getStamina()) : String.format("你的体力不足，需要花费%s钻石购买一瓶体力药水并使用吗？", cost);
		// Wraps by letter at a width of 390, which breaks Chinese text that has no spaces.
		final Text descText = new Text(390, 220, detailFont, desc, new TextOptions(AutoWrap.LETTERS, 390), vbom);
		descText.setColor(0xff330504);
		frame.attachChild(descText);
	}

	/**
	 * Uses a potion of the storeroom, or buys one; the local storeroom or diamonds follow only the
	 * server's success. The dialog closes after the result is delivered.
	 */
	private void useStamina(final boolean hasPotion, final int cost) {
		exeAsyncTask(new IAsyncCallback() {
			// Set in workToDo and read in onComplete; it stays false unless the server call
			// returns true.
			private boolean isServerOk;

			@Override
			public void workToDo() {
				isServerOk = hasPotion ? QuestUtils.useStamina(activity) : QuestUtils.buyStamina(activity);
			}

			@Override
			public void onComplete() {
				if (isServerOk) {
					if (hasPotion) {
						// Mirrors on the client what the server took: one potion, or cost
						// diamonds.
						storeroom.setStamina(storeroom.getStamina() - 1);
					} else {
						userProps.setDiamond(userProps.getDiamond() - cost);
					}
				}
				// The result is delivered before the dialog leaves, on success and on failure
				// alike.
				yesCallback.onCallback(isServerOk);
				back();
			}
		});
	}

	@Override
	public void updateScene() {
	}

	@Override
	public void leaveScene() {
	}
}
