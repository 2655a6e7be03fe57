/*
 * Stand-in for the 2D game engine's debug log (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.util.debug;

import android.util.Log;

/**
 * Writes to Android's log under the tag "Engine"; under Robolectric that log goes to System.out
 * when ShadowLog.stream is set.
 */
public final class Debug {
	private static final String TAG = "Engine";

	private Debug() {
	}

	public static void e(final String pMessage) {
		Log.e(TAG, pMessage);
	}
}
