package org.pelrarix.groupware.glow.calendar;

import java.util.StringTokenizer;

import org.pelrarix.groupware.glow.calendar.util.CalendarUtility;

/**
 * This class corresponds to a BYxxx list in a Recurrence rule.
 * @see org.pelrarix.groupware.glow.calendar.util.CalendarUtility
 */
public final class RecurByList extends RFC2445Streamable {

  /**
   * The type of the by list
   */
  private final Type type;

  /** The integers in the by list */
  private final int[] values;

  /** nth weekday number, used in BYDAY */
  private final int[] dayOrders;

  /**
   * Names are written and parsed as they stand, so they must match the iCalendar keywords exactly.
   */
  public enum Type {
    BYSECOND, BYMINUTE, BYHOUR, BYDAY, BYMONTH, BYMONTHDAY, BYYEARDAY, BYWEEKNO, BYSETPOS;
  }

  /**
   * Copy the given RecurByList array to create a new one
   * @param byLists
   */
  public static RecurByList[] copyRecurByListArray(final RecurByList[] byLists) {
    // This is a shallow copy: the new array holds the same RecurByList objects.
    if (byLists == null) {
      return null;
    }

    final RecurByList[] copy = new RecurByList[byLists.length];
    System.arraycopy(byLists, 0, copy, 0, byLists.length);
    return copy;
  }

  public RecurByList(final Type type, final int[] values, final int[] dayOrders) {
    this.type = type;
    if (this.type == null) {
      throw new IllegalArgumentException("Type must be non-null");
    }
    this.values = CalendarUtility.copyIntArray(values);
    this.dayOrders = CalendarUtility.copyIntArray(dayOrders);

    // Every constructor ends here, so each instance has passed validate.
    validate();
  }

  public RecurByList(final Type type, final int[] values) {
    this(type, values, null);
  }

  public RecurByList(final RecurByList byList) {
    this(byList.type, byList.values, byList.dayOrders);
  }

  /**
   * Gets the type of this list
   */
  public Type getType() {
    return type;
  }

  /**
   * Gets the integer values in this list
   */
  public int[] getValues() {
    return CalendarUtility.copyIntArray(values);
  }

  /**
   * Gets the day order for each entry in the "values" array. Only meaningful
   * for Type=BYDAY; may be null.
   */
  public int[] getDayOrders() {
    return CalendarUtility.copyIntArray(dayOrders);
  }

  /**
   * Validates the integer values in this list
   */
  private void validate() throws IllegalArgumentException {
    // Ranges are inclusive. Signed ranges exclude 0 as the hole, and -1 already lies outside the
    // ranges starting at 0 or 1. BYDAY values index WEEK_DAYS as value - 1.
    switch (type) {
      case BYSECOND:
      case BYMINUTE:
        validate(0, 59, -1);
        break;

      case BYHOUR:
        validate(0, 23, -1);
        break;

      case BYDAY:
        validate(1, 7, -1);
        //day orders aren't validated since it can be anything.
        break;

      case BYMONTH:
        validate(-12, 12, 0);
        break;

      case BYMONTHDAY:
        validate(-31, 31, 0);
        break;

      case BYYEARDAY:
        validate(-366, 366, 0);
        break;

      case BYWEEKNO:
        validate(-53, 53, 0);
        break;

      case BYSETPOS:
        validate(-366, 366, 0);
        break;
    }
  }

  private void validate(final int min, final int max, final int hole) throws IllegalArgumentException {
    final int length = values.length;
    // An empty list is always rejected, so toRFC2445 never writes just "TYPE=".
    if (length == 0) {
      throw new IllegalArgumentException("Must specificy at least one value");
    }

    for (int counter = 0; counter < length; counter++) {
      if (values[counter] < min || values[counter] > max || values[counter] == hole) {
        throw new IllegalArgumentException("Argument out of range: " + values[counter] + " must be between " + min + " and " + max);
      }
    }
  }

  /**
   * Converts to RFC2445 format for this list
   * @see org.pelrarix.groupware.glow.calendar.RFC2445Streamable
   */
  public void toRFC2445(final RFC2445Stream stream) {
    stream.append(toRFC2445());
  }

