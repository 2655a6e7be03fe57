/*
 * Stand-in for the 2D game engine's timer callback (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	public void onTimePassed(final TimerHandler pTimerHandler);
}
