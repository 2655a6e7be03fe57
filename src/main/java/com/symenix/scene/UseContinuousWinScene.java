/*
 * Shows a modal purchase dialog for a continuous-win bonus that costs diamonds, and reports the
 * outcome to the caller through an integer callback. The constructor stores the callback and
 * recharge button, then init builds a dimmed overlay, the frame, the buy button and the
 * description. Pressing the button either starts a server purchase behind a loading scene, or
 * opens a recharge scene when diamonds fall short. The callback gets the server's remaining time
 * on success and -1 on failure or when the frame reports false; both of those paths then call
 * back() on the dialog.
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

public class UseContinuousWinScene extends BaseScene {

	private final EntityFactory etFactory = EntityFactory.getInstance();
	/**
	 * Session-wide user properties: the click handler checks the diamond balance here and
	 * subtracts the price here after a successful purchase.
	 */
	private final UserProperties userProps = GameUserSession.getInstance()
			.getUserProps();
	private final RechargeButton rechargeSprite;
	/**
	 * Receives a positive remaining time from the server, or -1 when the purchase fails or the
	 * dialog is declined.
	 */
	private final IParamCallback<Integer> yesCallback;

	public UseContinuousWinScene(GameActivity activity, RechargeButton rechargeSprite,
			IParamCallback<Integer> yesCallback) throws IOException,
			LomServerCommunicateException {
		super(activity);
		this.rechargeSprite = rechargeSprite;
		this.yesCallback = yesCallback;
		// Runs after both fields are set, because the listeners created in init capture
		// rechargeSprite and yesCallback.
		init();
	}

	@Override
	protected void init() throws IOException {
		// 1. 添加半透明背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY,
				simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		// With the scene background off, the 0.3-alpha black rectangle covering the simulated
		// screen is what sits behind the dialog, dimming rather than hiding whatever renders
		// beneath.
		this.setBackgroundEnabled(false);
		this.attachChild(bgEntity);

		// 2. 创建对话框
		final BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX,
				cameraCenterY, 600, 350, this);

		// 3. 添加底部按钮
		final LomButtonSprite confirmButton = etFactory
				.createACLomButtonSprite(TextureEnum.COMMON_BUY_BUTTON,
						TextureEnum.COMMON_BUY_BUTTON_FCS,
						frame.getWidth() * 0.5f, 65);
		final Font costFont = LomFontManager.getInstance()
				.getFont(FontEnum.Bold, 26);
		// Icon, price and label sit at x 55, 100 and 210 inside the button, each vertically
		// centered at half the button height.
		final Sprite buttonDiamon = createACImageSprite(TextureEnum.COMMON_DIAMOND,
				55, confirmButton.getHeight() * 0.5f);
		confirmButton.attachChild(buttonDiamon);
		final Text diamonCostText = new Text(100, confirmButton.getHeight() * 0.5f,
				costFont, String.valueOf(ConfigUtils
						.getInt("cost.continuousWin")), vbom);
		confirmButton.attachChild(diamonCostText);
		final Font buyFont = LomFontManager.getInstance().newFont(
				FontEnum.Default, 26);
		final Text buyText = new Text(210, confirmButton.getHeight() * 0.5f,
				buyFont, "购买并使用", vbom);
		confirmButton.attachChild(buyText);
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// This balance check is local only. The server call decides the purchase, and the
				// local balance drops only after the server returns a positive remaining time.
				if (userProps.getDiamond() >= ConfigUtils
						.getInt("cost.continuousWin")) {
					try {
						final LoadingScene loadingScene = new LoadingScene(activity);
						// The loading scene is attached before the task starts and is removed
						// first in onComplete.
						setChildScene(loadingScene, false, false, true);
						final IAsyncCallback callback = new IAsyncCallback() {
							// Carries the server result from workToDo to onComplete; it is 0 until
							// buyContinuousWin returns.
							private int cwRemainTime;
							@Override
							public void workToDo() {
								cwRemainTime = ArenaUtils.buyContinuousWin(activity);
							}
							@Override
							public void onComplete() {
								loadingScene.back();
								// Any value of 1 or more counts as success. A returned 3 costs the
								// configured diamonds and passes 3 to the caller, while 0 or a
								// negative value passes -1 and leaves the balance unchanged.
								if (cwRemainTime > 0) {
									userProps.setDiamond(userProps.getDiamond()
											- ConfigUtils.getInt("cost.continuousWin"));
									yesCallback.onCallback(cwRemainTime);
								} else {
									yesCallback.onCallback(-1);
								}
								back();
							}
						};
						new AsyncTaskLoader().execute(callback);
					} catch (IOException e) {
						throw new RuntimeException(e);
					} catch (LomServerCommunicateException e) {
						throw new RuntimeException(e);
					}
				} else {// 钻石不够
					// With too few diamonds nothing is bought and yesCallback is not invoked.
					// Instead, a recharge scene built by this factory is shown as a child of this
					// dialog.
					ResourceManager.getInstance().setChildScene(
							UseContinuousWinScene.this,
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
		// AndEngine only routes touches to registered touch areas, so without this the click
		// listener would never fire.
		registerTouchArea(confirmButton);

		// 5. 设置对话框关闭时的结果
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				boolean isClosed = param;
				// Only a false report from the frame is handled. It counts as declining, so the
				// caller gets -1 and the dialog closes; a true report does nothing here.
				if (isClosed == false) {
					yesCallback.onCallback(-1);
					back();
				}
			}
		});
		
		// 中间显示连胜图
		IEntity itemImg = createALBImageSprite(TextureEnum.COMMON_CONTINUOUS_WIN, 45, 170);
		frame.attachChild(itemImg);
		
		// 6. 提示文字
		final Font titleFont = LomFontManager.getInstance()
				.newFont(FontEnum.Default, 30);
		final Text itemText = new Text(315, 280, titleFont, "连胜奖励（24小时）", vbom);
		itemText.setColor(0xff330504);
		frame.attachChild(itemText);
		final Font detailFont = LomFontManager.getInstance()
				.newFont(FontEnum.Default, 26);
		// LETTERS wrapping may break at any character within 390 units, which suits a description
		// with no spaces to break on.
		final TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 390);
		final Text descText = new Text(378, 210, detailFont,
				"在竞技场每场战斗你都能获得10%的力量奖励，每连赢一场更可额外获得1%的奖励加成！",
				textOptions, vbom);
		descText.setColor(0xff330504);
		frame.attachChild(descText);
	}

	/**
	 * Left empty; the dialog's content is fixed once init has built it.
	 */
	@Override
	public void updateScene() {

	}

	@Override
	public void leaveScene() {

	}

}
