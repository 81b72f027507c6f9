/*
 * Callbacks for item additions, removals and changes in a calendar model, and for changes to the
 * whole model.
 */
package com.sun.java.swing.calendar;

import java.util.EventListener;

public interface CalendarModelListener extends EventListener {
  void calendarItemAdded(CalendarModelEvent event);
  
  void calendarItemRemoved(CalendarModelEvent event);
  
  void calendarItemChanged(CalendarModelEvent event);
  
  void calendarModelChanged(CalendarModelEvent event);
}
