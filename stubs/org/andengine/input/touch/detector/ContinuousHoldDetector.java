/*
 * Stand-in for the 2D game engine's continuous hold detector (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.input.touch.detector;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * A hold detector that runs on the update loop (register it as an update handler): every interval
 * of game time it checks the pressed pointer and, once the hold has started, calls onHold.
 */
public class ContinuousHoldDetector extends HoldDetector implements IUpdateHandler {
	private final float mTimerHoldInterval;
	private float mSecondsSinceCheck;

	public ContinuousHoldDetector(final long pTriggerHoldMinimumMilliseconds, final float pTriggerHoldMaximumDistance, final float pTimerHoldInterval, final IHoldDetectorListener pHoldDetectorListener) {
		super(pTriggerHoldMinimumMilliseconds, pTriggerHoldMaximumDistance, pHoldDetectorListener);
		this.mTimerHoldInterval = pTimerHoldInterval;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mSecondsSinceCheck += pSecondsElapsed;
		while (this.mSecondsSinceCheck >= this.mTimerHoldInterval && this.mTimerHoldInterval > 0) {
			this.mSecondsSinceCheck -= this.mTimerHoldInterval;
			this.mTimeSeconds += this.mTimerHoldInterval;
			this.checkHold();
		}
	}

	@Override
	public void reset() {
		this.mSecondsSinceCheck = 0;
		this.mPointerID = POINTER_ID_INVALID;
		this.mTriggering = false;
	}
}
