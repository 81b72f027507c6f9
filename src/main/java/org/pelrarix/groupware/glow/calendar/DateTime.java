/*
 * Holds an instant as milliseconds since 1970 GMT together with a VTimeZone and an all-day flag,
 * and converts it to and from the compact RFC2445 date forms. String constructors choose their
 * pattern by trimmed length: 8 characters for a date, 15 for a local date-time, 16 for a GMT
 * date-time ending in 'Z'. An optional "TZID=...:" prefix is split off by truncTZID and
 * getVTimeZone. Field access, day and month boundaries and adjustments all run on one shared
 * static Calendar, and parsing and formatting share one static SimpleDateFormat; each user locks
 * the shared object and resets its zone and pattern before use. Fields are final, so every
 * operation builds a new DateTime.
 */
package org.pelrarix.groupware.glow.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
  * A class to represent a given date time for calendar.
  * DateTime class is immutable.
  */

public class DateTime implements Comparable
{

    /**
     * Zone used to parse and format the forms that end in 'Z'.
     */
    public static final TimeZone GMTTimeZone=TimeZone.getTimeZone("GMT");

    public static final int DAYS_IN_A_WEEK=7;
    public static final int MONTHS_IN_A_YEAR=12;

    // Used locally.
    private static final String isoDateTimePattern="yyyyMMdd'T'HHmmss";
    /**
     * The literal 'Z' is only text in the pattern; callers set GMTTimeZone on the formatter
     * whenever they use this pattern.
     */
    private static final String isoGMTDateTimePattern="yyyyMMdd'T'HHmmss'Z'";
    private static final String isoDatePattern="yyyyMMdd";

    /**
     * String lengths that select the parse branch: "20050518" is 8 characters, "20050518T093000"
     * is 15, and "20050518T093000Z" is 16.
     */
    private static final int LEN_DATE=8;
    private static final int LEN_DATETIME=15;
    private static final int LEN_DATETIME_GMT=16;

    /**
     * Shared by all instances, so its pattern and zone are whatever the last user left; every use
     * locks it and sets both before parsing or formatting.
     */
    private static SimpleDateFormat isoFormatter=new SimpleDateFormat();
    /**
     * Shared scratch calendar; callers lock it and set both zone and millis before reading fields,
     * because another thread may have changed either.
     */
    private static Calendar cal=new GregorianCalendar();

    /**
     * Reused buffer for toRFC2445(String); it is locked and cleared on each call.
     */
    private static RFC2445Stream stream=new RFC2445Stream();

    /**
     * The instant is independent of vtz; the zone only affects field values and formatting.
     */
    private final long timeInMilliSeconds;//from 1970/1/1 00:00:000
    private final VTimeZone vtz;
    private final boolean isAllDay;

    /**
     * Both bounds take the 16-character GMT branch, so their vtz is VTimeZoneManager.GMTVTimeZone;
     * START is instant 0.
     */
    public static final DateTime START=new DateTime("19700101T000000Z");
    public static final DateTime END=new DateTime("20691231T235959Z");

    public DateTime()
    {
        // A null vtz resolves to the default VTimeZone in the three-argument constructor.
        this(System.currentTimeMillis());
        //local time, defaultVTimeZone.
    }

    public DateTime(DateTime dt)
    {
        this.timeInMilliSeconds=dt.timeInMilliSeconds;
        this.vtz=dt.getVTimeZone();
        this.isAllDay=dt.isAllDay;
    }

    public DateTime(long msecs)
    {
        this(msecs,(VTimeZone)null);
    }

    public DateTime(long msecs,VTimeZone vtz)
    {
        this(msecs,vtz,false);
    }

    public DateTime(DateTime dt,VTimeZone vtz)
    {
        // Keeps the instant and the all-day flag but replaces the zone.
        this(dt.getTime(),vtz,dt.isAllDay());
    }

