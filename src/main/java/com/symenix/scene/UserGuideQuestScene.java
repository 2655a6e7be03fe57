/*
 * Dims the screen and walks the player through a tutorial sequence of taps, starting just after
 * the step number it is given. A pulsing circle marks where to tap and a dialog shows the step's
 * hint. A release inside the circle advances the shared step counter through updateStep, which
 * picks the hint and moves or re-times the circle. At steps 3, 6 and 9 it instead hands the
 * counter to the callback and leaves. The touch listener, updateStep and showUserGuideTips all
 * read the same counter, so each increment drives both the text and the circle.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TickerText;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

public class UserGuideQuestScene extends BaseScene {
	/** 点击区域指示圈圈 */
	private Sprite circle;
	/** 新手步骤 */
	private int userGuideFlag;
	/**
	 * Receives the step counter when a segment of the guide ends, just before the scene goes back.
	 */
	private final IParamCallback<Integer> callback;
	
	public UserGuideQuestScene(final GameActivity activity, final int userGuideFlag, final IParamCallback<Integer> callback) throws IOException, LomServerCommunicateException {
		super(activity);
		this.callback = callback;
		this.userGuideFlag = userGuideFlag;
		// init runs after both fields are set because its first updateStep reads and increments
		// userGuideFlag; a scene created with 0 first shows the hint for step 1.
		init();
	}

	@Override
	protected void init() throws IOException {
		// A black rectangle covering the whole camera at 30% alpha, drawn with the scene's own
		// background disabled.
		final IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		this.setBackgroundEnabled(false);
		this.attachChild(bgEntity);
		
		// 循环显示点击区域
		circle = createACImageSprite(TextureEnum.COMMON_CIRCLE, cameraCenterX + 200, 300, TextureEnum.COMMON_CIRCLE.getWidth() * 0.6f, TextureEnum.COMMON_CIRCLE.getHeight() * 0.6f);
		this.attachChild(circle);
		this.animationCircle(0.1f);
		
		// 更新到下一步，并显示提示文字
		updateStep();
		
		this.setOnSceneTouchListener(new IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent sceneTouchEvent) {
				final float touchX = sceneTouchEvent.getX();
				final float touchY = sceneTouchEvent.getY();
				// Only a release inside the circle counts, except at step 10, where any action
				// inside it does.
				if(circle.contains(touchX, touchY) && (sceneTouchEvent.isActionUp() || UserGuideQuestScene.this.userGuideFlag == 10)) {
					// The event is moved onto the circle, 10 units below its position, and
					// returned as not handled; touches elsewhere return true and are reported as
					// handled.
					sceneTouchEvent.set(circle.getX(), circle.getY() - 10);
					updateStep();
					return false;
				}
				
				return true;
			}
		});
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setTouchAreaBindingOnActionMoveEnabled(true);
	}
	
	@Override
	public void updateScene() {
	}

	@Override
	public void leaveScene() {
	}
	
	private void userGuideBack() {
		this.callback.onCallback(this.userGuideFlag);
		this.back();
	}
	
	private void updateStep(){
		// Incremented before anything else, so the hint and the switch below both see the new
		// step.
		this.userGuideFlag ++;
		// 显示提示文字
		showUserGuideTips();
		// 根据当前的引导步骤，做相应的事情
		switch(this.userGuideFlag) {
		// Steps 3, 6 and 9 have no hint and end the segment: a scene created at 0 shows steps 1
		// and 2, then the second tap reaches 3 and exits.
		case 3:
		case 6:
		case 9:
			userGuideBack();
			break;
		case 4:
			circle.setPosition(cameraCenterX - 200, 300);
			break;
		case 7:
			circle.setPosition(simulatedRightX - 115, cameraHeight - 115);
			break;
		case 8:
			// At step 8 the circle stays hidden for 2.5 seconds before pulsing; step 10 goes back
			// to the short 0.1 second delay.
			animationCircle(2.5f);
			circle.setPosition(cameraCenterX, cameraCenterY - 50);
			break;
		case 10:
			animationCircle(0.1f);
			circle.setPosition(simulatedLeftX + TextureEnum.QUEST_TOWN_BUTTON.getWidth() * 0.5f - 10, cameraHeight - TextureEnum.QUEST_TOWN_BUTTON.getHeight() * 0.5f);
			break;
		}
	}
	
	/**
	 * 圈出指定目标
	 */
	private void animationCircle(final float delay) {
		// One pulse shrinks to 0.9 over 0.5 s, grows back over 0.5 s and pauses 0.1 s, so each
		// loop lasts 1.1 s.
		final IEntityModifier scaleModifier = new ScaleModifier(0.5f, 1.0f, 0.9f);
		final IEntityModifier scaleRevertModifier = new ScaleModifier(0.5f, 0.9f, 1.0f);
		final IEntityModifier animationModifier = new LoopEntityModifier(new SequenceEntityModifier(scaleModifier,  
				scaleRevertModifier, new DelayModifier(0.1f)));
		
		circle.clearEntityModifiers();
		// Old modifiers are cleared and the circle is hidden until the delay ends.
		circle.setAlpha(0.0f);
		
		final IEntityModifier delayModifier = new DelayModifier(delay, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
			}
			@Override
			public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
				circle.setAlpha(1.0f);
				// The switch from the delay to the looping pulse is posted to the update thread
				// instead of being done inside the listener callback.
				activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						circle.clearEntityModifiers();
						circle.registerEntityModifier(animationModifier);
					}
				});
			}
		});
		circle.registerEntityModifier(delayModifier);
	}
	
	private void showUserGuideTips() {
		String tips = "";
		// Steps without a case, such as 3, 6 and 9, return early and add no dialog.
		switch(this.userGuideFlag) {
		case 1:
			tips = "点击目的地规划路线！";
			break;
		case 5:
		case 2:
			tips = "点击战马图标，开始移动！";
			break;
		case 4:
			tips = "再来一次，点击目的地规划路线！";
			break;
		case 7:
			tips = "看来你已经能熟练操作了，点击任务框，自动规划到任务点的路线！";
			break;
		case 8:
			tips = "点击战马图标，移动到任务点！";
			break;
		case 10:
			tips = "任务完成，点击回城按钮！";
			break;
		default:
			return;
		}
		
		// A 650 by 125 dialog centred horizontally at y 62.5; the text at 325, 62.5 sits at its
		// centre, wraps letter by letter at 540 wide and ticks in at 25 characters per second.
		final BaseDialogFrame userGuideDialog = new BaseDialogFrame(cameraCenterX, 62.5f, 650, 125, this, false);
		final Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		final Text contentText = new TickerText(325, 62.5f, detailFont, tips, new TickerText.TickerTextOptions(AutoWrap.LETTERS, 540, HorizontalAlign.LEFT, 25), vbom);
		contentText.setColor(-13433596);
		userGuideDialog.attachChild(contentText);
		
		this.attachChild(userGuideDialog);
	}
}
