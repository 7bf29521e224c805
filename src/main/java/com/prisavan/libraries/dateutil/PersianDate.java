/*
 * Holds a Solar Hijri year, month and day exactly as given, without range checks; DateConverter
 * creates these, and getMonthName maps the month to its name.
 */
package com.prisavan.libraries.dateutil;

/**
 * A Solar Hijri (Persian) date: year, month 1-12 (Farvardin to Esfand) and day of month.
 */
public class PersianDate {
	private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
			"شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

	private int year;
	private int month;
	private int day;

	public PersianDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return day;
	}

	/** The Persian name of the month, e.g. فروردین for month 1. */
	public String getMonthName() {
		// A month outside 1-12 throws ArrayIndexOutOfBoundsException.
		return MONTH_NAMES[month - 1];
	}
}