    public DateTime(long msecs,VTimeZone vtz,boolean isAllDay)
    {
        this.isAllDay=isAllDay;

        // A null vtz falls back to the default VTimeZone, so the all-day branch below can read a
        // zone ID from it.
        this.vtz=(vtz==null)?VTimeZoneManager.getDefaultVTimeZone():vtz;

        if(this.isAllDay)
        {
            // Calculate timeInMilliSeconds here with vtz
            // and prepare for later get(f) use.
            synchronized(cal)
            {
                cal.setTimeInMillis(msecs);
                cal.setTimeZone(TimeZone.getTimeZone(this.vtz.getTZID()));
                this.timeInMilliSeconds=cal.getTimeInMillis();
            }
        }
        else
            this.timeInMilliSeconds=msecs;
    }

    public DateTime(String dtStr)
    {
        // "TZID=Asia/Tokyo:20050518T093000" becomes "20050518T093000" plus the VTimeZone for
        // Asia/Tokyo; without a prefix the vtz is null and the length-based constructor applies
        // its own defaults.
        this(truncTZID(dtStr),getVTimeZone(dtStr));
    }

    public DateTime(String dtStr,String pattern)
    {
        this(dtStr,pattern,(VTimeZone)null);
    }

    /**
     * Parses with a caller-supplied pattern; the result is never all-day.
     */
    public DateTime(String dtStr,String pattern,VTimeZone vtz)
    {
        // RFC2445 dateTime format.
        synchronized (isoFormatter)
        {
            // Zone choice order: a trailing 'Z' forces GMT for parsing, then a given vtz, then the
            // default VTimeZone; a given vtz is still what gets stored even when 'Z' decided the
            // parse zone.
            if (dtStr.endsWith("Z"))
            {
                isoFormatter.setTimeZone(GMTTimeZone);
            }
            else if (vtz!=null)
            {
                // use the specified TimeZone if given.
                isoFormatter.setTimeZone(vtz.getTimeZone());
            }
            else
            {
                // otherwise use the default VTimeZone's timeZone
                isoFormatter.setTimeZone(VTimeZoneManager.getDefaultVTimeZone().getTimeZone());
            }
            try
            {
                isoFormatter.applyPattern(pattern);
                // The returned Date is ignored; the parsed time is read from the formatter's own
                // calendar below, which is only valid while the lock is still held.
                isoFormatter.parse(dtStr);
            }
            catch(ParseException pe)
            {
                throw new IllegalArgumentException(dtStr+" is an invalid datetime string!");
            }

            Calendar cal=isoFormatter.getCalendar();
            timeInMilliSeconds=cal.getTimeInMillis();
            // With no vtz, the stored zone is whichever zone the formatter parsed in.
            this.vtz=(vtz==null)?
                        VTimeZoneManager.getVTimeZone(cal.getTimeZone().getID()):
                        vtz;
            isAllDay=false;
        }
    }
    public DateTime(String dtStr,VTimeZone vtz)
    {
        // RFC2445 dateTime format.
        dtStr = dtStr.trim();
        // Only the trimmed length picks the pattern, so a string that still carries a "TZID="
        // prefix, or a punctuated one like "2005-05-18" (10 characters), falls into the default
        // branch and throws.
        switch(dtStr.length())
        {
          default:
            throw new IllegalArgumentException(dtStr+" is an invalid datetime string!");
          // A date-only value becomes all-day at local midnight; with a null vtz it is parsed in
          // the JVM default TimeZone but stored with the default VTimeZone.
          case LEN_DATE:
            synchronized (isoFormatter)
            {
                isoFormatter.applyPattern(isoDatePattern);
                if (vtz==null)
                    isoFormatter.setTimeZone(TimeZone.getDefault());
                else
                    isoFormatter.setTimeZone(vtz.getTimeZone());

                try
                {
                    isoFormatter.parse(dtStr);
                }
                catch(ParseException pe)
                {
                    throw new IllegalArgumentException(dtStr+" is an invalid datetime string!");
                }
                // For example "20050518" parsed in GMT+0800 gives the instant 2005-05-17 16:00
                // GMT.
                this.timeInMilliSeconds=isoFormatter.getCalendar().getTimeInMillis();
                this.vtz=(vtz==null)?VTimeZoneManager.getDefaultVTimeZone():vtz;
                this.isAllDay=true;
            }
            break;
          // A local date-time is parsed in vtz, or in the default VTimeZone, and that same zone is
          // stored.
          case LEN_DATETIME:
            synchronized (isoFormatter)
            {
                isoFormatter.applyPattern(isoDateTimePattern);
                if (vtz==null)
                    vtz=VTimeZoneManager.getDefaultVTimeZone();
                //use defaultVTimeZone's timeZone.
                isoFormatter.setTimeZone(vtz.getTimeZone());

                try
                {
                    isoFormatter.parse(dtStr);
                }
                catch(ParseException pe)
                {
                    throw new IllegalArgumentException(dtStr+" is an invalid datetime string!");
                }
                this.timeInMilliSeconds=isoFormatter.getCalendar().getTimeInMillis();
                this.vtz=vtz;
                this.isAllDay=false;
            }
            break;
          // The 'Z' form is always parsed in GMT; a given vtz changes only the stored zone, never
          // the instant.
          case LEN_DATETIME_GMT:
            synchronized (isoFormatter)
            {
                isoFormatter.applyPattern(isoGMTDateTimePattern);
                isoFormatter.setTimeZone(DateTime.GMTTimeZone);
                try
                {
                    isoFormatter.parse(dtStr);
                }
                catch(ParseException pe)
                {
                    throw new IllegalArgumentException(dtStr+" is an invalid datetime string!");
                }
                this.timeInMilliSeconds=isoFormatter.getCalendar().getTimeInMillis();
                this.vtz=(vtz==null)?VTimeZoneManager.GMTVTimeZone:vtz;
                this.isAllDay=false;
            }
            break;          
        }
    }

