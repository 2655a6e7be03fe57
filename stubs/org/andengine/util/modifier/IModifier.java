/*
 * Stand-in for the 2D game engine's modifier interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.modifier;

/**
 * Changes a value of an item over time. The owner calls onUpdate with the seconds that passed; the
 * modifier answers how many of them it used (less once it has finished).
 */
public interface IModifier<T> {
	/**
	 * This stub declares no duration, elapsed-time or listener add and remove methods, unlike
	 * AndEngine's IModifier.
	 */
	public void reset();

	public boolean isFinished();

	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	public static interface IModifierListener<T> {
		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}

	public static class DeepCopyNotSupportedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
}
