/*
 * Checks DateConverter against fixed Gregorian and Persian date pairs. Each pair is converted in
 * both directions and compared down to the millisecond, for ordinary dates and for the last days
 * of leap and common years.
 */
package com.prisavan.libraries.dateutil;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The Solar Hijri conversion behind the live scores' date picker and the dates the app shows. */
public class PersianDateTest {

    /**
     * Converts the Gregorian date to Persian and back again: 2021-3-21 must give 1400/1/1, then
     * 2021-3-21 once more, at the same instant.
     */
    private static void assertBothWays(int y, int m, int d, int py, int pm, int pd) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time of day, so the Calendar stands at midnight of the date and
        // the millisecond check at the end is exact.
        c.clear();
        // Calendar months count from 0, so March (m = 3) is set as 2.
        c.set(y, m - 1, d);
        PersianDate p = DateConverter.civilToPersian(new CivilDate(c));
        assertEquals(py + "/" + pm + "/" + pd, p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth());
        CivilDate back = DateConverter.persianToCivil(new PersianDate(py, pm, pd));
        assertEquals(y + "-" + m + "-" + d, back.getYear() + "-" + back.getMonth() + "-" + back.getDayOfMonth());
        // Equal instants show that the round trip leaves no stray time of day on the CivilDate's
        // Calendar.
        assertEquals(c.getTimeInMillis(), back.getCalendar().getTimeInMillis());
    }

    @Test
    public void knownDatesConvertBothWays() {
        assertBothWays(2021, 3, 21, 1400, 1, 1);
        assertBothWays(1979, 2, 11, 1357, 11, 22);
        assertBothWays(2023, 9, 23, 1402, 7, 1);
        assertBothWays(2026, 12, 15, 1405, 9, 24);
        // A Gregorian leap day, 2000-02-29, must also survive the round trip.
        assertBothWays(2000, 2, 29, 1378, 12, 10);
    }

    @Test
    public void esfandHasThirtyDaysOnlyInLeapYears() {
        // Leap years 1370, 1395, 1399, 1403, 1408: 30 Esfand, then 1 Farvardin.
        assertBothWays(1992, 3, 20, 1370, 12, 30);
        assertBothWays(2017, 3, 20, 1395, 12, 30);
        assertBothWays(2021, 3, 20, 1399, 12, 30);
        assertBothWays(2025, 3, 20, 1403, 12, 30);
        assertBothWays(2025, 3, 21, 1404, 1, 1);
        assertBothWays(2030, 3, 20, 1408, 12, 30);
        // 1404 and 1439 are common years: 29 Esfand is their last day.
        assertBothWays(2026, 3, 20, 1404, 12, 29);
        assertBothWays(2026, 3, 21, 1405, 1, 1);
        assertBothWays(2061, 3, 19, 1439, 12, 29);
        assertBothWays(2061, 3, 20, 1440, 1, 1);
    }
}