    /**
     * Months here are 1-based and are shifted for Calendar, so (2005,5,18) sets Calendar month 4.
     * Milliseconds are zeroed so that equal inputs give equal instants; a null vtz uses the JVM
     * default TimeZone.
     */
    private static Calendar _getCal(int year,int month,int date,
                                    int hour,int minute,int second,
                                    VTimeZone vtz)
    {
        TimeZone tz=((vtz==null)?TimeZone.getDefault():vtz.getTimeZone());
        Calendar cal=new GregorianCalendar(tz);
        cal.set(year,month-1,date,hour,minute,second);
        cal.set(Calendar.MILLISECOND,0);
        return cal;
    }

    /**
     * All field-based constructors go through DateTime(Calendar), so even date-only ones are never
     * all-day.
     */
    public DateTime(int year,int month,int date)
    {
        this(year,month,date,(VTimeZone)null);
    }

    public DateTime(int year,int month,int date,VTimeZone vtz)
    {
        this(_getCal(year,month,date,0,0,0,vtz));
    }

    public DateTime(int year,int month,int date,int hour,int minute,int second)
    {
        this(year,month,date,hour,minute,second,(VTimeZone)null);
    }

    public DateTime(int year,int month,int date,
                    int hour,int minute,int second,
                    VTimeZone vtz)
    {
        this(_getCal(year,month,date,hour,minute,second,vtz));
    }

    public DateTime(Calendar cal)
    {
        timeInMilliSeconds=cal.getTimeInMillis();
        // The zone is looked up again by its ID, so the stored vtz is the manager's instance for
        // that ID rather than any VTimeZone the caller passed in.
        vtz=VTimeZoneManager.getVTimeZone(cal.getTimeZone().getID());
        isAllDay=false;
    }

    /**
      * Return the dateTime part of a dateTime string,
      * i.e. the trimmed text after the last ':'.
      */

    public static String truncTZID(String dtStr)
    {
        // "TZID=Asia/Tokyo:20050518T093000" gives "20050518T093000"; with no ':' the whole string
        // is returned trimmed.
        int idx=dtStr.lastIndexOf(':');
        if (idx<0)
            return dtStr.trim();
        return dtStr.substring(idx+1).trim();
    }

