/*
 * Offers to buy one dungeon key for diamonds and reports through a boolean callback whether the
 * purchase went through. Construction stores the recharge button and callback, then init builds a
 * dimmed overlay, a 600 by 350 frame, a buy button priced from the config, the key icon inside an
 * item grid, and a prompt quoting the same price. With enough diamonds, a click runs the server
 * purchase behind a loading scene, deducts the price locally on success and closes the dialog.
 * With too few diamonds it opens a recharge scene instead, and a false report from the frame sends
 * false and closes.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.AsyncTaskLoader;
import com.symenix.util.ConfigUtils;
import com.symenix.util.DungeonUtils;
import com.symenix.util.EntityFactory;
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
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

public class UseDungeonKeyScene extends BaseScene {
	
	private final EntityFactory etFactory = EntityFactory.getInstance();
	/**
	 * Shared user properties, read for the balance check and written when the price is deducted.
	 */
	private final UserProperties userProps = GameUserSession.getInstance().getUserProps();
	private final RechargeButton rechargeSprite;
	/**
	 * Gets true only when the server confirmed the purchase, and false on server failure or when
	 * the dialog is declined.
	 */
	private final IParamCallback<Boolean> yesCallback;
	
	public UseDungeonKeyScene(GameActivity activity, RechargeButton rechargeSprite, 
			IParamCallback<Boolean> yesCallback) throws IOException, LomServerCommunicateException {
		super(activity);
		this.rechargeSprite = rechargeSprite;
		this.yesCallback = yesCallback;
		// Called last so that the callback and recharge button captured by the listeners in init
		// are already assigned.
		init();
	}

	@Override
	protected void init() throws IOException {
		// 1. 添加半透明背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, 
				simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		// Turning the background off leaves only the translucent black rectangle behind the frame,
		// so the scene underneath shows through dimmed.
		this.setBackgroundEnabled(false);
		this.attachChild(bgEntity);
		
		// 2. 创建对话框
		final BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 600, 350, this);
		
		// 3. 添加底部按钮
		final LomButtonSprite confirmButton = etFactory.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON, 
				TextureEnum.COMMON_BUY_BUTTON_FCS, frame.getWidth() * 0.5f, 65);
		final Font costFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 26);
		final Sprite buttonDiamon = createACImageSprite(TextureEnum.COMMON_DIAMOND, 55, confirmButton.getHeight() * 0.5f);
		confirmButton.attachChild(buttonDiamon);
		final Text diamonCostText = new Text(100, confirmButton.getHeight() * 0.5f, costFont, 
				String.valueOf(ConfigUtils.getInt("cost.dungeonKey")), vbom);
		confirmButton.attachChild(diamonCostText);
		final Font buyFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		final Text buyText = new Text(210, confirmButton.getHeight() * 0.5f, buyFont, 
				"购买并使用", vbom);
		confirmButton.attachChild(buyText);
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Compares the local balance only; whether a key is actually bought is decided by
				// the server call below.
				if(userProps.getDiamond() >= ConfigUtils.getInt("cost.dungeonKey")) {
					try {
						final LoadingScene loadingScene = new LoadingScene(activity);
						// The loading scene covers the dialog while the request runs, and
						// onComplete removes it before anything else.
						setChildScene(loadingScene, false, false, true);
						final IAsyncCallback callback = new IAsyncCallback() {
							// Set in workToDo from buyDungeonKey and read in onComplete; it is
							// false until set, so a call that never assigns it reads as failure.
							private boolean isServerOk;
							@Override
							public void workToDo() {
								isServerOk = DungeonUtils.buyDungeonKey(activity);
							}
							@Override
							public void onComplete() {
								loadingScene.back();
								if(isServerOk) {
									// Only the diamond balance is changed locally here; this scene
									// updates no key count.
									userProps.setDiamond(userProps.getDiamond() -
											ConfigUtils.getInt("cost.dungeonKey"));
									yesCallback.onCallback(true);
								} else {
									yesCallback.onCallback(false);
								}
								// The dialog closes only after the caller has been told the
								// result, on both success and failure.
								back();
							}
						};
						new AsyncTaskLoader().execute(callback);
					} catch (IOException e) {
						// Checked exceptions from this block are wrapped unchecked so they can
						// propagate out of the click listener.
						throw new RuntimeException(e);
					} catch (LomServerCommunicateException e) {
						throw new RuntimeException(e);
					}
				} else {// 钻石不够
					// When diamonds fall short the purchase is skipped and yesCallback is not
					// called; a recharge scene created by this factory opens on top of the dialog.
					ResourceManager.getInstance().setChildScene(UseDungeonKeyScene.this, 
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
		// The button must be registered as a touch area, or AndEngine never delivers touches to
		// it.
		registerTouchArea(confirmButton);
		
		// 5. 设置对话框关闭时的结果
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				boolean isClosed = param;
				// A false report from the frame means the offer was declined, so the caller gets
				// false and the dialog closes. True is ignored.
				if(isClosed == false) {
					yesCallback.onCallback(false);
					back();
				}
			}
		});
		
		// 中间显示物品图
		final TextureEnum itemGridEnum = TextureEnum.COMMON_ITEM_GRID;
		final IEntity itemGrid = 
				createALBImageSprite(itemGridEnum, 45, 160);
		final IEntity itemImg = createACImageSprite(TextureEnum.DUNGEON_KEY, 
				itemGridEnum.getWidth() * 0.5f, 
				itemGridEnum.getHeight() * 0.5f - 5);
		itemGrid.attachChild(itemImg);
		frame.attachChild(itemGrid);
		
		// 6. 提示文字
		final Font titleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 30);
		final Text itemText = new Text(260, 280, titleFont, "时光之石", vbom);
		itemText.setColor(0xff330504);
		frame.attachChild(itemText);
		final Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		// Letter-level wrapping at 390 units lets the unspaced prompt break anywhere.
		final TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 390);
		final Text descText = new Text(390, 220, detailFont, String.format(
				"你的时光之石不足，需要花费%s钻石购买一个吗？", ConfigUtils.getInt("cost.dungeonKey")), textOptions, vbom);
		descText.setColor(0xff330504);
		frame.attachChild(descText);
	}

	@Override
	public void updateScene() {

	}

	@Override
	public void leaveScene() {

	}

}
