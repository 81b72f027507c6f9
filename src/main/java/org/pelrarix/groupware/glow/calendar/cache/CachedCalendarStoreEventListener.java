/*
 * Callbacks from a CachedCalendarStore, with one method for each kind of change to a calendar.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.util.EventListener;

public interface CachedCalendarStoreEventListener extends EventListener {
  public void calendarAdded(CachedCalendarStoreEvent event);

  public void calendarRemoved(CachedCalendarStoreEvent event);

  public void calendarChanged(CachedCalendarStoreEvent event);
}
