/*
 * Shows a modal dialog that lets the player pay diamonds to skip the arena refresh cooldown, or
 * refresh for free once the cooldown runs out. The constructor builds the countdown, description
 * and price texts and then calls init(), which puts them into a frame along with a confirm button.
 * A one-second TimerHandler lowers countdownTime, and at zero it switches the texts to the free
 * state. On click, a player who lacks diamonds while the countdown is still running gets a
 * recharge child scene. Otherwise a LoadingScene is shown and the server call runs through
 * AsyncTaskLoader. The result is reported through yesCallback before the scene leaves.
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
import com.symenix.util.ArenaUtils;
import com.symenix.util.AsyncTaskLoader;
import com.symenix.util.ConfigUtils;
import com.symenix.util.DateUtils;
import com.symenix.util.EntityFactory;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

/**
 * 重置竞技场刷新时间 充值的Scene
 */
public class UseArenaRefreshScene extends BaseScene{

	private static final String FREE_REFRESH_TEXT = "刷新功能已经重置，你现在可以免费刷新了。";
	
	private final EntityFactory etFactory = EntityFactory.getInstance();
	
	private final UserProperties userProps = GameUserSession.getInstance()
			.getUserProps();

	/**
	 * Read once when the scene is created. The affordability check and the deduction both use this
	 * value, even after the button text has been switched to "0".
	 */
	private final int diamonCost = ConfigUtils.getInt("cost.arenaRefresh");
	
	private final IParamCallback<Boolean> yesCallback;
	
	private final RechargeButton rechargeSprite;
	
	/**
	 * Remaining cooldown in seconds. The timer writes it, and both the click check and workToDo
	 * read it.
	 */
	private int countdownTime;
	private final Text countdownText;	// 倒计时显示内容
	private final Text descText;	// 描述文字
	private final Text diamonCostText;
	private final TimerHandler timerHandler;
	
	public UseArenaRefreshScene(final GameActivity activity,int time, final RechargeButton rechargeSprite , final IParamCallback<Boolean> yesCallback)
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.yesCallback = yesCallback;
		this.rechargeSprite = rechargeSprite;
		this.countdownTime = time;
		
		
		Font timeFont = LomFontManager.getInstance().newFont(FontEnum.Default, 28);
		// The initial string also fixes the Text's glyph capacity at 11 characters, so every
		// formatRemainTime result must fit in that length.
		countdownText = new Text(300, 160, timeFont, "0123456789:", vbom);
		countdownText.setColor(-16777216);	// 字体的颜色
		countdownText.setText(DateUtils.formatRemainTime(countdownTime));
		
		// 描述文字
		Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		// Capacity 25 is given explicitly so that FREE_REFRESH_TEXT (20 characters) can later
		// replace the 17-character initial text.
		this.descText = new Text(300, 220, detailFont, "你已经刷新了列表，免费刷新倒计时：", 25 , vbom);
		descText.setColor(-13433596);
		
		// 钻石
		Font costFont = LomFontManager.getInstance().getFont(FontEnum.Bold, 26);
		// Created before init() because init() attaches it to the confirm button. Its capacity is
		// the number of digits in the cost, and the later "0" always fits.
		diamonCostText = new Text(100, TextureEnum.COMMON_BUY_BUTTON.getHeight() * 0.5f, costFont, String.valueOf(diamonCost), vbom);
		// 初始化界面
		init();
		
