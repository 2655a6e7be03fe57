/*
 * Stand-in for the 2D game engine's scale modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Scales the entity (both axes alike) from one value to another.
 */
public class ScaleModifier extends SingleValueSpanEntityModifier {

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		super(pDuration, pFromScale, pToScale);
	}

	protected ScaleModifier(final ScaleModifier pScaleModifier) {
		super(pScaleModifier);
	}

	@Override
	public ScaleModifier deepCopy() {
		return new ScaleModifier(this);
	}

	@Override
	protected void onSetInitialValue(final IEntity pEntity, final float pScale) {
		pEntity.setScale(pScale);
	}

	@Override
	protected void onSetValue(final IEntity pEntity, final float pPercentageDone, final float pScale) {
		pEntity.setScale(pScale);
	}
}
