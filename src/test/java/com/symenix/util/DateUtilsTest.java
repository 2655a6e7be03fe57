/*
 * Checks that formatRemainTime turns seconds into hh:mm:ss, puts whole days in front with their
 * suffix, and shows a negative count as zero.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void underADayShowsHoursMinutesAndSeconds() {
		assertEquals("00:00:00", DateUtils.formatRemainTime(0));
		assertEquals("00:00:59", DateUtils.formatRemainTime(59));
		assertEquals("00:01:00", DateUtils.formatRemainTime(60));
		assertEquals("00:59:59", DateUtils.formatRemainTime(3599));
		assertEquals("01:00:00", DateUtils.formatRemainTime(3600));
		assertEquals("23:59:59", DateUtils.formatRemainTime(86399));
	}

	@Test
	public void wholeDaysComeInFront() {
		assertEquals("1天 00:00:00", DateUtils.formatRemainTime(86400));
		// 2*86400 + 3661 is 2 days plus 1 hour, 1 minute and 1 second.
		assertEquals("2天 01:01:01", DateUtils.formatRemainTime(2 * 86400 + 3661));
	}

	@Test
	public void aCountdownPastZeroShowsZero() {
		// Negative input is shown the same as zero.
		assertEquals("00:00:00", DateUtils.formatRemainTime(-1));
	}
}
