/*
 * Stand-in for the 2D game engine's double value span modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.modifier;

/**
 * Moves two values (such as x and y) in a straight line from their start to their end over the
 * duration.
 */
public abstract class BaseDoubleValueSpanModifier<T> extends BaseDurationModifier<T> {
	protected final float mFromValueA;
	protected final float mValueSpanA;
	protected final float mFromValueB;
	protected final float mValueSpanB;

	public BaseDoubleValueSpanModifier(final float pDuration, final float pFromValueA, final float pToValueA, final float pFromValueB, final float pToValueB, final IModifierListener<T> pModifierListener) {
		super(pDuration, pModifierListener);
		this.mFromValueA = pFromValueA;
		this.mValueSpanA = pToValueA - pFromValueA;
		this.mFromValueB = pFromValueB;
		this.mValueSpanB = pToValueB - pFromValueB;
	}

	protected BaseDoubleValueSpanModifier(final BaseDoubleValueSpanModifier<T> pBaseDoubleValueSpanModifier) {
		super(pBaseDoubleValueSpanModifier);
		this.mFromValueA = pBaseDoubleValueSpanModifier.mFromValueA;
		this.mValueSpanA = pBaseDoubleValueSpanModifier.mValueSpanA;
		this.mFromValueB = pBaseDoubleValueSpanModifier.mFromValueB;
		this.mValueSpanB = pBaseDoubleValueSpanModifier.mValueSpanB;
	}

	protected abstract void onSetInitialValues(final T pItem, final float pValueA, final float pValueB);

	protected abstract void onSetValues(final T pItem, final float pPercentageDone, final float pValueA, final float pValueB);

	@Override
	protected void onManagedInitialize(final T pItem) {
		this.onSetInitialValues(pItem, this.mFromValueA, this.mFromValueB);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		// Always linear, while the engine passes the elapsed time through the modifier's ease
		// function, so eased motion is not reproduced.
		final float percentageDone = (this.mDuration <= 0) ? 1 : this.getSecondsElapsed() / this.mDuration;
		this.onSetValues(pItem, percentageDone, this.mFromValueA + percentageDone * this.mValueSpanA, this.mFromValueB + percentageDone * this.mValueSpanB);
	}
}
