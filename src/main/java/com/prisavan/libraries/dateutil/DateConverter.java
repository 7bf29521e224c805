/*
 * Maps dates through the Julian day number and counts Solar Hijri year lengths from the 1
 * Farvardin 1400 anchor, so both directions share yearStart and the leap rule.
 */
package com.prisavan.libraries.dateutil;

/**
 * Converts between Gregorian and Solar Hijri dates through the Julian day number. Solar Hijri
 * months 1-6 have 31 days, 7-11 have 30 and Esfand 29, or 30 in a leap year; leap years follow
 * the 33-year rule, which matches the official calendar for this era.
 */
public class DateConverter {
	/** Julian day number of 1 Farvardin 1400 (21 March 2021). */
	private static final long FARVARDIN_1400 = civilToJdn(2021, 3, 21);

	public static PersianDate civilToPersian(CivilDate civil) {
		long jdn = civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth());
		// The mean-length estimate can be a year off near a year boundary; the two loops below
		// correct it.
		int year = 1400 + (int) Math.floor((jdn - FARVARDIN_1400) / 365.2422);
		while (jdn < yearStart(year)) {
			year--;
		}
		while (jdn >= yearStart(year + 1)) {
			year++;
		}
		int dayOfYear = (int) (jdn - yearStart(year));
		int month;
		int day;
		// Months 1-6 cover days 0-185 at 31 each: day 185 is 6/31 and day 186 is 7/1.
		if (dayOfYear < 186) {
			month = dayOfYear / 31 + 1;
			day = dayOfYear % 31 + 1;
		} else {
			month = (dayOfYear - 186) / 30 + 7;
			day = (dayOfYear - 186) % 30 + 1;
		}
		return new PersianDate(year, month, day);
	}

	public static CivilDate persianToCivil(PersianDate persian) {
		int month = persian.getMonth();
		int dayOfYear = month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30;
		long jdn = yearStart(persian.getYear()) + dayOfYear + persian.getDayOfMonth() - 1;
		return jdnToCivil(jdn);
	}

	static boolean isPersianLeapYear(int year) {
		// The second modulo keeps negative years in 0..32; 1403 gives 0, a leap year, and 1400
		// gives 9, a common one.
		return ((8L * year + 29) % 33 + 33) % 33 < 8;
	}

	/** Julian day number of 1 Farvardin of the given year. */
	private static long yearStart(int year) {
		long jdn = FARVARDIN_1400;
		// Takes one step per year away from 1400; yearStart(1401) is the anchor plus 365, since
		// 1400 is common.
		for (int y = 1400; y < year; y++) {
			jdn += isPersianLeapYear(y) ? 366 : 365;
		}
		for (int y = 1399; y >= year; y--) {
			jdn -= isPersianLeapYear(y) ? 366 : 365;
		}
		return jdn;
	}

	private static long civilToJdn(int year, int month, int day) {
		// Months are counted from March so a leap day ends the year; 2021-03-21 gives a=0, y=6821,
		// m=0 and 2459295.
		long a = (14 - month) / 12;
		long y = year + 4800 - a;
		long m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100
				+ y / 400 - 32045;
	}

	private static CivilDate jdnToCivil(long jdn) {
		long a = jdn + 32044;
		long b = (4 * a + 3) / 146097;
		long c = a - 146097 * b / 4;
		long d = (4 * c + 3) / 1461;
		long e = c - 1461 * d / 4;
		long m = (5 * e + 2) / 153;
		int day = (int) (e - (153 * m + 2) / 5 + 1);
		int month = (int) (m + 3 - 12 * (m / 10));
		int year = (int) (100 * b + d - 4800 + m / 10);
		return new CivilDate(year, month, day);
	}
}
