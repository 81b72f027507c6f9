/*
 * Base for event models that keeps EventModelListeners in a ListenerHelper set to notify on the
 * event dispatch thread, and turns a type code into a call on the matching listener method.
 */
package com.sun.java.swing.calendar;

import com.sun.java.swing.app.ListenerHelper;

public abstract class AbstractEventModel implements EventModel {
  protected static final int DELETE_EVENT = 0;
  protected static final int ADD_EVENT = 1;
  protected static final int CHANGED_EVENT = 2;
  protected static final int CHANGED_ALL = 3;
  protected ListenerHelper _listenerHelper = new ListenerHelper(this);
  
  public AbstractEventModel() { this._listenerHelper.setNotifyOnEDT(true); }
  
  public void addEventModelListener(EventModelListener listener) { this._listenerHelper.addEventListener(EventModelListener.class, listener); }
  
  public void removeEventModelListener(EventModelListener listener) { this._listenerHelper.removeEventListener(EventModelListener.class, listener); }
  
  protected void fireEventModelEvent(Event e, int type) { fireEventModelEvent(new EventModelEvent(this, e), type); }
  
  /**
   * Code 1 calls eventAdded, 2 eventChanged, 0 eventRemoved and 3 eventModelChanged; any other
   * code calls nothing.
   */
  protected void fireEventModelEvent(EventModelEvent event, int type) {
    EventModelListener listener = this._listenerHelper.getListenerWrapper(EventModelListener.class);
    switch (type) {
      case 1:
        listener.eventAdded(event);
        break;
      case 2:
        listener.eventChanged(event);
        break;
      case 0:
        listener.eventRemoved(event);
        break;
      case 3:
        listener.eventModelChanged(event);
        break;
    } 
  }
}
