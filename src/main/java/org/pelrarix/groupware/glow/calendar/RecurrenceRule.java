package org.pelrarix.groupware.glow.calendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.pelrarix.groupware.glow.calendar.util.CalendarUtility;

/**
 * Represents recurrence rules for calendar entries, such as activities, tasks, and
 * time-zone definitions with recurring transitions.
 */
public class RecurrenceRule extends HasSettableProperties {
    public static final String FREQ = "FREQ";
    public static final String INTERVAL = "INTERVAL";
    public static final String COUNT = "COUNT";
    public static final String UNTIL = "UNTIL";
    public static final String WKST = "WKST";

    /**
     * The frequency at which a recurrence rule repeats.
     */
    public enum Frequency {
        SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY
    }

    /**
     * A basic data holder class for recurrence rules.
     */
    private static class Rule {
        Frequency frequency;
        int count;
        int interval;
        DateTime dtUntil;
        ArrayList byLists;
        int weekStart;

        /**
         * These defaults match those of the public constructors. A count of 0 means no COUNT was
         * parsed.
         */
        Rule() {
            // Default values
            frequency = Frequency.DAILY;
            count = 0;
            interval = 1;
            dtUntil = null;
            byLists = new ArrayList(3);
            weekStart = Calendar.MONDAY;
        }
    }

    /**
     * Describes the modifying range of a recurrence pattern modification.
     */
    public enum ModifyRange {
        /**
         * getValue returns 1 to 4 in declaration order.
         */
        THIS_INSTANCE(1), THIS_AND_FUTURE(2), THIS_AND_PRIOR(3), THIS_AND_ALL(4);

        private final int _value;

        ModifyRange(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    private final RecurrenceRule.Frequency frequency;
    private final int count;
    private final int interval;
    private final DateTime dtUntil;
    private final RecurByList[] byLists;
    private final int weekStart;
    private final int maxResults;
    private final boolean isForever;
    private final List EMPTY_LIST = new ArrayList(0);
    private final int FOREVER_COUNT = 400;  // Maximum results returned for "forever" recurrence rule.

    public RecurrenceRule(Frequency frequency, DateTime until) {
        this(frequency, 1, until, 0, null, Calendar.MONDAY);
    }

    public RecurrenceRule(Frequency frequency, int interval, DateTime until) {
        this(frequency, interval, until, 0, null, Calendar.MONDAY);
    }

    public RecurrenceRule(Frequency frequency, int interval, DateTime until,
            RecurByList[] byLists) {
        this(frequency, interval, until, 0, byLists, Calendar.MONDAY);
    }

    public RecurrenceRule(Frequency frequency, int interval, DateTime until,
            RecurByList[] byLists, int weekStart) {
        this(frequency, interval, until, 0, byLists, weekStart);
    }

    public RecurrenceRule(Frequency frequency, int interval, int count) {
        this(frequency, interval, null, count, null, Calendar.MONDAY);

    }

    public RecurrenceRule(Frequency frequency, int interval, int count,
            RecurByList[] byLists) {
        this(frequency, interval, null, count, byLists, Calendar.MONDAY);
    }

    public RecurrenceRule(Frequency frequency, int interval, int count,
            RecurByList[] byLists, int weekStart) {
        this(frequency, interval, null, count, byLists, weekStart);
    }

    public RecurrenceRule(Frequency frequency) {
        this(frequency, 1, null, -1, null, Calendar.MONDAY);
    }

    public RecurrenceRule(Frequency frequency, int interval) {
        this(frequency, interval, null, -1, null, Calendar.MONDAY);
    }

    private RecurrenceRule(Frequency frequency, int interval, DateTime dtUntil,
            int count, RecurByList[] byLists, int weekStart) {
        super();

        if (frequency == null)
            throw new IllegalArgumentException("Frequency must be non-null");

        this.frequency = frequency;

        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must be > 0");
        }
        this.interval = interval;

        // A positive count or -1 cannot be combined with an until date; a count of 0 or below -1
        // may be, and is then stored unchanged while the until date bounds the rule.
        if ((count > 0 || count == -1) && dtUntil != null)
            throw new IllegalArgumentException(
                    "Count and until time can not be both specified");

        // A count of 0 or below with no until date makes the rule forever; the count is
        // then stored as -1 and results are capped at FOREVER_COUNT.
        isForever = (count <= 0 && dtUntil == null);
        if (isForever) {
            count = -1;
            maxResults = FOREVER_COUNT;
        } else {
            maxResults = Integer.MAX_VALUE;
        }

        this.count = count;
        this.dtUntil = dtUntil;
        this.byLists = RecurByList.copyRecurByListArray(byLists);

        // Accepts values from 0 to 7.
        if ((weekStart < 0) || (weekStart > 7)) {
            throw new IllegalArgumentException(
                    "Week start must be between 0 and 7: " + weekStart);
        }
        this.weekStart = weekStart;

    }

