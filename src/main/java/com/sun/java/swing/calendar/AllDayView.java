/*
 * Lays out all-day and multi-day events in fixed-height rows above a DayView, one column per day
 * at the day view's day width. A property listener on the day view keeps this view's date span and
 * selected span in step, and an event selected in one view clears the selection in the other. Each
 * layout records per day the lowest and highest row used. setBounds then notes whether all rows
 * fit under the visible-row cap, and the scrollable viewport height is limited to that cap.
 * Padding, row height and the cap come from UIManager keys under the "AllDayView" prefix.
 */
package com.sun.java.swing.calendar;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Scrollable;
import javax.swing.UIManager;

public class AllDayView extends TilingDateView implements Scrollable {
  private DayView _dayView;
  private int _padding;
  private int _eventHeight;
  private Rectangle _tmpRect = new Rectangle();
  /**
   * Row cap for the viewport height; 0 means no cap.
   */
  private int _maxEvents;
  /**
   * Highest row placed on each day, indexed by day in view; 0 when none.
   */
  private int[] _maxOrders;
  /**
   * Lowest row placed on each day; -1 marks a day with no event yet.
   */
  private int[] _minOrders;
  private boolean _allEventsShown;
  
  public AllDayView(DayView dayView) {
    super(dayView.getModel());
    this._dayView = dayView;
    dayView.addPropertyChangeListener(new Handler());
    // Copies the day view's span once; later span changes arrive through Handler.
    setDateSpan(dayView.getDateSpan());
  }
  
  public void updateUI() {
    super.updateUI();
    String prefix = getPropertyPrefix();
    // Read again on each look-and-feel update, which overwrites values given to the setters.
    this._padding = UIManager.getInt(prefix + ".padding");
    this._eventHeight = UIManager.getInt(prefix + ".eventHeight");
    this._maxEvents = UIManager.getInt(prefix + ".maxVisibleEvents");
  }
  
  public DayView getDayView() { return this._dayView; }
  
  public void setSelectedDateSpan(DateSpan span) {
    super.setSelectedDateSpan(span);
    getDayView().setSelectedDateSpan(span);
  }
  
  public void setSelectedEvent(Event event) {
    // Selecting an event here clears the day view's selection; null leaves it alone.
    if (event != null) {
      getDayView().setSelectedEvent(null);
    }
    super.setSelectedEvent(event);
  }
  
  /**
   * Changes no layout and triggers no repaint; it takes effect on the next setBounds or viewport
   * size query.
   */
  public void setMaxVisibleEvents(int maxEvents) { this._maxEvents = maxEvents; }
  
  public int getMaxVisibleEvents() { return this._maxEvents; }
  
  public void setEventHeight(int eventHeight) {
    int old = this._eventHeight;
    this._eventHeight = eventHeight;
    // Marks the layout stale, because row positions depend on the row height.
    layoutDirty();
    firePropertyChange("eventHeight", old, this._eventHeight);
  }
  
  public int getEventHeight() { return this._eventHeight; }
  
  public void setPadding(int padding) { this._padding = padding; }
  
  public int getPadding() { return this._padding; }
  
  protected void incrementByHorizontalUnit(boolean positive) { DayView.sharedIncrementByHorizontalUnit(getDayView(), positive); }
  
  protected void incrementByVerticalUnit(boolean positive) { DayView.sharedIncrementByVerticalUnit(getDayView(), positive); }
  
  protected String getPropertyPrefix() { return "AllDayView"; }
  
