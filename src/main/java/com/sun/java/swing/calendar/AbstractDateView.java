package com.sun.java.swing.calendar;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.ui.CachedCalItem;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.EventController;
import org.pelrarix.groupware.glow.calendar.ui.PreferencesSettings;

/**
 * AbstractDateView is a convenient superclass for components which display
 * Events associated with a DateSpan.
 *
 */
public abstract class AbstractDateView extends JComponent implements IEventView {
  /**
   * Comparator used to sort EventWrappers.
   */
  static private Comparator<EventWrapper> EVENT_WRAPPER_COMPARATOR = new EventWrapperComparator();

  /**
   * EventPainter responsible for painting the view. The EventPainter is
   * consulted for various bits of information, such: is the right inset,
   * fill property.
   */
  private EventPainter _painter;
  /**
   * Are we editable?
   */
  private boolean _editable = true;

  /**
   * DateSpan we're displaying events for.
   */
  private DateSpan _dateSpan;

  /**
   * If true the layout has changed and needs to be validated.
   */
  private boolean _layoutDirty;

  /**
   * List of all the events in the model.
   */
  protected List<EventWrapper> _events = new ArrayList<EventWrapper>();

  /**
   * Currently selected event.
   */
  private Event _selectedEvent;

  /**
   * Precreated Rectangle used for quick operations.
   */
  private Rectangle _tmpRect = new Rectangle();

  /**
   * Cached minimum size of our cell.
   */
  private Dimension _cachedMinSize;
  /**
   * Cached maximum size of our cells.
   */
  private Dimension _cachedMaxSize;
  /**
   * Cached preferred size of our cells.
   */
  private Dimension _cachedPrefSize;

  /**
   * Padding that should be added to the bounds to get proper dropshadow.
   */
  private Insets _dropShadowInsets;

  /**
   * Model we are representing.
   */
  private CalendarModel _model;

  /**
   * EventWrapper being resized, this is null when active resizing isn't
   * happening.
   */
  private EventWrapper _resizing;

  /**
   * EventWrapper being dragged, this is null when a drag isn't happening
   */
  private EventWrapper _dragging;

  /**
   * MouseEvent setup on the initial mousePressed. Set to null on the
   * mouseReleased.
   */
  private MouseEvent _pressEvent;

  /**
   * Handles events from the CalendarModel and updates the view
   * accordingly.
   */
  private Handler _handler;

  /**
   * Editor responsible for editing the wrappers.
   */
  private EventEditor _editor;
  /**
   * If non-null we have a cell actively being edited. This is the component
   * provided by the EventEditor.
   */
  private Component _activeEditor;
  /**
   * If not null an EventWrapper is currently being edited. If isEditing
   * returns true, this should be non-null. This is the EventWrapper that
   * when passed to the EventEditor resulted in _activeEditor.
   */
  private EventWrapper _editingWrapper;

  /**
   * Date selected by the user.
   */
  private DateSpan _selectedDateSpan;

  /**
   * Calendar instance used internally. When using calendar you must
   * explicitly set the TimeZone.
   */
  Calendar _calendar = Calendar.getInstance();

  /**
   * If true we do anti aliasing.
   */
  private boolean _antialias;
  
  protected TimeZone _timezone;

  private CalendarQuery _filter = null;

  public AbstractDateView(CalendarModel model) {
    // Let the base class handle focus.
    super.setFocusable(true);

    // The timezone is set before setModel and any later setDateSpan, since day boundaries are
    // computed in it.
    _timezone = PreferencesSettings.getCalendarTimeZone();
    _calendar.setTimeZone(_timezone);

    
	  //lets listen to user's calendar timezone settings
    CalendarController.getCalendarController().getPreferences().addPropertyChangeListener("calendar.timezone.timezoneName", new PreferenceListener());
    CalendarController.getCalendarController().getPreferences().addPropertyChangeListener("calendar.timezone.on", new PreferenceListener());
    
    // updateUI calls the abstract getPropertyPrefix from this constructor. Subclass
    // implementations therefore run before subclass fields are initialized and must not rely on
    // them.
    updateUI();
    _layoutDirty = true;
    super.enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK |
                  AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    long today = (new Date()).getTime();
    // Unlike setDateSpan, this initial span is not expanded to day boundaries.
    _dateSpan = new DateSpan(today, today);
    // setModel comes last because fetchEvents reads _dateSpan and _filter.
    setModel(model);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    String pp = getPropertyPrefix();
    
    // Insets that are unset or came from the defaults table (UIResource) are replaced. Other
    // values survive look-and-feel changes.
    if (_dropShadowInsets == null ||
        (_dropShadowInsets instanceof UIResource)) {
      _dropShadowInsets = (Insets)UIManager.get(pp + ".dropShadowPadding");
    }
    // The defaults table must hold a Boolean under prefix + ".antialiased". Unboxing a missing
    // value throws NullPointerException.
    _antialias = (Boolean)UIManager.get(pp + ".antialiased");
    LookAndFeel.installColorsAndFont(this, pp + ".background",
                                     pp + ".foreground", pp + ".font");
    EventPainter painter = getPainter();
    if (painter == null || painter instanceof UIResource) {
      setPainter((EventPainter)UIManager.get(pp + ".painter"));
    }
    EventEditor editor = getEditor();
    if (editor == null || editor instanceof UIResource) {
      setEditor((EventEditor)UIManager.get(pp + ".editor"));
    }
    // The view is opaque unless the defaults table gives prefix + ".opaque".
    setOpaque(true);
    Object oValue = (Boolean)UIManager.get(pp + ".opaque");
    if (oValue != null) {
      setOpaque((Boolean)oValue);
    }
  }

  /**
   * Returns the string to use as a prefix in getting the default properties
   * for the this class. For example, BasicMonthViewUI would return
   * 'MonthView'. This will be appended {@link #updateUI} to read properties
   * from the defaults table, ie 'MonthView.font' would be read for the
   * property 'font'.
   */
  protected abstract String getPropertyPrefix();

  @Override
  public boolean isManagingFocus() {
    return true;
  }

  /**
   * Sets the CalendarModel backing the view.
   */
  public void setModel(CalendarModel model) {
    // The listener is detached from the old model before the new one is stored. A single Handler
    // is created once and reused across models.
    if (_model != null) {
      _model.removeCalendarModelListener(_handler);
    }
    _model = model;
    if (_handler == null) {
      _handler = new Handler();
    }
    if (_model != null) {
      _model.addCalendarModelListener(_handler);
    }
    fetchEvents();
  }
  /**
   * Returns the model backing the view.
   */
  public CalendarModel getModel() {
    return _model;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    layoutDirty();
  }
  
    protected void updateTimeZone() {
    _timezone = PreferencesSettings.getCalendarTimeZone();
    _calendar.setTimeZone(_timezone);
  }