    public Frequency getFrequency() {
        return frequency;
    }

    public RecurByList[] getRecurByLists() {
        return RecurByList.copyRecurByListArray(byLists);
    }

    public RecurByList getRecurByList(RecurByList.Type type) {
        if (byLists == null) {
            return null;
        }
        for (int i = 0; i < byLists.length; i++) {
            // Only the first list of a given type is returned; later lists of the same type are
            // never consulted here.
            if (byLists[i].getType() == type)
                return byLists[i];
        }
        return null;
    }

    public int getInterval() {
        return interval;
    }

    public DateTime getUntilDate() {
        return dtUntil;
    }

    public int getWeekStart() {
        return weekStart;
    }

    public int getCount() {
        return count;
    }

    public boolean isForever() {
        return isForever;
    }

    /**
     * Convert to RFC2445 rule format.
     */
    @Override
    public void toRFC2445(RFC2445Stream stream) {
        stream.append(toRFC2445());
    }

    @Override
    public String toRFC2445() {
        /*
         * Should return something like the following:
         *
         * X-PREFIX=<value>:FREQ=<freq>;INTERVAL=<interval_value>;<end_condition>;
         * WKST=<day>;<byXXX_remaining> Where <end_condition> is either
         * COUNT=<count> or UNTIL=<datetime_value>
         */

        StringBuffer sbuf = new StringBuffer();
        boolean flag = false;

        // append all X-props
        Iterator it = getXProperties().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (flag)
                sbuf.append(';');
            sbuf.append((String) entry.getKey() + '=' + entry.getValue());
            flag = true;
        }
        if (flag)
            sbuf.append(':');

        sbuf.append(FREQ + '=' + frequency);

        // An interval of 1 is the default and is not written.
        if (interval > 1)
            sbuf.append(';' + INTERVAL + '=' + interval);

        // UNTIL takes precedence over COUNT; a count of 0 or below writes neither.
        if (dtUntil != null)
            sbuf.append(';' + UNTIL + '=' + dtUntil.toISO8601());
        else if (count > 0)
            sbuf.append(';' + COUNT + '=' + count);

        // MONDAY is the default and is omitted; WEEK_DAYS is indexed by the Calendar constant
        // minus 1.
        if (weekStart != Calendar.MONDAY)
            sbuf.append(';' + WKST + '='
                    + CalendarUtility.WEEK_DAYS[weekStart - 1]);

        if (byLists != null) {
            for (int i = 0; i < byLists.length; i++)
                sbuf.append(';' + byLists[i].toRFC2445());
        }

        return sbuf.toString();
    }

    /**
     * An external string such as "RRULE:FREQ=DAILY;UNTIL=PT20021231T235959" is
     * able to be parsed to a new constructed
     * org.pelrarix.groupware.glow.calendar.RecurrenceRule according to the
     * rules of RFC2445.
     */

    public static RecurrenceRule fromRFC2445(String rfc) {

        Rule rule = new Rule();

        // get rid of ical related keywords, such as RRULE, if necessary.
        if (rfc.startsWith("RRULE")) {
            // Skips "RRULE" plus one separator character, as in "RRULE:". The prefix test runs
            // before upper-casing, so it is case-sensitive.
            rfc = rfc.substring(6);
        } else if (rfc.startsWith("EXRULE")) {
            // Skips "EXRULE" plus one separator, 7 characters.
            rfc = rfc.substring(7);
        }

        rfc = rfc.toUpperCase();
        StringTokenizer st = new StringTokenizer(rfc, ":");
        String rparam = "";
        String rpat = rfc;

        // any rule parameters ahead of the rule pattern have to be separated
        // by a colon
        if (st.countTokens() > 1) {
            rparam = st.nextToken();
            rpat = st.nextToken();
        }

        st = new StringTokenizer(rpat, ";");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            processFields(s, rule);
        }
        RecurByList[] byLists = new RecurByList[rule.byLists.size()];

