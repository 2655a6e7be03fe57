/*
 * Stand-in for the 2D game engine's alpha modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Fades the entity's alpha from one value to another.
 */
public class AlphaModifier extends SingleValueSpanEntityModifier {

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, pFromAlpha, pToAlpha);
	}

	protected AlphaModifier(final AlphaModifier pAlphaModifier) {
		super(pAlphaModifier);
	}

	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(this);
	}

	@Override
	protected void onSetInitialValue(final IEntity pEntity, final float pAlpha) {
		pEntity.setAlpha(pAlpha);
	}

	@Override
	protected void onSetValue(final IEntity pEntity, final float pPercentageDone, final float pAlpha) {
		pEntity.setAlpha(pAlpha);
	}
}
