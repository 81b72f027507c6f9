/*
 * Holds a signed time span as a sign plus non-negative weeks, days, hours, minutes and seconds,
 * and builds it from fields, a seconds count, two DateTimes or RFC2445 DURATION text. The week
 * form is separate from the others: the weeks constructor and a "PnW" string set only weeks, while
 * _init always clears weeks. toSeconds folds every part and the sign into one number, and equals
 * and hashCode compare that number. toRFC2445 writes the week form when weeks is positive and the
 * day-time form otherwise.
 */
package org.pelrarix.groupware.glow.calendar;

import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * A signed time period, as in the RFC2445 DURATION property.
 */

public final class Duration  extends RFC2445Streamable
{
/**
 * The string constructor also accepts this tag as a "DURATION:" prefix.
 */
public static final String RFC2445_TAG="DURATION";

    private static final int MINUTE_2_SECONDS = 60;
    private static final int HOUR_2_MINUTES = 60;
    private static final int HOUR_2_SECONDS = 60*60;
    private static final int DAY_2_HOURS = 24;
    private static final int DAY_2_SECONDS = 60*60*24;
    private static final int WEEK_2_DAYS = 7;
    private static final int WEEK_2_SECONDS = 60*60*24*7;
    private static final int NEGATIVE_SIGN = -1;
    private static final int POSITIVE_SIGN = 1;

    /**
     * The part fields hold magnitudes only; the direction is kept in sign.
     */
    private int weeks  = 0;
    private int days    = 0;
    private int hours    = 0;
    private int minutes    = 0;
    private int seconds    = 0;
    private int sign    = POSITIVE_SIGN;

    public Duration()
    {
    }

    /**
     * A negative count is stored as its magnitude with a negative sign, so -2 gives weeks 2 and
     * toSeconds -1209600.
     */
    public Duration(int weeks)
    {
        if (weeks>=0)
        {
            this.weeks=weeks;
            sign=POSITIVE_SIGN;
        }
        else
        {
            this.weeks=-weeks;
            sign=NEGATIVE_SIGN;
        }
    }

    public Duration(int hours, int minutes) throws IllegalArgumentException
    {
        _init(POSITIVE_SIGN,0,hours,minutes,0);
    }

    /**
     * The sign argument is stored unchecked; getSign later treats any negative value as -1 and
     * anything else, including 0, as +1.
     */
    public Duration(int sign, int hours, int minutes) throws IllegalArgumentException
    {
        _init(sign,0,hours,minutes,0);
    }

    public Duration(int days, int hours, int minutes, int seconds)  throws IllegalArgumentException
    {
        _init(POSITIVE_SIGN,days,hours,minutes,seconds);
    }

    public Duration(int sign,
                    int days, int hours, int minutes, int seconds
                    )  throws IllegalArgumentException
    {
        _init(sign,days,hours,minutes,seconds);
    }

    /**
     * Each part must lie in its calendar range, so 24 hours must be passed as one day; weeks is
     * reset because this form never uses it.
     */
    private void _init(int sign,
                        int days, int hours, int minutes, int seconds
                        )  throws IllegalArgumentException
    {
        // the 'sign' param is accepted as is.
        if (days < 0 || days > 366)
            throw new IllegalArgumentException("Invalid days propertyValue");
        if (hours < 0 || hours > 23)
            throw new IllegalArgumentException("Invalid hours propertyValue");
        if (minutes < 0 || minutes > 59)
            throw new IllegalArgumentException("Invalid minutes propertyValue");
        if (seconds < 0 || seconds > 59)
            throw new IllegalArgumentException("Invalid seconds propertyValue");

        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.sign=sign;
        this.weeks=0;
    }

    /**
     * Splits a signed second count into its parts, keeping the sign separately.
     */
    private void _init(long seconds)  throws IllegalArgumentException
    {
        int sign=POSITIVE_SIGN;
        if (seconds<0)
        {
            seconds=-seconds;
            sign=NEGATIVE_SIGN;
        }
        // Worked example: 93784 gives secs 4 and a remainder of 93780; minutes (93780 % 3600) / 60
        // = 3; the remainder 93600 gives hours 2; the remainder 86400 gives 1 day. The result is
        // 1D 2H 3M 4S.
        int secs = (int)seconds % MINUTE_2_SECONDS;
        long remainSecs = seconds - secs;

        int minutes = (int)(remainSecs % HOUR_2_SECONDS) / MINUTE_2_SECONDS;
        remainSecs -= (minutes * MINUTE_2_SECONDS);

        int hours = (int)(remainSecs % DAY_2_SECONDS) / HOUR_2_SECONDS;
        remainSecs -= (hours * HOUR_2_SECONDS);

        // Spans longer than 366 days make _init throw; for example, 367 days in seconds is
        // rejected.
        int days = (int)remainSecs / DAY_2_SECONDS;

        _init(sign, days, hours, minutes, secs);
    }