        rule.byLists.toArray(byLists);
        // A parsed rule with neither COUNT nor UNTIL keeps count 0 and so becomes forever.
        RecurrenceRule rrule = new RecurrenceRule(rule.frequency,
                rule.interval, rule.dtUntil, rule.count, byLists,
                rule.weekStart);

        // Get all given and custom/non-ical rule parameters into rrule

        if (!rparam.equals("")) {
            st = new StringTokenizer(rparam, ";");
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                processParams(s, rrule);
            }
        }

        return rrule;
    }

    private static void processFields(String avPair, Rule rule)
            throws IllegalArgumentException {

        StringTokenizer st = new StringTokenizer(avPair, "=");
        // Exactly one '=' with text on both sides is required, so "A=" and "A=B=C" are rejected.
        if (st.countTokens() != 2)
            throw new IllegalArgumentException(avPair
                    + " is not a valid rule property");
        String attr = st.nextToken();
        String val = st.nextToken();

        if (attr.equals(FREQ)) {

            // Enum valueOf throws IllegalArgumentException for unknown frequency names, and
            // parseInt throws NumberFormatException, which is a subclass of it.
            rule.frequency = Frequency.valueOf(val);
        } else if (attr.equals(INTERVAL))
            rule.interval = Integer.parseInt(val);
        else if (attr.equals(COUNT))
            rule.count = Integer.parseInt(val);
        else if (attr.equals(UNTIL))
            rule.dtUntil = new DateTime(val);
        else if (attr.equals(WKST))
            rule.weekStart = CalendarUtility.indexOf(CalendarUtility.WEEK_DAYS,
                    val) + 1;
        else if (attr.startsWith("BY"))
            rule.byLists.add(RecurByList.fromRFC2445(avPair));
        else if (!attr.startsWith("X-")) {
            throw new IllegalArgumentException(avPair
                    + " are Invalid propertyName & propertyValue");
        }
    }

    private static void processParams(String avPair, RecurrenceRule rrule)
            throws IllegalArgumentException {

        StringTokenizer st = new StringTokenizer(avPair, "=");
        if (st.countTokens() != 2)
            throw new IllegalArgumentException(avPair
                    + " is not a valid rule property");
        String attr = st.nextToken();
        String val = st.nextToken();

        if (attr.startsWith("X-")) {
            rrule.setXProperty(attr, val);
        } else {
            throw new IllegalArgumentException(avPair
                    + " are Invalid propertyName & propertyValue");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = 17;

        result = 37 * result + frequency.hashCode();
        result = 37 * result + interval;
        result = 37 * result + count;
        if (dtUntil != null) {
            result = 37 * result + dtUntil.hashCode();
        }
        // byLists order is part of equality, so the same lists in a different order give a
        // different hash code and are not equal.
        for (int counter = byLists.length - 1; counter >= 0; counter--) {
            result = 37 * result + byLists[counter].hashCode();
        }
        result = 37 * result + weekStart;

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }

        if (o instanceof RecurrenceRule) {
            RecurrenceRule r = (RecurrenceRule) o;

            if (r.frequency != frequency) {
                return false;
            }
            if (r.interval != interval) {
                return false;
            }
            if (r.weekStart != weekStart) {
                return false;
            }
            if (r.count != count) {
                return false;
            }
            if ((dtUntil == null && r.dtUntil != null)
                    || (dtUntil != null && !dtUntil.equals(r.dtUntil))) {
                return false;
            }

            RecurByList[] rByLists = r.byLists;
            if (rByLists.length != byLists.length) {
                return false;
            }
            for (int counter = byLists.length - 1; counter >= 0; counter--) {
                if (!rByLists[counter].equals(byLists[counter])) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public List getOccurDateTimes(DateTime start) {
        // For forever rules maxResults is FOREVER_COUNT; otherwise it is Integer.MAX_VALUE, and
        // the count or until date ends the loop.
        return getOccurDateTimes(start, null, null, maxResults);
    }

    public List getOccurDateTimes(DateTime start, DateTime searchStart,
            DateTime searchEnd) {
        return getOccurDateTimes(start, searchStart, searchEnd, maxResults);
    }

    public List getOccurDateTimes(DateTime start, DateTime searchStart,
            DateTime searchEnd, int maxResult) {
        // Only DAILY through YEARLY are expanded; SECONDLY, MINUTELY and HOURLY throw.
        switch (frequency) {
        case DAILY:
            return getDailyDateTimes(start, searchStart, searchEnd, maxResult);
        case WEEKLY:
            return getWeeklyDateTimes(start, searchStart, searchEnd, maxResult);
        case MONTHLY:
            return getMonthlyDateTimes(start, searchStart, searchEnd, maxResult);
        case YEARLY:
            return getYearlyDateTimes(start, searchStart, searchEnd, maxResult);
        default:
            throw new UnsupportedOperationException(
                    "This recurrence rule is not supported yet!");
        }
    }

    private static List setToSortedList(Set set) {
        List list = new ArrayList(set);
        Collections.sort(list);

        return list;
    }

    /**
     * Compute the date time for daily recurrence.
     *
     * @return A list of DateTime objects sorted in ascending order
     */
    private List getDailyDateTimes(DateTime start, DateTime srchStart,
            DateTime srchEnd, int maxResult) {
        if (frequency != Frequency.DAILY) {
            return EMPTY_LIST;
        }

        Set dates = new HashSet();
        int _count = 0;
        // _count is incremented only when count > 0, because of the short-circuit. Every step from
        // start counts, including steps before srchStart.
        for (DateTime date = start;
        // Check date value of recurrence rule on the repeat limit
                (count <= 0 || (_count++ < count))
                        // Check date value of recurrence rule on the until
                        // limit
                        && (dtUntil == null || !date.after(dtUntil))
                        // Jump out if we have search until specified
                        && (srchEnd == null || !date.after(srchEnd))
                        // Stop if count of found dates is above the maximum
                        // threshold
                        && dates.size() < maxResult; date = date.adjust(
                        Calendar.DATE, interval)) {
            if (srchStart == null || (!date.before(srchStart))) {
                /*
                 * We have found a date satisfying the criteria, add to the
                 * result set
                 */
                dates.add(date);
            }
        }

        return setToSortedList(dates);
    }

    /**
     * Compute the date time for weekly recurrence.
     *
     * @return A list of DateTime objects sorted in ascending order
     */
    private List getWeeklyDateTimes(DateTime start, DateTime srchStart,
            DateTime srchEnd, int maxResult) {
        if (frequency != Frequency.WEEKLY) {
            return EMPTY_LIST;
        }

        Set dates = new HashSet();
        DateTime date = start;

        // Moves back to the week start on or before start, so diff is always in -6..0. With
        // weekStart MONDAY (2) and a Wednesday (4) start, diff = -2; with a Sunday (1) start, diff
        // = 1 - 7 = -6.
        int today = date.get(Calendar.DAY_OF_WEEK);
        int diff = weekStart - today;
        if (diff > 0)
            diff -= 7;

        // start on the week start on or before the start date.
        date = date.adjust(Calendar.DATE, diff);

        // Custom week days are stored as day offsets off week start
        int[] weeklyIntervals;
        RecurByList byDays = getRecurByList(RecurByList.Type.BYDAY);
        if (byDays == null) {
            // Without BYDAY the only offset is -diff, which lands back on start's own weekday each
            // week.
            weeklyIntervals = new int[] { -diff };
        } else {
            int[] days = byDays.getValues();
            weeklyIntervals = new int[days.length];
            for (int i = 0; i < weeklyIntervals.length; i++) {
                // offset in days
                diff = days[i] - weekStart;

                if (diff < 0)
                    diff += 7;

                weeklyIntervals[i] = diff;
            }
            // Offsets must be ascending so that the breaks below stop at the first date past a
            // limit without skipping earlier dates.
            Arrays.sort(weeklyIntervals);
        }

        int _count = 0;
        for (; (count <= 0 || (_count < count))
                && (dtUntil == null || !date.after(dtUntil))
                && (srchEnd == null || !date.after(srchEnd))
                && dates.size() < maxResult; date = date.adjust(Calendar.DATE,
                interval * 7)) {
            for (int i = 0; i < weeklyIntervals.length; i++) {
                DateTime dt = date.adjust(Calendar.DATE, weeklyIntervals[i]);

                // Days of the first week that fall before start are neither returned nor counted
                // toward COUNT.
                if (dt.before(start)) {
                    // dates before the start *date* are not considered.
                    continue;
                }

                if (count > 0 && _count >= count)
                    break;

                if (dtUntil != null && dt.after(dtUntil))
                    break;

                if (srchEnd != null && dt.after(srchEnd))
                    break;

                if (dates.size() >= maxResult)
                    break;

                // COUNT is counted from start, so occurrences before the search start still use up
                // the count.
                _count++; // a valid date-time found

                if (srchStart == null || (!dt.before(srchStart))) {
                    /*
                     * We have found a date satisfying the criteria, add to the
                     * result set
                     */
                    dates.add(dt);
                }
            }
        }

        return setToSortedList(dates);
    }

    /**
     * Only retain dates between the given start/end
     *
     * @param dates
     *            The List of DateTime objects
     */
    static void withinStartEnd(List dates, DateTime start, DateTime end) {
        DateTime dt;

        if (dates.isEmpty())
            return;

        // Sorts the list in place, then trims dates before start from the front and dates after
        // end from the back. A null bound leaves that side untouched. The list must support
        // removal.
        Collections.sort(dates);
        for (int i = 0; i < dates.size(); i++) {
            dt = (DateTime) dates.get(i);
            if (start == null || !dt.before(start))
                break;
            dates.remove(i--);
        }
        for (int i = dates.size() - 1; i >= 0; i--) {
            dt = (DateTime) dates.get(i);
            if (end == null || !dt.after(end))
                break;
            dates.remove(i);
        }
    }

    /**
     * Compute the date time for monthly recurrence.
     *
     * @return A list of DateTime objects sorted in ascending order
     */
    private List getMonthlyDateTimes(DateTime start, DateTime srchStart,
            DateTime srchEnd, int maxResult) {
        if (frequency != Frequency.MONTHLY) {
            return EMPTY_LIST;
        }

        Set dates = new HashSet();
        int _count = 0;
        // Anchoring to the 1st keeps month stepping from clamping; stepping from the 31st would
        // otherwise drift to shorter month ends. The loop tests only each month's 1st against the
        // limits, and later dates are trimmed by withinStartEnd.
        for (DateTime date = start.getSettedDateTime(Calendar.DATE, 1);
        // Check date value of recurrence rule on the repeat limit
                (count <= 0 || _count < count)
                        // Check date value of recurrence rule on the until
                        // limit
                        && (dtUntil == null || !date.after(dtUntil))
                        // Jump out if we have search until specified
                        && (srchEnd == null || !date.after(srchEnd))
                        // Stop if count of found dates is above the maximum
                        // threshold
                        && dates.size() < maxResult; date = date.adjust(
                        Calendar.MONTH, interval)) {
            List monthDates = evaluateOneMonth(start, date);

            // Check count and until
            withinStartEnd(monthDates, start, dtUntil);
            // COUNT is applied before the search window, so it counts occurrences from start and
            // not from srchStart.
            if (count > 0 && (_count + monthDates.size()) > count) {
                monthDates = monthDates.subList(0, count - _count);
                _count = count;
            } else {
                _count += monthDates.size();
            }
            // Check search start and search end
            withinStartEnd(monthDates, srchStart, srchEnd);
            dates.addAll(monthDates);
        }

        List dateList = setToSortedList(dates);
        // One month or year can add several dates after the loop check passes, so the list is cut
        // back to maxResult here.
        int size = Math.min(maxResult, dateList.size());
        return dateList.subList(0, size);
    }

    private List evaluateOneMonth(DateTime start, DateTime date) {
        Set monthDates = evaluateMonthlyDates(start, date);
        Set monthDays = evaluateMonthlyDays(date);

        Set monthOccurDates;
        // BYMONTHDAY and BYDAY are intersected when both are present; otherwise whichever set is
        // non-empty is used alone.
        if (monthDates == null || monthDates.isEmpty()) {
            if (monthDays == null || monthDays.isEmpty()) {
                // Both are null or empty
                monthOccurDates = new HashSet(0);
            } else {
                // Only monthDays exist
                monthOccurDates = monthDays;
            }
        } else {
            monthOccurDates = monthDates;
            if (monthDays != null && !monthDays.isEmpty()) {
                // Calculate the intersection of monthDates and monthDays
                monthOccurDates.retainAll(monthDays);
            }
        }

        List monthDateList = setToSortedList(monthOccurDates);
        // Process the BYSETPOS
        if (frequency == Frequency.MONTHLY) {
            monthDateList = evaluateSetPos(monthDateList);
        }

        return monthDateList;
    }

    private Set evaluateMonthlyDates(DateTime start, DateTime date) {
        RecurByList byMonthDay = getRecurByList(RecurByList.Type.BYMONTHDAY);

        // start's day of month is the default only when neither BYMONTHDAY nor BYDAY is given.
        // With BYDAY alone this returns an empty set and BYDAY decides.
        int[] monthlyDates = byMonthDay == null ? null : byMonthDay.getValues();
        if (monthlyDates == null || monthlyDates.length <= 0) {
            RecurByList byDay = getRecurByList(RecurByList.Type.BYDAY);
            int[] monthlyDays = byDay == null ? null : byDay.getValues();
            if (monthlyDays == null || monthlyDays.length <= 0) {
                monthlyDates = new int[] { start.get(Calendar.DATE) };
            }
        }

        if (monthlyDates == null || monthlyDates.length <= 0)
            return new HashSet(0);

        Set dates = new HashSet();
        int daysOfThisMonth = date.getActualMaximum(Calendar.DATE);
        for (int i = 0; i < monthlyDates.length; i++) {
            int d = monthlyDates[i];

            // Negative days count back from the month end. In a 30-day month -1 gives 30 and -2
            // gives 29; 0 gives 31 and is skipped.
            int dayOfMonth = d > 0 ? d : d + 1 + daysOfThisMonth;

            // Days that do not exist in this month, such as 31 in April, skip the month rather
            // than clamp to its end.
            if (dayOfMonth < 1 || dayOfMonth > daysOfThisMonth)
                continue;

            DateTime dt = date.getSettedDateTime(Calendar.DATE, dayOfMonth);
            dates.add(dt);
        }
        return dates;
    }

    private Set evaluateMonthlyDays(DateTime date) {
        RecurByList byDay = getRecurByList(RecurByList.Type.BYDAY);

        int[] monthlyDays = byDay == null ? null : byDay.getValues();
        if (monthlyDays == null || monthlyDays.length <= 0)
            return new HashSet(0);

        // process the rule parts by days
        int[] monthlyDayOrders = getRecurByList(RecurByList.Type.BYDAY)
                .getDayOrders();

        Set dates = new HashSet();
        int daysOfThisMonth = date.getActualMaximum(Calendar.DATE);

        // What day of week is the first and last day of the month
        DateTime aDay = date.getSettedDateTime(Calendar.DATE, 1);
        int firstDay = aDay.get(Calendar.DAY_OF_WEEK);
        aDay = aDay.getSettedDateTime(Calendar.DATE, daysOfThisMonth);
        int lastDay = aDay.get(Calendar.DAY_OF_WEEK);

        for (int i = 0; i < monthlyDays.length; i++) {
            int day = monthlyDays[i];
            int ord = monthlyDayOrders != null
                    && monthlyDayOrders.length > i ? monthlyDayOrders[i] : 0;

            // Only accept ordinal between -5 and 5
            if (Math.abs(ord) > 5)
                continue;

            if (ord >= 0) {
                // Evaluate first month day that matches the day
                int fd = day - firstDay + 1;

                if (fd <= 0)
                    fd += 7;

                if (ord > 0) {
                    // Find the Nth day
                    int dayOfMonth = fd + (ord - 1) * 7;
                    if (dayOfMonth <= daysOfThisMonth) {
                        // Only accept days fall on this month
                        DateTime dt = date.getSettedDateTime(Calendar.DATE,
                                dayOfMonth);
                        dates.add(dt);
                    }

                } else {
                    // Every one of the month day
                    for (int j = 0; j < 4; j++) {
                        DateTime dt = date.getSettedDateTime(Calendar.DATE, fd
                                + j * 7);
                        dates.add(dt);
                    }

                    // The 5th week of month day may not fall on this month
                    if (fd + 28 <= daysOfThisMonth) {
                        DateTime dt = date.getSettedDateTime(Calendar.DATE, fd
                                + 28);
                        dates.add(dt);
                    }
                }
            } else {
                // Evaluate last month day that matches the day
                int ld = day - lastDay;
                if (ld > 0)
                    ld -= 7;
                ld += daysOfThisMonth;

                // Find the Nth day
                int dayOfMonth = ld + (ord + 1) * 7;
                if (dayOfMonth > 0) {
                    // Only accept days fall on this month
                    DateTime dt = date.getSettedDateTime(Calendar.DATE,
                            dayOfMonth);
                    dates.add(dt);
                }
            }
        }

        return dates;
    }

    private List evaluateSetPos(List dates) {
        RecurByList byPosition = getRecurByList(RecurByList.Type.BYSETPOS);

        int[] setPos = byPosition == null ? null : byPosition.getValues();
        if (setPos == null || setPos.length <= 0)
            return dates;

        // Sorts the caller's list in place before picking positions.
        Collections.sort(dates);
        List remainDates = new ArrayList();

        for (int i = 0; i < setPos.length; i++) {
            int pos = setPos[i];

            // Positions are 1-based from the front, and negative positions count from the end, so
            // -1 is the last date. Positions of 0 or out of range are dropped. Results follow the
            // BYSETPOS order, and the same date can appear twice, for example with 1 and -N.
            if (pos > 0) {
                pos--;
                if (pos < dates.size()) {
                    remainDates.add(dates.get(pos));
                    continue;
                }
            }

            if (pos < 0) {
                pos += dates.size();
                if (pos >= 0) {
                    remainDates.add(dates.get(pos));
                    continue;
                }
            }

        }

        return remainDates;
    }

    /**
     * Compute the date time for yearly recurrence.
     *
     * @return A list of DateTime objects sorted in ascending order
     */
    private List getYearlyDateTimes(DateTime start, DateTime srchStart,
            DateTime srchEnd, int maxResult) {
        if (getFrequency() != Frequency.YEARLY) {
            return EMPTY_LIST;
        }

        Set dates = new HashSet();

        RecurByList byList = getRecurByList(RecurByList.Type.BYMONTH);
        int[] months = byList == null ? null : byList.getValues();

        if (months == null || months.length <= 0) {
            months = new int[] { start.get(Calendar.MONTH) };
        }

        // Force negative month to be normal month number
        for (int i = 0; i < months.length; i++) {
            // Negative months count back from December, so -1 gives 12.
            if (months[i] < 0) {
                months[i] += 13;
            }
        }

        // make sure the months are sorted
        Arrays.sort(months);

        int _count = 0;
        List yearDates = new ArrayList();
        for (DateTime date = start;
        // Check date value of recurrence rule on the repeat limit
                (count <= 0 || (_count < count))
                        // Check date value of recurrence rule on the until
                        // limit
                        && (dtUntil == null || !date.after(dtUntil))
                        // Jump out if we have search until specified
                        && (srchEnd == null || !date.after(srchEnd))
                        // Stop if count of found dates is above the maximum
                        // threshold
                        && dates.size() < maxResult; date = date.adjust(
                        Calendar.YEAR, interval)) {
            yearDates.clear();
            for (int i = 0; i < months.length; i++) {
                DateTime dt = date.getSettedDateTime(Calendar.MONTH,
                        months[i]);

                // The months are sorted, so once one month is past a limit, every later month is
                // too.
                if ((dtUntil != null && dt.after(dtUntil))
                        || (srchEnd != null && dt.after(srchEnd)))
                    break;

                List monthDates = evaluateOneMonth(start, dt);
                // We can only evaluate BYSETPOS by year level
                yearDates.addAll(monthDates);
            }
            // BYSETPOS is applied across the year's combined dates.
            yearDates = evaluateSetPos(yearDates);

            // Check count and until
            withinStartEnd(yearDates, start, dtUntil);
            if (count > 0 && (_count + yearDates.size()) > count) {
                yearDates = yearDates.subList(0, count - _count);
                _count = count;
            } else {
                _count += yearDates.size();
            }

            // Check search start and search end
            withinStartEnd(yearDates, srchStart, srchEnd);
            dates.addAll(yearDates);
        }

        List dateList = setToSortedList(dates);
        int size = Math.min(maxResult, dateList.size());
        return dateList.subList(0, size);
    }
}