  /**
   * Returns iCalendar representation of this BY list.
   */
  public String toRFC2445() {
    final StringBuffer sbuf = new StringBuffer();
    sbuf.append(type.toString());
    sbuf.append('=');
    if (values.length > 0) {

      if (type == Type.BYDAY) {
        for (int i = 0; i < values.length; i++) {
          // A day order of 0 means none. For example, orders {-1, 0} write "-1" before the first
          // day's code and nothing before the second.
          if (dayOrders != null && dayOrders[i] != 0) {
            sbuf.append(dayOrders[i]);
          }
          sbuf.append(CalendarUtility.WEEK_DAYS[values[i] - 1]);
          sbuf.append(',');
        }
      } else {
        for (int i = 0; i < values.length; i++) {
          sbuf.append(values[i]);
          sbuf.append(',');
        }
      }
      // Removes the trailing comma, so values {1, 15, -1} give "BYMONTHDAY=1,15,-1".
      sbuf.deleteCharAt(sbuf.length() - 1);
    }
    return sbuf.toString();
  }

  public static RecurByList fromRFC2445(final String rfc) {
    // StringTokenizer skips empty tokens, so "BYDAY=" or "=MO" yields one token and is rejected.
    // Type.valueOf is case-sensitive and throws IllegalArgumentException on an unknown name.
    StringTokenizer st = new StringTokenizer(rfc, "=");
    if (st.countTokens() != 2) {
      throw new IllegalArgumentException("Invalid BY list");
    }
    final String typeName = st.nextToken();
    final Type _type = Type.valueOf(typeName);
    final String intList = st.nextToken();
    st = new StringTokenizer(intList, ",");
    final int[] _values = new int[st.countTokens()];
    // For types other than BYDAY the day orders stay all zero rather than null.
    final int[] _dayOrders = new int[st.countTokens()];
    if (_type == Type.BYDAY) {
      int i = 0;

      while (st.hasMoreTokens()) {
        // Compose format: [+/-][order_number_with_length_1_to_2]
        String weekday = st.nextToken().trim();
        final int idx = indexOfWeekday(weekday);
        // "-2TH" splits into "-2" and "TH". A token of only digits leaves the weekday empty.
        final String order = weekday.substring(0, idx);     //eg. -2 or +2
        weekday = weekday.substring(idx);                   // eg. TH, FR, ...
        _values[i] = CalendarUtility.indexOf(CalendarUtility.WEEK_DAYS, weekday);

        // A negative index from indexOf is treated as not found.
        if (_values[i] <= -1) {
          throw new IllegalArgumentException("Unknown weekday: " + weekday);
        }

        _values[i]++;        // weekday values are 1-based

        if (order.length() > 0) {
          try {
            // parseInt accepts a leading '+' or '-', so "+2" gives 2.
            _dayOrders[i] = Integer.parseInt(order);
          } catch (final NumberFormatException nfe) {
            throw new IllegalArgumentException("Unknown weekday: " + order + weekday);
          }
        } else {
          _dayOrders[i] = 0;
        }

        i++;
      }
    } else
      try {
        int i = 0;
        while (st.hasMoreTokens()) {
          final String integer = st.nextToken().trim();
          _values[i] = Integer.parseInt(integer);
          i++;
        }
      } catch (final NumberFormatException nfe) {
        // Numbers out of range pass here and are rejected by the constructor's validate.
        throw new IllegalArgumentException(nfe.getMessage());
      }

    return new RecurByList(_type, _values, _dayOrders);
  }

  private static int indexOfWeekday(final String byDay) {
    // Finds the index of the first character that is not a sign or digit, or the string length
    // when there is none.
    int idx = byDay.length();

    for (int i = 0; i < byDay.length(); i++) {
      final char ch = byDay.charAt(i);
      if (ch != '+' && ch != '-' && !Character.isDigit(ch)) {
        idx = i;
        break;
      }
    }
    return idx;
  }

  private static int dayOrderAt(final int[] orders, final int i) {
    // A missing day order means none, the same as 0.
    return (orders == null || i >= orders.length) ? 0 : orders[i];
  }

  /**
   * Checks if this equals another RecurByList
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }

    if (o instanceof RecurByList) {
      final RecurByList r = (RecurByList) o;
      final int[] rValues = r.values;
      // dayOrders take part in equals but not in hashCode; equal lists still share values, so the
      // two stay consistent.
      if (r.type == type && rValues.length == values.length) {
        for (int counter = 0; counter < rValues.length; counter++) {
          if (values[counter] != rValues[counter]
              || dayOrderAt(dayOrders, counter) != dayOrderAt(r.dayOrders, counter)) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Generates a hashCode based on the contents of this RecurByList
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    int result = 17;
    result = 37 * result + type.hashCode();
    for (int counter = 0; counter < values.length; counter++) {
      result = 37 * result + values[counter];
    }
    return result;
  }

} // RecurByList
