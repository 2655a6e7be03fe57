/*
 * A transparent rectangle that feeds scene touches into the album's scroll detector and decides
 * whether each touch is consumed.
 */
package com.symenix.entity.engine.gear;

import com.symenix.input.touch.detector.LomScrollDetector;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

public class GearAlbumTouchArea extends Rectangle {

	private final LomScrollDetector scrollDetector;
	private final GearAlbum gearAlbum;
	
	public GearAlbumTouchArea(float pX, float pY, float pWidth,
			float pHeight, VertexBufferObjectManager vbom, LomScrollDetector scrollDetector, GearAlbum gearAlbum) {
		super(pX, pY, pWidth, pHeight, vbom);
		setColor(Color.TRANSPARENT);
		this.scrollDetector = scrollDetector;
		this.gearAlbum = gearAlbum;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent sceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// The event is stored first, so the listener that the detector calls reads this touch.
		scrollDetector.setSceneTouchEvent(sceneTouchEvent);
		scrollDetector.onTouchEvent(sceneTouchEvent);
		// On release, a touch that produced no scroll returns false, so it is not consumed and can
		// reach other registered touch areas. After a scroll, the flag is reset and the release is
		// consumed.
		if(sceneTouchEvent.isActionUp()) {
			if(!gearAlbum.isScrolling()) {
				return false;
			} else {
				gearAlbum.setScrolling(false);
			}
		}
		return true;
	}

}
