/*
 * Checks DateUtils day, week and month arithmetic in Europe/Berlin, where the summer-time change
 * gives a 23-hour day, and checks DateSpan union and overlap.
 */
package com.sun.java.swing.calendar;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

    /**
     * Takes a 1-based month and turns it into Calendar's 0-based one; clear() zeroes seconds and
     * milliseconds so the instants compare exactly.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar cal = new GregorianCalendar(BERLIN);
        cal.clear();
        cal.set(year, month - 1, day, hour, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void dayArithmeticFollowsTheCalendarAcrossDst() {
        // Summer time starts on Sunday 2024-03-31 in Berlin: that day has 23 hours.
        assertEquals(at(2024, 3, 31, 9), DateUtils.nextDay(at(2024, 3, 30, 9), BERLIN));
        // The end of day is the next midnight minus 1 ms, not start plus 24 hours.
        assertEquals(at(2024, 4, 1, 0) - 1, DateUtils.endOfDayInMillis(at(2024, 3, 31, 12), BERLIN));
        // A week view widened to whole weeks (Monday to Sunday) around the change holds 14 days.
        long start = DateUtils.getPreviousDay(at(2024, 3, 27, 10), Calendar.MONDAY, BERLIN);
        long end = DateUtils.getNextDay(at(2024, 4, 2, 10), Calendar.SUNDAY, BERLIN);
        assertEquals(at(2024, 3, 25, 10), start);
        assertEquals(at(2024, 4, 7, 10), end);
        start = DateUtils.startOfDayInMillis(start, BERLIN);
        end = DateUtils.endOfDayInMillis(end, BERLIN);
        // Start is Monday 25 March 00:00 and end is Sunday 7 April 23:59:59.999; the call with
        // false counts 14 and the default call 13.
        assertEquals(14, DateUtils.getDaysDiff(start, end, false, BERLIN));
        assertEquals(13, DateUtils.getDaysDiff(start, end, BERLIN));
        assertEquals(Calendar.SUNDAY, DateUtils.getDayOfWeek(at(2024, 3, 31, 1), BERLIN));
        // An event ending at midnight stays within its day.
        assertEquals(0, DateUtils.getDaysSpan(at(2024, 3, 30, 22), at(2024, 3, 31, 0), BERLIN));
        assertEquals(1, DateUtils.getDaysSpan(at(2024, 3, 30, 22), at(2024, 3, 31, 1), BERLIN));
    }

    @Test
    public void monthArithmetic() {
        // 31 January plus one month falls back to 29 February in leap year 2024 and keeps the
        // hour.
        assertEquals(at(2024, 2, 29, 8), DateUtils.getNextMonth(at(2024, 1, 31, 8), BERLIN));
        assertEquals(at(2024, 3, 1, 0) - 1, DateUtils.getEndOfMonth(at(2024, 2, 10, 8), BERLIN));
        assertEquals(at(2023, 12, 1, 0), DateUtils.getStartOfMonth(
            DateUtils.getPreviousMonth(at(2024, 1, 15, 8), BERLIN), BERLIN));
        assertTrue(DateUtils.isFirstOfYear(at(2024, 1, 1, 0), BERLIN));
        assertFalse(DateUtils.isFirstOfMonth(at(2024, 1, 2, 0), BERLIN));
    }

    @Test
    public void dateSpanUnionAndOverlap() {
        // add covers both spans, gap included; contains(20) and intersects(20, 25) show that the
        // end point is inclusive, and a.add(5, 15) moves only the start.
        DateSpan a = new DateSpan(10, 20);
        DateSpan union = a.add(new DateSpan(30, 40));
        assertEquals(new DateSpan(10, 40), union);
        assertTrue(union.contains(a));
        assertFalse(a.contains(union));
        assertTrue(a.contains(20));
        assertTrue(a.intersects(20, 25));
        assertFalse(a.intersects(21, 25));
        assertEquals(new DateSpan(5, 20), a.add(5, 15));
    }
}
