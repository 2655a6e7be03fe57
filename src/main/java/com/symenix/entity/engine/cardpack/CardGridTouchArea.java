/*
 * Transparent rectangle that forwards every touch it receives to a shared LomScrollDetector and
 * stores the event on it, so the scroll listeners can read touch coordinates through
 * getSceneTouchEvent. An up event that ends while the status is still Stopped is reported as
 * unhandled, which lets the scene pass a plain tap on to other touch areas.
 */
package com.symenix.entity.engine.cardpack;

import com.symenix.input.touch.detector.LomScrollDetector;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

public class CardGridTouchArea extends Rectangle {

	private final LomScrollDetector scrollDetector;

	public CardGridTouchArea(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager vbom,
			LomScrollDetector scrollDetector) {
		super(pX, pY, pWidth, pHeight, vbom);
		this.setColor(Color.TRANSPARENT);
		this.scrollDetector = scrollDetector;
	}
	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		boolean handled = true;
		scrollDetector.onTouchEvent(pSceneTouchEvent);
		scrollDetector.setSceneTouchEvent(pSceneTouchEvent);
		if(pSceneTouchEvent.isActionDown()) {
			// Each new press resets the status, so a tap with no scroll in between is still
			// Stopped when its up event arrives.
			scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Stopped);
		} else if(scrollDetector.getScrollStatus() == LomScrollDetector.ScrollStatus.Stopped
				&& pSceneTouchEvent.isActionUp()) {
			handled = false;
		}
		return handled;
	}
}
