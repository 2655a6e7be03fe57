/*
 * Turns a count of seconds into the countdown text the screens show.
 */
package com.symenix.util;

/**
 * Formats the countdowns the screens show.
 */
public class DateUtils {

	private static final int SECONDS_OF_MINUTE = 60;
	private static final int SECONDS_OF_HOUR = 60 * SECONDS_OF_MINUTE;
	private static final int SECONDS_OF_DAY = 24 * SECONDS_OF_HOUR;

	/**
	 * Remaining seconds as "HH:mm:ss", with the whole days in front when there is at least one,
	 * e.g. 59 gives "00:00:59" and 90061 gives "1天 01:01:01". Nothing left (zero or less) gives
	 * "00:00:00".
	 */
	public static String formatRemainTime(int seconds) {
		// Negative values are treated as zero, so an overdue timer reads "00:00:00".
		if (seconds < 0) {
			seconds = 0;
		}
		int days = seconds / SECONDS_OF_DAY;
		// Taking the remainder of the larger unit first drops the whole days: 90061 % 86400 leaves
		// 3661, which is 1 hour.
		int hours = seconds % SECONDS_OF_DAY / SECONDS_OF_HOUR;
		int minutes = seconds % SECONDS_OF_HOUR / SECONDS_OF_MINUTE;
		String time = String.format("%02d:%02d:%02d", hours, minutes, seconds % SECONDS_OF_MINUTE);
		return days > 0 ? String.format("%d天 %s", days, time) : time;
	}
}
