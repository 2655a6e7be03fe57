/*
 * Stand-in for the 2D game engine's update handler (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.handler;

/**
 * Called on each pass of the update loop with the seconds of game time that passed.
 */
public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);

	public void reset();
}
