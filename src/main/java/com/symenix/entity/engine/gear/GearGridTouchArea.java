/*
 * An invisible rectangle that passes every touch inside its bounds to a LomScrollDetector, then
 * uses the detector's status to decide whether to keep the event.
 */
package com.symenix.entity.engine.gear;

import com.symenix.input.touch.detector.LomScrollDetector;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

public class GearGridTouchArea extends Rectangle {
	private final LomScrollDetector scrollDetector;

	public GearGridTouchArea(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager vbom, LomScrollDetector scrollDetector) {
		super(pX, pY, pWidth, pHeight, vbom);
		this.setColor(Color.TRANSPARENT);
		this.scrollDetector = scrollDetector;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		scrollDetector.onTouchEvent(pSceneTouchEvent);
		scrollDetector.setSceneTouchEvent(pSceneTouchEvent);

		// A down resets the status to Stopped. If no scroll callback changes the status before the
		// up, the up is returned as unhandled (false), so the scene can offer the tap to other
		// touch areas. Moves, and ups that follow a scroll, are consumed.
		if (pSceneTouchEvent.isActionDown()) {
			scrollDetector.setScrollStatus(LomScrollDetector.ScrollStatus.Stopped);
		} else {
			if (scrollDetector.getScrollStatus() == LomScrollDetector.ScrollStatus.Stopped && pSceneTouchEvent.isActionUp()) {
				return false;
			} else {
				return true;
			}
		}
		
		return true;
	}
}
