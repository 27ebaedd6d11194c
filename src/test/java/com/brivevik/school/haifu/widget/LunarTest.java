/*
 * Checks that Lunar's toString renders Gregorian dates as Chinese lunar month and day, including a
 * new year's eve and a leap month.
 */
package com.brivevik.school.haifu.widget;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

public class LunarTest {

	private static String lunar(int y, int m, int d) {
		// GregorianCalendar counts months from zero, so the one-based month is reduced by one.
		return new Lunar(new GregorianCalendar(y, m - 1, d)).toString();
	}

	@Test
	public void knownDates() {
		assertEquals("正月初一", lunar(2024, 2, 10));
		assertEquals("腊月三十", lunar(2024, 2, 9));
		assertEquals("正月初一", lunar(1900, 1, 31));
		assertEquals("八月十五", lunar(2023, 9, 29));
	}

	@Test
	public void leapMonth() {
		// 2023年闰二月
		assertEquals("二月三十", lunar(2023, 3, 21));
		// Days in a leap month carry the 闰 prefix.
		assertEquals("闰二月初一", lunar(2023, 3, 22));
		assertEquals("闰二月廿九", lunar(2023, 4, 19));
		assertEquals("三月初一", lunar(2023, 4, 20));
	}
}