    /**
      * get the VTimeZone of the TZID in a dateTime string.
      * return null if no TZID refered.
      */

    public static VTimeZone getVTimeZone(String dtStr)
    {
        int idx=dtStr.lastIndexOf(':');
        if (idx<0)
            return null;

        String TZIDString=dtStr.substring(0,idx);

        // Text before the last ':' must be a TZID parameter; a prefix such as "DTSTART" gives
        // null. Surrounding quotes are stripped, so "TZID=\"Asia/Tokyo\"" gives "Asia/Tokyo".
        if (!TZIDString.startsWith("TZID="))
            return null;

        String tzid=TZIDString.substring(5);
        if (tzid.startsWith("\"") && tzid.endsWith("\""))
            tzid=tzid.substring(1,tzid.length()-1);

        return VTimeZoneManager.getVTimeZone(tzid);
    }

/**
  * returns the number of milliseconds since January 1, 1970, 00:00:00 GMT
  */

    public long getTime() {return this.timeInMilliSeconds;}
    public boolean isAllDay() {return this.isAllDay;}

    public VTimeZone getVTimeZone() {return this.vtz;}
    public TimeZone getTimeZone() {return this.vtz.getTimeZone();}

    /**
     * The zone is set before the millis so fields come out in this DateTime's zone; May is
     * returned as 5 rather than Calendar's 4.
     */
    public int get(int f)
    {
        synchronized (cal)
        {
            cal.setTimeZone(this.getTimeZone());
            cal.setTimeInMillis(this.getTime());
            int result=cal.get(f);
            // Calendar months are 0-based; return them 1-based.
            if (f==Calendar.MONTH)
                result++;
            return result;
        }
    }

    public boolean before(DateTime dt)
    {
        // A null argument counts as earlier than everything, and after() treats null the same way,
        // so before(null) and after(null) both return true.
        return (dt==null?true:(this.timeInMilliSeconds<dt.timeInMilliSeconds));
    }

    public boolean after(DateTime dt)
    {
        return (dt==null?true:(this.timeInMilliSeconds>dt.timeInMilliSeconds));
    }

    /**
     * Inclusive at both ends; a null start or end leaves that side unbounded.
     */
    public boolean between(DateTime start,DateTime end)
    {
        boolean notBeforeStart=(start==null?true:(!this.before(start)));
        boolean notAfterEnd=(end==null?true:(!this.after(end)));
        return (notBeforeStart&&notAfterEnd);
    }

    public boolean equals(Object o)
    {
        if (this==o) return true;
        if (!(o instanceof DateTime)) return false;
        DateTime dtCmp=(DateTime)o;
        // The vtz here must be the re-used vtz in VTimeZoneManager.
        // If the vtz is a 'new', not 're-used' one, then it probably equals to a 'cached' vtz,
        // so this may fail.
        return (this.timeInMilliSeconds==dtCmp.timeInMilliSeconds&&
                this.vtz==dtCmp.vtz&&
                this.isAllDay==dtCmp.isAllDay
                );
    }

    /**
     * Unlike equals, the zone is ignored; dt must not be null.
     */
    public boolean equalsIgnoreTimeZone(DateTime dt)
    {
        return (this.timeInMilliSeconds==dt.timeInMilliSeconds&&
                this.isAllDay==dt.isAllDay
                );
    }

    /**
     * Uses the same three fields as equals, so equal DateTimes hash alike; 13 and 29 separate the
     * all-day flag.
     */
    public int hashCode()
    {
        // Return a hash code based on this DateTime value.
        return (int)(this.timeInMilliSeconds)+this.vtz.hashCode()+(this.isAllDay?13:29);
    }

    /**
     * Orders by instant only, so values that differ only in zone or all-day flag compare as 0
     * while equals is false; a null argument gives 1.
     */
    public int compareTo(Object o)
    {
        DateTime dt=(DateTime)o;
        if (this.after(dt)) return 1;
        if (this.before(dt)) return -1;
        return 0;
    }

