/*
 * Stand-in for the 2D game engine's entity update handler (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.handler;

import org.andengine.entity.IEntity;

/**
 * An update handler that works on one entity.
 */
public abstract class BaseEntityUpdateHandler implements IUpdateHandler {
	private IEntity mEntity;

	public BaseEntityUpdateHandler(final IEntity pEntity) {
		this.mEntity = pEntity;
	}

	protected abstract void onUpdate(final float pSecondsElapsed, final IEntity pEntity);

	@Override
	public final void onUpdate(final float pSecondsElapsed) {
		this.onUpdate(pSecondsElapsed, this.mEntity);
	}

	@Override
	public void reset() {
	}
}