  public void setDateSpan(DateSpan span) {
    if (span == null) {
      throw new NullPointerException("DateSpan must be non-null");
    }
    // A pending edit is committed before the wrappers are replaced for the new span.
    commitEdit();
    DateSpan old = _dateSpan;
    // expand to startofday and endofday
    long start = DateUtils.startOfDayInMillis(span.getStart(), _timezone);  
    long end = DateUtils.endOfDayInMillis(span.getEnd(), _timezone);
    
    _dateSpan = new DateSpan(start, end);
    fetchEvents();
    layoutDirty();
    firePropertyChange("dateSpan", old, _dateSpan);
  }

  public DateSpan getDateSpan() {
    return _dateSpan;
  }

  public void setEditable(boolean editable) {
    if (_editable != editable) {
      _editable = editable;
      // The old value is derived as the negation, since the field has just flipped.
      firePropertyChange("editable", !_editable, _editable);
    }
  }

  public boolean isEditable() {
    return _editable;
  }

  /**
   * Returns true if isEditable and CalendarModel.isEditable is true.
   */
  boolean isEditable0() {
    // This requires a non-null model.
    return isEditable() && getModel().isEditable();
  }

  public void setDropShadowPadding(Insets insets) {
    if (insets == null) {
      _dropShadowInsets = new Insets(0, 0, 0, 0);
    }
    else {
      _dropShadowInsets = (Insets)insets.clone();
    }
    layoutDirty();
  }

  /**
   * A non-null argument is filled in and returned, which avoids allocation. When no padding is
   * set, a new all-zero Insets is returned and the argument is left untouched.
   */
  public Insets getDropShadowPadding(Insets insets) {
    if (_dropShadowInsets == null) {
      return new Insets(0, 0, 0, 0);
    }
    if (insets == null) {
      return (Insets)_dropShadowInsets.clone();
    }
    insets.set(_dropShadowInsets.top, _dropShadowInsets.left,
        _dropShadowInsets.bottom, _dropShadowInsets.right);
    return insets;
  }

  private void fetchEvents() {
    if (getModel() != null) {
      List<CalItem> list = null;
      // The same filter object is changed in place with the current span and item type 2 on each
      // fetch.
      if (_filter != null) {
        _filter.setStartTime(new DateTime(_dateSpan.getStart()));
        _filter.setEndTime(new DateTime(_dateSpan.getEnd()));
        _filter.setItemTypes(2);
        
        list = getModel().queryCalendarItems(_filter);
      }
      else {
        //default filter
        list = getModel().getCalendarItems(_dateSpan,
              2);
      }
    	
      List<Event> newList = new ArrayList<Event>();
      // Every item returned must be an Event. Any other CalItem fails the cast with
      // ClassCastException.
      for (CalItem item : list) {
        newList.add((Event)item);
        EventController.updateEvent((Event)item);
      }
      setEvents(newList);
    } else {
      setEvents(null);
    }
  }

  /**
   * Creates the list of EventWrappers and lays on them out.
   */
  protected void setEvents(List<Event> events) {
    // The selection is kept only if the same Event instance is in the new list. Matching is by
    // identity, so an equal but distinct object clears the selection.
    Event selected = getSelectedEvent();
    _events.clear();
    if (events != null) {
      for (Event appt : events) {
        EventWrapper wrapper = createEventWrapper(appt);
        if (wrapper != null) {
          _events.add(wrapper);
        }
      }
    }
    // This keeps _events sorted, which Handler.add's binarySearch and Tab order rely on.
    Collections.sort(_events, EVENT_WRAPPER_COMPARATOR);
    layoutDirty();
    if (selected != null &&
        getEventWrapper(selected) == null) {
      setSelectedEvent(null, false);
    }
  }

  /**
   * Returns the list of Events.
   */
  public Event[] getEvents() {
    int size = _events.size();
    Event[] events = new Event[size];
    for (int counter = size - 1; counter >= 0; counter--) {
      events[counter] = _events.get(counter).getEvent();
    }
    return events;
  }

  /**
   * Sets the selected Event.
   */
  public void setSelectedEvent(Event event) {
    setSelectedEvent(event, true);
  }

  /**
   * Sets the selected event, potentially scrolling to the cell and
   * repainting.
   */
  private void setSelectedEvent(Event event, boolean repaint) {
    // A pending edit is committed before the selection moves.
    if (isEditing()) {
      commitEdit();
    }
    if (_selectedEvent != event) {
      Event oldSelection = _selectedEvent;
      // The old and new selection are repainted separately. This is skipped while the layout is
      // dirty, since wrapper bounds are stale and a full repaint is pending.
      if (repaint && !_layoutDirty) {
        repaint(_selectedEvent);
      }
      _selectedEvent = event;
      if (repaint && !_layoutDirty) {
        repaint(_selectedEvent);
        if (_selectedEvent != null) {
          EventWrapper w = getEventWrapper(_selectedEvent);
          Rectangle bounds;
          if (!w.isDiscontiguous()) {
            bounds = w.getBounds(_tmpRect);
          }
          else {
            // For an event split into pieces, scrolling targets the first piece.
            bounds = w.getBounds()[0];
          }
          // The height is clipped to the viewport so the top of a tall event stays in view. For
          // example, a 600 px event in a 400 px viewport scrolls to show its top 400 px.
          bounds.height = Math.min(bounds.height,
                                  getVisibleRect().height);
          scrollRectToVisible(bounds);
        }
      }
      _updateCursor();
      firePropertyChange("selectedEvent", oldSelection, _selectedEvent);
      // Selecting an event also selects its date span. Clearing the selection leaves the date span
      // unchanged.
      if (event != null) {
        setSelectedDateSpan(new DateSpan(event.getStart(), event.getEnd()));
      }
    }
  }
  
  public void setFilter(CalendarQuery filter) {
    // Setting the same filter instance again does not refetch.
    if (_filter == filter) {
      return;
    }
    _filter = filter;
    fetchEvents();
  }
  
  public CalendarQuery getFilter() {
    return _filter;
  }

  /**
   * Returns the selected Event.
   */
  public Event getSelectedEvent() {
    return _selectedEvent;
  }

  /**
   * Resets the selected day.
   */
  public void setSelectedDateSpan(DateSpan span) {
    if (!spansEqual(_selectedDateSpan, span)) {
      DateSpan oldDateSpan = _selectedDateSpan;
      layoutIfNecessary();
      _selectedDateSpan = span;
      firePropertyChange("selectedDateSpan", oldDateSpan, span);
    }
  }

  /**
   * Returns true if the two spans are equal, or both null.
   */
  boolean spansEqual(DateSpan ds1, DateSpan ds2) {
    if (ds1 == null && ds2 == null) {
      return true;
    }
    if (ds1 == null) {
      return false;
    }
    if (ds2 == null) {
      return false;
    }
    return ds1.equals(ds2);
  }

