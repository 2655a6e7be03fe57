/*
 * Shows a modal dialog offering to buy one arena ticket for the number of diamonds set under the
 * config key "cost.arenaTicket". The constructor stores the callbacks and calls init(), which
 * builds the frame, the item picture, the texts and a confirm button. On click, a player with
 * enough diamonds sees a LoadingScene while AsyncTaskLoader runs ArenaUtils.buyTicket. onComplete
 * then updates the local diamond and ticket counts on success, reports the result through
 * yesCallback and pops the scene. A player with too few diamonds gets a recharge child scene
 * instead. Closing the frame reports false.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.ArenaUtils;
import com.symenix.util.AsyncTaskLoader;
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

public class UseArenaTicketScene extends BaseScene{

	private final EntityFactory etFactory = EntityFactory.getInstance();
	
	private final UserStoreroom storeroom = GameUserSession.getInstance()
			.getStoreroom();
	
	private final UserProperties userProps = GameUserSession.getInstance()
			.getUserProps();
	
	private final RechargeButton rechargeSprite;
	
	private final IParamCallback<Boolean> yesCallback;
	
	public UseArenaTicketScene(final GameActivity activity, final RechargeButton rechargeSprite , final IParamCallback<Boolean> yesCallback)
		throws IOException, LomServerCommunicateException {
		super(activity);
		this.rechargeSprite = rechargeSprite;
		this.yesCallback = yesCallback;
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
		// The button is centered horizontally in the frame, 65 units from its bottom edge.
		final LomButtonSprite confirmButton = etFactory
				.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON, TextureEnum.COMMON_BUY_BUTTON_FCS, frame.getWidth() * 0.5f, 65f);
		
		final Font costFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 26);
		final Sprite buttonDiamon = createACImageSprite(TextureEnum.COMMON_DIAMOND, 55, confirmButton.getHeight() * 0.5f);
		confirmButton.attachChild(buttonDiamon);
		
		// 花费的钻石数
		final Text diamonCostText = new Text(100, confirmButton.getHeight() * 0.5f, costFont, String.valueOf(ConfigUtils.getInt("cost.arenaTicket")), vbom);
		confirmButton.attachChild(diamonCostText);
		
		Font buyFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		final Text buyText = new Text(210, confirmButton.getHeight() * 0.5f, buyFont, "购买并使用", vbom);
		confirmButton.attachChild(buyText);
		
		// 点击购买
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				
				// 钻石够买门票
				if(userProps.getDiamond() >= ConfigUtils.getInt("cost.arenaTicket")) {
					
					try {
						final LoadingScene loadingScene = new LoadingScene(activity);
						// The loading scene is shown before the async work starts and is closed
						// first thing in onComplete.
						UseArenaTicketScene.this.setChildScene(loadingScene, false, false, true);
						
							final IAsyncCallback callback = new IAsyncCallback() {
								
								private boolean isServerOk;
								
								@Override
								public void workToDo() {
									// Runs inside the loader's background work. Only the boolean
									// result is carried over to onComplete.
									isServerOk =  ArenaUtils.buyTicket(activity);
								}
								
								@Override
								public void onComplete() {

									loadingScene.back();
									
									if(isServerOk) {
										// Mirrors the purchase locally. Diamonds drop by the price
										// and tickets rise by exactly one, so the caller sees
										// updated counts without another server call.
										userProps.setDiamond(userProps.getDiamond() - ConfigUtils.getInt("cost.arenaTicket"));
										storeroom.setTicket(storeroom.getTicket() + 1);
										yesCallback.onCallback(true);
									}else {
										yesCallback.onCallback(false);
									}
									
						            // Closes the dialog whatever the result, since yesCallback has
						            // already been told the outcome.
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
					// With too few diamonds, a recharge scene opens on top of this dialog. This
					// dialog stays open beneath it and yesCallback is not called.
					ResourceManager.getInstance().setChildScene(UseArenaTicketScene.this, new ICreateSceneCallback<BaseScene>() {
						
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
				// Only a false value is treated as a cancel: it reports false and closes the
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
		// Centered on the grid using half of the grid texture's size, then lowered by 5.
		final IEntity itemImg = createACImageSprite(TextureEnum.COMMON_ARENA_TICKET, itemGridEnum.getWidth() * 0.5f, itemGridEnum.getHeight() * 0.5f - 5);
		itemGrid.attachChild(itemImg);
		frame.attachChild(itemGrid);
		
		// 物品名称
		Font titleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 30);
		final String title = "竞技场门票";
		final Text itemText = new Text(260, 280, titleFont, title, vbom);
		itemText.setColor(-13433596);
		frame.attachChild(itemText);
		
		// 描述文字
		final Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		// Wrapping by letter at width 390 breaks the text anywhere, which suits text that has no
		// spaces.
		final TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 390);
		// %s formats the configured integer price into the question.
		final Text descText = new Text(390, 220, detailFont, String.format("你的竞技场门票不足，你要花费%s钻石购买一张吗？", ConfigUtils.getInt("cost.arenaTicket")), textOptions, vbom);
		descText.setColor(-13433596);
		frame.attachChild(descText);
	}

	@Override
	public void updateScene() {
		
	}

	/**
	 * Left empty because this dialog closes itself by calling back() directly.
	 */
	@Override
	public void leaveScene() {
		
	}

}
