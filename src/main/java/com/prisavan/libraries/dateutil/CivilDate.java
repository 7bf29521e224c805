/*
 * Holds a Gregorian date as year, 1-based month and day, read once from a private copy of a
 * Calendar; every constructor funnels into setCalendar, which takes the copy and caches the three
 * fields.
 */
package com.prisavan.libraries.dateutil;

import java.util.Calendar;

/**
 * A Gregorian (civil) date: year, month 1-12 and day of month, kept with the Calendar it was
 * made from. A date converted from another calendar carries local midnight of that day.
 */
public class CivilDate {
	private int year;
	private int month;
	private int day;
	private Calendar calendar;

	/** Today. */
	public CivilDate() {
		this(Calendar.getInstance());
	}

	public CivilDate(Calendar calendar) {
		setCalendar(calendar);
	}

	/** The day of the given instant, in milliseconds since the epoch. */
	public CivilDate(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		setCalendar(c);
	}

	CivilDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are 0-based, so month 3 is stored as 2; the clear() before it zeroes the
		// time fields, giving local midnight.
		c.set(year, month - 1, day);
		setCalendar(c);
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns the held copy itself; changing it does not update the cached year, month and day.
	 */
	public Calendar getCalendar() {
		return calendar;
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
}