  /**
   * Returns the selected DateSpan.
   */
  public DateSpan getSelectedDateSpan() {
    return _selectedDateSpan;
  }

  /**
   * Turns on/off antialiasing.
   */
  public void setAntialiased(boolean value) {
    if (_antialias != value) {
      _antialias = value;
      firePropertyChange("antialiased", !value, value);
    }
  }

  /**
   * Returns true if anti aliasing is being done.
   */
  public boolean isAntialiased() {
    return _antialias;
  }

  /**
   * Returns the threshold in pixels that the user must drag from where they
   * mousePressed before dragging starts. A mouse drag is considered to
   * start if the user moves beyond this threshold, but stays pressed. This
   * returns 5, but is designed to be overriden if it isn't good enough.
   */
  protected int getDragThreshold() {
    return 5;
  }

  /**
   * Sets the painter.
   */
  public void setPainter(EventPainter painter) {
    EventPainter old = _painter;
    _painter = painter;
    firePropertyChange("painter", old, _painter);
  }

  /**
   * Returns the painter.
   */
  public EventPainter getPainter() {
    return _painter;
  }

  /**
   * Sets the EventEditor used to edit EventWrappers.
   */
  public void setEditor(EventEditor editor) {
    _editor = editor;
  }

  /**
   * Returns the EventEditor used to edit EventWrappers.
   */
  public EventEditor getEditor() {
    return _editor;
  }

  /**
   * Edits the specified Event.
   */
  public void edit(Event e) {
    edit(e, false);
  }

  /**
   * Edits the specified Event.
   */
  protected void edit(Event event, boolean pendingEvent) {
    EventEditor editor;

    // cancelEdit runs before setSelectedEvent because setSelectedEvent commits any active edit.
    // This order discards the previous edit instead of committing it.
    if (event != null &&
       isEditable0() && event.isEditable() &&
       (editor = getEditor()) != null) {
      cancelEdit();
      setSelectedEvent(event);

      EventWrapper wrapper = getEventWrapper(event);
      Component editorC;

      if (null != wrapper &&
          (editorC = editor.getEditorComponent(this, wrapper)) != null) {
        Rectangle bounds;

        // If the painter gives no editor bounds, no editor is installed, although the event has
        // already been selected.
        if ((bounds = getPainter().getEditorBounds(this, wrapper, _tmpRect)) != null) {
          _activeEditor = editorC;
          _editingWrapper = wrapper;

          _activeEditor.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
          // The editor component becomes a child of this view, and startEditing is called only
          // after it has its bounds and is added.
          add(_activeEditor);
          _activeEditor.validate();
          _activeEditor.repaint();
          editor.startEditing(this, _editingWrapper, pendingEvent);
          firePropertyChange("editing", Boolean.FALSE, Boolean.TRUE);
        }
      }
    }
  }

  /**
   * Commits the edit.
   */
  public void commitEdit() {
    stopEditting(true);
  }

  /**
   * Cancels the edit.
   */
  public void cancelEdit() {
    stopEditting(false);
  }

  /**
   * Commits or cancels the edit, based on doCommit.
   */
  private void stopEditting(boolean commit) {
    if (isEditing()) {
      EventWrapper wrapper = _editingWrapper;

      _activeEditor.repaint();
      if (commit) {
        if (getEditor().isEditorDirty()) {
          if (wrapper.getEvent().isRecurring()) {
            // For recurring events the user picks the range to modify. A null range means the
            // chooser was dismissed, and the edit is then cancelled.
            RecurrenceRule.ModifyRange range = showRecurrenceRangeSelector();
            if (range == null) {
             getEditor().cancelEdit(this, wrapper);
            } else {
             getEditor().commitEdit(this, wrapper, range);
            }
          } else {
            getEditor().commitEdit(this, wrapper);
          }
          EventController.updateEvent(wrapper.getEvent());
        }
      }
      else {
        getEditor().cancelEdit(this, wrapper);
      }
      // _activeEditor is cleared only after commit or cancel, so isEditing() stays true while the
      // editor runs. Focus returns to the view once the component is removed.
      _editingWrapper = null;
      remove(_activeEditor);
      _activeEditor = null;
      requestFocus();
      firePropertyChange("editing", Boolean.TRUE, Boolean.FALSE);
    }
  }

  /**
   * Returns true if an Event is currently being edited.
   */
  public boolean isEditing() {
    return _activeEditor != null;
  }

  /**
   * Stops dragging, resizing and editting, properly committing or
   * canceling, based on <code>commit</code>.
   */
  protected void stopUserAction(boolean commit) {
    if (commit) {
      commitEdit();
    }
    else {
      cancelEdit();
    }
    if (isResizing()) {
      _resizing.cancelResize();
      _resizing = null;
    }
    else if (isDragging()) {
      _dragging.cancelDrag();
      _dragging = null;
    }
    _pressEvent = null;
    _updateCursor();
  }

  /**
   * Creates an EventWrapper used for the specified Event. The wrapper will
   * then be added to the layout.
   */
  protected abstract EventWrapper createEventWrapper(Event event);

  @Override
  public void setBounds(int x, int y, int w, int h) {
    int oldX = getX();
    int oldY = getY();
    int oldW = getWidth();
    int oldH = getHeight();

    // An active edit is committed because its bounds were computed for the old size. By default a
    // size change does not dirty the layout.
    super.setBounds(x, y, w, h);
    commitEdit();
    if (layoutOnBoundsChange((w != oldW), (h != oldH))) {
      layoutDirty();
    }
  }

  @Override
  public Dimension getMinimumSize() {
    layoutIfNecessary();
    if (!isMinimumSizeSet()) {
      // A copy is returned so callers cannot change the cached size.
      return new Dimension(_cachedMinSize);
    }
    return super.getMinimumSize();
  }

  @Override
  public Dimension getPreferredSize() {
    layoutIfNecessary();
    if (!isPreferredSizeSet()) {
      return new Dimension(_cachedPrefSize);
    }
    return super.getPreferredSize();
  }

  @Override
  public Dimension getMaximumSize() {
    layoutIfNecessary();
    if (!isMaximumSizeSet()) {
      return new Dimension(_cachedMaxSize);
    }
    return super.getMaximumSize();
  }

  /**
   * Subclasses should override this method to return the minimum size of
   * the view. The method is invoked to update the cached minimum size.
   */
  protected Dimension calculateMinimumSize() {
    return calculatePreferredSize();
  }

  /**
   * Subclasses should override this method to return the preferred size of
   * the view. The method is invoked to update the cached preferred size.
   */
  protected abstract Dimension calculatePreferredSize();

  /**
   * Subclasses should override this method to return the maximum size of
   * the view. The method is invoked to update the cached maximum size.
   */
  protected Dimension calculateMaximumSize() {
    // Short.MAX_VALUE is the usual Swing value for an unbounded size.
    return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
  }