    public DateTime getAllDay()
    {
        // Takes the local yyyyMMdd in this zone and parses it again as an all-day value, so
        // 20050518T233000 in GMT+0800 becomes midnight of May 18 in GMT+0800.
        String day=this.toISO8601(false).substring(0,LEN_DATE);
        return new DateTime(day,this.vtz);
    }

    /**
     * A MONTH value is 1-based, matching get(f). The calendar is lenient, so setting DAY_OF_MONTH
     * to 31 in April rolls over to May 1. The zone and all-day flag are kept.
     */
    public DateTime getSettedDateTime(int f,int value)
    {
        synchronized (cal)
        {
            cal.setTimeZone(this.getTimeZone());
            cal.setTimeInMillis(this.timeInMilliSeconds);
            if (f==Calendar.MONTH)
                value--;//compensate for the 1-based month of get(f)
            cal.set(f,value);
            return new DateTime(cal.getTimeInMillis(),this.getVTimeZone(),this.isAllDay);
        }
    }

    /**
     * The field uses Calendar numbering without the month shift done in get(f), so the MONTH
     * maximum is 11.
     */
    public int getActualMaximum(int field)
    {
        synchronized (cal)
        {
            cal.setTimeZone(this.getTimeZone());
            cal.setTimeInMillis(this.timeInMilliSeconds);
            return cal.getActualMaximum(field);
        }
    }

    /**
      * Return a new DateTime set with the start of day(18 may 2005, tz=GMT+0800)
      * (time millis equals result of 18 may 2005 from 00:00:00 above in GMT+0800)
      */

    public DateTime startOfTheDay()
    {
        // The result goes through DateTime(Calendar), so it is never all-day and its vtz is looked
        // up again by zone ID; the calendar is cleared first because it is shared.
        synchronized (cal)
        {
            cal.clear();
            if (this.vtz!=null)
                cal.setTimeZone(this.vtz.getTimeZone());
            else
                cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(this.getTime());
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            return new DateTime(cal);
        }
    }

    /**
     * The last millisecond of the local day, 23:59:59.999, so between() with startOfTheDay covers
     * the whole day.
     */
    public DateTime endOfTheDay()
    {
        synchronized (cal)
        {
            cal.clear();
            if (this.vtz!=null)
                cal.setTimeZone(this.vtz.getTimeZone());
            else
                cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(this.getTime());
            cal.set(Calendar.HOUR_OF_DAY,23);
            cal.set(Calendar.MINUTE,59);
            cal.set(Calendar.SECOND,59);
            cal.set(Calendar.MILLISECOND,999);
            return new DateTime(cal);
        }
    }

    public DateTime startOfTheMonth()
    {
        synchronized (cal)
        {
            cal.clear();
            if (this.vtz!=null)
                cal.setTimeZone(this.vtz.getTimeZone());
            else
                cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(this.getTime());
            cal.set(Calendar.DAY_OF_MONTH,1);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            return new DateTime(cal);
        }
    }

    public DateTime endOfTheMonth()
    {
        synchronized (cal)
        {
            cal.clear();
            if (this.vtz!=null)
                cal.setTimeZone(this.vtz.getTimeZone());
            else
                cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(this.getTime());
            // Uses the actual month length in this zone, for example 29 for February 2008 and 28
            // for February 2005.
            cal.set(Calendar.DAY_OF_MONTH,cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.HOUR_OF_DAY,23);
            cal.set(Calendar.MINUTE,59);
            cal.set(Calendar.SECOND,59);
            cal.set(Calendar.MILLISECOND,999);
            return new DateTime(cal);
        }
    }

    /**
     * Adds a fixed number of seconds, so across a daylight-saving change the local clock time
     * shifts, unlike adjust(field, amount). The result is never all-day, and a null duration gives
     * a copy.
     */
    public DateTime adjust(Duration duration)
    {
        if (duration==null) return new DateTime(this);
        long ms=this.getTime()+duration.toSeconds()*1000;
        return new DateTime(ms,this.getVTimeZone());
    }

