/*
 * Stand-in for the 2D game engine's base modifier (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.modifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners and the finished flag.
 */
public abstract class BaseModifier<T> implements IModifier<T> {
	protected boolean mFinished;
	/**
	 * Listeners only come from the constructor, while the engine's modifiers also have
	 * addModifierListener and removeModifierListener.
	 */
	private final List<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>(2);

	public BaseModifier() {
	}

	public BaseModifier(final IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			this.mModifierListeners.add(pModifierListener);
		}
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public abstract IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	protected void onModifierStarted(final T pItem) {
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(this.mModifierListeners)) {
			listener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(final T pItem) {
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(this.mModifierListeners)) {
			listener.onModifierFinished(this, pItem);
		}
	}
}