  /**
   * Invoked to check if layout needs to occur. This exists to allow
   * subclasses to make modifications to the bounds without having any
   * impact. If you simply invoke setBounds frequently for the same bounds,
   * it's probably a good idea to override this.
   */
  protected boolean layoutOnBoundsChange(boolean h, boolean v) {
    return false;
  }

  /**
   * Subclasses should implement this to layout any components and wrappers
   * that are visible.
   */
  protected abstract void layout(List<? extends EventWrapper> events);

  /**
   * Layout the components, if necessary.
   */
  private void layoutIfNecessary() {
    // The flag is cleared before layout runs. This lets a layoutDirty() call made during layout
    // mark the view dirty again. It also keeps the _updateCursor() below from returning early.
    if (_layoutDirty) {
      _layoutDirty = false;
      layout(_events);
      // The size caches are computed after layout(), so subclasses can derive sizes from the
      // wrapper bounds just set.
      _cachedMinSize = calculateMinimumSize();
      _cachedPrefSize = calculatePreferredSize();
      _cachedMaxSize = calculateMaximumSize();
      _updateCursor();
    }
  }

  /**
   * Marks the layout as dirty and forces a layout at some point in the
   * future.
   */
  protected void layoutDirty() {
    // Repeated calls coalesce: only the first revalidates and repaints, until layoutIfNecessary
    // clears the flag.
    if (!_layoutDirty) {
      _layoutDirty = true;
      revalidate();
      repaint();
    }
  }

  @Override
  public void doLayout() {
    layoutIfNecessary();
    super.doLayout();
  }

  /**
   * Returns true if the component's orientation is LeftToRight.
   */
  boolean isLeftToRight() {
    return getComponentOrientation().isLeftToRight();
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }

    // Setup for AA.
    Object oldAAValue = null;
    // Antialiasing is applied only when the Graphics is a Graphics2D. The previous hint is
    // restored after painting so later users of g are unaffected.
    Graphics2D g2 = ((g instanceof Graphics2D) ? (Graphics2D)g : null);

    if (isAntialiased() && g2 != null) {
      oldAAValue = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
      g2.setRenderingHint(RenderingHints. KEY_TEXT_ANTIALIASING,
                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    // Paint
    layoutIfNecessary();
    paintGrid(g);
    paintEvents(g);

    // Reset AA
    if (isAntialiased() && g2 != null) {
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldAAValue);
    }
  }

  /**
   * Paints a grid to g.
   */
  protected void paintGrid(Graphics g) {
  }

  /**
   * Paints the Events.
   */
  protected void paintEvents(Graphics g) {
    Rectangle clip = g.getClipBounds();
    EventWrapper selectedWrapper = null;
    Event selectedAppt = getSelectedEvent();

    // The selected event is held back and painted last, so it is drawn over any events it
    // overlaps.
    for (EventWrapper wrapper : _events) {
      if (wrapper.getEvent() != selectedAppt) {
        if (wrapper.isVisible() && wrapper.intersects(clip)) {
          paintEvent(g, wrapper);
        }
      } else {
        selectedWrapper = wrapper;
      }
    }
    if (selectedWrapper != null && selectedWrapper.intersects(clip)) {
      paintEvent(g, selectedWrapper);
    }
  }

  /**
   * Paints the Event of the EventWrapper <code>wrapper</code>.
   */
  protected void paintEvent(Graphics g, EventWrapper wrapper) {
    if (wrapper.isVisible()) {
      getPainter().paint(this, g, wrapper,
                         (getSelectedEvent() == wrapper.getEvent()));
    }
  }

  /**
   * Repaints the Event, if it exists in the model and the layout isn't
   * dirty.
   */
  protected void repaint(Event event) {
    if (event != null && !_layoutDirty) {
      EventWrapper wrapper = getEventWrapper(event);
      if (wrapper != null) {
        wrapper.repaint();
      }
    }
  }

 /**
  * Shows the dialog asking users for the recurrence range.
  */
 private RecurrenceRule.ModifyRange showRecurrenceRangeSelector() {
	  return CalendarController.getCalendarController().showRecurrenceRangeSelector();
 }