		 // 设置倒计时的处理器 , 1秒调用一次，用于更新剩余时间
		this.timerHandler = new TimerHandler(1.0f, new ITimerCallback() {
			
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if(countdownTime > 0) {
					countdownTime--;
					countdownText.setText(DateUtils.formatRemainTime(countdownTime) );
					// Re-arms only while counting. With time = 2 the ticks go 2→1, 1→0, and the
					// third tick takes the else branch once, after which the timer stops for good.
					pTimerHandler.reset();
				}else {
					// A time of 0 or less reaches this branch on the very first tick, one second
					// in.
					countdownText.setVisible(false);
					// 刷新处于空闲状态 即可免费刷新
					descText.setText(FREE_REFRESH_TEXT);
					diamonCostText.setText("0");
				}
			}
		});
		
		// The scene's update loop drives the timer, so counting only advances while this scene is
		// being updated.
		registerUpdateHandler(timerHandler);
	}

	@Override
	protected void init() throws IOException {
		// 灰色透明背景
		final IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		// The translucent rectangle replaces the scene background, so the scene underneath stays
		// visible.
		setBackgroundEnabled(false);
		this.attachChild(bgEntity);
		
		// 弹出框
		final BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 600, 300, this);
		final LomButtonSprite confirmButton = etFactory
				.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON, TextureEnum.COMMON_BUY_BUTTON_FCS, frame.getWidth() * 0.5f, 65f);
		
		final Sprite buttonDiamon = createACImageSprite(TextureEnum.COMMON_DIAMOND, 55, confirmButton.getHeight() * 0.5f);
		confirmButton.attachChild(buttonDiamon);
		
		confirmButton.attachChild(diamonCostText);
		
		Font buyFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		final Text buyText = new Text(195, confirmButton.getHeight() * 0.5f, buyFont, "刷新", vbom);
		confirmButton.attachChild(buyText);
		
		// 点击更新时间，并且充值
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				
				// 钻石不足并且刷新时间没空闲
				if(userProps.getDiamond() < diamonCost && countdownTime > 0) {
					// The recharge scene is created lazily inside the callback. IOException is
					// wrapped because onCallback only declares LomServerCommunicateException.
					ResourceManager.getInstance().setChildScene(UseArenaRefreshScene.this, new ICreateSceneCallback<BaseScene>() {
						
						@Override
						public BaseScene onCallback() throws LomServerCommunicateException {
							try {
								return new RechargeScene(activity , rechargeSprite);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}
					});
					return;
				}
				
				// 显示缓冲
				try {
					final LoadingScene loadingScene = new LoadingScene(activity);
					// The loading child scene covers the dialog until onComplete closes it.
					UseArenaRefreshScene.this.setChildScene(loadingScene, false, false, true);
					
						final IAsyncCallback callback = new IAsyncCallback() {
							
							private boolean isServerOk;
							private boolean isFreeRefresh;
							
							@Override
							public void workToDo() {
								try {
									// Evaluated when the work runs rather than at click time. If
									// the countdown hits 0 in between, the free path is taken, and
									// onComplete then skips the charge to match.
									isFreeRefresh = countdownTime <= 0;	// 刷新是否是免费的
									
									if(isFreeRefresh) {
										// refresh() reports success as a return code of 0, while
										// buyRefresh() returns a boolean directly.
										isServerOk = ArenaUtils.refresh() == 0;
									}else {
										isServerOk = ArenaUtils.buyRefresh();
									}
								} catch (LomServerCommunicateException e) {
									// A communication failure becomes a false result, so
									// onComplete still closes the loading scene and reports false.
									isServerOk = false;
								}
							}
							
							@Override
							public void onComplete() {

								loadingScene.back();
								
								if(isServerOk) {
									// 只有不免费才扣除钻石
									if(!isFreeRefresh) {
										// The local balance is lowered by the configured price,
										// not reloaded from the server.
										userProps.setDiamond(userProps.getDiamond() - diamonCost);
									}
									yesCallback.onCallback(true);
								}else {
									yesCallback.onCallback(false);
								}
								
					            // Runs for both outcomes, so the dialog closes after any server
					            // reply.
					            leaveScene();
							}
						}; 
						
						@SuppressWarnings("unchecked")
						final AsyncTaskLoader loader = new AsyncTaskLoader();
						loader.execute(callback);
					
				} catch (IOException | LomServerCommunicateException e) {
					throw new RuntimeException(e);
				}
			}
		});
		frame.attachChild(confirmButton);
		this.registerTouchArea(confirmButton);
		
		
		// A false param counts as a cancel: it reports false and leaves. A true param does nothing
		// here.
		frame.bind(this, new IParamCallback<Boolean>() {
			
			@Override
			public void onCallback(Boolean param) {
				final boolean isClosed = param.booleanValue();
				if(!isClosed){
					yesCallback.onCallback(false);
					leaveScene();
				}
			}
		});
		
		frame.attachChild(descText);
		frame.attachChild(countdownText);
	}

	@Override
	public void updateScene() {
		
	}

	@Override
	public void leaveScene() {
		// Leaving is only popping this scene through back().
		back();
	}

}
