/*
 * Stand-in for the 2D game engine's single value span modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.modifier;

/**
 * Moves one value in a straight line from its start to its end over the duration.
 */
public abstract class BaseSingleValueSpanModifier<T> extends BaseDurationModifier<T> {
	protected final float mFromValue;
	protected final float mValueSpan;

	public BaseSingleValueSpanModifier(final float pDuration, final float pFromValue, final float pToValue) {
		super(pDuration);
		this.mFromValue = pFromValue;
		this.mValueSpan = pToValue - pFromValue;
	}

	protected BaseSingleValueSpanModifier(final BaseSingleValueSpanModifier<T> pBaseSingleValueSpanModifier) {
		super(pBaseSingleValueSpanModifier);
		this.mFromValue = pBaseSingleValueSpanModifier.mFromValue;
		this.mValueSpan = pBaseSingleValueSpanModifier.mValueSpan;
	}

	protected abstract void onSetInitialValue(final T pItem, final float pValue);

	protected abstract void onSetValue(final T pItem, final float pPercentageDone, final float pValue);

	@Override
	protected void onManagedInitialize(final T pItem) {
		this.onSetInitialValue(pItem, this.mFromValue);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		// Progress is always linear here because this stub takes no ease function, unlike
		// AndEngine, whose span modifiers accept an IEaseFunction and default to linear.
		final float percentageDone = (this.mDuration <= 0) ? 1 : this.getSecondsElapsed() / this.mDuration;
		this.onSetValue(pItem, percentageDone, this.mFromValue + percentageDone * this.mValueSpan);
	}
}
