package com.symenix.util;

import com.symenix.GameActivity;

public class LomActivityHolder {

	/**
	 * A static holder with no synchronization. It stays null until setACTIVITY is called.
	 */
	private static GameActivity ACTIVITY;

	public static GameActivity getACTIVITY() {
		return ACTIVITY;
	}

	public static void setACTIVITY(GameActivity activity) {
		ACTIVITY = activity;
	}
}
