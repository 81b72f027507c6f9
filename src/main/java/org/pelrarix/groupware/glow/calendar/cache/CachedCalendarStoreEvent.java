/*
 * Event whose source is the CachedCalendarStore and which names the affected calendar; that ID may
 * be null.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.util.EventObject;

public class CachedCalendarStoreEvent extends EventObject {
  private String _calid;
  public CachedCalendarStoreEvent(CachedCalendarStore store) {
    this(store, null);
  }

  public CachedCalendarStoreEvent(CachedCalendarStore store, String calid) {
    super(store);
    _calid = calid; 
  }

  public String getCalid() {
    return _calid;
  }
}