  @Override
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                      int condition, boolean pressed) {
    boolean retValue = super.processKeyBinding(ks, e, condition, pressed);

    // Keys are handled here only if no regular binding took them, and only on key press.
    if (!retValue && condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && e.getID() == KeyEvent.KEY_PRESSED) {
      int code = e.getKeyCode();

      // Escape always cancels the edit, resize or drag.
      if (code == KeyEvent.VK_ESCAPE) {
        stopUserAction(false);
        return true;
      }
      // While editing, resizing or dragging, all other keys are consumed without action.
      if (isEditing() || isResizing() || isDragging()) {
        return true;
      }
      if (code == KeyEvent.VK_TAB) {
    	int mod = e.getModifiers();
    	if (mod == 0) {
         selectNextEvent(true);
    	} else if ((mod & 1) == 1) {
         selectNextEvent(false);
    	}
        return true;
      }
      if (!isEditing() && e.getModifiers() == 0) {
        // Might want to make the following configurable ...
        boolean ltr = true;

        // In right-to-left orientation the Left arrow moves in the positive direction.
        if (!getComponentOrientation().isLeftToRight()) {
          ltr = false;
        }
        switch(code) {
        case KeyEvent.VK_LEFT: case KeyEvent.VK_KP_LEFT:
          incrementByHorizontalUnit(!ltr);
          return true;
        case KeyEvent.VK_DOWN: case KeyEvent.VK_KP_DOWN:
          incrementByVerticalUnit(true);
          return true;
        case KeyEvent.VK_RIGHT: case KeyEvent.VK_KP_RIGHT:
          incrementByHorizontalUnit(ltr);
          return true;
        case KeyEvent.VK_UP: case KeyEvent.VK_KP_UP:
          incrementByVerticalUnit(false);
          return true;
        case KeyEvent.VK_PAGE_DOWN:
          incrementByVerticalBlock(true);
          return true;
        case KeyEvent.VK_PAGE_UP:
          incrementByVerticalBlock(false);
          return true;
        case KeyEvent.VK_BACK_SPACE: case KeyEvent.VK_DELETE:
          // Delete the selected event.
          {
            // The next event is found before deletion, so the selection moves on. If it is the
            // only event, getNextEvent returns it and the selection is cleared instead.
            Event nextEvent = getNextEvent(true);
            Event selectedEvent = getSelectedEvent();

            if (isEditable0() && selectedEvent != null && selectedEvent.isEditable()) {
              if (selectedEvent.isRecurring()) {
                RecurrenceRule.ModifyRange range = showRecurrenceRangeSelector();
                // A dismissed range chooser aborts the delete.
                if (range == null) {
                  return true;
                }
                getModel().deleteCalendarItem(selectedEvent, range);
              } else {
               getModel().deleteCalendarItem(selectedEvent);
              }
              EventController.eventDeleted(selectedEvent);
              if (nextEvent != selectedEvent && nextEvent != null) {
                setSelectedEvent(nextEvent);
              } else {
                setSelectedEvent(null);
              }
            }
          }
          return true;
        default:
          break;
        }
      }
      // Any other key except Shift, Control or Alt alone starts editing the selected event; one
      // with Control held is left to the menus' shortcuts.
      if (!isEditing() && getSelectedEvent() != null && isFocusOwner() && !e.isControlDown()) {
        // Start editting the event the user is interested in.
        if (code != KeyEvent.VK_CONTROL && code != KeyEvent.VK_ALT &&
            code != KeyEvent.VK_SHIFT) {
          // Don't edit if the user hits shift, control or alt.
          edit(getSelectedEvent(), true);
          return true;
        }
      }
    }
    return retValue;
  }

  @Override
  protected void processKeyEvent(KeyEvent e) {
    super.processKeyEvent(e);
    // Key events the bindings did not consume are re-sent to the editor component with it as the
    // source. An example is the KEY_TYPED that follows the press which started editing.
    if (!e.isConsumed() && isEditing()) {
      Component editor = _editor.getEditor();

      editor.dispatchEvent(new KeyEvent(editor, e.getID(), e.getWhen(),
                          e.getModifiers(), e.getKeyCode(), e.getKeyChar(),
                           e.getKeyLocation()));
    }
  }

  @Override
  protected void processFocusEvent(FocusEvent e) {
    // Repaint the selected event.
    Event selectedEvent = getSelectedEvent();

    // The selected event is repainted on focus changes, since its painting may depend on focus.
    if (selectedEvent != null) {
      repaint(selectedEvent);
    }
  }

  /**
   * Selects the first visible Event.
   */
  public void selectFirstEvent() {
    setSelectedEvent(null);
    selectNextEvent(true);
  }

  /**
   * Selects the next visible appointment, based on the value of forward.
   */
  protected void selectNextEvent(boolean forward) {
    Event e = getNextEvent(forward);
    if (e != null) {
      setSelectedEvent(e);
    }
  }

  /**
   * Returns the next selectable Event based on <code>forward</code>.
   */
  protected Event getNextEvent(boolean forward) {
    int eSize = _events.size();
    if (eSize > 0) {
      int index;

      Event e = getSelectedEvent();
      if (e == null) {
        if (forward) {
          index = 0;
        }
        else {
          index = eSize - 1;
        }
      }
      else {
        index = indexOfEvent(e);
        // Step to the next Event.
        if (forward) {
          // indexOfEvent returns -1 if the selected event is no longer in the list. Then forward
          // gives (-1 + 1) % size = 0 and backward wraps to the last index. With 4 wrappers, index
          // 3 forward wraps to 0.
          index = (index + 1) % eSize;
        }
        else if (--index < 0) {
          index = eSize - 1;
        }
      }
      // The loop visits each wrapper at most once, starting at index. It returns null if no
      // wrapper is visible.
      int first = index;
      do {
        EventWrapper wrapper = _events.get(index);
        if (wrapper.isVisible()) {
          return wrapper.getEvent();
        }
        if (forward) {
          index = (index + 1) % eSize;
        }
        else if (--index < 0) {
          index = eSize - 1;
        }
      } while (index != first);
    }
    return null;
  }

  /**
   * Invoked when the Event selection should be moved by a 'unit'.
   */
  protected void incrementByHorizontalUnit(boolean positive) {
  }

  /**
   * Invoked when the Event selection should be moved by a 'unit'.
   */
  protected void incrementByVerticalUnit(boolean positive) {
  }

  /**
   * Invoked when the Event selection should be moved by a 'block'.
   */
  protected void incrementByVerticalBlock(boolean positive) {
  }

  @Override
  protected void processMouseEvent(MouseEvent e) {
    if (!e.isConsumed()) {
      switch(e.getID()) {
      case MouseEvent.MOUSE_ENTERED:
        mouseEntered(e);
        break;
      case MouseEvent.MOUSE_RELEASED:
        mouseReleased(e);
        break;
      case MouseEvent.MOUSE_PRESSED:
        mousePressed(e);
        break;
      case MouseEvent.MOUSE_CLICKED:
        mouseClicked(e);
        break;
      }
    }
    // The superclass still receives every mouse event, so registered listeners are notified even
    // when this view handled it.
    super.processMouseEvent(e);
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent e) {
    if (!e.isConsumed()) {
      switch(e.getID()) {
      case MouseEvent.MOUSE_DRAGGED:
        mouseDragged(e);
        break;
      case MouseEvent.MOUSE_MOVED:
        mouseMoved(e);
        break;
      }
    }
    super.processMouseMotionEvent(e);
    if (!e.isConsumed() && isEditing()) {
      Component editor = _editor.getEditor();

      // While editing, mouse motion goes to the editor in its own coordinates.
      editor.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editor));
    }
  }

  /**
   * Invoked when the mouse is released.
   */
  protected void mouseReleased(MouseEvent e) {
    if (isResizing()) {
      EventWrapper resizing = _resizing;

      resizing.resize(e.getX(), e.getY());
      _resizing = null;
      // _resizing is cleared before finishResize so that isResizing() is already false while the
      // change is committed. A model callback that runs during the commit calls stopUserAction,
      // which would otherwise call cancelResize on this same wrapper.
      resizing.finishResize();

      // Have to check if null, the wrapper may have been removed
      // while finishing.
      if (getEventWrapper(resizing.getEvent()) != null) {
        setSelectedEvent(resizing.getEvent());
      }

      // update the cursor
      _updateCursor(e);
    }
    else if (isDragging()) {
      EventWrapper dragging = _dragging;

      // Drag coordinates are clamped to the view. For example, x = -12 becomes 0 and x = width +
      // 30 becomes width. Resize coordinates are not clamped.
      dragging.drag(Math.min(getWidth(), Math.max(0, e.getX())),
                    Math.min(getHeight(), Math.max(0, e.getY())));
      _dragging = null;
      // As with resizing, _dragging is cleared first so that a model callback fired by finishDrag
      // does not cancel this drag through stopUserAction.
      dragging.finishDrag();

      // Have to check if null, the wrapper may have been removed
      // while finishing.
      if (getEventWrapper(dragging.getEvent()) != null) {
        setSelectedEvent(dragging.getEvent());
      }

      // update the cursor
      _updateCursor(e);
    }
  }

  /**
   * Invoked when the mouse enters the view.
   */
  protected void mouseEntered(MouseEvent e) {
  }

  /**
   * Invoked when the mouse is moved over the view.
   */
  protected void mouseMoved(MouseEvent e) {
    // Layout runs first, because _updateCursor does nothing while the layout is dirty.
    layoutIfNecessary();
    _updateCursor(e);
  }

  /**
   * Invoked when the mouse is dragged.
   */
  protected void mouseDragged(MouseEvent e) {
    if (isResizing()) {
      _resizing.resize(e.getX(), e.getY());
    }
    else if (isDragging()) {
      _dragging.drag(Math.min(getWidth(), Math.max(0, e.getX())),
                     Math.min(getHeight(), Math.max(0, e.getY())));
    }
    else if (!isEditing() && isEditable0()) {
      // If the mouse has moved from the anchor point more than the drag
      // threshold, the item at the location of the anchor point becomes
      // dragging.
      Event selected = getSelectedEvent();

      // Dragging starts once either axis moves at least the threshold. With threshold 5, a press
      // at (10,10) and a drag to (15,12) starts a drag.
      if (selected != null && selected.isEditable() &&
          _pressEvent != null &&
          ((Math.abs(e.getX() - _pressEvent.getX()) >= getDragThreshold()) ||
           (Math.abs(e.getY() - _pressEvent.getY()) >= getDragThreshold()))) {
        EventWrapper wrapper = getEventWrapper(selected);

        // canDrag is checked at the press point. The wrapper then moves at once to the current
        // point.
        if (wrapper.canDrag(_pressEvent.getX(), _pressEvent.getY())) {
          setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
          startDrag(getEventWrapper(selected), _pressEvent);
          _dragging.drag(Math.min(getWidth(), Math.max(0, e.getX())),
                         Math.min(getHeight(), Math.max(0, e.getY())));
        }
      }
    }
  }

  /**
   * Invoked when the mouse is clicked.
   */
  protected void mouseClicked(MouseEvent e) {
  }

  /**
   * Invoked when the mouse is pressed.
   */
  protected void mousePressed(MouseEvent e) {
    if (isRequestFocusEnabled()) {
      requestFocus();
    }
    Event selected = getSelectedEvent();
    EventWrapper wrapper = getEventWrapper(selected);

    // The anchor is reset on every press and set again only when a drag may follow.
    _pressEvent = null;
    if (wrapper != null && wrapper.contains(e.getX(), e.getY())) {
      if (!isEditing() && isEditable0() && selected.isEditable()) {
        // The press was on the selected Event and the Event can be edited,
        // potentially start editing.
        Rectangle editBounds = getPainter().getEditorBounds(this, wrapper,
                                                            null);
        // A press inside the editor bounds of the already-selected event starts editing, and the
        // press itself is forwarded to the editor.
        if (editBounds != null && editBounds.contains(e.getX(), e.getY())) {
          edit(selected, true);
          if (isEditing()) {
            // Forward the press to the editor.
            Component editor = _editor.getEditor();

            editor.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editor));
            return;
          }
        }
      }
      // The commit may change the model. The Handler then removes and re-adds the event with a new
      // wrapper, so layout is refreshed and the wrapper is looked up again below.
      commitEdit();
      // If the selected Event can be resized, start the resize operation.
      layoutIfNecessary();
      wrapper = getEventWrapper(selected);
      if (selected.isEditable() && wrapper.canResize(e.getX(), e.getY())) {
        startResize(wrapper, e);
      }
      else {
        _pressEvent = e;
      }
      e.consume();
    }
    else {
      // First mouse press on this item, select it
      selected = getEventAt(e.getX(), e.getY());
      // A press off the selected event selects whatever event is under it, or clears the
      // selection.
      setSelectedEvent(selected);
      if (isEditable0() && selected != null &&
          selected.isEditable() && !isEditing()) {
        wrapper = getEventWrapper(selected);
        if (wrapper.canResize(e.getX(), e.getY())) {
          startResize(wrapper, e);
        }
        else {
          _pressEvent = e;
        }
      }
      if (selected != null) {
        e.consume();
      }
      else {
        long pressDate = getDateAt(e.getX(), e.getY());
        // A non-zero date from getDateAt is accepted even outside the span. Zero is accepted only
        // if the span contains it.
        if (pressDate != 0 || getDateSpan().contains(pressDate)) {
          setSelectedDateSpan(new DateSpan(pressDate, pressDate));
        }
      }
    }
  }

  /**
   * Returns true if <code>e</code> can perform a function, such as
   * setting the selectedDate.
   */
  protected boolean canProcess(MouseEvent e) {
    long pressDate = getDateAt(e.getX(), e.getY());
    return getDateSpan().contains(pressDate);
  }

  /**
   * Updates the cursor based at current location of the mouse.
   */
  private void _updateCursor() {
    _updateCursor(null);
  }

  /**
   * Updates the cursor based on the passed in MouseEvent. A null MouseEvent
   * uses the current location of the mouse, if it is over the view.
   */
  private void _updateCursor(MouseEvent e) {
    // The cursor is not updated while the layout is dirty, because the wrapper bounds are stale.
    if (_layoutDirty) {
      return;
    }
    if (e != null) {
      updateCursor(e.getX(), e.getY());
    }
    else {
      // getMousePosition returns null when the pointer is not over the view, and the cursor is
      // then left unchanged.
      Point loc = getMousePosition();

      if (loc != null) {
        updateCursor(loc.x, loc.y);
      }
    }
  }

  /**
   * Updates the cursor based on the properties of the EventWrapper under
   * the <code>x</code>,<code>y</code> location.
   */
  protected void updateCursor(int x, int y) {
    Cursor cursor = null;

    // The priority is text cursor inside the selected event's editor bounds, then resize, then
    // move. A null cursor makes the view use its parent's cursor.
    if (isEditable0() && x >= 0 && y >= 0) {
      Event event = getEventAt(x, y);

      if (event != null && event.isEditable()) {
        EventWrapper wrapper = getEventWrapper(event);
        if (getSelectedEvent() == event) {
          Rectangle editBounds = getPainter().getEditorBounds(this, wrapper,
                                                              _tmpRect);

          if (editBounds != null && editBounds.contains(x, y)) {
            cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
          }
        }
        if (cursor == null) {
          // See if the Event can be resized.
          if (wrapper.canResize(x, y)) {
            cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
          }
          else if (wrapper.canDrag(x, y)) {
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
          }
        }
      }
    }
    setCursor(cursor);
  }

  /**
   * Begins resizing the specified EventWrapper.
   */
  private void startResize(EventWrapper w, MouseEvent e) {
    _resizing = w;
    _resizing.startResize(e.getX(), e.getY());
  }

  /**
   * Returns true if an Event is being resized.
   */
  protected boolean isResizing() {
    return (_resizing != null);
  }

  /**
   * Returns true if an Event is being dragged.
   */
  protected boolean isDragging() {
    return (_dragging != null);
  }

  /**
   * Begins dragging the specified EventWrapper.
   */
  private void startDrag(EventWrapper wrapper, MouseEvent e) {
    _dragging = wrapper;
    _dragging.startDrag(e.getX(), e.getY());
  }

  /**
   * Returns the EventWrapper for the specified Event. The passing in a null
   * Event is safe.
   */
  protected EventWrapper getEventWrapper(Event event) {
    // Lookup is a linear scan matching by identity.
    if (event == null) {
      return null;
    }

    for (EventWrapper wrapper : _events) {
      if (wrapper.getEvent() == event) {
        return wrapper;
      }
    }
    return null;
  }

  /**
   * Returns the index of the EventWrapper holding <code>e</code>.
   */
  private int indexOfEvent(Event e) {
    for (int counter = _events.size() - 1; counter >= 0; counter--) {
      if (_events.get(counter).getEvent() == e) {
        return counter;
      }
    }
    return -1;
  }

  /**
   * Returns the bounds of <code>event</code> within this view.
   *
   * @return the bounds of the event, or null if event isn't in this
   *              view.
   */
  public Rectangle getBounds(Event event) {
    layoutIfNecessary();
    EventWrapper wrapper = getEventWrapper(event);
    if (wrapper != null) {
      return wrapper.getBounds(null);
    }
    return null;
  }

  /**
   * Returns the Event at the location <code>x</code>,<code>y</code>.
   */
  public Event getEventAt(int x, int y) {
    for (EventWrapper wrapper : _events) {
      if (wrapper.contains(x, y) && wrapper.isVisible()) {
        return wrapper.getEvent();
      }
    }
    return null;
  }

  /**
   * Returns the date for the specified coordinates.
   */
  public long getDateAt(int x, int y) {
    // Subclasses override this. Zero is returned when no date applies.
    return 0;
  }

  /**
   * EventWrapper represents an Event and Object associated with that
   * Event. You subclass EventWrapper to create an alternate wrapper.
   *
   */
  public abstract class EventWrapper {
    /**
     * The Event this EventWrapper holds.
     */
    private Event _event;

    /**
     * Creates a new EventWrapper with the specified parameters.
     */
    protected EventWrapper(Event event) {
      _event = event;
    }

    /**
     * <code>isDiscontiguous</code> returns true if this wrapper represents
     * multiple, disjoing portions of the view.  Subclasses should override
     * if they wish to return a value other than false.
     */
    public boolean isDiscontiguous() {
      return false;
    }

    /**
     * Returns the Event this is holding.
     */
    public Event getEvent() {
      return _event;
    }

    /**
     * Returns the start of this Calendar Item. This will always return the
     * value returned from getEvent().getStart(). You can override this to
     * return a different value.
     */
    public long getStart() {
      return getEvent().getStart();
    }

    /**
     * Returns the end of this Calendar Item. This will always return the
     * value returned from getEvent().getEnd(). You can override this to
     * return a different value.
     */
    public long getEnd() {
      return getEvent().getEnd();
    }

    /**
     * Returns true if this is an allDay Event.
     */
    public boolean isAllDay() {
      return getEvent().isAllDay();
    }

    /**
     * Returns true if this EventWrapper should be displayed.
     */
    public boolean isVisible() {
      // _tmpRect is a shared scratch rectangle. isVisible, contains, intersects, repaint, edit and
      // updateCursor overwrite it, so a result held in it is valid only until the next such call.
      Rectangle bounds = getBounds(_tmpRect);

      return (bounds.width > 0 && bounds.height > 0);
    }

    /**
     * Returns the adjusted bounds of this EventWrapper.
     */
    Rectangle getAdjustedBounds(Rectangle bounds) {
      // Only non-empty bounds are grown by the drop shadow padding. For example, (10,20,100,30)
      // with top 1, left 2, bottom 3 and right 4 becomes (8,19,106,34).
      bounds = getBounds(bounds);
      if (bounds.width > 0 && bounds.height > 0) {
        bounds.x -= _dropShadowInsets.left;
        bounds.y -= _dropShadowInsets.top;
        bounds.width += _dropShadowInsets.left + _dropShadowInsets.right;
        bounds.height += _dropShadowInsets.top + _dropShadowInsets.bottom;
      }
      return bounds;
    }

    /**
     * Repaints the area this Event represents.
     */
    public void repaint() {
      AbstractDateView.this.repaint(getAdjustedBounds(_tmpRect));
    }

    /**
     * Returns the bounds of the EventWrapper within the view. If
     * isDiscontiguous returns true, this will return the union of any
     * bounds returned via getBounds().
     */
    public abstract Rectangle getBounds(Rectangle bounds);

    /**
     * Returns the bounds of the EventWrapper within the view. This is to be
     * used if isDiscontiguous returns true. The default implementation
     * returns null.
     */
    public Rectangle[] getBounds() {
      return null;
    }

    /**
     * Returns true if this EventWrapper intersects the rectangle
     * <code>rect</code>.
     */
    private boolean intersects(Rectangle rect) {
      Rectangle bounds = getAdjustedBounds(_tmpRect);

      return (bounds.width > 0 && bounds.height > 0 && rect.intersects(bounds));
    }

    /**
     * Returns true if this EventWrapper contains the point
     * <code>x</code>,<code>y</code>.
     */
    public boolean contains(int x, int y) {
      Rectangle bounds = getBounds(_tmpRect);

      if (bounds != null && bounds.width > 0 && bounds.height > 0 &&
          bounds.contains(x, y)) {
        // The union bounds serve as a quick reject. Then each separate piece is tested.
        if (isDiscontiguous()) {
          // Checking if the x, y lies in any of the bounds
          Rectangle[] dBounds = getBounds();

          for (int counter = 0; counter < dBounds.length; counter++) {
            if (dBounds[counter].contains(x, y)) {
              return true;
            }
          }
          return false;
        }
        return true;
      }
      return false;
    }

    /**
     * Returns true if the EventWrapper is being resized.
     */
    public boolean isResizing() {
      return false;
    }

    /**
     * Returns true if the Event can be resized by the pressed at the location
     * <code>x</code>,<code>y</code> of the mouse.
     */
    protected boolean canResize(int x, int y) {
      return false;
    }

    /**
     * Starts resizing the Event at the location <code>x</code>,
     * <code>y</code>. This is only called if the cursor is the resize
     * cursor, eg the Event can be resized.
     */
    protected void startResize(int x, int y) {
    }

    /**
     * Resizes the event to fit <code>x</code>,<code>y</code>.
     */
    protected void resize(int x, int y) {
    }

    /**
     * Finishes the resizing of the Event, commiting the changes to the
     * Model.
     */
    protected void finishResize() {
    }

    /**
     * Cancels the resize.
     */
    protected void cancelResize() {
    }

    /**
     * Returns true if the EventWrapper is being editted.
     */
    public boolean isEditing() {
      // A wrapper is editing only while it is the view's _editingWrapper.
      return (this == _editingWrapper);
    }

    /**
     * Returns true if the EventWrapper is being draged.
     */
    public boolean isDragging() {
      return false;
    }

    /**
     * Returns true if the Event can be dragged from the pressed at the
     * location <code>x</code>,
     * <code>y</code> of the mouse.
     */
    protected boolean canDrag(int x, int y) {
      return false;
    }

    /**
     * Starts dragging the Event from the location <code>x</code>,
     * <code>y</code>.
     */
    protected void startDrag(int x, int y) {
    }

    /**
     * Repaints the EventWrapper to the position <code>x</code>,
     * <code>y</code>.
     */
    protected void drag(int x, int y) {
    }

    /**
     * Finishes the drag.
     */
    protected void finishDrag() {
    }

    /**
     * Cancels the drag.
     */
    protected void cancelDrag() {
    }
  }

  /**
   * Compares two EventWrappers.
   */
  private static class EventWrapperComparator implements Comparator<EventWrapper> {
    /**
     * Orders EventWrapper by start date, then all-day first, then end date.
     */
    public int compare(EventWrapper a, EventWrapper b) {
      long delta = a.getStart() - b.getStart();

      if (delta != 0) {
        return (delta < 0) ? -1 : 1;
      }
      if (a.isAllDay()) {
        if (b.isAllDay()) {
          return 0;
        }
        return -1;
      }
      else if (b.isAllDay()) {
        return 1;
      }

      // Operands are reversed here, so for equal starts the later end sorts first. For example,
      // two timed events both starting at 9:00 and ending at 11:00 and 10:00 sort as the 11:00
      // one, then the 10:00 one. All-day events come before timed events with the same start.
      delta = b.getEnd() - a.getEnd();
      if (delta == 0) {
        return 0;
      }
      return (delta < 0) ? -1 : 1;
    }
  }


  /**
   * Handler handles updating the view as the underlying CalendarModel
   * changes.
   */
  private class Handler implements CalendarModelListener {
    public void calendarItemAdded(CalendarModelEvent e) {
      // On a failed model operation, any user action is committed and the whole list is fetched
      // again, so the view matches the model.
      if (!e.isSuccessful()) {
        stopUserAction(true);
        fetchEvents();
        return;
      }
      add(e);
    }

    public void calendarItemRemoved(CalendarModelEvent e) {
      if (!e.isSuccessful()) {
        stopUserAction(true);
        fetchEvents();
        return;
      }
      remove(e);
    }

    public void calendarItemChanged(CalendarModelEvent e) {
      if (!e.isSuccessful()) {
        stopUserAction(true);
        fetchEvents();
        return;
      }

      CalItem item = e.getCalendarItem();
      if (!(item instanceof Event)) {
        // Ignore everything but Events.
        return;
      }
      Event event = (Event)item;
      boolean isSelected = false;

      // calendarItemChanged removes and re-adds the wrapper. The selection is dropped without
      // repainting, because the layout is about to be dirty anyway. It is restored after the add
      // if the event was selected, or if nothing is selected, the add succeeded and no other view
      // has the focus (the user has moved on there, as to the day view's all-day row).
      if (event == getSelectedEvent()) {
        // Don't want selection updated, since it's removed
        // and added.
        setSelectedEvent(null, false);
        isSelected = true;
      }
      remove(e);
      boolean added = add(e);
      Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      Component focusedView = focused instanceof AbstractDateView ? focused
        : SwingUtilities.getAncestorOfClass(AbstractDateView.class, focused);
      if (isSelected || (getSelectedEvent() == null && added
                         && (focusedView == null || focusedView == AbstractDateView.this))) {
        // Restore the selection
        setSelectedEvent(event, false);
      }
      EventController.updateEvent(event);
    }

    public void calendarModelChanged(CalendarModelEvent e) {
      stopUserAction(true);
      fetchEvents();
    }

    /**
     * Removes the Event from this view.
     */
    private boolean remove(CalendarModelEvent e) {
      CalItem item = e.getCalendarItem();
      if (!(item instanceof Event)) {
        // Ignore everything but Events.
        return false;
      }
      Event event = (Event)item;

      // See if the event was added.
      EventWrapper w = getEventWrapper(event);
      // A fetch since the request holds a copy of a single item: it is found by its ID.
      String id = (w == null && item instanceof CachedCalItem && !event.isRecurring())
        ? ((CachedCalItem)item).getID() : null;
      for (int counter = 0; id != null && w == null && counter < _events.size(); counter++) {
        if (_events.get(counter).getEvent() instanceof CachedCalItem
            && id.equals(((CachedCalItem)_events.get(counter).getEvent()).getID())) {
          w = _events.get(counter);
        }
      }
      boolean removeResult = false;

      if (w != null) {
        // Any edit, drag or resize is committed before the list changes, because _editingWrapper,
        // _resizing or _dragging may refer to the wrapper being removed.
        stopUserAction(true);
        // remove it
        for (int counter = _events.size() - 1; counter >= 0; counter--) {
          if (_events.get(counter) == w) {
            _events.remove(counter);
            removeResult = true;
            break;
          }
        }
        layoutDirty();
        return removeResult;
      }
      return removeResult;
    }

    /**
     * Adds the Event.
     */
    private boolean add(CalendarModelEvent e) {
      CalItem item = e.getCalendarItem();
      if (!(item instanceof Event)) {
        // Ignore everything but Events.
        return false;
      }
      Event event = (Event)item;

      boolean addResult = false;

      // Only add it if it overlaps the range we're displaying.
      if (getDateSpan().intersects(event.getStart(), event.getEnd())) {
        stopUserAction(true);
        // Add the Event we only care about Events.
        EventWrapper w = createEventWrapper(event);

        if (w != null) {
          // This needs _events to be sorted with EVENT_WRAPPER_COMPARATOR. setEvents sorts it and
          // this insert keeps it sorted. A miss returns -(insertionPoint) - 1, so -3 means insert
          // at index 2. On a hit, the new wrapper goes in at the matching index.
          int index = Collections.binarySearch(_events, w,
                                               EVENT_WRAPPER_COMPARATOR);
          if (index < 0) {
            // Adjust for native format, we want the index where to insert
            // it.
            index = -1 - index;
          }
          _events.add(index, w);
          addResult = true;
          layoutDirty();
        }
      }
      return addResult;
    }
  }
  
  private class PreferenceListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
    	if (evt.getPropertyName().equals("calendar.timezone.timezoneName") || evt.getPropertyName().equals("calendar.timezone.on")) {
    		// The timezone is re-read from preferences and the layout redone. The current
    		// _dateSpan is not recomputed.
    		updateTimeZone();
            layoutDirty();
    	}
    }
  }

}
