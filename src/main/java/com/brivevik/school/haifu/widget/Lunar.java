/*
 * Converts a Gregorian date to a Chinese lunar month and day using a per-year table of month
 * lengths. The constructor counts days since the table's base date, then subtracts whole lunar
 * years with yearDays. It then subtracts whole months with monthDays and leapDays, placing a leap
 * month right after its same-numbered month. toString formats the result with the month and day
 * name arrays. Dates must fall within the years the table covers.
 */
package com.brivevik.school.haifu.widget;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历（1900年至2100年）
 * toString() 给出农历的月和日，如“正月初一”、“闰四月十五”
 */
public class Lunar {

	private int year;
	private int month;
	/**
	 * One-based day within the lunar month.
	 */
	private int day;
	private boolean leap;

	final static String[] chineseMonth = { "正", "二", "三", "四", "五", "六", "七",
			"八", "九", "十", "冬", "腊" };
	/**
	 * Prefix chosen by day / 10 for days 1-9, 11-19 and 21-29; days 10, 20 and 30 are handled
	 * separately.
	 */
	final static String[] chineseTen = { "初", "十", "廿", "三" };
	final static String[] chineseNumber = { "一", "二", "三", "四", "五", "六", "七",
			"八", "九", "十" };

	/**
	 * 每年一个数：低4位为闰月月份（0为无闰月），第5至16位依次为正月至腊月，
	 * 该位为1则该月30天，否则29天；第17位为1则闰月30天
	 */
	final static long[] lunarInfo = new long[] {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 }; // 2100

	/** 农历y年的总天数 */
	final private static int yearDays(int y) {
		// 348 is twelve 29-day months; each set bit from 0x8000 down to 0x10 adds one day for a
		// 30-day month, and the leap month's days are added last.
		int i, sum = 348;
		for (i = 0x8000; i > 0x8; i >>= 1) {
			if ((lunarInfo[y - 1900] & i) != 0)
				sum += 1;
		}
		return (sum + leapDays(y));
	}

	/** 农历y年闰月的天数，无闰月为0 */
	final private static int leapDays(int y) {
		if (leapMonth(y) != 0) {
			// Bit 0x10000 sets the leap month's length, and it is read only when leapMonth is
			// non-zero.
			if ((lunarInfo[y - 1900] & 0x10000) != 0)
				return 30;
			else
				return 29;
		} else
			return 0;
	}

	/** 农历y年闰哪个月 1-12，没闰为0 */
	final private static int leapMonth(int y) {
		return (int) (lunarInfo[y - 1900] & 0xf);
	}

	/** 农历y年m月的总天数 */
	final private static int monthDays(int y, int m) {
		// Month m tests bit 0x10000 >> m, so month 1 tests 0x8000 and month 12 tests 0x10.
		if ((lunarInfo[y - 1900] & (0x10000 >> m)) == 0)
			return 29;
		else
			return 30;
	}

	/**
	 * 由公历日期算出农历日期（从1900年1月31日，即农历1900年正月初一起数）
	 */
	public Lunar(Calendar cal) {
		// Both calendars are in UTC and cleared, so their difference is whole days, unaffected by
		// daylight saving or by the time of day in cal.
		Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		date.clear();
		date.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		// Days since the base date; zero on the base date itself.
		int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

		// 逐年减去农历年的天数
		int iYear = 1900;
		while (offset >= yearDays(iYear)) {
			offset -= yearDays(iYear);
			iYear++;
		}
		year = iYear;

		// 逐月减去，闰月排在同名月之后
		int leapMonth = leapMonth(iYear);
		int iMonth = 1;
		leap = false;
		while (true) {
			if (offset < monthDays(year, iMonth))
				break;
			offset -= monthDays(year, iMonth);
			// The leap month is tried only after the regular month of the same number has been
			// subtracted; when leapMonth is 0 this never matches, since iMonth starts at 1.
			if (iMonth == leapMonth) {
				if (offset < leapDays(year)) {
					leap = true;
					break;
				}
				offset -= leapDays(year);
			}
			iMonth++;
		}
		month = iMonth;
		// The remainder is zero-based, so an offset of 0 is day 1.
		day = offset + 1;
	}

	/** 农历日的写法：初一、十五、廿三、三十 */
	public static String getChinaDayString(int day) {
		// Without these cases, day 10 would come out as chineseTen[1] plus chineseNumber[9], that
		// is "十十".
		if (day == 10)
			return "初十";
		if (day == 20)
			return "二十";
		if (day == 30)
			return "三十";
		// Day 15 gives chineseTen[1] + chineseNumber[4] = "十五", and day 23 gives "廿三".
		return chineseTen[day / 10] + chineseNumber[(day - 1) % 10];
	}

	public String toString() {
		// Months 11 and 12 print as 冬 and 腊 from chineseMonth.
		return (leap ? "闰" : "") + chineseMonth[month - 1] + "月"
				+ getChinaDayString(day);
	}
}