    /**
     * Calendar.add works on local fields, so adding 1 MONTH to January 31 clamps to the end of
     * February. An amount is a count, so MONTH needs no 1-based shift here.
     */
    public DateTime adjust(int field,int amount)
    {
        synchronized (cal)
        {
            cal.setTimeZone(this.getTimeZone());
            cal.setTimeInMillis(this.timeInMilliSeconds);
            cal.add(field,amount);
            return new DateTime(cal.getTimeInMillis(),this.getVTimeZone(),this.isAllDay);
        }
    }

    /**
     * Each entry is parsed by DateTime(String), so one bad string throws IllegalArgumentException
     * and no list is returned; a null list gives null.
     */
    public static ArrayList makeDates(List stringList)
    {
        if (stringList==null) return null;

        ArrayList dates=new ArrayList();
        Iterator ii=stringList.iterator();
        while (ii.hasNext())
        {
            String ss=(String)ii.next();
            DateTime dt=new DateTime(ss);
            dates.add(dt);
        }
        return dates;
    }

    public void toRFC2445(RFC2445Stream stream)
    {
        toRFC2445(stream,"DTSTART");
    }
    /**
     * Qualifiers are added between beginning and ending the property. An all-day value adds
     * VALUE=DATE and writes yyyyMMdd; a timed value whose vtz is the GMT instance (compared by
     * reference) gets the 'Z' pattern and no TZID; any other zone adds TZID with the Java zone ID
     * and writes local time.
     */
    public void toRFC2445(RFC2445Stream stream,String rfc2445Tag)
    {
        stream.beginComplexProperty(rfc2445Tag,true);
        TimeZone tz=getTimeZone();

        synchronized (isoFormatter)
        {
            if (isAllDay())
            {
                isoFormatter.applyPattern(isoDatePattern);
                stream.addQualifier("VALUE","DATE");
            }
            else
                isoFormatter.applyPattern(isoDateTimePattern);

            if (tz==null) tz=TimeZone.getDefault();
            else
            {
                VTimeZone vtz=getVTimeZone();
                if (vtz==VTimeZoneManager.GMTVTimeZone)
                {
                    if (!isAllDay())
                        isoFormatter.applyPattern(isoGMTDateTimePattern);
                }
                else
                {
                    stream.addQualifier("TZID",tz.getID());
                }
            }

            isoFormatter.setTimeZone(tz);
            // DateFormat.format accepts a Number and treats it as epoch milliseconds.
            stream.endComplexProperty(isoFormatter.format(new Long(timeInMilliSeconds)));
        }
    }

    public String toRFC2445()
    {
        return toRFC2445("DTSTART");
    }
    public String toRFC2445(String rfc2445Tag)
    {
        synchronized(stream)
        {
            // Clearing first ensures the returned text holds only this one property.
            stream.clear();
            toRFC2445(stream,rfc2445Tag);
            return stream.toString();
        }
    }

    public String toISO8601()
    {
        return toISO8601(true);
    }
    /**
     * An all-day value always gives its local date and ignores isGMT; otherwise 09:30 in GMT+0800
     * on 2005-05-18 gives "20050518T013000Z" with isGMT true, or "20050518T093000" with isGMT
     * false.
     */
    public String toISO8601(boolean isGMT)
    {
        if (this.isAllDay)
            return this.toFormattedString(isoDatePattern,false);
        if (isGMT)
            return this.toFormattedString(isoGMTDateTimePattern,true);
        return this.toFormattedString(isoDateTimePattern,false);
    }

    public String toFormattedString(String pattern,boolean isGMT)
    {
        Long l=new Long(this.getTime());
        synchronized (isoFormatter)
        {
            isoFormatter.applyPattern(pattern);
            if (isGMT)
                isoFormatter.setTimeZone(GMTTimeZone);
            else
                isoFormatter.setTimeZone(this.getTimeZone());
            return isoFormatter.format(l);
        }
    }

    /**
     * The GMT form parses back through DateTime(String) to the same instant, but with the GMT
     * VTimeZone, so the round trip keeps compareTo but not equals for other zones.
     */
    public String toString()
    {
        return toISO8601();
    }
}
