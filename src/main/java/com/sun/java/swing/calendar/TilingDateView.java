/*
 * Lays out calendar events as tiles across the days of a view, giving each event a row number (its
 * event order) so that events on the same days never share a row, and lets the user drag or resize
 * events by whole days. layout first builds a linked list per start day with layoutEventsByDay,
 * then walks the days, placing each event in the lowest row that is free on its start day and
 * reserving that row on every day it spans. Subclasses supply the geometry through getBounds(day,
 * eventOrder), getDayFromLocation and isDiscontiguous. The state of a drag or resize lives in the
 * outer view's fields, so a view tracks one gesture at a time, and start must come before drag or
 * resize, which come before finish or cancel.
 */
package com.sun.java.swing.calendar;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.ui.CachedEvent1;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.EventController;

/**
 *  TilingDateView is a DateView that lays out it's events in an
 *  horizontal/vertical tiling pattern.
 */

public abstract class TilingDateView extends AbstractDateView {

  /**
   * When true, every change of the dragged days calls layoutDirty for a full re-layout; otherwise
   * only the moving wrapper's bounds are recomputed and repainted.
   */
  private boolean _dynamicEventLayout = false;

  /**
   * One past the highest row used on any day in the last layout; reset to 0 at the start of each
   * layout.
   */
  private int     _maxEventOrder;
  /**
   * Day indices the dragged or resized event spans right now; while a gesture is active,
   * getStartDay, getEndDay, getStart and getEnd report these instead of the stored days.
   */
  private int     _dragStart;
  private int     _dragEnd;
  /**
   * Day under the pointer when the drag began; drag shifts the event by the pointer's offset from
   * it.
   */
  private int     _dragDay;
  /**
   * Becomes true the first time the pointer leaves the original day, so the row reset in drag
   * happens only once per drag.
   */
  private boolean _draggedToDifferedDay;
  /**
   * Row held before the drag, restored on finish or cancel because drag may set the row to 0.
   */
  private int     _dragEventOrder;
  private boolean _resizingFromStart;
  /**
   * Wrapper being dragged or resized; layout anchors it in row 0 and skips it during the per-day
   * walk.
   */
  private TilingEventWrapper _resizeOrDragEvent;
  private Rectangle _tmpRect = new Rectangle();


  public TilingDateView(CalendarModel model){
    super(model);
  }


//Re-layout so that cached event bounds follow the new view bounds
  @Override
public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    if(cacheEventBounds()) {
      layoutDirty();
    }
  }

  /**
   * Returns the date of the day at the given location,
   * clamped to the view's date span.
   */
  @Override
  public long getDateAt(int x, int y){
    DateSpan ds = getDateSpan();
    int day = getDayFromLocation(x, y);
    // Adds the day index to the span start and clamps, so a location outside the span still yields
    // its first or last day.
    _calendar.setTimeInMillis(getDateSpan().getStart());
    _calendar.add(Calendar.DATE, day);
    long time = _calendar.getTimeInMillis();
    if(time > ds.getEnd()){
      time = ds.getEnd();
    }else
    if(time < ds.getStart()){
      time = ds.getStart();
    }
    return time;
  }


  /**
   * Subclasses returning true make wrappers store their rectangles when laid out; setBounds then
   * forces a re-layout so those rectangles match the new size.
   */
  protected boolean cacheEventBounds(){
    return false;
  }

  protected abstract Rectangle getBounds(int day);

  protected abstract Rectangle getBounds(int day, int eventOrder);

  /**
   * Returns null for rows at or past the day's capacity, so callers skip cells where the event
   * does not fit.
   */
  private Rectangle getBoundsCheckOrder(int day, int eventOrder){
    if (eventOrder < getMaxEventOrder(day)) return getBounds(day, eventOrder);
    return null;
  }

  protected abstract int getDayFromLocation(int x, int y);

  protected abstract boolean isDiscontiguous(int startDay, int endDay, int eventOrder);

  protected boolean resetEventOrderOnDrag() { return true; }

  /**
   * Starts from midnight of the span's first day in the view's zone; Calendar.add keeps the
   * wall-clock time, so the result stays at the start of the day even across a DST change.
   */
  protected long getDateForDay(int day) {
    _calendar.setTimeInMillis(DateUtils.startOfDayInMillis(getDateSpan().getStart(), _timezone));
    _calendar.add(Calendar.DATE, day);
    return _calendar.getTimeInMillis();
  }

  /**
   * Clamping makes events that start before or end after the span map to its first or last day, so
   * the result stays within the span.
   */
  protected int getDayInView(long date) {
    DateSpan ds = getDateSpan();
    long start = ds.getStart();
    long end = ds.getEnd();
    //clamp the date to the view's span
    if (date < start) {
      date = start;
    }
    else if (date > end) {
      date = end;
    }
    return DateUtils.getDaysDiff(start, date, _timezone);
  }

  /**
   * The default capacity is large enough that nothing is hidden; subclasses can lower it per day,
   * and events whose row is at or above it are then not shown on that day.
   */
  protected int getMaxEventOrder(int day) {
    return 10000;
  }

  int getMaxEventOrder() {
    return _maxEventOrder;
  }

