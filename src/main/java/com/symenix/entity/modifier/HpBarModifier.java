/*
 * Animates an HpBar's current point from a start value to an end value over a duration, using
 * AndEngine's single-value span modifier, which hands each in-between value to onSetValue.
 * deepCopy uses the copy constructor to give back a modifier with the same settings.
 */
package com.symenix.entity.modifier;

import com.symenix.entity.engine.HpBar;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.util.modifier.IModifier;

public class HpBarModifier extends SingleValueSpanEntityModifier {
	
	public HpBarModifier(float pDuration, float pFromValue, float pToValue) {
		super(pDuration, pFromValue, pToValue);
	}

	@Override
	protected void onSetInitialValue(IEntity pItem, float pValue) {
		// Only an HpBar may carry this modifier; any other entity makes this cast throw
		// ClassCastException.
		HpBar hpBar = (HpBar) pItem;
		hpBar.setCurrentPoint((int)pValue);
	}

	@Override
	protected void onSetValue(IEntity pItem, float pPercentageDone, float pValue) {
		HpBar hpBar = (HpBar) pItem;
		// The cast truncates toward zero, so a value of 37.8 sets the bar to 37 points.
		hpBar.setCurrentPoint((int)pValue);
	}

	protected HpBarModifier(HpBarModifier modifier) {
		super(modifier);
	}

	@Override
	public HpBarModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
		return new HpBarModifier(this);
	}

}
