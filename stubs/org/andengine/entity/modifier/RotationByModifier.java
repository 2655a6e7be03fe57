/*
 * Stand-in for the 2D game engine's rotate-by modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseDurationModifier;

/**
 * Turns the entity by the given degrees over the duration, starting from whatever rotation it has.
 */
public class RotationByModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mRotation;

	public RotationByModifier(final float pDuration, final float pRotation) {
		super(pDuration);
		this.mRotation = pRotation;
	}

	@Override
	public RotationByModifier deepCopy() {
		return new RotationByModifier(this.mDuration, this.mRotation);
	}

	@Override
	protected void onManagedInitialize(final IEntity pEntity) {
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		final float share = (this.mDuration <= 0) ? 1 : pSecondsElapsed / this.mDuration;
		pEntity.setRotation(pEntity.getRotation() + this.mRotation * share);
	}
}