    public Duration(long seconds)  throws IllegalArgumentException
    {
        _init(seconds);
    }

    public Duration(DateTime startDate, DateTime endDate)  throws IllegalArgumentException
    {
        if (null == startDate)
            throw new IllegalArgumentException("null startDate");

        if (null == endDate)
            throw new IllegalArgumentException("null endDate");

        // Negative when endDate precedes startDate; the division below drops sub-second parts
        // toward zero, so -1500 ms becomes -1 second.
        long millSecsDiff = endDate.getTime() - startDate.getTime();

        long secsDiff = millSecsDiff / 1000;

        _init(secsDiff);
    }

    /**
     * Accepts an optional "DURATION:" prefix, an optional sign, then 'P' and either nW alone, nD
     * optionally followed by a time part, or a time part alone. For example "-P1DT2H30M" gives
     * sign -1, days 1, hours 2, minutes 30.
     */
    public Duration(String rfcFormat) throws IllegalArgumentException
    {
        if (null == rfcFormat)
            throw new IllegalArgumentException("null rfcFormat");

        String text = rfcFormat;

        int curValue = 0;

        //accept "DURATION:" tag
        if (rfcFormat.startsWith("DURATION:")) {

            StringTokenizer tok =
                    new StringTokenizer(rfcFormat, ":");

            // Exactly two pieces are required, so "DURATION:" with nothing after it throws.
            if (tok.countTokens() != 2)
                throw new IllegalArgumentException("Duration:Invalid format.");

            tok.nextToken();//eat the "DURATION:"

            text = tok.nextToken();
        }

        // The designator letters are made ordinary so each comes back as its own one-character
        // token instead of being folded into a word; digits still arrive as TT_NUMBER.
        StreamTokenizer st = new StreamTokenizer(new StringReader(text));

        try
        {
            st.ordinaryChar('D');
            st.ordinaryChar('W');
            st.ordinaryChar('H');
            st.ordinaryChar('M');
            st.ordinaryChar('S');
            st.ordinaryChar('P');
            st.ordinaryChar('T');

            char ch = (char) st.nextToken();
            boolean daysSeen = false;

            if (ch != 'P' && ch != '-' && ch != '+')
                throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");

            if (ch == '-' || ch == '+') {
                if (ch == '-')
                    this.sign = NEGATIVE_SIGN;
                ch = (char) st.nextToken();
                if (ch != 'P')
                    throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");
            }

            // After 'P' either a number or 'T' must follow.
            st.nextToken();
            if (st.ttype == StreamTokenizer.TT_NUMBER)
            {
                curValue = (int) st.nval;
                ch = (char) st.nextToken();
                // The week form must end the text, so "P2W" is accepted and "P2W1D" throws.
                if (ch == 'W')
                {
                    weeks=curValue;
                    if (st.nextToken() != StreamTokenizer.TT_EOF)
                        throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");

                    return;
                }
                else if (ch != 'D')
                {
                    throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");
                }
                else
                {
                    days = curValue;
                    daysSeen = true;

                    // After nD only the end of the text or 'T' may follow.
                    ch = (char) st.nextToken();
                    if (st.ttype != StreamTokenizer.TT_EOF && ch != 'T')
                        throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");
                }
            }
            else if ((char) st.ttype != 'T')
            {
                throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");
            }

            // numState ensures each designator follows a number, and valSeen counts numbers and
            // designators together. Designators may come in any order, and a repeated one
            // overwrites, so "PT1H2H" gives hours 2.
            boolean numState=false;
            int valSeen = 0;
            while (st.nextToken() != StreamTokenizer.TT_EOF)
            {
                switch(st.ttype)
                {
                  case StreamTokenizer.TT_NUMBER:
                    curValue = (int) st.nval;
                    numState = true;

                    valSeen++;
                    break;
                  default:
                    ch = (char) st.ttype;
                    if (ch != 'H' && ch != 'M' && ch != 'S')
                        throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");
                    valSeen++;
                    if (!numState)
                        throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");
                    else
                    {
                        numState = false;
                        if (ch == 'H')
                        {
                            hours = curValue;
                        }
                        else
                        {
                            if (ch == 'M')
                            {
                                minutes = curValue;
                            }
                            else if (ch == 'S')
                            {
                                seconds = curValue;
                            }
                        }
                    }
                    break;
                }
            }

            // Without a day part at least one number-designator pair is required, so "PT" alone
            // throws.
            if (false == daysSeen)
                if (valSeen < 2)
                    throw new IllegalArgumentException(rfcFormat + " is not a valid Duration.");
        }
        catch (Exception ex) {
            // IllegalArgumentException is rethrown; any other exception ends parsing and keeps the
            // fields set so far.
            if (ex instanceof IllegalArgumentException)
                throw (IllegalArgumentException)ex;
            else
            if (ex instanceof IllegalArgumentException)
                throw (IllegalArgumentException)ex;
        }
    }