  protected boolean resetEventOrderOnDrag() { return false; }
  
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    int maxOrder = getMaxEventOrder();
    int maxEvents = getMaxVisibleEvents();
    // True when there is no cap or all rows fit; with a cap of 3, a max order of 2 gives true and
    // 5 gives false.
    this._allEventsShown = (maxEvents == 0 || maxOrder <= maxEvents);
  }
  
  protected void layout(List<? extends AbstractDateView.EventWrapper> events) {
    DateSpan ds = getDateSpan();
    int numDaysInView = DateUtils.getDaysDiff(ds.getStart(), ds.getEnd(), false, this._timezone);
    // Both arrays are reset before super.layout so each day's row range starts fresh for this
    // layout.
    this._maxOrders = reallocArray(this._maxOrders, 0, numDaysInView);
    this._minOrders = reallocArray(this._minOrders, -1, numDaysInView);
    super.layout(events);
  }
  
  protected void eventLayedOut(TilingDateView.TilingEventWrapper wrapper) {
    int start = wrapper.getStartDay();
    int end = wrapper.getEndDay();
    int order = wrapper.getEventOrder();
    // Widens each covered day's range; an event in row 3 on days 1 to 2 sets the minimum from -1
    // to 3 and raises the maximum to at least 3.
    for (int day = start; day <= end; day++) {
      if (this._minOrders[day] == -1) {
        this._minOrders[day] = order;
      } else {
        this._minOrders[day] = Math.min(this._minOrders[day], order);
      } 
      this._maxOrders[day] = Math.max(order, this._maxOrders[day]);
    } 
  }
  
  protected Dimension calculatePreferredSize() {
    Dimension size = this._dayView.getPreferredSize();
    int maxOrder = getMaxEventOrder();
    // Width follows the day view; height is maxOrder times the row stride, e.g. 4 × (16 + 2) = 72.
    size.height = maxOrder * (getEventHeight() + getPadding());
    return size;
  }
  
  // Only all-day events and events spanning at least a day are shown here.
  protected AbstractDateView.EventWrapper createEventWrapper(Event event) {
    // Returning null keeps a timed event that spans less than one day out of this view.
    if (!event.isAllDay() && DateUtils.getDaysSpan(event.getStart(), event.getEnd(), this._timezone) < 1) {
      return null;
    }
    return super.createEventWrapper(event);
  }
  
  protected Rectangle getBounds(int day) {
    int dayWidth = this._dayView.getDayWidth();
    // Column x is day × dayWidth at full height; the shared rectangle is returned, so a caller
    // must copy it before the next call.
    this._tmpRect.setBounds(day * dayWidth, 0, dayWidth, getHeight());
    return this._tmpRect;
  }
  
  protected Rectangle getBounds(int day, int eventOrder) {
    Rectangle bounds = getBounds(day);
    int dayPadding = this._dayView.getDayPadding();
    int padding = getPadding();
    bounds.height = getEventHeight();
    // With padding 4, height 16 and order 2: y = 2 + 2 × 20 = 42; the width then loses dayPadding
    // on both sides.
    bounds.y += padding / 2 + eventOrder * (getEventHeight() + padding);
    bounds.width -= dayPadding + dayPadding;
    bounds.x += dayPadding;
    return bounds;
  }
  
  /**
   * Negative x clamps to day 0; y plays no part.
   */
  protected int getDayFromLocation(int x, int y) { return Math.max(0, x / this._dayView.getDayWidth()); }
  
  /**
   * Rows in this view always count as contiguous.
   */
  protected boolean isDiscontiguous(int startDay, int endDay, int eventOrder) { return false; }
  
  public Dimension getPreferredScrollableViewportSize() {
    // getPreferredSize lays out a pending change first, so the rows counted are those shown
    Dimension size = getPreferredSize();
    int maxOrder = getMaxEventOrder();
    int maxEvents = getMaxVisibleEvents();
    // The cap applies only when positive and smaller than the rows in use.
    if (maxEvents > 0 && maxOrder > maxEvents)
      maxOrder = maxEvents; 
    size.height = maxOrder * (getEventHeight() + getPadding());
    return size;
  }
  
  public boolean getScrollableTracksViewportWidth() { return true; }
  
  public boolean getScrollableTracksViewportHeight() { return false; }
  
  /**
   * Scrolling moves one pixel per step and per block.
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) { return 1; }
  
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) { return 1; }
  
  /**
   * A day with no event reports Integer.MAX_VALUE, so it sorts after any real row.
   */
  int getMinPlacedEventOrder(int day) { return (this._minOrders[day] == -1) ? Integer.MAX_VALUE : this._minOrders[day]; }
  
  int getMaxPlacedEventOrder(int day) { return this._maxOrders[day]; }
  
  /**
   * Row index from the scroll offset; y 40 with a stride of 20 gives row 2.
   */
  int getFirstVisibleRow() { return getVisibleRect().y / (getEventHeight() + getPadding()); }
  
  int getLastVisibleRow() {
    Rectangle visRect = getVisibleRect();
    return (visRect.y + visRect.height) / (getEventHeight() + getPadding());
  }
  
  private int[] reallocArray(int[] array, int initialValue, int numDaysInView) {
    // Reuses the array when long enough, resetting only the first numDaysInView entries.
    if (array == null || array.length < numDaysInView)
      array = new int[numDaysInView]; 
    for (int counter = 0; counter < numDaysInView; counter++)
      array[counter] = initialValue; 
    return array;
  }
  
  void adjustVisibleRow(int amount) {
    int row = getFirstVisibleRow();
    row += amount;
    Rectangle visRect = getVisibleRect();
    // Moves the visible rectangle by whole row strides; a negative amount scrolls up.
    visRect.y += amount * (getEventHeight() + getPadding());
    scrollRectToVisible(visRect);
  }
  
  boolean allEventsShown() { return this._allEventsShown; }
  
  // Keeps this view's date span and selection in step with the day view.
  private class Handler implements PropertyChangeListener {
    private Handler() {}
    
    public void propertyChange(PropertyChangeEvent e) {
      String property = e.getPropertyName();
      // Names are compared by reference, which matches when both sides use the same string
      // literal, since Java interns literals.
      if (property == "dateSpan") {
        AllDayView.this.setDateSpan(AllDayView.this._dayView.getDateSpan());
      } else if (property == "selectedDateSpan") {
        AllDayView.this.setSelectedDateSpan(AllDayView.this._dayView.getSelectedDateSpan());
      } else if (property == "selectedEvent" && AllDayView.this.getDayView().getSelectedEvent() != null) {
        AllDayView.this.setSelectedEvent(null);
      } 
    }
  }
}
