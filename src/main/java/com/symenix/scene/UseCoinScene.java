/*
 * Shows a modal dialog offering to buy a given number of coins with diamonds. The diamond price is
 * derived from the config rate under the key "cost.diamonCoin". init() works out the price once,
 * labels the confirm button with it, and builds the frame, the coin picture and the texts. On
 * click, a player with enough diamonds sees a LoadingScene while AsyncTaskLoader runs
 * CardUtils.buyCoin. On success, onComplete adjusts the local diamond and coin counts, then
 * reports the result through yesCallback and pops the scene. A shortfall opens a recharge child
 * scene instead. Closing the frame reports false.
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
import com.symenix.util.CardUtils;
import com.symenix.util.ConfigUtils;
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

/**
 * 钻石购买金币Scene
 */
public class UseCoinScene extends BaseScene{

	private final EntityFactory etFactory = EntityFactory.getInstance();
	
	private final UserProperties userProps = GameUserSession.getInstance()
			.getUserProps();
	
	private final RechargeButton rechargeSprite;
	private final IParamCallback<Boolean> yesCallback;
	
	/**
	 * The coin amount requested by the caller. It is the amount sent to the server and the amount
	 * added locally on success.
	 */
	private final int coin;	// 购买金币数
	
	public UseCoinScene(GameActivity activity, int coin ,final RechargeButton rechargeSprite , final IParamCallback<Boolean> yesCallback) 
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.rechargeSprite = rechargeSprite;
		this.yesCallback = yesCallback;
		this.coin = coin;
		// init() reads coin, so it must be called after the fields are assigned.
		init();
	}

	@Override
	protected void init() throws IOException {
		// 灰色透明背景
		final IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		setBackgroundEnabled(false);
		this.attachChild(bgEntity);
		
		// 弹出框
		final BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 600, 350, this);
		final LomButtonSprite confirmButton = etFactory
				.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON, TextureEnum.COMMON_BUY_BUTTON_FCS, frame.getWidth() * 0.5f, 65f);
		
		final Font costFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 26);
		final Sprite buttonDiamon = createACImageSprite(TextureEnum.COMMON_DIAMOND, 55, confirmButton.getHeight() * 0.5f);
		confirmButton.attachChild(buttonDiamon);
		
		// 花费的钻石数
		double doubleCoin = (double) coin;
		// Rounds up, so any part of a diamond costs a whole diamond. For example, 250 coins at a
		// rate of 100 gives ceil(2.5) = 3. A rate of 0 gives Infinity, which the int cast turns
		// into Integer.MAX_VALUE.
		final int diamonCost = (int) Math.ceil(doubleCoin / ConfigUtils.getInt("cost.diamonCoin"));	// 花费的钻石数
		final Text diamonCostText = new Text(100, confirmButton.getHeight() * 0.5f, costFont, String.valueOf(diamonCost), vbom);	// 钻石数量
		confirmButton.attachChild(diamonCostText);
		
		Font buyFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		final Text buyText = new Text(210, confirmButton.getHeight() * 0.5f, buyFont, "购买并使用", vbom);
		confirmButton.attachChild(buyText);
		
		// 点击购买
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				
				// 钻石够买金币
				if(userProps.getDiamond() >= diamonCost) {
					
					try {
						final LoadingScene loadingScene = new LoadingScene(activity);
						// The loading scene stays on top until onComplete calls back() on it.
						UseCoinScene.this.setChildScene(loadingScene, false, false, true);
						
							final IAsyncCallback callback = new IAsyncCallback() {
								
								private boolean isServerOk;
								
								@Override
								public void workToDo() {
									// Sends the coin count, not the diamond price. The server side
									// is left to work out the charge.
									isServerOk = CardUtils.buyCoin(activity, coin);
								}
								
								@Override
								public void onComplete() {

									loadingScene.back();
									
									if(isServerOk) {
										// Mirrors the purchase locally: diamonds drop by the
										// rounded-up price and coins rise by the requested amount.
										userProps.setDiamond(userProps.getDiamond() - diamonCost);
										userProps.setCoin(userProps.getCoin() + coin);
										yesCallback.onCallback(true);
									}else {
										yesCallback.onCallback(false);
									}
									
						            // Closes the dialog after either outcome.
						            back();
								}
							}; 
							
							@SuppressWarnings("unchecked")
							final AsyncTaskLoader loader = new AsyncTaskLoader();
							loader.execute(callback);
						
					} catch (IOException | LomServerCommunicateException e) {
						throw new RuntimeException(e);
					}
				}else {
					// With too few diamonds, a recharge scene opens over this dialog, and
					// yesCallback is not called.
					ResourceManager.getInstance().setChildScene(UseCoinScene.this, new ICreateSceneCallback<BaseScene>() {
						
						@Override
						public BaseScene onCallback() throws LomServerCommunicateException {
							try {
								return new RechargeScene(activity , rechargeSprite);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}
					});
					
				}
			}
		});
		frame.attachChild(confirmButton);
		this.registerTouchArea(confirmButton);
		
		
		frame.bind(this, new IParamCallback<Boolean>() {
			
			@Override
			public void onCallback(Boolean param) {
				final boolean isClosed = param.booleanValue();
				// A false value means the frame was dismissed: it reports false and closes the
				// dialog.
				if(!isClosed){
					yesCallback.onCallback(false);
					back();
				}
			}
		});
		
		
		// 显示物品表格和物品图片
		final TextureEnum itemGridEnum = TextureEnum.COMMON_ITEM_GRID;
		final IEntity itemGrid = createALBImageSprite(itemGridEnum, 45, 160);
		// The coin picture is centered inside the item grid and lowered by 5.
		final IEntity itemImg = createACImageSprite(TextureEnum.COMMON_COIN, itemGridEnum.getWidth() * 0.5f, itemGridEnum.getHeight() * 0.5f - 5);
		itemGrid.attachChild(itemImg);
		frame.attachChild(itemGrid);
		
		// 物品名称
		Font titleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 30);
		final String title = "金币";
		final Text itemText = new Text(260, 280, titleFont, title, vbom);
		itemText.setColor(-13433596);
		frame.attachChild(itemText);
		
		// 描述文字
		final Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		// Wrapping by letter at width 390 breaks the description anywhere, since it has no spaces.
		final TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 390);
		final Text descText = new Text(390, 220, detailFont, "你的金币不足，你要花费钻石来购买吗？", textOptions, vbom);
		descText.setColor(-13433596);
		frame.attachChild(descText);
	}

	@Override
	public void updateScene() {
		
	}

	/**
	 * Left empty: this dialog closes itself with back() in onComplete and in the frame callback.
	 */
	@Override
	public void leaveScene() {
		
	}

}
