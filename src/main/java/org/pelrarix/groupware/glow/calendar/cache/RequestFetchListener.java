package org.pelrarix.groupware.glow.calendar.cache;

import java.util.List;

import org.pelrarix.groupware.glow.calendar.CalendarItem;

// receives the items of a fetch request
public interface RequestFetchListener {
  /**
   * Receives the items a fetch request produced, together with its tag.
   */
  public void notifyDataReady(List<CalendarItem> calendarItems, int tag);
}