    /**
     * Returns an integer representing the sign of the Duration.
     * It will be either POSITIVE_SIGN or NEGATIVE_SIGN to  indicate the time period
     * is either positive or negative
     */

    public int getSign()
    {
        // Collapses any stored sign value to exactly -1 or +1.
        return sign<0?NEGATIVE_SIGN:POSITIVE_SIGN;
    }

    /**
     * Returns an integer representing the weeks the Duration.
     * If the value of this Duration is days,hours,minutes,seconds,
     * returns '0';
     */

    public int getWeeks() {return weeks;}

    /**
     * Returns an integer representing the number days the Duration.
     */

    public int getDays() {return days;}

    /**
     * Returns an integer representing the number hours in the Duration.
     */

    public int getHours() {return hours;}

    /**
     * Returns an integer representing the number minutes in the Duration.
     */

    public int getMinutes() {return minutes;}

    /**
     * Returns an integer representing the number seconds in the Duration.
     */

    public int getSeconds() {return seconds;}

    /**
     * Return the seconds in the Duration.
     */

    public long toSeconds()
    {
        // Every part is converted to seconds before the sign is applied; for example 1W gives
        // 604800 and -PT1H30M gives -5400.
        return getSign()*(
            this.getSeconds()+
            this.getMinutes()*MINUTE_2_SECONDS+
            this.getHours()*HOUR_2_SECONDS+
            this.getDays()*DAY_2_SECONDS+
            this.getWeeks()*WEEK_2_SECONDS
            );
    }

    /**
     * Compares this object against the specified object.
     * Two Duration are considered equal if they amount to the same
     * signed number of seconds.
     *
     * @param  o the object to compare with.
     * @return true if the objects are the same; false otherwise.
     */
    public boolean equals(Object o)
    {
        if (this==o) return true;
        if (!(o instanceof Duration)) return false;
        Duration d=(Duration)o;

        // Equality is by total seconds, so P1W equals P7D and PT60M equals PT1H even though their
        // fields differ.
        return (this.toSeconds()==d.toSeconds());
    }

    public int hashCode()
    {
        long secs = this.toSeconds();
        // Folds the 64-bit total into an int the same way Long.hashCode does, so durations that
        // are equal hash alike.
        return (int)(secs ^ (secs >>> 32));
    }


    public void toRFC2445(RFC2445Stream stream)
    {
        // Appends only the value text, without the DURATION tag.
        stream.append(toRFC2445());
    }

    public String toRFC2445()
    {
        // A zero span is written as "PT0S" whatever its sign.
        if (this.toSeconds()==0) return "PT0S";

        StringBuffer tmpBuf = new StringBuffer();
        if (sign<0)
            tmpBuf.append("-P");
        else
            tmpBuf.append("P");

        // When weeks is set no other part is written. Zero parts are left out, so days 1 and
        // minutes 30 give "P1DT30M", and a negative sign gives "-P1DT30M".
        if (weeks > 0) {
            tmpBuf.append(weeks);
            tmpBuf.append("W");
        }
        else {
            if (days > 0)  {
                tmpBuf.append(days);
                tmpBuf.append("D");
            }
            // 'T' is written only when some time part is non-zero, so days 2 alone gives "P2D".
            if (hours + minutes + seconds > 0)
            {
                tmpBuf.append("T");
                if (hours > 0) {
                    tmpBuf.append(hours);
                    tmpBuf.append("H");
                }
                if (minutes > 0) {
                    tmpBuf.append(minutes);
                    tmpBuf.append("M");
                }
                if (seconds > 0) {
                    tmpBuf.append(seconds);
                    tmpBuf.append("S");
                }
            }
        }
        return tmpBuf.toString();
    }

}
