/*
 * Contract for a calendar store: create, add, save and delete items, list them by date span and
 * type or by query, and notify listeners. The save and delete forms that take a
 * RecurrenceRule.ModifyRange choose which instances of a recurring item are affected.
 */
package com.sun.java.swing.calendar;

import java.util.List;

import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

public interface CalendarModel {
  CalItem addCalendarItem(CalItem item);
  
  void saveCalendarItem(CalItem item);
  
  void saveCalendarItem(CalItem item, RecurrenceRule.ModifyRange range);
  
  List<CalItem> getCalendarItems(DateSpan span, int type);
  
  List<CalItem> queryCalendarItems(CalendarQuery query);
  
  CalItem createCalendarItem(DateSpan span, int type);
  
  void deleteCalendarItem(CalItem item);
  
  void deleteCalendarItem(CalItem item, RecurrenceRule.ModifyRange range);
  
  boolean isEditable();
  
  void addCalendarModelListener(CalendarModelListener listener);
  
  void removeCalendarModelListener(CalendarModelListener listener);
}
