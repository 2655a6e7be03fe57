/*
 * Stand-in for the 2D game engine's scroll detector (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Turns a press and drag into scroll calls. After ACTION_DOWN nothing is reported until the pointer
 * has moved more than the trigger distance on one axis; then onScrollStarted gets the distance
 * since the press, each further move onScroll the distance since the last report, and the release
 * onScrollFinished the last bit (only if the scroll had started).
 */
public class ScrollDetector extends BaseDetector {
	public static final float TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT = 10;
	private static final int POINTER_ID_INVALID = -1;

	private float mTriggerScrollMinimumDistance;
	private final IScrollDetectorListener mScrollDetectorListener;
	private int mPointerID = POINTER_ID_INVALID;
	private boolean mTriggering;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		this(TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT, pScrollDetectorListener);
	}

	public ScrollDetector(final float pTriggerScrollMinimumDistance, final IScrollDetectorListener pScrollDetectorListener) {
		this.mTriggerScrollMinimumDistance = pTriggerScrollMinimumDistance;
		this.mScrollDetectorListener = pScrollDetectorListener;
	}

	public void reset() {
		this.mPointerID = POINTER_ID_INVALID;
		this.mTriggering = false;
	}

	protected float getX(final TouchEvent pTouchEvent) {
		return pTouchEvent.getX();
	}

	protected float getY(final TouchEvent pTouchEvent) {
		return pTouchEvent.getY();
	}

	@Override
	public boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = this.getX(pSceneTouchEvent);
		final float y = this.getY(pSceneTouchEvent);
		final int pointerID = pSceneTouchEvent.getPointerID();

		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				this.prepare(pointerID, x, y);
				return true;
			case TouchEvent.ACTION_MOVE:
				if (this.mPointerID == POINTER_ID_INVALID) {
					this.prepare(pointerID, x, y);
					return true;
				}
				if (this.mPointerID == pointerID) {
					final float distanceX = x - this.mLastX;
					final float distanceY = y - this.mLastY;
					if (this.mTriggering) {
						this.mLastX = x;
						this.mLastY = y;
						this.mScrollDetectorListener.onScroll(this, pointerID, distanceX, distanceY);
					} else if (Math.abs(distanceX) > this.mTriggerScrollMinimumDistance || Math.abs(distanceY) > this.mTriggerScrollMinimumDistance) {
						this.mTriggering = true;
						this.mLastX = x;
						this.mLastY = y;
						this.mScrollDetectorListener.onScrollStarted(this, pointerID, distanceX, distanceY);
					}
					return true;
				}
				return false;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if (this.mPointerID == pointerID) {
					final boolean triggering = this.mTriggering;
					final float distanceX = x - this.mLastX;
					final float distanceY = y - this.mLastY;
					this.reset();
					if (triggering) {
						this.mScrollDetectorListener.onScrollFinished(this, pointerID, distanceX, distanceY);
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	private void prepare(final int pPointerID, final float pX, final float pY) {
		this.mPointerID = pPointerID;
		this.mTriggering = false;
		this.mLastX = pX;
		this.mLastY = pY;
	}

	public static interface IScrollDetectorListener {
		public void onScrollStarted(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);

		public void onScroll(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);

		public void onScrollFinished(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);
	}
}
