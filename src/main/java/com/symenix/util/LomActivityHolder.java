package com.symenix.util;

import com.symenix.GameActivity;

public class LomActivityHolder {

	/**
	 * A static holder with no synchronization. It stays null until setActivity is called.
	 */
	private static GameActivity activity;

	public static GameActivity getActivity() {
		return activity;
	}

	public static void setActivity(GameActivity activity) {
		LomActivityHolder.activity = activity;
	}
}
