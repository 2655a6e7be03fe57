/*
 * Asks the player to confirm spending guild resources. Over a translucent overlay it shows a
 * message, the wood, mineral, crystal and diamond amounts of a cost pack, and confirm and cancel
 * buttons. The choice reaches the caller only through the callback: confirm reports true, while
 * cancel and a false report from the frame both report false. Each of these paths also calls
 * back(). The constructor stores every field before init() because init reads all of them. The
 * shorter constructor passes false for the font flag.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.engine.entity.text.LomCommonFont;
import com.symenix.engine.entity.text.LomCommonText;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GuildStoreroom;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.util.EntityFactory;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.TiledTextureFactory;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

public class GuildResourceUseScene extends BaseScene {

	/**
	 * Shared factory that creates the confirm and cancel buttons.
	 */
	private final EntityFactory etFactory = EntityFactory.getInstance();
	private final CharSequence msg;
	private final IParamCallback<Boolean> callback;
	/**
	 * Chooses which text class and font render the message. The amount labels ignore this flag.
	 */
	private final boolean useCommonFont;
	/**
	 * Source of the four cost amounts shown; read only once, during init.
	 */
	private final GuildStoreroom resourceCostPack;

	public GuildResourceUseScene(GameActivity activity, CharSequence msg, GuildStoreroom resourceCostPack,
			IParamCallback<Boolean> callback, boolean useCommonFont)
			throws IOException, LomServerCommunicateException {
		super(activity);
		this.msg = msg;
		this.callback = callback;
		this.useCommonFont = useCommonFont;
		this.resourceCostPack = resourceCostPack;
		init();
	}

	public GuildResourceUseScene(GameActivity activity,
			CharSequence msg, GuildStoreroom resourceCostPack, IParamCallback<Boolean> callback)
			throws IOException, LomServerCommunicateException {
		this(activity, msg, resourceCostPack, callback, false);
	}

	@Override
	protected void init() throws IOException {
		// 添加背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY,
				cameraWidth, cameraHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.4f);
		// The overlay spans the camera at 40% opacity; with the scene background off, it is the
		// only backdrop.
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		// 添加框架
		BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX,
				cameraCenterY, 650f, 400f, this);

		// 添加按钮
		LomButtonSprite confirmButton = etFactory.createACLomCommonButton(
				frame.getWidth() * 0.5f + 100f, 50f,
				activity.getText(R.string.common_confirm));
		// The buttons sit 100 units either side of the frame's horizontal centre. With a 650-wide
		// frame, confirm lands at x 425 and cancel at x 225, both at y 50.
		frame.attachChild(confirmButton);
		// Registering the button as a touch area is what lets its click listener fire.
		registerTouchArea(confirmButton);
		confirmButton
				.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

					@Override
					public void onClick(Sprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						LomSoundManager.getInstance().play(
								SoundEnum.BUTTON_CLICK2);
						// Requests leaving the dialog before reporting true, so the caller's code
						// runs after back() has been called.
						back();
						callback.onCallback(true);
					}
				});

		LomButtonSprite cancelButton = etFactory.createACLomCommonButton(
				frame.getWidth() * 0.5f - 100f, 50f,
				activity.getText(R.string.common_cancel));
		frame.attachChild(cancelButton);
		registerTouchArea(cancelButton);
		cancelButton
				.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

					@Override
					public void onClick(Sprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						LomSoundManager.getInstance().play(
								SoundEnum.BUTTON_CLICK2);
						// Same order as confirm, but false is reported.
						back();
						callback.onCallback(false);
					}
				});

		frame.bind(this, new IParamCallback<Boolean>() {

			@Override
			public void onCallback(Boolean isClosed) {
				// Only a false report from the frame answers the caller, with false, before
				// leaving; a true report does nothing here.
				if (!isClosed) {
					callback.onCallback(false);
					back();
				}
			}
		});

		// Wraps at any character within 420 units and centres each line, which suits text that has
		// no spaces.
		TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 420f,
				HorizontalAlign.CENTER, 0);
		
		// 添加文字
		Text detailsText;
		// On the common-font path, the font comes from LomFontManager and the text is a
		// LomCommonText. Otherwise, a new LomFont comes from the scene's font factory and the text
		// is a LomText. Both use size 28 and are centred at y 250.
		if (useCommonFont) {
			LomCommonFont detailsFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 28);
			detailsText = new LomCommonText(frame.getWidth() * 0.5f, 250f,
					detailsFont, msg, textOptions, vbom);
		} else {
			LomFont detailsFont = fontFactory.newLomFont(FontEnum.Default, 28);
			detailsText = new LomText(frame.getWidth() * 0.5f, 250f, msg, textOptions,
					detailsFont);
		}
		detailsText.setColor(-13433596);
		frame.attachChild(detailsText);
		
		// The amount labels always use this common font at size 28, whatever useCommonFont says.
		LomCommonFont detailsFont = LomFontManager.getInstance().getLomCommonFont(FontEnum.Default, 28);
		
		// Each cost appears as a plain number beside its icon on the row at y 120. The icons sit
		// at x 80, 230, 380 and 510, and their numbers at 140, 305, 440 and 560.
		Text woodAmountText = new LomCommonText(140f, 120f, detailsFont, String.valueOf(resourceCostPack.getWood()), 10, vbom);
		woodAmountText.setColor(-13433596);
		IEntity woodImg = createACImageSprite(TextureEnum.QUEST_TREASURE_WOOD, 80f, 120f);
		woodImg.setScale(0.5f);
		// The icon is attached before its number, so the number is drawn on top where the two
		// overlap.
		frame.attachChild(woodImg);
		frame.attachChild(woodAmountText);

		Text mineralAmountText = new LomCommonText(305f, 120f, detailsFont, String.valueOf(resourceCostPack.getMineral()), 10, vbom);
		mineralAmountText.setColor(-13433596);
		IEntity mineralImg = createACImageSprite(TextureEnum.QUEST_TREASURE_MINERAL, 230f, 120f);
		mineralImg.setScale(0.7f);
		frame.attachChild(mineralImg);
		frame.attachChild(mineralAmountText);
		
		Text crystalAmountText = new LomCommonText(440f, 120f, detailsFont, String.valueOf(resourceCostPack.getCrystal()), 10, vbom);
		crystalAmountText.setColor(-13433596);
		ITiledTextureRegion tiledTextureRegion = TiledTextureFactory
				.getInstance().getTextureRegion(
						TiledTextureEnum.TREASURE_CRYSTAL, this);
		AnimatedSprite crystalSprite = new AnimatedSprite(380f, 120f,
				tiledTextureRegion, vbom);
		// The icons get different scales: wood 0.5, mineral 0.7, crystal 0.6, and the diamond is
		// left unscaled.
		crystalSprite.setScale(0.6f);
		crystalSprite.animate(500, true);
		frame.attachChild(crystalSprite);
		frame.attachChild(crystalAmountText);
		
		Text diamondAmountText = new LomCommonText(560f, 120f, detailsFont, String.valueOf(resourceCostPack.getDiamond()), 10, vbom);
		diamondAmountText.setColor(-13433596);
		IEntity diamondImg = createACImageSprite(TextureEnum.COMMON_DIAMOND, 510f, 120f);
		frame.attachChild(diamondImg);
		frame.attachChild(diamondAmountText);
				
		// Binds a touch to the touch area it lands on during down and move events, so the buttons
		// keep receiving a gesture that drifts off them.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public void updateScene() {
	}

	@Override
	public void leaveScene() {
		
	}
}
