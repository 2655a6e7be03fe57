/*
 * Stand-in for the 2D game engine's hold detector (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Follows one pressed pointer: where it was pressed, where it is now and whether it strayed more
 * than the allowed distance. The hold is timed on the detector's own clock, which the continuous
 * hold detector advances with game time; a hold that has started is finished on release.
 */
public class HoldDetector extends BaseDetector {
	protected static final int POINTER_ID_INVALID = -1;

	protected final long mTriggerHoldMinimumMilliseconds;
	protected final float mTriggerHoldMaximumDistance;
	protected final IHoldDetectorListener mHoldDetectorListener;

	/** The detector's clock, in seconds. */
	protected double mTimeSeconds;
	protected int mPointerID = POINTER_ID_INVALID;
	protected double mDownTimeSeconds;
	protected float mDownX;
	protected float mDownY;
	protected float mHoldX;
	protected float mHoldY;
	protected boolean mMaximumDistanceExceeded;
	protected boolean mTriggering;

	public HoldDetector(final long pTriggerHoldMinimumMilliseconds, final float pTriggerHoldMaximumDistance, final IHoldDetectorListener pHoldDetectorListener) {
		this.mTriggerHoldMinimumMilliseconds = pTriggerHoldMinimumMilliseconds;
		this.mTriggerHoldMaximumDistance = pTriggerHoldMaximumDistance;
		this.mHoldDetectorListener = pHoldDetectorListener;
	}

	/**
	 * Counted on the clock that ContinuousHoldDetector.onUpdate advances, not in real time as in
	 * the engine, so a plain HoldDetector stays at 0 and never starts a hold.
	 */
	protected long getHoldTimeMilliseconds() {
		return Math.round((this.mTimeSeconds - this.mDownTimeSeconds) * 1000);
	}

	@Override
	public boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final int pointerID = pSceneTouchEvent.getPointerID();

		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				if (this.mPointerID == POINTER_ID_INVALID) {
					this.mPointerID = pointerID;
					this.mDownTimeSeconds = this.mTimeSeconds;
					this.mDownX = this.mHoldX = x;
					this.mDownY = this.mHoldY = y;
					this.mMaximumDistanceExceeded = false;
					this.mTriggering = false;
				}
				return true;
			case TouchEvent.ACTION_MOVE:
				if (this.mPointerID == pointerID) {
					this.mHoldX = x;
					this.mHoldY = y;
					final float dX = x - this.mDownX;
					final float dY = y - this.mDownY;
					if (Math.sqrt(dX * dX + dY * dY) > this.mTriggerHoldMaximumDistance) {
						this.mMaximumDistanceExceeded = true;
					}
					return true;
				}
				return false;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if (this.mPointerID == pointerID) {
					this.mHoldX = x;
					this.mHoldY = y;
					final boolean triggering = this.mTriggering;
					this.mPointerID = POINTER_ID_INVALID;
					this.mTriggering = false;
					if (triggering) {
						this.mHoldDetectorListener.onHoldFinished(this, this.getHoldTimeMilliseconds(), pointerID, x, y);
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Starts the hold once the pointer has been held long enough without straying, and reports it.
	 */
	protected void checkHold() {
		if (this.mPointerID == POINTER_ID_INVALID || this.mMaximumDistanceExceeded) {
			return;
		}
		final long holdTimeMilliseconds = this.getHoldTimeMilliseconds();
		if (holdTimeMilliseconds < this.mTriggerHoldMinimumMilliseconds) {
			return;
		}
		if (!this.mTriggering) {
			this.mTriggering = true;
			this.mHoldDetectorListener.onHoldStarted(this, this.mPointerID, this.mHoldX, this.mHoldY);
		}
		this.mHoldDetectorListener.onHold(this, holdTimeMilliseconds, this.mPointerID, this.mHoldX, this.mHoldY);
	}

	public static interface IHoldDetectorListener {
		public void onHoldStarted(final HoldDetector pHoldDetector, final int pPointerID, final float pHoldX, final float pHoldY);

		public void onHold(final HoldDetector pHoldDetector, final long pHoldTimeMilliseconds, final int pPointerID, final float pHoldX, final float pHoldY);

		public void onHoldFinished(final HoldDetector pHoldDetector, final long pHoldTimeMilliseconds, final int pPointerID, final float pHoldX, final float pHoldY);
	}
}
