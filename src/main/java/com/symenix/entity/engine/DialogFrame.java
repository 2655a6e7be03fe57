/*
 * Extends BaseDialogFrame with a tap on the whole frame. bind stores the callback, registers the
 * frame as a touch area and then lets the base class bind its close button. unbind lets the base
 * class unbind first, then unregisters and detaches the frame on the update thread. A tap counts
 * only when a down on the frame is followed by an up, which pressed tracks.
 */
package com.symenix.entity.engine;

import com.symenix.scene.BaseScene;
import com.symenix.util.IParamCallback;

import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

/**
 * Dialog frame that answers with a tap: a tap on the frame reports true to the callback given to
 * bind, the close button reports false.
 */
public class DialogFrame extends BaseDialogFrame {

	/**
	 * Set in bind, which is also where the frame starts taking touches, so it is present whenever
	 * a touch reaches onAreaTouched.
	 */
	private IParamCallback<Boolean> callback;
	/**
	 * True between a down on the frame and the next up on it.
	 */
	private boolean pressed;

	public DialogFrame(float x, float y, float width, float height, BaseScene scene) {
		super(x, y, width, height, scene);
	}

	/**
	 * The frame is registered before the close button: the scene asks the last registered area
	 * first, so the button lying on the frame keeps its own touches.
	 */
	@Override
	public void bind(final Scene scene, final IParamCallback<Boolean> iCallback) {
		this.callback = iCallback;
		scene.registerTouchArea(this);
		super.bind(scene, iCallback);
	}

	/**
	 * Stops the touches and takes the frame off the scene, so that the next dialog shows alone.
	 */
	@Override
	public void unbind(final Scene scene) {
		super.unbind(scene);
		// Runs on the update thread, where the engine walks the touch areas and children, so
		// neither list changes while it is being walked.
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				scene.unregisterTouchArea(DialogFrame.this);
				detachSelf();
			}
		});
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()) {
			pressed = true;
			return true;
		}
		// An up with no down before it on the frame is not a tap and returns false, for example a
		// press that began elsewhere and was released here.
		if (pSceneTouchEvent.isActionUp() && pressed) {
			pressed = false;
			callback.onCallback(true);
			return true;
		}
		return false;
	}
}
