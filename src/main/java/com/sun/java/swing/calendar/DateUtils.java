package com.sun.java.swing.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar arithmetic on times in milliseconds since the epoch. Days, weeks and months are
 * counted in the given time zone, so a day that is 23 or 25 hours long across a daylight saving
 * change still counts as one day. A null time zone, and the overloads without one, use the
 * default time zone.
 */
public class DateUtils {

    private DateUtils() {
    }

    private static Calendar getCalendar(long date, TimeZone tz) {
        Calendar cal = Calendar.getInstance(tz == null ? TimeZone.getDefault() : tz);
        cal.setTimeInMillis(date);
        return cal;
    }

    private static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static long startOfDayInMillis(long date, TimeZone tz) {
        Calendar cal = getCalendar(date, tz);
        clearTime(cal);
        return cal.getTimeInMillis();
    }

    /**
     * Returns the last millisecond of the day holding date.
     */
    public static long endOfDayInMillis(long date, TimeZone tz) {
        Calendar cal = getCalendar(date, tz);
        clearTime(cal);
        cal.add(Calendar.DATE, 1);
        return cal.getTimeInMillis() - 1;
    }

    public static long endOfDayInMillis(long date) {
        return endOfDayInMillis(date, null);
    }

    public static Date startOfDay(Date date, TimeZone tz) {
        return new Date(startOfDayInMillis(date.getTime(), tz));
    }

    public static Date endOfDay(Date date, TimeZone tz) {
        return new Date(endOfDayInMillis(date.getTime(), tz));
    }

    /**
     * Moves date by amount days, keeping the time of day.
     */
    public static long addDays(long time, int amount, TimeZone tz) {
        Calendar cal = getCalendar(time, tz);
        cal.add(Calendar.DATE, amount);
        return cal.getTimeInMillis();
    }

    public static long nextDay(long date, TimeZone tz) {
        return addDays(date, 1, tz);
    }

    public static long previousDay(long date, TimeZone tz) {
        return addDays(date, -1, tz);
    }

    public static long nextWeek(long date, TimeZone tz) {
        return addDays(date, 7, tz);
    }

    public static long previousWeek(long date, TimeZone tz) {
        return addDays(date, -7, tz);
    }

    /**
     * Returns the Calendar day of the week of date: Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public static int getDayOfWeek(long date, TimeZone tz) {
        return getCalendar(date, tz).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Returns the latest time not after date that falls on dayOfWeek (a Calendar day constant),
     * keeping the time of day. A date already on that weekday is returned unchanged.
     */
    public static long getPreviousDay(long date, int dayOfWeek, TimeZone tz) {
        Calendar cal = getCalendar(date, tz);
        int days = (cal.get(Calendar.DAY_OF_WEEK) - dayOfWeek + 7) % 7;
        cal.add(Calendar.DATE, -days);
        return cal.getTimeInMillis();
    }

    /**
     * Returns the earliest time not before date that falls on dayOfWeek (a Calendar day
     * constant), keeping the time of day. A date already on that weekday is returned unchanged.
     */
    public static long getNextDay(long date, int dayOfWeek, TimeZone tz) {
        Calendar cal = getCalendar(date, tz);
        int days = (dayOfWeek - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        cal.add(Calendar.DATE, days);
        return cal.getTimeInMillis();
    }

    /**
     * Counts the days from the day holding start to the day holding end. With zeroBased, two
     * times on the same day give 0; otherwise the days covered are counted, so the same day gives
     * 1 and a span from the start of Sunday to the end of Saturday gives 7.
     */
    public static int getDaysDiff(long start, long end, boolean zeroBased, TimeZone tz) {
        Calendar from = getCalendar(start, tz);
        clearTime(from);
        Calendar to = getCalendar(end, tz);
        clearTime(to);
        int days = 0;
        if (from.before(to)) {
            while (from.before(to)) {
                from.add(Calendar.DATE, 1);
                days++;
            }
        }
        else {
            while (to.before(from)) {
                to.add(Calendar.DATE, 1);
                days--;
            }
        }
        return zeroBased ? days : days + 1;
    }

    public static int getDaysDiff(long start, long end, TimeZone tz) {
        return getDaysDiff(start, end, true, tz);
    }

    /**
     * Counts the day boundaries an item from start to end crosses. The end is exclusive, so an
     * item ending at midnight ends on the day before: 0 means it lies within one day.
     */
    public static int getDaysSpan(long start, long end, TimeZone tz) {
        if (end > start) {
            end--;
        }
        return getDaysDiff(start, end, true, tz);
    }

    public static long getStartOfMonth(long date, TimeZone tz) {
        Calendar cal = getCalendar(date, tz);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(cal);
        return cal.getTimeInMillis();
    }

    public static long getStartOfMonth(long date) {
        return getStartOfMonth(date, null);
    }

    /**
     * Returns the last millisecond of the month holding date.
     */
    public static long getEndOfMonth(long date, TimeZone tz) {
        Calendar cal = getCalendar(getStartOfMonth(date, tz), tz);
        cal.add(Calendar.MONTH, 1);
        return cal.getTimeInMillis() - 1;
    }

    public static long getEndOfMonth(long date) {
        return getEndOfMonth(date, null);
    }

    /**
     * Moves date one month on, keeping the time of day; the day is clipped to the length of the
     * month, so January 31 becomes the last day of February.
     */
    public static long getNextMonth(long date, TimeZone tz) {
        Calendar cal = getCalendar(date, tz);
        cal.add(Calendar.MONTH, 1);
        return cal.getTimeInMillis();
    }

    public static long getNextMonth(long date) {
        return getNextMonth(date, null);
    }

    public static long getPreviousMonth(long date, TimeZone tz) {
        Calendar cal = getCalendar(date, tz);
        cal.add(Calendar.MONTH, -1);
        return cal.getTimeInMillis();
    }

    public static long getPreviousMonth(long date) {
        return getPreviousMonth(date, null);
    }

    public static boolean isFirstOfMonth(long date, TimeZone tz) {
        return getCalendar(date, tz).get(Calendar.DAY_OF_MONTH) == 1;
    }

    public static boolean isFirstOfYear(long date, TimeZone tz) {
        return getCalendar(date, tz).get(Calendar.DAY_OF_YEAR) == 1;
    }
}