// ##########################################################
// EventWrapper Layout
// ##########################################################

   void layoutEventsByDay(List<TilingEventWrapper> events, TilingEventWrapper[] dayArray) {
    for(TilingEventWrapper wrapper : events) {
      wrapper.reset();
      TilingEventWrapper ptr;
      int dayStart = wrapper.getStartDay();
      int length   = wrapper.getDayLength();
      if (dayArray[dayStart] == null)
        dayArray[dayStart] = wrapper;
      else if (wrapper.isAllDay()) {
        ptr = dayArray[dayStart];
        int ptrLen = ptr.getDayLength();
        // A new all-day event goes to the head if it is longer than the head or the head is a
        // timed event.
        if (ptrLen < length || ! ptr.isAllDay()) {
          wrapper._next = ptr;
          dayArray[dayStart] = wrapper;
        }
        else {
          // Walks past all-day entries at least as long as the new one and stops before a shorter
          // or timed one, so all-day events of equal length keep their input order.
          for(; ptr._next != null; ptr = ptr._next) {
            ptrLen = ptr._next.getDayLength();
            if (ptrLen < length || ! ptr._next.isAllDay()) break;
          }
          wrapper._next = ptr._next;
          ptr._next = wrapper;
        }
      }
      else {
        // Timed events go at the tail.
        for(ptr = dayArray[dayStart]; ptr._next != null; ptr = ptr._next);
        ptr._next = wrapper;
      }
    }
  }

  @Override
  protected void layout(List<? extends EventWrapper> events) {
    DateSpan ds = getDateSpan();
    int numDaysInView = DateUtils.getDaysDiff(ds.getStart(), ds.getEnd(),
                                              false, _timezone);
    _maxEventOrder = 0;
    int count = events.size();
    // An empty list leaves _maxEventOrder at 0 and every wrapper untouched.
    if(count == 0) return;

    // eventOrder pointers for storing ordered lists
    TilingEventWrapper[] dayArray = new TilingEventWrapper[numDaysInView];
    layoutEventsByDay((List)events, dayArray);

    // For each day, a chain of the row numbers already taken.
    ReservedSlot[] resArray = new ReservedSlot[numDaysInView];
    int i;
    int j;
    int dayStart     = 0;
    int dayEnd       = 0;
    int resizeDragStart = 0;
    int resizeDragEnd= 0;
    //First though, we make certain we plot the resize/drag
    //event first to anchor the plot.
    //We must reserve these slots first
    //and then remove it from the event order so it isnt plotted twice!
    if(_resizeOrDragEvent != null) {
      // The gesture's event takes row 0 on every day it spans before anything else is placed.
      _resizeOrDragEvent.layout(0);
      resizeDragStart = getDayInView(_resizeOrDragEvent.getStart());
      resizeDragEnd = getDayInView(_resizeOrDragEvent.getEnd());
          for(j = resizeDragStart; j <= resizeDragEnd; j++) {
        ReservedSlot.reserveSlot(resArray, j, 0);
          }
    }
    for(i = 0; i < numDaysInView; i++) {
      if(dayArray[i] == null) {
        continue;
      }
      int eventOrder = 0;
      TilingEventWrapper ptr = dayArray[i];
      TilingEventWrapper old = ptr;
      while(ptr != null) {
        // Skipped here because it was already placed and reserved above.
        if (ptr == _resizeOrDragEvent) {
          ptr = ptr._next;
          continue;
        }
        dayStart = ptr.getStartDay();
        dayEnd = ptr.getEndDay();
        // checkFree looks only at the start day, so an event starting before the anchored event
        // but running into its first day would otherwise take row 0 and overlap it.
        if (_resizeOrDragEvent != null && eventOrder == 0 && dayStart <= resizeDragStart && dayEnd >= resizeDragStart)
          eventOrder++;
        // Lowest row not yet reserved on the start day; later days of a multi-day event are
        // reserved but not checked.
        while(!ReservedSlot.checkFree(resArray, i, eventOrder)) {
          eventOrder++;
        }
        ptr.layout(eventOrder);
        // Reserving the row on every spanned day makes events starting later on those days move
        // past it.
        for(j = dayStart; j <= dayEnd; j++) {
          ReservedSlot.reserveSlot(resArray, j, eventOrder);
        }
        eventLayedOut(ptr);
        // The next event on the same day starts its search one row lower.
        eventOrder++;
        old = ptr;
        ptr=ptr._next;
        // Unlinks the event so the list does not survive into the next layout.
        old._next = null;
      }
      //all events on day have been layed out...
      _maxEventOrder = Math.max(_maxEventOrder, eventOrder);
    }
  }

  protected void eventLayedOut(TilingEventWrapper wrapper) { };

  @Override
  protected EventWrapper createEventWrapper(Event event) {
    return new TilingEventWrapper(event);
  }

  /**
   * Scratch array for getNoncachedBounds, shared by all views and replaced with a larger one when
   * an event spans more days than it holds.
   */
  private static Rectangle[] TMP_RECT = new Rectangle[64];

