/*
 * Builds a modal confirm dialog as a scene of its own: a translucent black layer dims whatever
 * lies below, and a 600x350 frame holds the two buttons, an optional title and a wrapped message.
 * The confirm button ends in the callback with true. The cancel button, and the frame reporting
 * false through its bound callback, both end with false. Each of these paths also calls back().
 * The constructor stores its fields before it calls init(), because init() reads all three.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.util.EntityFactory;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;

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
 * 通用confirm layer
 *
 */
public class CommonConfirmScene extends BaseScene {
	
	private final EntityFactory etFactory = EntityFactory.getInstance();
	
	private final CharSequence title;
	private final CharSequence message;
	/**
	 * Told true on confirm and false on cancel or when the frame reports false.
	 */
	private final IParamCallback<Boolean> callback;
	
	/**
	 * 创建CommonDialog
	 * CallBack 点击确认:true; 点击取消:false
	 * 
	 * @param activity
	 * @param title		可null,没有title部分
	 * @param message	message
	 * @param callBack  点击确认:true; 点击取消:false
	 * @throws LomServerCommunicateException 
	 * @throws IOException 
	 */
	public CommonConfirmScene(GameActivity activity, CharSequence title, CharSequence message, IParamCallback<Boolean> callBack) throws IOException, LomServerCommunicateException {
		super(activity);
		
		this.title = title;
		this.message = message;
		this.callback = callBack;
		
		// Runs only after the assignments above, since the listeners and the title and message
		// texts read these fields.
		this.init();
	};
	
	
	/**
	 * 创建CommonDialog
	 * 
	 * @param activity
	 * @param message	message
	 * @param callback	点击确认:true; 点击取消:false
	 * @throws LomServerCommunicateException 
	 * @throws IOException 
	 */
	public CommonConfirmScene(GameActivity activity, CharSequence message, IParamCallback<Boolean> callback) throws IOException, LomServerCommunicateException {
		// With a null title, init() skips the title text.
		this(activity, null, message, callback);
	};
	
	
	
	@Override
	protected void init() throws IOException {
		
		//半透明黑色背景
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.65f);
		setBackgroundEnabled(false);
		this.attachChild(bgEntity);
		
		BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX, cameraCenterY, 600, 350, this);
		
		//确定
		LomButtonSprite confirmButton = etFactory.createACLomCommonButton(frame.getWidth() * 0.5f + 100, 50, activity.getText(R.string.common_confirm));
		frame.attachChild(confirmButton);
		// Touches reach a button only once it is registered on this scene.
		this.registerTouchArea(confirmButton);
		confirmButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
				// The scene leaves before the caller is told the result.
				back();
				callback.onCallback(true);
			}
		});
		
		//取消
		LomButtonSprite cancelButton = etFactory.createACLomCommonButton(frame.getWidth() * 0.5f - 100, 50, activity.getText(R.string.common_cancel));
		frame.attachChild(cancelButton);
		this.registerTouchArea(cancelButton);
		cancelButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
				back();
				callback.onCallback(false);
			}
		});
		
		//frame回调: isClosed为false时视为取消
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean isClosed) {
				// Only false counts as a cancel; true from the frame does nothing here.
				if(!isClosed) {
					callback.onCallback(false);
					back();
				}
			}
		});
		
		//title
		if(title != null) {
			Font titleFont = fontFactory.newFont(FontEnum.Default, 30);
			Text titleText = new Text(frame.getWidth() * 0.5f, 300, titleFont, title, vbom);
			titleText.setColor(0xFF330504);
			frame.attachChild(titleText);
		}
			
		
		Font detailFont = fontFactory.newFont(FontEnum.Default, 26);
		// Wraps at 480 px by letters, so text without spaces also breaks.
		TextOptions textOptions = new TextOptions(AutoWrap.LETTERS, 480);
		Text descText = new Text(frame.getWidth() * 0.5f, 220, detailFont, message, textOptions, vbom);
		descText.setColor(0xFF330504);
		frame.attachChild(descText);
		topAlignEntity(descText, 270);
				
		
		// Keeps a touch that began on a button bound to that button for its later events.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);

	}

	/**
	 * No per-frame work.
	 */
	@Override
	public void updateScene() {
		
	}

	/**
	 * Nothing to release on leaving.
	 */
	@Override
	public void leaveScene() {
	
	}

}
