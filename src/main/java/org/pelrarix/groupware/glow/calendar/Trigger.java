/*
 * Models an alarm trigger that is either a duration offset from a component's start or end, or an
 * absolute date-time. Instances are immutable and are built either from values or by parsing a
 * TRIGGER content line. toRFC2445 writes them back out, adding the VALUE and RELATED parameters
 * only when they differ from the duration-and-start defaults. The no-argument toRFC2445 writes
 * through one stream shared by all instances and locks it for the whole clear, write and read
 * sequence.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.StringTokenizer;

public class Trigger {
    // %ABNF:
    // duration-value  =  (["+"] / "-") "P" (dur-date / dur-time / dur-week)
    // dur-date        =  dur-day [dur-time]
    // dur-time        =  "T" (dur-hour / dur-minute / dur-second)
    // dur-week        =  1*DIGIT "W"
    // dur-hour        =  1*DIGIT "H" [dur-minute]
    // dur-minute      =  1*DIGIT "M" [dur-second]
    // dur-second      =  1*DIGIT "S"
    // dur-day         =  1*DIGIT "D"
    public static final String RFC2445_TAG = "TRIGGER";
    public static final String VALUE = "VALUE";
    public static final String RELATED = "RELATED";
    private static final String VALUE_DATE_TIME = "DATE-TIME";
    private static final String VALUE_DURATION = "DURATION";
    private static final String RELATED_START = "START";
    private static final String RELATED_END = "END";
    /**
     * True when the trigger is an offset, so offset is set and absTime is null; false when it is
     * absolute, so absTime is set and offset is null.
     */
    private final boolean isRelated;
    /**
     * Matters only when isRelated is true: true anchors the offset at the start time and false at
     * the end time, as VAlarm.getTriggerTimes uses it.
     */
    private final boolean isRelatedToStart;
    private final Duration offset;
    private final DateTime absTime;
    /**
     * Shared by every instance and only touched while synchronized on it in toRFC2445().
     */
    private static RFC2445Stream stream = new RFC2445Stream();

    /**
     * A zero offset from the start, so the alarm fires as the component starts.
     */
    public Trigger() {
        this(new Duration(0), true);
    }

    public Trigger(Duration offset) {
        this(offset, true);
    }

    public Trigger(Duration offset, boolean isRelatedToStart) {
        isRelated = true;
        this.isRelatedToStart = isRelatedToStart;
        this.offset = offset;
        this.absTime = null;
    }

    public Trigger(DateTime absTime) {
        this.isRelated = false;
        // Fixed at true here, and toRFC2445 never writes RELATED for an absolute trigger anyway.
        this.isRelatedToStart = true;
        this.offset = null;
        this.absTime = absTime;
    }

    public Trigger(String rfc) {
        // Uppercasing first lets parameter names and values match the uppercase constants whatever
        // case the input used.
        rfc = rfc.toUpperCase();
        if (!rfc.startsWith(Trigger.RFC2445_TAG)) {
            throw new IllegalArgumentException(rfc +
                    "  is invalid rfc string for trigger");
        }
        // Skips the tag plus the one separator after it, ';' or ':'. For
        // TRIGGER;RELATED=END:-PT15M the rest is RELATED=END:-PT15M, which splits into parameters
        // RELATED=END and value -PT15M; for TRIGGER:-PT15M only the value token is left.
        rfc = rfc.substring(Trigger.RFC2445_TAG.length() + 1);
        StringTokenizer st = new StringTokenizer(rfc, ":");
        String params = null;
        String value =null;
        // Three or more ':'-separated tokens cannot be a parameter list plus a value, so they are
        // rejected.
        if(st.countTokens() >2) {
            throw new IllegalArgumentException(rfc +
                    "  is invalid rfc string for trigger");
        }
        // These defaults, a duration related to the start, hold unless a parameter overrides them.
        boolean _isRelated = true;
        boolean _isRelatedToStart = true;
        if (st.countTokens() == 1) {
            value = st.nextToken();
        }
        else {
            params = st.nextToken();
            value = st.nextToken();
        }
        if(params != null) {
            StringTokenizer stParams = new StringTokenizer(params, ";");
            while (stParams.hasMoreTokens()) {
                String avPair = stParams.nextToken();
                StringTokenizer stPair = new StringTokenizer(avPair, "=");
                // Each parameter must be exactly name=value, or the whole string is rejected;
                // names other than VALUE and RELATED are accepted but ignored.
                if(stPair.countTokens() != 2) {
                    throw new IllegalArgumentException(rfc +
                            " is invalid rfc string for trigger");
                }
                else {
                    String paramName = stPair.nextToken();
                    String paramValue = stPair.nextToken();
                    if (paramName.equals(VALUE)) {
                        // Any VALUE other than DURATION, such as DATE-TIME, makes the trigger
                        // absolute.
                        _isRelated = paramValue.equals(VALUE_DURATION);
                    }
                    else if(paramName.equals(RELATED)) {
                        // Any RELATED value other than START counts as end-related.
                        _isRelatedToStart = paramValue.equals(RELATED_START);
                    }
                }
            }
        }
        this.isRelated = _isRelated;
        this.isRelatedToStart = _isRelatedToStart;
        // The value text is handed to the Duration or DateTime constructor according to VALUE, and
        // that constructor decides whether it is acceptable.
        if (this.isRelated) {
            offset = new Duration(value);
            this.absTime = null;
        }
        else {
            offset = null;
            absTime = new DateTime(value);
        }
    }

    public boolean isRelated() {
        return isRelated;
    }

    public boolean isRelatedToStart() {
        return isRelatedToStart;
    }

    public Duration getRelatedOffset() {
        return offset;
    }

    public DateTime getAbsTime() {
        return absTime;
    }

    public String toRFC2445() {
        // Locking the shared stream stops another thread from clearing it or appending to it
        // between this call's clear, write and read.
        synchronized(stream) {
            stream.clear();
            toRFC2445(stream);
            return stream.toString();
        }
    }

    public void toRFC2445(RFC2445Stream stream) {
        // classname  *(";"paramname  "="  paramvalue)  ":"paramvalue crlf
        stream.beginComplexProperty(Trigger.RFC2445_TAG, true);
        // insert VALUE param (Duration is by default)
        if (!isRelated) {
            stream.addQualifier(VALUE, VALUE_DATE_TIME);
        }
        // insert RELATED param (Start is by default)
        if (isRelated && !isRelatedToStart) {
            stream.addQualifier(RELATED, RELATED_END);
        }
        // A start-relative duration therefore gets no parameters at all, only the tag and its
        // value.
        stream.endComplexProperty
                (isRelated? offset.toRFC2445(): absTime.toISO8601());
        return;
    }
}
