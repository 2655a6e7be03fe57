/*
 * Builds a mail composition screen: a full background image, a back button, and a 900 by 600
 * dialog frame. The frame holds labelled recipient and subject rows and a large content field. The
 * back button and the frame's callback both return through ResourceManager.sceneBack() rather than
 * this scene's back(). Each update passes false to the game hub's needSmallChatRoom.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.util.EntityFactory;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;

import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

public class MailComposeScene extends BaseScene {

	private final EntityFactory entityFactory = EntityFactory.getInstance();
	/**
	 * Field initializers run after the BaseScene constructor returns, so fontFactory is already
	 * set here. init() runs later, from the constructor body, once both fields exist.
	 */
	private final Font titleFont = fontFactory.newFont(FontEnum.Default, 30);

	public MailComposeScene(GameActivity activity) throws IOException,
			LomServerCommunicateException {
		super(activity);
		init();
	}

	@Override
	protected void init() throws IOException {
		// 设置背景图
		Sprite bgSprite = createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
		// As a SpriteBackground, the image is drawn behind every entity instead of being a child
		// of the scene.
		Background background = new SpriteBackground(bgSprite);
		setBackground(background);

		// 添加返回按钮
		LomIronButton backButton = createALBLomIronButton(
				TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135f,
				50f);
		// The button is placed 135 units left of the simulated screen's right edge, at y 50.
		backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				ResourceManager.getInstance().sceneBack();
			}
		});
		attachChild(backButton);
		// Without registration as a touch area, the back button's listener would never fire.
		registerTouchArea(backButton);

		BaseDialogFrame mailFrame = new BaseDialogFrame(cameraCenterX,
				cameraCenterY, 900f, 600f, this);
		// The frame's Boolean is ignored; any callback from it returns to the previous scene.
		mailFrame.bind(this, new IParamCallback<Boolean>() {

			@Override
			public void onCallback(Boolean param) {
				ResourceManager.getInstance().sceneBack();
			}
		});
		
		Text recipientTitleText = new Text(100f, 520f, titleFont, "收件人：", vbom);
		// Each row passes 145 to rightAlignEntity for its label and 152 to leftAlignEntity for its
		// input, so the recipient row (y 520) and the subject row (y 470) use the same pair of
		// edges.
		rightAlignEntity(recipientTitleText, 145f);
		recipientTitleText.setColor(-13433596);
		mailFrame.attachChild(recipientTitleText);
		
		Sprite recipientInput = entityFactory.createACImageSprite(TextureEnum.MAIL_INPUT_SMALL, 0, 520f, new LomButtonSprite.LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
			}
		});
		leftAlignEntity(recipientInput, 152f);
		mailFrame.attachChild(recipientInput);
		
		Text subjectTitleText = new Text(100f, 470f, titleFont, "主题：", vbom);
		rightAlignEntity(subjectTitleText, 145f);
		subjectTitleText.setColor(-13433596);
		mailFrame.attachChild(subjectTitleText);
		
		Sprite subjectInput = entityFactory.createACImageSprite(TextureEnum.MAIL_INPUT_SMALL, 0, 470f, new LomButtonSprite.LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
			}
		});
		leftAlignEntity(subjectInput, 152f);
		mailFrame.attachChild(subjectInput);
		
		// Centred horizontally in the frame, at x 450 for the 900-wide frame, and at y 260, below
		// the two single-line rows.
		Sprite contentInput = entityFactory.createACImageSprite(TextureEnum.MAIL_INPUT_BIG, mailFrame.getWidth() * 0.5f, 260, new LomButtonSprite.LomOnClickListener() {

			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
			}
		});
		mailFrame.attachChild(contentInput);
		
		// Binds a touch to the touch area it lands on during down and move events, so a drifting
		// gesture stays with the control it began on.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public void updateScene() {
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {
	}

	@Override
	protected void playAnimation() {
	}

}
