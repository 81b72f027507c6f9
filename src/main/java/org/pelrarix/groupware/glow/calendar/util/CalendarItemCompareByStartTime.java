/*
 * Orders CalendarItem objects in ascending start time by calling compareTo on their start times;
 * an argument of any other type fails the cast.
 */
package org.pelrarix.groupware.glow.calendar.util;

import java.util.Comparator;

import org.pelrarix.groupware.glow.calendar.CalendarItem;

/**
* Compare <code>CalendarItem</code> objects by their start time.
*/
public class CalendarItemCompareByStartTime implements Comparator {
	public final int compare(Object o1, Object o2) {
		CalendarItem item1 = (CalendarItem)o1;
		CalendarItem item2 = (CalendarItem)o2;
		return item1.getStartTime().compareTo(item2.getStartTime());	
	}
}
