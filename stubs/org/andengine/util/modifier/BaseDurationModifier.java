/*
 * Stand-in for the 2D game engine's duration modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.modifier;

/**
 * Runs for a fixed number of seconds. On its first update it initializes the item and tells the
 * listeners it started; when the duration is used up it tells them it finished.
 */
public abstract class BaseDurationModifier<T> extends BaseModifier<T> {
	protected final float mDuration;
	private float mSecondsElapsed;
	private boolean mStarted;

	public BaseDurationModifier(final float pDuration) {
		this.mDuration = pDuration;
	}

	public BaseDurationModifier(final float pDuration, final IModifierListener<T> pModifierListener) {
		super(pModifierListener);
		this.mDuration = pDuration;
	}

	protected BaseDurationModifier(final BaseDurationModifier<T> pBaseDurationModifier) {
		this(pBaseDurationModifier.mDuration);
	}

	protected float getSecondsElapsed() {
		return this.mSecondsElapsed;
	}

	@Override
	public final float onUpdate(final float pSecondsElapsed, final T pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			this.onManagedInitialize(pItem);
			this.onModifierStarted(pItem);
		}

		final float secondsUsed = Math.max(0, Math.min(pSecondsElapsed, this.mDuration - this.mSecondsElapsed));
		this.mSecondsElapsed += secondsUsed;
		this.onManagedUpdate(secondsUsed, pItem);

		if (this.mSecondsElapsed >= this.mDuration) {
			this.mSecondsElapsed = this.mDuration;
			this.mFinished = true;
			this.onModifierFinished(pItem);
		}
		return secondsUsed;
	}

	@Override
	public void reset() {
		this.mFinished = false;
		this.mStarted = false;
		this.mSecondsElapsed = 0;
	}

	protected abstract void onManagedInitialize(final T pItem);

	protected abstract void onManagedUpdate(final float pSecondsElapsed, final T pItem);
}
