/*
 * Shows a reconnecting notice over the current screen. A 65% black rectangle dims everything
 * behind an alert frame, and the frame holds a message with animated dots beside it and a confirm
 * button that calls back(). The dots come from LoadingTextModifier, which over three seconds shows
 * a growing prefix of LOADING_STR.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.LomButtonSprite;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * 网络不稳定，正在尝试重新连接界面
 */
public class NetworkTimeoutScene extends BaseScene {

	/**
	 * The six dots that the loading modifier cuts prefixes from, so a modifier's upper value must
	 * not be more than its length.
	 */
	private static final String LOADING_STR = "......";
	
	public NetworkTimeoutScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity);
		init();
	}

	@Override
	protected void init() throws IOException {
		
		// Covers the whole simulated screen around the camera centre, so the dimming reaches every
		// edge.
		Rectangle bgRect = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		bgRect.setColor(Color.BLACK);
		bgRect.setAlpha(0.65f);
		this.setBackgroundEnabled(false);
		this.attachChild(bgRect);
		
		Sprite frameSprite = createACImageSprite(TextureEnum.COMMON_ALERT_FRAME, cameraCenterX, cameraCenterY);
		attachChild(frameSprite);
		
		Font font = fontFactory.newFont(FontEnum.Default, 28);
		Text messageText = new Text(frameSprite.getWidth() * 0.5f - 30, 170, font, "连接不稳定，正在尝试重新连接", vbom);
		topAlignEntity(messageText, 200);
		frameSprite.attachChild(messageText);
		Text textLoading = new Text(frameSprite.getWidth() * 0.5f + 30, 170, font, LOADING_STR, vbom);
		topAlignEntity(textLoading, 200);
		// The x position is half the frame width plus half the message width, so the dots start at
		// about the point where the message ends.
		leftAlignEntity(textLoading, frameSprite.getWidth() * 0.5f + messageText.getWidth() * 0.5f);
		frameSprite.attachChild(textLoading);
		// Runs for 3 seconds with values from 1 to 6, so the text grows from one dot to six. For
		// example, at 1.5 seconds the value is 3.5, which becomes 3 dots.
		LoadingTextModifier loadingTextModifier = new LoadingTextModifier(3, 1, 6);
		textLoading.registerEntityModifier(loadingTextModifier);
		
		LomButtonSprite confirmButton = createACLomCommonButton(frameSprite.getWidth() * 0.5f, 45, activity.getText(R.string.common_confirm));
		frameSprite.attachChild(confirmButton);
		registerTouchArea(confirmButton);
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				back();
			}
		});
		// Binding touch areas on down and on move sends the rest of a gesture to the confirm
		// button once it has been pressed.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public void updateScene() {
		
	}

	@Override
	public void leaveScene() {
		
	}
	
	/**
	 * Turns a float value into the number of dots shown by taking LOADING_STR.substring(0, (int)
	 * value).
	 */
	private class LoadingTextModifier extends SingleValueSpanEntityModifier {

		public LoadingTextModifier(float pDuration, float pFromValue,
				float pToValue) {
			super(pDuration, pFromValue, pToValue);
		}

		@Override
		protected void onSetInitialValue(IEntity pItem, float pValue) {
			Text text = (Text)pItem;
			// With a start value of 1, the first frame shows a single dot and never an empty
			// string.
			text.setText(LOADING_STR.substring(0, (int)pValue));
		}

		@Override
		protected void onSetValue(IEntity pItem, float pPercentageDone,
				float pValue) {
			Text text = (Text)pItem;
			text.setText(LOADING_STR.substring(0, (int)pValue));
		}
		
		/**
		 * Copy constructor used by deepCopy so that a copied modifier keeps the same duration and
		 * value range.
		 */
		protected LoadingTextModifier(
				final LoadingTextModifier pSingleValueEntityModifier) {
			super(pSingleValueEntityModifier);
		}

		@Override
		public LoadingTextModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
			return new LoadingTextModifier(this);
		}
	}


}
