/*
 * Holds one free/busy period as a start time plus either an end time or a duration, tagged with a
 * free/busy type, and converts it to and from the text of a FREEBUSY property. fromRFC2445
 * upper-cases its input and strips one of three accepted prefixes, reading the FBTYPE value from
 * one of them. It then builds one object per comma-separated period. toRFC2445 writes a single
 * period back through an RFC2445Stream. The constructor used decides which of dtend and duration
 * is set, and hasDuration records that choice for equals and hashCode.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

public class FreeBusy extends RFC2445Streamable {
    public final static String RFC2445_TAG="FREEBUSY";
    public final static String FBTYPE="FBTYPE";

    /**
     * Each constant carries its hyphenated property text, and the static map indexes the constants
     * by that same text so fromString can invert toString.
     */
    public static enum FBType {
        FREE("FREE"),
        BUSY("BUSY"),
        BUSY_UNAVAILABLE("BUSY-UNAVAILABLE"),
        BUSY_TENTATIVE("BUSY-TENTATIVE");

        private final String s;
        private static final HashMap<String, FBType> map = new HashMap<String, FBType>();

        static {
            map.put("FREE", FREE);
            map.put("BUSY", BUSY);
            map.put("BUSY-UNAVAILABLE", BUSY_UNAVAILABLE);
            map.put("BUSY-TENTATIVE", BUSY_TENTATIVE);
        }

        private FBType(String s) {
            this.s = s;
        }

        /**
         * The lookup is an exact, case-sensitive map hit, so unknown text such as "X-OTHER" yields
         * null rather than an exception.
         */
        public static FBType fromString(String s) {
            return map.get(s);
        }

        @Override
        public String toString() {
            return s;
        }
    }

    /**
     * Stands in whenever a null duration is passed to the start/duration constructors, so duration
     * is non-null whenever hasDuration is true.
     */
    final private static Duration defaultDuration = new Duration(1,0);

    private final FBType fbtype; // freebusy type
    private final DateTime dtstart;  // starttime of this freebusy element
    private final DateTime dtend;  // endtime of this freebusy element
    private final Duration duration;  // User supplied duration for this freebusy element
    /**
     * True only for the start/duration constructors; in that case dtend is null, otherwise
     * duration is null.
     */
    private final boolean hasDuration;  // flag used to check value of duration provided by user

    public FreeBusy(DateTime start, DateTime end) {
        this(start, end, FBType.BUSY);
    }

    public FreeBusy(DateTime start, DateTime end, FBType fbtype) {
        // A null start becomes DateTime.START, so dtstart is never null and equals and hashCode
        // can dereference it without a check.
        dtstart = (start == null) ? DateTime.START : start;
        dtend = (end == null) ? DateTime.END : end;
        hasDuration = false;
        // fbtype is stored as given and may be null, for example when fromRFC2445 meets an unknown
        // FBTYPE value; hashCode maps a null type to 0.
        this.fbtype = fbtype;
        duration = null;
    }

    public FreeBusy(DateTime start, Duration duration) {
        this(start, duration, FBType.BUSY);
    }

    public FreeBusy(DateTime start, Duration duration, FBType fbtype) {
        dtstart = (start == null) ? DateTime.START : start;
        this.duration = (duration == null) ? defaultDuration : duration;
        hasDuration = true;
        this.fbtype = fbtype;
        dtend = null;
    }

    public FBType getType() {
        return this.fbtype;
    }

    public DateTime getStartTime() {
        return this.dtstart;
    }

    public DateTime getEndTime() {
        return this.dtend;
    }

    public Duration getDuration() {
        return this.duration;
    }

    public boolean hasDuration() {
        return this.hasDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FreeBusy))
            return false;
        FreeBusy fb = (FreeBusy)o;
        boolean b = this.fbtype == fb.fbtype &&
                this.dtstart.equals(fb.dtstart) &&
                this.hasDuration == fb.hasDuration;
        // Only the field that the constructor set is compared. An end-based period and a
        // duration-based period covering the same span are therefore never equal, because
        // hasDuration already differs.
        if (hasDuration)
            return b && this.duration.equals(fb.duration);
        else
            return b && this.dtend.equals(fb.dtend);
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares, in the order type, start, form flag, then the
        // end or the duration, so equal objects hash alike.
        int h = (fbtype == null) ? 0 : fbtype.hashCode();
        h = 31 * h + dtstart.hashCode();
        h = 31 * h + (hasDuration ? 1 : 0);
        h = 31 * h + (hasDuration ? duration.hashCode() : dtend.hashCode());
        return h;
    }

    public static FreeBusy[] fromRFC2445(String rfcForm) {
        if( null == rfcForm ) {
            throw new IllegalArgumentException("input given for \"rfcForm\" argument was found to be null" );
        }
        // Upper-casing makes the prefix match, the FBTYPE lookup and the "P" duration test
        // case-insensitive.
        String inputStr = new String( rfcForm.toUpperCase() );
        String prefix1 = "FREEBUSY:" ;
        String prefix2 = "FREEBUSY;FBTYPE=";
        String prefix3 = "FREEBUSY;VALUE=PERIOD:";
        FBType fb_type = FBType.BUSY;

        if( inputStr.startsWith(prefix1) ) {
            inputStr = inputStr.substring(prefix1.length());
        } else
        if( inputStr.startsWith(prefix3) ) {
            inputStr = inputStr.substring(prefix3.length());
        } else
        if( inputStr.startsWith(prefix2) ) {
            inputStr = inputStr.substring(prefix2.length());
            // For "FREEBUSY;FBTYPE=FREE:<periods>", the text before the first ':' is "FREE", which
            // becomes the type, and the rest is the period list.
            int index = inputStr.indexOf(":");
            if( index == -1 || index == 0 ) {
                throw new IllegalArgumentException( rfcForm + "is not a valid freebusy string" );
            }
            fb_type = FBType.fromString(inputStr.substring(0,index));
            inputStr = inputStr.substring(index+1);
        } else {
            throw new IllegalArgumentException( rfcForm + "is not a valid freebusy string" );
        }
        // A prefix with nothing after it, such as "FREEBUSY:", is rejected here rather than
        // yielding an empty array.
        if( inputStr.length() == 0 ) {
            throw new IllegalArgumentException( rfcForm + "is not a valid freebusy string" );
        }

        ArrayList alist = new ArrayList();
        // StringTokenizer drops empty tokens, so "a/b,,c/d" produces two periods and a trailing
        // comma is harmless.
        StringTokenizer st = new StringTokenizer( inputStr, "," );
        while( st.hasMoreTokens() ) {
            String nextElem = st.nextToken();
            int index = nextElem.indexOf("/");
            if( index == -1 ) {
                throw new IllegalArgumentException( rfcForm + "is not a valid freebusy string" );
            }
            String start_part = nextElem.substring(0,index);
            String end_part = nextElem.substring(index+1);
            if( start_part.length() == 0 || end_part.length() == 0 ) {
                throw new IllegalArgumentException( rfcForm + "is not a valid freebusy string" );
            }
            FreeBusy fb_object = null;
            DateTime start_time = new DateTime(start_part);
            // An end part beginning with "P", such as "PT1H", is read as a duration; anything else
            // is parsed as an end DateTime.
            if( end_part.startsWith("P")) {
                Duration duration = new Duration(end_part);
                fb_object = new FreeBusy( start_time, duration, fb_type );
            } else {
                DateTime end_time = new DateTime(end_part);
                fb_object = new FreeBusy( start_time, end_time, fb_type );
            }
            alist.add( fb_object );
        }
        FreeBusy[] fb_objects = new FreeBusy[ alist.size() ];
        alist.toArray(fb_objects);
        return fb_objects;
    }

    public void toRFC2445( RFC2445Stream stream )
    {
        stream.beginComplexProperty("FREEBUSY",true);
        // BUSY is left implicit because fromRFC2445 assumes BUSY when no FBTYPE parameter is
        // present.
        if( getType() != null && getType() != FBType.BUSY)
        {
            stream.addQualifier("FBTYPE", getType());
        }
        String start = getStartTime() == null ?
                DateTime.START.toISO8601() : getStartTime().toISO8601();
        String end;
        // A stored duration means the period is written as start/duration; otherwise it is written
        // as start/end, with DateTime.END filling a missing end.
        if (getDuration() == null) {
            end = getEndTime() == null ?
                    DateTime.END.toISO8601() :
                    getEndTime().toISO8601();
        } else {
            end = getDuration().toRFC2445();
        }
        stream.endComplexProperty(start + "/" + end);
    }

    public static class FreeBusyComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            FreeBusy fb1 = (FreeBusy)o1;
            FreeBusy fb2 = (FreeBusy)o2;
            // Orders by start time only, so two periods with the same start compare as 0 whatever
            // their type or end.
            return fb1.getStartTime().compareTo(fb2.getStartTime());
        }
    }
}
