/*
 * Handles its own touches. A down shows the pressed child, a cancel or any event outside the
 * bounds hides it, and an up while still pressed hides it and calls the listener. enabled and the
 * optional predicate check every event before any of that. setPressedAndDisabled pairs the pressed
 * look with the disabled state, and the size setters resize the child along with the button.
 */
package com.symenix.entity.engine;

import com.google.common.base.Predicate;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Button with a normal and a pressed image. The pressed image is a child of the same size that is
 * shown over the normal one while the button is held. A click is a press and a release inside
 * the button, and it reaches the listener only while the button is enabled.
 */
public class LomButtonSprite extends Sprite {

	public static enum State {
		NORMAL, PRESSED
	}

	public interface LomOnClickListener {
		public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final Sprite pressedSprite;
	/**
	 * Changed only through changeState, so it always matches whether the pressed child is visible.
	 */
	private State state = State.NORMAL;
	private LomOnClickListener mOnClickListener;
	private Predicate<Sprite> predicate;
	private boolean enabled = true;

	public LomButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
			ITextureRegion pPressedTextureRegion, VertexBufferObjectManager vbom) {
		this(pX, pY, pNormalTextureRegion.getWidth(), pNormalTextureRegion.getHeight(), pNormalTextureRegion,
				pPressedTextureRegion, vbom);
	}

	public LomButtonSprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pNormalTextureRegion,
			ITextureRegion pPressedTextureRegion, VertexBufferObjectManager vbom) {
		super(pX, pY, pWidth, pHeight, pNormalTextureRegion, vbom);

		// Centred at half the size, so it covers the button exactly.
		pressedSprite = new Sprite(pWidth * .5f, pHeight * .5f, pWidth, pHeight, pPressedTextureRegion, vbom);
		pressedSprite.setVisible(false);
		attachChild(pressedSprite);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// A disabled button, or one the predicate rejects, leaves the touch to the areas below.
		if (!enabled || (predicate != null && !predicate.apply(this))) {
			return false;
		}
		if (pSceneTouchEvent.isActionDown()) {
			changeState(State.PRESSED);
		} else if (pSceneTouchEvent.isActionCancel()
				|| !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			// Sliding off the button drops the press, so releasing outside is no click.
			changeState(State.NORMAL);
		} else if (pSceneTouchEvent.isActionUp() && state == State.PRESSED) {
			// Needs state PRESSED. After a slide off and back, state is still NORMAL because moves
			// inside change nothing, so that release is not a click.
			changeState(State.NORMAL);
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		// Every event that passes the check is consumed, moves included, so areas beneath never
		// see it.
		return true;
	}

	/**
	 * The pressed image keeps covering the button when it is resized.
	 */
	@Override
	public void setWidth(float pWidth) {
		super.setWidth(pWidth);
		pressedSprite.setWidth(pWidth);
		// Child x is its centre, so half the new width keeps the pressed image aligned with the
		// button.
		pressedSprite.setX(pWidth * .5f);
	}

	@Override
	public void setHeight(float pHeight) {
		super.setHeight(pHeight);
		pressedSprite.setHeight(pHeight);
		pressedSprite.setY(pHeight * .5f);
	}

	private void changeState(State pState) {
		// Visibility is set only on an actual change.
		if (pState != state) {
			pressedSprite.setVisible(pState == State.PRESSED);
			state = pState;
		}
	}

	public void setOnClickListener(LomOnClickListener pOnClickListener) {
		mOnClickListener = pOnClickListener;
	}

	/**
	 * A null predicate accepts every touch.
	 */
	public void setPredicate(Predicate<Sprite> predicate) {
		this.predicate = predicate;
	}

	/**
	 * Gates touches only and leaves the image as it is. A button disabled while held keeps showing
	 * its pressed image until setPressedAndDisabled(false) resets it.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * true shows the pressed image and stops clicks, as for the tab that is open; false shows the
	 * normal image and takes clicks again.
	 */
	public void setPressedAndDisabled(boolean pressedAndDisabled) {
		changeState(pressedAndDisabled ? State.PRESSED : State.NORMAL);
		// The image is set before enabled, so the look and the touch gate always change together.
		enabled = !pressedAndDisabled;
	}
}
