/*
 * Base for calendar models that holds connection properties, a name, visibility, editability,
 * connection state and an event style, and reports changes through one ListenerHelper set to
 * notify on the event dispatch thread. Item changes go through fireCalendarModelEvent, which turns
 * a type code into one listener call; style and visibility changes fire property events instead.
 * Subclasses supply the CalendarModel storage operations, the related email and the free/busy
 * lookup. The one-argument save passes the THIS_INSTANCE range to the two-argument save.
 */
package com.sun.java.swing.calendar;

import com.sun.java.swing.app.ListenerHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.ui.EventStyle;

public abstract class AbstractCalendarModel implements CalendarModel {
  /**
   * Type codes for fireCalendarModelEvent; each value matches a case in its switch.
   */
  protected static final int DELETE_CALENDAR_ITEM = 0;
  protected static final int ADD_CALENDAR_ITEM = 1;
  protected static final int CHANGED_CALENDAR_ITEM = 2;
  protected static final int CHANGED_ALL = 3;
  /**
   * Relative priority values for fetch, save, import, export, delete and fetch-new work, from
   * fetch at 0 up to fetch-new at 300.
   */
  static final int FETCH_PRIORITY = 0;
  static final int SAVE_PRIORITY = 100;
  static final int IMPORT_PRIORITY = 110;
  static final int EXPORT_PRIORITY = 120;
  static final int DELETE_PRIORITY = 200;
  static final int FETCH_NEW_PRIORITY = 300;
  protected ListenerHelper _listenerHelper = new ListenerHelper(this);
  private EventStyle _style;
  /**
   * Connection properties read by getUserID and getConnectionProperties; neither checks for null,
   * so these must be set before either is called.
   */
  Properties _props;
  String _name;
  boolean _isConnected;
  boolean _isVisible;
  boolean _isEditable;
  /**
   * Re-fires any property change it receives as a change on this model, with the same name and
   * values.
   */
  Handler _handler;
  
  public AbstractCalendarModel() {
    // Listener callbacks, both item events and property changes, are delivered on the Swing event
    // dispatch thread.
    _listenerHelper.setNotifyOnEDT(true);
    _handler = new Handler();
  }
  
  public void addCalendarModelListener(CalendarModelListener listener) {
    this._listenerHelper.addEventListener(CalendarModelListener.class, listener);
  }
  
  public void removeCalendarModelListener(CalendarModelListener listener) {
    this._listenerHelper.removeEventListener(CalendarModelListener.class, listener);
  }
  
  protected void fireCalendarModelEvent(CalItem item, int type) {
    fireCalendarModelEvent(new CalendarModelEvent(this, item), type);
  }
  
  protected void fireCalendarModelEvent(CalItem item, int type, int error) {
    fireCalendarModelEvent(new CalendarModelEvent(this, item, error), type);
  }
  
  /**
   * The wrapper from ListenerHelper is called once, and the code picks the method:
   * ADD_CALENDAR_ITEM (1) calls calendarItemAdded, 2 changed, 0 removed, 3 model changed; any
   * other code calls nothing.
   */
  protected void fireCalendarModelEvent(CalendarModelEvent event, int type) {
    CalendarModelListener listener = this._listenerHelper.getListenerWrapper(CalendarModelListener.class);
    switch (type) {
      case 1:
        listener.calendarItemAdded(event);
        break;
      case 2:
        listener.calendarItemChanged(event);
        break;
      case 0:
        listener.calendarItemRemoved(event);
        break;
      case 3:
        listener.calendarModelChanged(event);
        break;
    } 
  }
  
  /**
   * Gives an empty string when no "user" property is set.
   */
  public String getUserID() { return this._props.getProperty("user", ""); }
  
  /**
   * The calendar ID is whatever this object's toString returns.
   */
  public String getCalID() { return toString(); }
  
  public abstract String getRelatedEmail();
  
  public abstract List<VFreeBusy> fetchFreeBusy(List<String> users, DateTime start, DateTime end);
  
  /**
   * Copies every stored property into the given object, replacing entries with the same key, and
   * returns that same object; a new one is made only for null.
   */
  public Properties getConnectionProperties(Properties props) {
    if (props == null) props = new Properties(); 
    props.putAll(this._props);
    return props;
  }
  
  public void addPropertyChangeListener(PropertyChangeListener pcl) { this._listenerHelper.addPropertyChangeListener(pcl); }
  
  public void removePropertyChangeListener(PropertyChangeListener pcl) { this._listenerHelper.removePropertyChangeListener(pcl); }
  
  public void setEventStyle(EventStyle style) {
    EventStyle oldStyle = this._style;
    this._style = style;
    this._listenerHelper.firePropertyChange("eventStyle", oldStyle, style);
  }
  
  public EventStyle getEventStyle() { return this._style; }
  
  public boolean isEditable() { return this._isEditable; }
  
  public String getName() { return this._name; }
  
  public boolean isConnected() { return this._isConnected; }
  
  /**
   * Fires only on a real change, so the old value is always the negation of the new one.
   */
  public void setVisible(boolean isVisible) {
    if (this._isVisible != isVisible) {
      this._isVisible = isVisible;
      this._listenerHelper.firePropertyChange("visible", !this._isVisible, this._isVisible);
    } 
  }
  
  public boolean isVisible() { return this._isVisible; }
  
  /**
   * Never reports busy.
   */
  public boolean isBusy() { return false; }
  
  // Forwards property changes to this model's own listeners.
  private class Handler implements PropertyChangeListener { public void propertyChange(PropertyChangeEvent pce) { AbstractCalendarModel.this._listenerHelper.firePropertyChange(pce.getPropertyName(), pce.getOldValue(), pce.getNewValue()); } }
  
  public void saveCalendarItem(CalItem item) { saveCalendarItem(item, RecurrenceRule.ModifyRange.THIS_INSTANCE); }
}
