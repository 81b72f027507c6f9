/*
 * Event from a CalendarModel carrying an optional item and an error code; the default code 0 means
 * success, as isSuccessful checks.
 */
package com.sun.java.swing.calendar;

import java.util.EventObject;

public class CalendarModelEvent extends EventObject {
  private CalItem _item;
  
  private int _errorCode = 0;

  /**
   * Leaves the item null and the error code 0.
   */
  public CalendarModelEvent(CalendarModel model) { this(model, null); }
  
  public CalendarModelEvent(CalendarModel model, CalItem item) {
    super(model);
    this._item = item;
  }
  
  public CalendarModelEvent(CalendarModel model, CalItem item, int error) {
    super(model);
    this._item = item;
    this._errorCode = error;
  }
  
  public CalItem getCalendarItem() { return this._item; }
  
  public int getErrorCode() { return this._errorCode; }
  
  public boolean isSuccessful() { return (this._errorCode == 0); }
}
