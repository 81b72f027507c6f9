/*
 * Holds only the identity of a calendar item: UID, optional recurrence ID, URL and item type. It
 * is built from a CalendarItem or from explicit values and cannot be changed afterwards. It can
 * write itself as a bare iCalendar component that carries only UID and RECURRENCE-ID.
 */
package org.pelrarix.groupware.glow.calendar;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.Item;

public class IDCalendarItem extends RFC2445Streamable implements Item {

  private final String uid;

  /** Recurrence ID, which is null for the master */
  private final DateTime rid;

  private final String url;

  private final int itemType;

  /**
   * Copies identity from a full item and rejects a null UID; the explicit-value constructors do
   * not check UID.
   */
  public IDCalendarItem(CalendarItem item) {
    uid = item.getID();
    if (uid == null) {
      throw new IllegalArgumentException("No uid is specified in the calendar item");
    }
    rid = item.getRecurrenceID();
    url = item.getUrl();
    itemType = item.getItemType();
  }

  public IDCalendarItem(String uid, int itemType) {
    this(uid, null, null, itemType);
  }

  public IDCalendarItem(String uid, DateTime rid, int itemType) {
    this(uid, rid, null, itemType);
  }

  public IDCalendarItem(String uid, DateTime rID, String url, int itemType) {
  	this.uid = uid; this.rid = rID; this.url = url; this.itemType = itemType;
  }

  /**
   * The UID is final, so renaming is refused rather than ignored.
   */
  public void setID(String ID) {
    throw new UnsupportedOperationException("Can't set id to a IDCalendarItem");
  }

  public String getID() {
    return uid;
  }

  public String getUID() {
    return uid;
  }

  /** NB: this is not a re-usable fragment of iCalendar content */
  public String getRID() {
    // The master instance (null rid) yields "0"; other instances yield the ISO 8601 form.
    return rid == null ? "0" : rid.toISO8601();
  }

  public DateTime getRid() {
    return rid;
  }

  public String getUrl() {
    return url;
  }

  public Folder getParentFolder() {
    return null;
  }

  public boolean isFolder() {
    return false;
  }

  public int getItemType() {
    return itemType;
  }

  /** Return the appropriate iCalendar component */
  public void toRFC2445(RFC2445Stream out) {
    String type;
    switch (itemType) {
      case 2: type = "VEVENT"; break;
      case 4: type = "VTODO"; break;
      case 16: type = "VJOURNAL"; break;
      // Any other item type writes nothing, not even an empty component.
      default: return;
    }

    out.beginComponent(type);
    out.addSimpleProperty("UID", uid);
    // For the master a null value is passed, and addSimpleProperty then omits the RECURRENCE-ID
    // line entirely.
    out.addSimpleProperty("RECURRENCE-ID", rid == null ? null : getRID());
    out.endComponent();
  }

}