// ##########################################################
// Event Wrapper
// ##########################################################

  class TilingEventWrapper extends EventWrapper{

    private int _startDay;
    private int _endDay;
    private TilingEventWrapper _next;
    private int _eventOrder;
    private boolean _isDiscontiguous;
    private boolean _isDragging;
    private boolean _isResizing;
    private Rectangle[] _discontiguousBounds;
    private Rectangle _bounds;

    protected TilingEventWrapper(Event e){
      super(e);
    }

    private void reset() {
      _startDay = getDayInView(getStart());
      _endDay = getDayInView(getEnd());
      _next = null;
    }

    private void layout(int eventOrder) {
      _eventOrder = eventOrder;
      updateBounds();
    }

    @Override
    public boolean isDragging() {
      return _isDragging;
    }

    @Override
    public boolean isResizing() {
      return _isResizing;
    }

    /**
     * While a gesture is active this is midnight of the drag start day. An all-day CachedEvent1
     * keeps its calendar date: the date is read in the event's start zone and rebuilt as midnight
     * of that date in the view's zone.
     */
    @Override
    public long getStart(){
      if(_isDragging || _isResizing) return getDateForDay(_dragStart);
      Event event = getEvent();
      long start = event.getStart();
      if (! event.isAllDay())
        return start;
      if (event instanceof CachedEvent1) {
        TimeZone eventtz = ((CachedEvent1)event).getStartTimeZone();
        Calendar cal = Calendar.getInstance(eventtz);
        cal.setTimeInMillis(start);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Calendar startCal = Calendar.getInstance(_timezone);
        startCal.set(year, month, day, 0, 0, 0);
        start = startCal.getTimeInMillis();
      }
      return start;
    }

    @Override
    public long getEnd(){
      if(_isResizing || _isDragging) return getDateForDay(_dragEnd);
      Event event = getEvent();
      long end = event.getEnd();
      if (! event.isAllDay())
        return end;
      if (event instanceof CachedEvent1) {
        TimeZone eventtz = ((CachedEvent1)event).getEndTimeZone();
        Calendar cal = Calendar.getInstance(eventtz);
        cal.setTimeInMillis(end);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Calendar endCal = Calendar.getInstance(_timezone);
        // The end becomes 23:59:59 of the event's end date in the view's zone, so it stays inside
        // that day.
        endCal.set(year, month, day, 23, 59, 59);
        end = endCal.getTimeInMillis();
      }
      return end;
    }

    @Override
    public boolean isDiscontiguous(){
      return _isDiscontiguous;
    }

    @Override
    public boolean isVisible() {
      // Without cached bounds, the event is visible if its row fits under the capacity of at least
      // one of its days.
      if (cacheEventBounds())
        return _bounds != null;
      int start = getStartDay();
      int end = getEndDay();
      for (int day = start;  day <= end;  day++) {
        if (_eventOrder < getMaxEventOrder(day)) return true;
      }
      return false;
    }

    @Override
    public Rectangle getBounds(Rectangle rect){
      if(rect == null){
        rect = new Rectangle(0,0,0,0);
      }
      //If the bounds have not been determined,
      //then set the bounds to the empty rectangle
      if(cacheEventBounds()){
        if(_bounds == null){
          rect.setBounds(0, 0, 0, 0);
        }else{
          rect.setBounds(_bounds);
        }
      }else{
        // Unions the event's cell on each day where its row fits; returns null if it fits on none.
        boolean first = true;
        int day = getStartDay();
        int max = getEndDay();
        for (; day <= max; day++) {
          Rectangle cellBounds = getBoundsCheckOrder(day, _eventOrder);
          if (cellBounds != null) {
            if (first) {
              rect.setBounds(cellBounds);
              first = false;
            }
            else {
              rect.add(cellBounds);
            }
          }
        }
        if (first) {
          return null;
        }
      }
      return rect;
    }

    @Override
    public Rectangle[] getBounds(){
      if(cacheEventBounds()){
        if(_discontiguousBounds != null){
          // Returns copies so callers cannot change the cached rectangles.
          Rectangle[] bounds = new Rectangle[_discontiguousBounds.length];
          for(int i = bounds.length-1; i >= 0; --i){
            bounds[i] = new Rectangle(_discontiguousBounds[i]);
          }
          return bounds;
        }
        return null;
      }else{
        return getNoncachedBounds();
      }
    }

    /**
     * Merges consecutive cells with the same y into one rectangle and starts a new one whenever y
     * changes. For example, days 5 to 9 whose cells lie at y=100 for days 5 and 6 and at y=200 for
     * days 7 to 9 give two rectangles.
     */
    private Rectangle[] getNoncachedBounds() {
      int start = getStartDay();
      int end = getEndDay();
      int day;
      for (day = start;  day <= end;  day++) {
        if (_eventOrder < getMaxEventOrder(day)) break;
      }
    // Null when the row is over capacity on every day of the event.
    if (day > end) return null;
      Rectangle[] bounds = TMP_RECT;
      int uniqueDays = 0;
    int lastY = 0;
      if (end - start + 1 > bounds.length)
        bounds = TMP_RECT = new Rectangle[end - start + 1];
      for (day = start;  day <= end;  day++) {
        Rectangle cellBounds = getBoundsCheckOrder(day, _eventOrder);
        if(cellBounds != null) {
          if (uniqueDays == 0 || lastY != cellBounds.y) {
            bounds[uniqueDays] = new Rectangle(cellBounds);
        lastY = cellBounds.y;
            ++uniqueDays;
          }
          else {
            bounds[uniqueDays - 1].add(cellBounds);
          }
        }
      }
      // Copies out the used part so the shared scratch array can be reused on the next call.
      Rectangle[] retBounds = new Rectangle[uniqueDays];
      System.arraycopy(bounds, 0, retBounds, 0, uniqueDays);
      return retBounds;
    }

    private void updateBounds(){
      // Takes the subclass's answer; with cached bounds it is overridden by whether more than one
      // rectangle resulted.
      _isDiscontiguous = TilingDateView.this.isDiscontiguous(getStartDay(), getEndDay(), getEventOrder());
      if(cacheEventBounds()){
        _discontiguousBounds = getNoncachedBounds();
        _bounds = null;
        if(_discontiguousBounds != null){
          // A single rectangle means the event is contiguous, so it is kept only as _bounds.
          if(_discontiguousBounds.length == 1){
            _bounds = _discontiguousBounds[0];
            _discontiguousBounds = null;
            _isDiscontiguous = false;
          }else{
            // _bounds holds the union of all pieces even when the event is split.
            _bounds = new Rectangle(_discontiguousBounds[0]);
            for(int i = 1; i < _discontiguousBounds.length; ++i){
              _bounds.add(_discontiguousBounds[i]);
            }
          }
        }else{
          _isDiscontiguous = false;
        }
      }
    }

    protected int getEventOrder(){
      return _eventOrder;
    }

    protected int getStartDay(){
      if (_isDragging || _isResizing) return _dragStart;
      return _startDay;
    }

    protected int getEndDay(){
      if (_isDragging || _isResizing) return _dragEnd;
      return _endDay;
    }

    protected int getDayLength(){
      return getEndDay()-getStartDay()+1;
    }

    /**
     * Moves only the ends whose day changed, by whole days through Calendar, so the time of day is
     * kept: an event at 10:00 on day 2 whose drag start is day 4 moves to 10:00 two days later. A
     * recurring event asks for a modify range, and a null range leaves the event unchanged while
     * this still returns true.
     */
    private boolean changeStartAndEnd(boolean commit) {
      Event e = getEvent();
      long newStart = e.getStart();
      long newEnd = e.getEnd();
      boolean changed = false;
      // just set the start/end time that has changed
      if (_dragStart != _startDay) {
        _calendar.setTimeInMillis(newStart);
        _calendar.add(Calendar.DATE, _dragStart - _startDay); // this handles DST edge cases
        newStart = _calendar.getTimeInMillis();
        changed = true;
      }
      if (_dragEnd != _endDay) {
        _calendar.setTimeInMillis(newEnd);
        _calendar.add(Calendar.DATE, _dragEnd - _endDay); // this handles DST edge cases
        newEnd = _calendar.getTimeInMillis();
        changed = true;
      }
      if (changed) {
        if (getEvent().isRecurring()) {
          RecurrenceRule.ModifyRange range = CalendarController.getCalendarController().showRecurrenceRangeSelector();
          if (range != null) {
            getEvent().setRange(newStart, newEnd, range);
          }
        } else {
          getEvent().setRange(newStart, newEnd);
        }
      }

      return changed;
    }

    /**
     * Repaints before and after updating, so both the old and the new area are redrawn; does
     * nothing when the days are unchanged.
     */
    private void setLocalDays(int newStart, int newEnd){
      if(_dragEnd != newEnd || _dragStart != newStart){
        repaint();
        _dragStart = newStart;
        _dragEnd = newEnd;
        updateBounds();
        if(_dynamicEventLayout){
          layoutDirty();
        }else{
          repaint();
        }
      }
    }

    /**
     * Restores the row saved at drag start and releases the anchor. If the times did not change,
     * the gesture flags are cleared so the event reports its stored days again.
     */
    private void finishDragOrResize(){
      repaint();
      if (isDragging()) {
        _eventOrder = _dragEventOrder;
      }
      _resizeOrDragEvent = null;
      if (! changeStartAndEnd(true)) {
        _isDragging = false;
        _isResizing = false;
        updateBounds();
        repaint();
      }
    }

    /**
     * Always clears both gesture flags and leaves the event's times untouched.
     */
    private void cancelDragOrResize(){
      repaint();
      if (isDragging()) {
    _eventOrder = _dragEventOrder;
      }
      _isResizing = false;
      _isDragging = false;
      _resizeOrDragEvent = null;
      updateBounds();
      repaint();
    }


    @Override
    protected boolean canResize(int x, int y) {
      // For a split event, only the start edge of the first piece and the end edge of the last
      // piece act as resize handles.
      if(isDiscontiguous()){
        Rectangle[] dBounds = getBounds();
        return canResize(dBounds[0], x, y, true, false) ||
          canResize(dBounds[dBounds.length-1], x, y, false, true);
      }
      return canResize(getBounds(_tmpRect), x, y, true, true);
    }

    /**
     * With a threshold of 4 and bounds x=100, width=50, x in 100..103 hits the start edge and x in
     * 147..149 hits the end edge, each only while y lies within the height.
     */
    private boolean canResize(Rectangle bounds, int x, int y,
                             boolean checkStart, boolean checkEnd) {
      int threshold = getDragThreshold();
      x = x - bounds.x;
      y = y - bounds.y;
      if (checkStart  &&
          x >= 0  &&  x < threshold  &&
          y >= 0  &&  y <= bounds.height)
      {
        //allow resize
        return true;
      }
      else if (checkEnd  &&
               x < bounds.width  &&  x > bounds.width - threshold  &&
               y >= 0  &&  y <= bounds.height)
      {
        //allow resize
        return true;
      }
      return false;
    }

    @Override
    protected void startResize(int x, int y) {
      if(isDiscontiguous()){
        Rectangle[] dBounds = getBounds();
        // Resizing from the start only if the pointer is in the first piece's start zone;
        // otherwise the end moves.
        _resizingFromStart = canResize(dBounds[0], x, y, true, false);
      } else{
        Rectangle bounds = getBounds(_tmpRect);
        x = x - bounds.x;
        _resizingFromStart = (x >= 0) && (x < getDragThreshold());
      }
      _isResizing = true;
      getEvent();
      _resizeOrDragEvent = this;
      // The drag days start equal to the stored days, since getStart and getEnd switch to them
      // once _isResizing is set.
      _dragStart = _startDay;
      _dragEnd = _endDay;
    }

    @Override
    protected void resize(int x, int y) {
      // The grabbed edge follows the pointer's day, and crossing the other edge swaps them so
      // start never exceeds end. For example, resizing the end of days 3 to 5 to day 1 gives days
      // 1 to 3, and resizing the start of days 3 to 5 to day 7 gives days 5 to 7.
      int day = getDayFromLocation(x, y);
      int newStart = _startDay;
      int newEnd = _endDay;
      if(_resizingFromStart) {
        if(day < _endDay) {
          newStart = day;
        }
        else{
          newStart = _endDay;
          newEnd = day;
        }
      }
      else{
        if(day < _startDay) {
      newStart = day;
      newEnd = _startDay;
        }
        else{
          newStart = _startDay;
          newEnd = day;
        }
      }
      setLocalDays(newStart, newEnd);
    }

    @Override
    protected void finishResize() {
      finishDragOrResize();
      EventController.updateEvent(getEvent());
    }

    @Override
    protected void cancelResize() {
      cancelDragOrResize();
    }

    @Override
    protected boolean canDrag(int x, int y) {
      return true;
    }

    @Override
    protected void startDrag(int x, int y) {
      _isDragging = true;
      _dragStart = _startDay;
      _dragEnd = _endDay;
      _dragDay = getDayFromLocation(x, y);
      _dragEventOrder = _eventOrder;
      _draggedToDifferedDay = false;
      _resizeOrDragEvent = this;
    }

    @Override
    protected void drag(int x, int y) {
      int day = getDayFromLocation(x, y);
      // Once the pointer leaves the starting day, the row is reset to 0 if the subclass allows it;
      // layout anchors the dragged event in row 0 anyway.
      if((!_draggedToDifferedDay) && day != _dragDay){
        _draggedToDifferedDay = true;
        if(resetEventOrderOnDrag()){
          repaint();
          _eventOrder = 0;
        }
      }
      // Both ends shift by the pointer offset: an event on days 3 to 5 grabbed on day 4 and moved
      // to day 6 spans days 5 to 7.
      int delta = day-_dragDay;
      setLocalDays(_startDay+delta, _endDay+delta);
    }

    @Override
    protected void finishDrag() {
      finishDragOrResize();
      EventController.updateEvent(getEvent());
    }

    @Override
    protected void cancelDrag() {
      cancelDragOrResize();
    }

    @Override
    public String toString() {
      String dBoundsString = null;
      if(_discontiguousBounds != null){
        dBoundsString = Arrays.asList(_discontiguousBounds).toString();
      }
      return getClass().getName() + "@" + hashCode()
        + "[" + "event=" + getEvent()
        + ", startDay=" + _startDay + ", endDay=" + _endDay
        + ", eventOrder=" + _eventOrder
        + ", isDiscontiguous=" + _isDiscontiguous
        + ", isDragging=" + _isDragging
        + ", isResizing=" + _isResizing
        + ", bounds=" + _bounds
        + ", discontiguousBounds=" + dBoundsString
        + "]";
    }
  }

  /**
   * One node in a day's chain of taken rows; duplicates are allowed and new nodes go at the tail.
   */
  private static class ReservedSlot {
    int _slot;
    ReservedSlot _next;

    static void reserveSlot(ReservedSlot[] resArray, int day, int slot) {
      if(resArray[day] == null) {
    resArray[day] = new ReservedSlot(slot);
      }
      else {
    ReservedSlot ptr;
    for(ptr = resArray[day]; ptr._next != null; ptr = ptr._next);
        ptr._next = new ReservedSlot(slot);
      }
    }

    /**
     * Scans the whole chain, including its last node, for the given row; a day with no chain has
     * every row free.
     */
    static boolean checkFree(ReservedSlot[] resArray, int day, int slot) {
      ReservedSlot ptr = resArray[day];
      if (ptr == null)
        return true;
      if (ptr.getSlot() == slot)
        return false;
      while(ptr._next != null) {
        if(ptr.getSlot() == slot) {
          return false;
        }
        ptr = ptr._next;
      }
      if(ptr.getSlot() == slot) {
        return false;
      }
      return true;
    }

    public ReservedSlot(int slot) {
      _slot = slot;
    }

    public int getSlot(){return _slot;}
    public void setSlot(int slot){_slot = slot;}

  }

}
