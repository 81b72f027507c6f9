package com.sun.java.swing.calendar;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.EventController;
import org.pelrarix.groupware.glow.calendar.ui.PreferencesSettings;

/**
 * This is a view that displays one or more days vertically. Events are
 * displayed according to the time they start and end.
 */
public class DayView extends AbstractDateView implements Scrollable {
    /**
     * Events laid out in a column at or past this index are not drawn.
     */
    private static final int MAX_COLUMNS_PER_DAY = 10;
    /**
     * Used only for the preferred size. The actual day width is the component width divided by the
     * number of days.
     */
    private static final int DAY_WIDTH = 200;
    // Padding at the top of the day
    private static final int HEIGHT_PADDING = 6;

    // -- instance members -------------------------------------------

    // Start and end hour for the calendar.
    //
    private int _startHour = 0;
    private int _endHour = 24;

    // Start and end hour for work week. Used for background.
    private int _workStartHour = 9;
    private int _workEndHour = 17;

    // Colors used for the grid.
    private Color _gridHourColor;
    private Color _gridMinuteColor;
    private Color _gridWorkDayBackground;

    // Height of each hour, in pixels.
    private int _hourHeight;

    // Number of minute marks per hour
    private int _marksPerHour;

    // Number of days to display.
    private int _days = 1;

    // The width of each day.
    private int _dayWidth;

    // Granularity
    private int _granularity;
    /**
     * Pixels per event row: hourHeight * granularity / 60.
     */
    private int _pixelGranularity;
    /**
     * 60 / granularity, which is independent of the drawn minute marks.
     */
    private int _rowsPerHour;

    // Column header for day
    private DayViewColumnHeader _columnHeader;

    // Time label for hours
    private TimeLabel _timeLabel;

    // True if dragging the mouse should create an Event
    private boolean _createOnDrag;

    /**
     * Provisional wrapper without an event while a new event is dragged out; null at all other
     * times.
     */
    private EventWrapper2 _createWrapper;

    private int _dayPadding;

    private boolean _resizingFromStart;

    /**
     * Rows of the wrapper being resized. They are held on the view, so only one wrapper can be
     * resized at a time; the same holds for _draggingRow.
     */
    private int _resizingStart;

    private int _resizingEnd;

    private int _dragDeltaX;

    /**
     * Pointer distance below the event's top when the drag began, including the top inset.
     */
    private int _dragDeltaY;

    private int _draggingRow;

    /**
     * -1 when the press cannot start creating an event.
     */
    private int _dragStartX;

    private int _dragStartY;

    public DayView(CalendarModel model) {
        super(model);
        // Preferences override the 9 and 17 defaults and fall back to the look and feel values.
        // The fields are set directly, so no property change fires.
        int value = CalendarController.getCalendarController().getPreferences().get("calendar.work.startHour", UIManager.getInt("Pref.work.startHour")); //NOI18N
        _workStartHour = value;
        value = CalendarController.getCalendarController().getPreferences().get("calendar.work.endHour", UIManager.getInt("Pref.work.endHour")); //NOI18N
        _workEndHour = value;
        setAutoscrolls(true);
    }

    @Override
    protected String getPropertyPrefix() {
        return "DayView"; //NOI18N
    }

    /**
     * Resets the look and feel dependent properties of this view.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        setDayPadding(UIManager.getInt("DayView.dayPadding"));
        // Only colors that are null or were supplied by the look and feel are replaced, so colors
        // set by application code survive a look-and-feel change.
        if (getGridHourColor() == null || getGridHourColor() instanceof UIResource) {
            setGridHourColor(UIManager.getColor("DayView.gridHourColor"));
        }
        if (getGridMinuteColor() == null || getGridMinuteColor() instanceof UIResource) {
            setGridMinuteColor(UIManager.getColor("DayView.gridMinuteColor"));
        }
        if (getGridWorkDayBackground() == null || getGridWorkDayBackground() instanceof UIResource) {
            setGridWorkDayBackground(UIManager.getColor("DayView.gridWorkDayBackground"));
        }
        setEventGranularity(UIManager.getInt("DayView.eventGranularity"));
        setHourHeight(UIManager.getInt("DayView.hourHeight"));
        setMarksPerHour(UIManager.getInt("DayView.marksPerHour"));
    }

    /**
     * Sets the granularity for <code>Event</code>s. <code>granularity</code>
     * must be greater than 0, and divide equally into 60. For example, 45 is
     * not a valid granularity as it does not divide evenly into 60.
     * <p>
     * Note that this value defines the smallest unit of an <code>Event</code>
     * that can be displayed, if the granularity is set to 60, all events will
     * be aligned to a marker and the user will not be able to start or end on
     * a minute as they could with a granularity of 30 for example.
     * <p>
     * This is a bound property.
     *
     * @param granularity Granularity
     * @throws IllegalArgumentException if <code>granularity</code> is &lt;= 0
     * @see #getEventGranularity
     */
    public void setEventGranularity(int granularity) {
        if (granularity < 1) {
            throw new IllegalArgumentException("Granularity must be > 0"); //NOI18N
        }
        int old = _granularity;
        _granularity = granularity;
        layoutDirty();
        firePropertyChange("eventGranularity", old, _granularity); //NOI18N
    }

    /**
     * Returns the granularity for the <code>Event</code>s.
     *
     * @return granularity
     * @see #setEventGranularity
     */
    public int getEventGranularity() {
        return _granularity;
    }

    private void updatePixelGranularity() {
        // Example: hourHeight 40 and granularity 15 give 4 rows per hour of 10 pixels each. Both
        // values come from integer division.
        _rowsPerHour = 60 / getEventGranularity();
        _pixelGranularity = getHourHeight() * getEventGranularity() / 60;
    }

    private int getPixelGranularity() {
        return _pixelGranularity;
    }

    /**
     * Sets the background color used for the work day hours of the grid.
     *
     * @param color Background color
     */
    public void setGridWorkDayBackground(Color color) {
        _gridWorkDayBackground = color;
    }

    /**
     * Returns the color for the work day background.
     *
     * @return color
     * @see #setGridWorkDayBackground
     */
    public Color getGridWorkDayBackground() {
        return _gridWorkDayBackground;
    }

    /**
     * Sets the color to use for drawing hours.
     *
     * @param color Color used to draw hour grid lines
     */
    public void setGridHourColor(Color color) {
        _gridHourColor = color;
    }

    /**
     * Returns the color used to draw the hour grid line.
     *
     * @return color
     * @see #setGridHourColor
     */
    public Color getGridHourColor() {
        return _gridHourColor;
    }

    /**
     * Sets the color to use for drawing minutes.
     *
     * @param color Color being used to draw minute grid lines
     */
    public void setGridMinuteColor(Color color) {
        _gridMinuteColor = color;
    }

    /**
     * Returns the color to use for drawing minutes.
     *
     * @return marker color
     * @see #setGridMinuteColor
     */
    public Color getGridMinuteColor() {
        return _gridMinuteColor;
    }

    /**
     * Returns the start hour.
     *
     * @return day start hour
     */
    private int getStartHour() {
        return _startHour;
    }

    /**
     * Returns the end hour.
     *
     * @return day end hour
     */
    private int getEndHour() {
        return _endHour;
    }

    /**
     * Sets the hour at which the work day starts.
     *
     * @param workStartHour The starting hour for a work day
     * @throws IllegalArgumentException if <code>workStartHour</code> is &lt;  0
     *     or &gt; 23
     * @see #getWorkStartHour
     * @see #setWorkEndHour
     */
    public void setWorkStartHour(int workStartHour) {
        if (workStartHour < 0 || workStartHour > 23) {
            throw new IllegalArgumentException("Work start hour must be between 0 and 24"); //NOI18N
        }
        int oldHour = _workStartHour;
        _workStartHour = workStartHour;
        repaint();
        firePropertyChange("workStartHour", oldHour, _workStartHour); //NOI18N
    }

    /**
     * Returns the work day start hour.
     *
     * @return work day start hour
     * @see #setWorkStartHour
     */
    public int getWorkStartHour() {
        return _workStartHour;
    }

    /**
     * Sets the hour at which the work day ends.
     *
     * @param workEndHour The ending hour for a work day
     * @throws IllegalArgumentException if <code>workEndHour</code> is &lt; 0
     *     or &gt; 23
     * @see #getWorkEndHour
     * @see #setWorkStartHour
     */
    public void setWorkEndHour(int workEndHour) {
        if (workEndHour < 0 || workEndHour > 23) {
            throw new IllegalArgumentException("Work end hour must be between 0 and 24"); //NOI18N
        }
        int oldHour = _workEndHour;
        _workEndHour = workEndHour;
        repaint();
        firePropertyChange("workEndHour", oldHour, _workEndHour); //NOI18N
    }

    /**
     * Returns the work day end hour.
     *
     * @return work day end hour
     * @see #setWorkEndHour
     */
    public int getWorkEndHour() {
        return _workEndHour;
    }

    /**
     * Sets the height of each hour.
     *
     * @param hourHeight Height for each hour
     * @throws IllegalArgumentException if <code>hourHeight</code> is &lt;= 0
     * @see #getHourHeight
     */
    public void setHourHeight(int hourHeight) {
        if (hourHeight < 1) {
            throw new IllegalArgumentException("Row height must be > 0"); //NOI18N
        }
        _hourHeight = hourHeight;
        layoutDirty();
    }

    /**
     * Returns the hour height
     *
     * @return hour height
     * @see #setHourHeight
     */
    public int getHourHeight() {
        return _hourHeight;
    }

    /**
     * Sets the number of marks drawn within each hour. This value controls how
     * many rows can be visually differentiated within a <code>DayView</code>.
     * <p>
     * For example, to tell the <code>DayView</code> to only display rows on the
     * hour, you would set <code>perHour</code> to 0.
     *
     * @param perHour Marks per hour
     * @throws IllegalArgumentException if <code>perHour</code> is &lt; 0
     * @see #getMarksPerHour
     */
    public void setMarksPerHour(int perHour) {
        if (perHour < 0) {
            throw new IllegalArgumentException("Rows per hour must be > 0"); //NOI18N
        }
        _marksPerHour = perHour;
        layoutDirty();
    }

    /**
     * Returns the number of marks per hour.
     *
     * @return marks per hour
     * @see #setMarksPerHour
     */
    public int getMarksPerHour() {
        return _marksPerHour;
    }

    void setHeader(DayViewColumnHeader columnHeader) {
        _columnHeader = columnHeader;
    }

    /**
     * Returns the column header.
     *
     * @return column header
     */
    public DayViewColumnHeader getHeader() {
        return _columnHeader;
    }

    /**
     * Sets the time label for this view.
     *
     * @param label Time label
     */
    public void setTimeLabel(TimeLabel label) {
        TimeLabel old = _timeLabel;
        _timeLabel = label;
        // label must not be null; it gets the current padding immediately.
        _timeLabel.setAllDayPadding(getAllDayPadding());
        firePropertyChange("timeLabel", old, label); //NOI18N
    }

    /**
     * Returns the time label.
     *
     * @return time label
     */
    public TimeLabel getTimeLabel() {
        return _timeLabel;
    }

    /**
     * Sets the date span displayed by this view.
     *
     * @param span Date span to display by this view
     */
    @Override
    public void setDateSpan(DateSpan span) {
        super.setDateSpan(span);
        if (_columnHeader != null) {
            _columnHeader.updateSelectedDate();
            _columnHeader.layoutDirty();
        }
    }

    /**
     * Sets the selected date span.
     *
     * @param span Date span to select in this view
     */
    @Override
    public void setSelectedDateSpan(DateSpan span) {
        super.setSelectedDateSpan(span);
        if (_columnHeader != null) {
            _columnHeader.updateSelectedDate();
        }
    }

    /**
     * Returns the preferred size for the scrollable viewport when this is
     * used as the view of a <code>JScrollPane</code>.
     *
     * @return preferred viewport size
     * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Returns the block or unit increment to use for moving <code>direction
     * </code> (Up/Down) or <code>direction</code> (Left/Right) based off
     * a mouse.
     *
     * @param visibleRect Visisible rectangle on Scrollable
     * @param orientation Orientation, SwingConstants.VERTICAL or SwingConstants
     *     .HORIZONTAL
     * @param direction < 0 block/unit decrement, else block/unit increment
     * @return <code>direction</code> increment
     * @see javax.swing.Scrollable#getScrollableUnitIncrement
     */
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        Insets insets = getInsets();

        if (orientation == SwingConstants.VERTICAL) {
            int allDayPadding = getAllDayPadding();
            int allDayHeight = 0;
            int hourHeight = getHourHeight();

            if (direction < 0) {
                // If < 0, moving up, return height of one hour.
                int y = (visibleRect.y - insets.top);

                if (y < 0) {
                    return -y;
                } else if (y < allDayPadding) {
                    int amount = (y % allDayHeight);

                    if (amount == 0) {
                        amount = allDayHeight;
                    }
                    return amount;
                } else {
                    y -= allDayPadding;

                    // Snaps to the hour line above. Example with hourHeight 40: from y 100 the
                    // view scrolls 20 up to 80, and from 120 it scrolls a full 40.
                    int amount = (y % hourHeight);

                    if (amount == 0) {
                        amount = hourHeight;
                    }
                    return amount;
                }
            } else {
                // Moving down
                int y = (visibleRect.y - insets.top);

                if (y < insets.top) {
                    return insets.top - visibleRect.y;
                } else if (y < allDayPadding) {
                    return allDayHeight - (y % allDayHeight);
                } else {
                    y -= allDayPadding;
                    // Snaps to the next hour line: from y 100 with hourHeight 40 the view scrolls
                    // 20 down to 120.
                    return hourHeight - (y % hourHeight);
                }
            }
        }
        // No horizontal scrolling.
        return 10;
    }

    /**
     * Returns the view size to use for horizontal or vertical scrolling.
     *
     * @param visibleRect Visible rectangle
     * @param orientation Orientation
     * @param direction Direction
     * @return block/page increment, the height of the visible rectangle
     * @see javax.swing.Scrollable#getScrollableBlockIncrement
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return visibleRect.height;
    }

    /**
     * Returns true, specifying that the width of the <code>DayView</code>
     * should always match the enclosing viewport.
     *
     * @return true
     * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    /**
     * Returns true if the height of the <code>DayView</code> should match the
     * enclosing viewport.
     *
     * @return true if the height of the <code>DayView</code> should match the
     *     height of the enclosing viewport, otherwise false is returned
     * @see javax.swing.Scrollable#getScrollableTracksViewportHeight() ()
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        // The view stretches to fill a viewport taller than its preferred height. In a shorter
        // viewport it keeps its preferred height and scrolls.
        if (getParent() instanceof JViewport) {
            return (((JViewport)getParent()).getHeight() > getPreferredSize().height);
        }
        return false;
    }

    @Override
    protected void paintEvents(Graphics g) {
        super.paintEvents(g);
        // The provisional event is not in the view's event list, so it is painted here, and only
        // while no other gesture is active.
        if (_createWrapper != null && !isResizing() && !isEditing()
                    && !isDragging()) {
            paintEvent(g, _createWrapper);
        }
    }

    /**
     * Cuts the part of the clip above or to the left of the origin. Example: y -20 with height 50
     * becomes y 0 with height 30. Returns false when nothing is left.
     */
    private boolean constrainClip(Rectangle clip) {
       if (clip.y < 0) {
           clip.height += clip.y;

           if (clip.height < 0) {
               return false;
           }
           clip.y = 0;
       }

       if (clip.x < 0) {
           clip.width += clip.x;

           if (clip.width < 0) {
               return false;
           }
           clip.x = 0;
       }
       return true;
    }

    /**
     * Paints the grid using the specified <code>Graphics</code>.
     *
     * @param g <code>Graphics</code> instance to use
     */
    @Override
    protected void paintGrid(Graphics g) {
        Insets insets = getInsets();

        // Account for insets and the space that will be set aside for all
        // day events.
        g.translate(insets.left, insets.top + getAllDayPadding());

        // Read after the translate, so the clip is in grid coordinates, with 0 at the first hour
        // line.
        Rectangle clip = g.getClipBounds();

        if (!constrainClip(clip)) {
            // Outside clip.
            g.translate(-insets.left, -insets.top - getAllDayPadding());
            return;
        }

        int startHour = getStartHour();
        int endHour = getEndHour();
        int days = getNumberDays();
        int hourHeight = getHourHeight();
        int rowsPerHour = getMarksPerHour() + 1;
        // Marks, not event granularity, set the drawn rows. Example: marksPerHour 3 and hourHeight
        // 40 give 4 rows of 10 pixels. marksPerHour 0 gives one row and no minute lines.
        int rowHeight = (hourHeight / rowsPerHour);
        int hours = endHour - startHour;
        int dayWidth = getDayWidth();
        int maxY = Math.min(clip.y + clip.height, hours * hourHeight);
        int width = dayWidth * days;

        if (hourHeight <= 0 || dayWidth <= 0) {
            // Nothing to draw.
            return;
        }

        // Draw the background for the time period.
        int workStart = getWorkStartHour();
        int workEnd = getWorkEndHour();
        int workStartMinute = 0;
        int workEndMinute = 0;

        // Background used to represent the work day.
        int workStartY = (int)((workStart + ((double)workStartMinute /
                                             (double)60L)-startHour) * hourHeight);
        int workHeight = (int)((workEnd + ((double)workEndMinute / (double)60L)-workStart) * hourHeight);

        g.setColor(getGridWorkDayBackground());
        g.fillRect(0, workStartY, width, workHeight);

        // Draw the minute grid lines
        if (rowsPerHour > 1) {
            g.setColor(getGridMinuteColor());

            // Starts on the row line at or above the clip top. Lines whose row index within the
            // hour is 0 are skipped because the hour lines cover them.
            int y = ((clip.y / rowHeight) * rowHeight);
            int row = (((y / rowHeight) % rowsPerHour));

            while (y < maxY) {
                if ((row % rowsPerHour) != 0) {
                    g.drawLine(0, y, width - 1, y);
                }
                y += rowHeight;
                row = ((row + 1) % rowsPerHour);
            }
        }

        // Draw the hour grid lines
        g.setColor(getGridHourColor());

        g.drawRect(0, 0, (days * dayWidth) - 1, (hours * hourHeight) - 1);

        int counter, gridY;

        for (counter = 1; counter < days - 1; counter++) {
            g.drawLine(counter * dayWidth, 0, counter * dayWidth,
                       (hours * hourHeight) - 1);
        }
        for (gridY = (clip.y / hourHeight) * hourHeight; gridY < maxY;
                     gridY += hourHeight) {
            g.drawLine(0, gridY, width - 1, gridY);
        }

        if (days > 1) {
            // Starts at the first day boundary at or right of the clip, never at x 0 where the
            // border is drawn. Stops at the last inner boundary.
            int gridX = (Math.max(clip.x, dayWidth) / dayWidth) * dayWidth;
            int maxX = Math.min(clip.x + clip.width, ((days - 1) * dayWidth));
            int h = getHeight();

            for (; gridX <= maxX; gridX += dayWidth) {
                g.drawLine(gridX, 0, gridX, maxY - 1);
            }
        }
        g.translate(-insets.left, -insets.top - getAllDayPadding());
    }

    /**
     * Returns the number of padding lines at the top of the <code>DayView</code>.
     *
     * @return number of padding lines at the top
     */
    private int getAllDayPadding() {
        return 0;
    }

    private int getMaxVisibleColumns() {
        return MAX_COLUMNS_PER_DAY;
    }

    /**
     * Returns the width for each day.
     *
     * @return width of each day
     */
    public int getDayWidth() {
        return _dayWidth;
    }

    /**
     * Sets the number of horizontal pixels to pad the date.
     *
     * @param padding horizontal padding in pixels
     */
    public void setDayPadding(int padding) {
        _dayPadding = padding;
    }

    /**
     * Returns the number of horizontal pixels the date is padded by.
     *
     * @return horizontal padding pixel dayPadding
     */
    public int getDayPadding() {
        return _dayPadding;
    }

    /**
     * Returns the number of days being displayed.
     *
     * @return number of days being displayed
     */
    public int getNumberDays() {
        return _days;
    }

    @Override
    protected void updateCursor(int x, int y) {
        Cursor cursor = null;

        if (isEditable0() && x >= 0 && y >= 0) {
            Event event = getEventAt(x, y);

            if (event != null && event.isEditable()) {
                EventWrapper wrapper = getEventWrapper(event);

                // A resize cursor over the edges of an editable event; every other position gets
                // the default handling.
                if (cursor == null && wrapper.canResize(x, y)) {
                    // resize
                    cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                    setCursor(cursor);
                    return;
                }
            }
        }
        super.updateCursor(x, y);
    }

    /**
     * Calculates the component's preferred size.
     *
     * @return Dimension with preferred size of component
     */
    protected Dimension calculatePreferredSize() {
        int days = getNumberDays();
        int startHour = getStartHour();
        int endHour = getEndHour();
        int hourHeight = getHourHeight();

        // Example: 7 days at hourHeight 40 give 1400 by 24 * 40 + 1 = 961 pixels.
        return new Dimension(DAY_WIDTH * days, (endHour - startHour) *
                hourHeight + 1);
    }

    @Override
    protected void stopUserAction(boolean commit) {
        if (_createWrapper != null) {
            // Get rid of create wrapper
            EventWrapper2 dragWrapper = _createWrapper;
            // Cleared before cancelResize so paintEvents stops drawing it.
            _createWrapper = null;
            dragWrapper.cancelResize();
        }
        super.stopUserAction(commit);
    }

    /**
    * Increment or decrement selected selection in the direction specified.
    * @param direction Incrementing direction
    */
    protected void incrementByHorizontalUnit(boolean direction)
    {
        sharedIncrementByHorizontalUnit(this, direction);
    }

    /**
     * Shared with other views. Without a selection, the first visible day is selected. Otherwise
     * the selection moves one day, and if it leaves the visible span, that span shifts one day in
     * the same direction. The new selection is a single instant.
     */
    static void sharedIncrementByHorizontalUnit(AbstractDateView view,
                                                boolean direction) {
        TimeZone tz = PreferencesSettings.getCalendarTimeZone();
        DateSpan span = view.getSelectedDateSpan();

        // Moving by days
        if (span == null) {
            span = view.getDateSpan();
            span = new DateSpan(span.getStart(), span.getStart());
        }
        else {
            long next;

            if (direction) {
                next = DateUtils.nextDay(span.getStart(), tz);
            }
            else {
                next = DateUtils.previousDay(span.getStart(), tz);
            }
            span = new DateSpan(next, next);
            DateSpan visSpan = view.getDateSpan();

            if (!visSpan.contains(span)) {
                if (direction) {
                    view.setDateSpan(new DateSpan(DateUtils.nextDay(visSpan.
                            getStart(), tz), DateUtils.nextDay(visSpan.
                            getEnd(), tz)));
                }
                else {
                    view.setDateSpan(new DateSpan(DateUtils.previousDay(
                            visSpan.getStart(), tz), DateUtils.previousDay(
                            visSpan.getEnd(), tz)));
                }
            }
        }
        view.setSelectedDateSpan(span);
    }

    /**
     * Moves the displayed and selected dates by a week in the direction
     * specified.
     * @param direction Incrementing direction
     */
    protected void incrementByVerticalUnit(boolean direction)
    {
        sharedIncrementByVerticalUnit(this, direction);
    }

    /**
     * Moves the visible span by 7 days. The selection moves with it and is collapsed to its start.
     * With no visible span, the selection is set again unchanged.
     */
    static void sharedIncrementByVerticalUnit(AbstractDateView view,
                                              boolean direction) {
        TimeZone tz = PreferencesSettings.getCalendarTimeZone();
        DateSpan span = view.getDateSpan();
        DateSpan selected = view.getSelectedDateSpan();

        if (span != null) {
            // Scrolling by a week
            int delta = (direction) ? 7 : -7;
            long start = DateUtils.addDays(span.getStart(), delta, tz);
            long end = DateUtils.addDays(span.getEnd(), delta, tz);
            span = new DateSpan(start, end);
            view.setDateSpan(span);
            if (selected != null) {
                start = DateUtils.addDays(selected.getStart(), delta,tz);
                selected = new DateSpan(start, start);
            }
        }
        view.setSelectedDateSpan(selected);
    }

    /**
     * Scrolls the view by one block in the direction specified.
     * @param direction Incrementing direction
     */
    protected void incrementByVerticalBlock(boolean direction)
    {
        // Scrolls by the visible height, the value getScrollableBlockIncrement returns.
        Rectangle bounds = this.getVisibleRect();
        int increment = getScrollableBlockIncrement(
            bounds, SwingConstants.VERTICAL, (direction) ? 1 : -1);
        if (direction) {
            bounds.y += increment;
        }
        else {
            bounds.y -= increment;
        }
        this.scrollRectToVisible(bounds);
    }

    @Override
    protected void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        if (!canProcess(e)) {
            return;
        }

        // Creating by drag needs an editable view, the left button and no selected event. The -1
        // values tell resize() that no new event is being dragged out.
        _createOnDrag = (isEditable0() && e.getButton() == MouseEvent.BUTTON1 &&
                        getSelectedEvent() == null);
        if (_createOnDrag) {
            // Might get a mouse dragged event, keep track of where mouse
            // was originally dragged from in case mouse is dragged up.
            _dragStartY = e.getY();
            _dragStartX = e.getX();
        }
        else {
            _dragStartY = -1;
            _dragStartX = -1;
        }
    }

    @Override
    protected void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        if (!canProcess(e)) {
            return;
        }

        if (_createWrapper != null) {
            // Get rid of create wrapper
            EventWrapper2 dragWrapper = _createWrapper;
            _createWrapper = null;
            _dragStartY = -1;
            _dragStartX = -1;
            if (dragWrapper != null) {
                int row = dragWrapper.getStartRow();
                int mouseY = e.getY();

                // A release within the upper half of the start row's pixel band counts as a click
                // and creates nothing. Example: start row 30 with 10-pixel rows means y from 301
                // to 304.
                if (row * getPixelGranularity() < mouseY &&
                      (row+ 0.5) * getPixelGranularity() > mouseY) {
                    // Too small to create an event, mouse wasn't dragged
                    // far enough. Do nothing.
                    layoutDirty();
                    repaint();
                    return;
                }
            }

            // Create the event.
            Event event = (Event)getModel().createCalendarItem(new DateSpan(
                    dragWrapper.getStart(), dragWrapper.getEnd()),
                    2);
            EventWrapper wrapper = createEventWrapper(event);

            // No wrapper means the new event is all-day or spans days, so it is not added to this
            // view's events.
            if (wrapper == null) {
                return;
            }
            _events.add(wrapper);
            layoutDirty();
            // A new event within one day is selected; any other new event is only repainted.
            if (DateUtils.getDaysSpan(dragWrapper.getStart(),
                        dragWrapper.getEnd(), _timezone) == 0) {
                setSelectedEvent(event);
            }
            else {
                repaint();
            }
        }
    }

    @Override
    protected void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        if (!canProcess(e)) {
            return;
        }

        if (_createOnDrag) {
            // first time dragging,
            commitEdit();

            _createOnDrag = false;

            int start;

            // The start is clamped to the last row of the view. Dragging upward starts one row
            // below the pressed row, so after resize() swaps the edges the pressed row becomes the
            // bottom of the event.
            if (e.getY() > _dragStartY) {
                // Dragging below start event, make sure start > 0, and less
                // than number of rows in day.
                start = Math.max(0, Math.min(getNumberDays() *
                                             getRowsPerDay() - 1,
                                             locationToRow(_dragStartX,
                                                           _dragStartY)));
            }
            else {
                // Dragging above, start one row below the pressed point
                start = Math.max(0, Math.min(getNumberDays() *
                                             getRowsPerDay() - 1,
                                             locationToRow(_dragStartX,
                                                           _dragStartY)));
                start++;
            }
            int end = start + 1;

            _createWrapper = new EventWrapper2(null);
            _createWrapper.set(start, end, 0);
            // Resizes from the end edge; resize() swaps the edges when the pointer moves above the
            // start.
            _createWrapper.startResize(false);
            _createWrapper.repaint();
        }
        else if (_createWrapper != null) {
            // Currently dragging, extend.
            _createWrapper.resize(e.getX(), e.getY());
        }
    }

    protected EventWrapper createEventWrapper(Event event) {
        // Only timed events that start and end on the same day get a wrapper. All-day and
        // multi-day events return null and are not shown by this view.
        if (!event.isAllDay() && (DateUtils.getDaysSpan(event.getStart(),
                    event.getEnd(), _timezone) == 0)) {
            return new EventWrapper2(event);
        }
        return null;
    }

    /**
     * Sets the size and bounds of this component.
     *
     * @param x X position of component
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Recompute the width of each day for the new size
        _dayWidth = (getWidth() / _days);
    }

    /**
     * Returns the index of the day containing <code>date</code>, relative to
     * the start of this view. Dates before the start map to day 0.
     *
     * @param date Date to find the day of
     * @return day index for <code>date</code>
     */
    private int getDay(long date) {
        // Clamp date to the start of the view.
        long start = getStart();

        date = Math.max(date, start);

        return DateUtils.getDaysDiff(start, date, _timezone);
    }

    /**
     * Returns the number of rows per hour, which is 60 divided by the event
     * granularity.
     */
    private int getRowsPerHour() {
        return _rowsPerHour;
    }

    /**
     * Returns the number of rows per day.
     */
    private int getRowsPerDay() {
        return getRowsPerHour() * (getEndHour() - getStartHour());
    }

    /**
     * Returns the row for the given time. If <code>isStart</code> is false,
     * a time that does not fall on a row boundary is rounded up to the next
     * row.
     *
     * @param time A given time in millis.
     * @param isStart true if the time is a start time, false for an end time
     */
    private int dateToRow(long time, boolean isStart) {
        int day = getDay(time);
        if (day < 0)
            return 0;

        // Reuses the view's shared _calendar; its time and zone are overwritten on every call.
        Calendar cal = _calendar;
        cal.setTimeInMillis(time);
        cal.setTimeZone(_timezone);

        int row = (day * getRowsPerDay()) +
                  (cal.get(Calendar.HOUR_OF_DAY) * getRowsPerHour());
        int minutesPerRow = getEventGranularity();
        int minutes = cal.get(Calendar.MINUTE);

        // Example with granularity 15: 10:20 gives row 10 * 4 + 20 / 15 = 41 as a start, which is
        // 10:15. As an end it gives 42, which is 10:30, so a partial row is still covered. Each
        // earlier day of the view adds getRowsPerDay() rows.
        row += (minutes/ minutesPerRow);
        if (!isStart && minutes % minutesPerRow != 0)
            row += 1;
        return row;
    }

    /**
     * Returns the time for the top of the <code>row</code>.
     *
     * @param row Row to calculate time for.
     * @return time for top corner of the cell at <code>row</code>
     */
    private long rowToDate(int row) {
        // Inverse of dateToRow for row-aligned times. Example with granularity 15 over 24 hours,
        // which is 96 rows a day: row 137 is day 1, hour (137 % 96) / 4 = 10 and minute (137 % 4)
        // * 15 = 15. That is 10:15 on the second day of the view.
        int day = row / getRowsPerDay();
        int hour = (row % getRowsPerDay()) / getRowsPerHour();
        int minutes = (row % getRowsPerHour()) * getEventGranularity();

        Calendar cal = _calendar;

        cal.setTimeInMillis(getStart());
        cal.add(Calendar.DATE, day);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns the row for the given point.
     */
    private int locationToRow(int x, int y) {
        // Find the day for the x location
        Insets insets = getInsets();
        int day = Math.max(0, Math.min(getNumberDays(), (x -
                                       insets.left) / getDayWidth()));

        // In right-to-left order, day 0 is the rightmost column.
        if (!getComponentOrientation().isLeftToRight()) {
            day = getNumberDays() - day - 1;
        }

        // Find the hour for the given y location.
        int allDayPadding = getAllDayPadding();

        y = y - (insets.top + allDayPadding);
        // Points above the grid map to the first row of their day.
        if (y <= 0) {
            return (day * getRowsPerDay());
        }

        // Points below the grid are clamped to its bottom. Example: y 250 with 10-pixel rows is
        // row 25 of its day.
        y = Math.min(y,(getRowsPerDay()*getPixelGranularity()));
        return ((y/getPixelGranularity()) + (day * getRowsPerDay()));
    }

    /**
     * Returns true if this <code>MouseEvent</code> can be handled by this
     * <code>DayView</code>, i.e. it lies above the bottom of the last row.
     */
    protected boolean canProcess(MouseEvent e) {
        Insets insets = getInsets();
        int allDayPadding = getAllDayPadding();
        int y = e.getY();

        // y is tested without subtracting the insets. Example: 96 rows of 10 pixels accept y below
        // 960.
        return (super.canProcess(e) && (y < getRowsPerDay() *
                                        getPixelGranularity()));
    }

    /**
     * Returns the date for the given location.
     *
     * @param x X location of mouse
     * @param y Y location of mouse
     * @return Date for <code>(x, y)</code> local coordinates
     */
    public long getDateAt(int x, int y) {
        return dateForLocation(x, y);
    }

    private long dateForLocation(int x, int y) {
        // First convert x and y to a row and a column.
        return rowToDate(locationToRow(x, y));
    }

    /**
     * Returns the start date for this calendar.
     */
    long getStart() {
        // Returns the full date span
        return getDateSpan().getStart();
    }

    /**
     * Returns the end date for this calendar.
     */
    long getEnd() {
        // Returns full date span
        return getDateSpan().getEnd();
    }

    /**
     * Calculates the layout for the events.
     *
     * @param events List of EventWrapper instances
     */
    protected void layout(List<? extends EventWrapper> events) {
        // The granularity and hour height setters only mark the layout dirty. The row values
        // derived from them are recomputed here, before any row is computed.
        updatePixelGranularity();
        // One more than getDaysDiff and never below 1, so setBounds can always divide by _days.
        // Day width uses integer division: 705 pixels over 7 days gives 100 each.
        _days = Math.max(1, DateUtils.getDaysDiff(getStart(), getEnd(), _timezone) + 1);
        _dayWidth = (getWidth() / _days);

        int eventCount = events.size();

        // Returns only after _days and _dayWidth are updated, so an empty view still paints its
        // grid at the right width.
        if (eventCount == 0) {
            return;
        }

        // Per-day count of all day events
        int[] allDayEventCount = new int[_days];

        for (int counter = 0; counter < _days; counter++) {
            allDayEventCount[counter] = 0;
        }

        // Compute the rows of each event.
        ArrayList<EventWrapper2> nonallDayEvents = new ArrayList<EventWrapper2>(eventCount);
        EventWrapper2 wrapper;

        for (int counter = 0; counter < eventCount; counter++) {
            // Every wrapper in the list must be an EventWrapper2. createEventWrapper only returns
            // that type, or null.
            wrapper = (EventWrapper2)events.get(counter);
            wrapper.set(dateToRow(wrapper.getStart(), true),
                        dateToRow(wrapper.getEnd(), false), 0);
            nonallDayEvents.add(wrapper);
        }

        // Layout events.
        _layout(nonallDayEvents);

        TimeLabel tl = getTimeLabel();
        if (tl != null) {
            tl.setAllDayPadding(getAllDayPadding());
        }
    }

    private void _layout(List<EventWrapper2> events) {
        int size = events.size();

        if (size == 0) {
            return;
        }
        // Sort according to date
        Collections.sort(events);

        // A single pass over the sorted list keeps the furthest end seen so far. The first event
        // starting before that end means some events overlap. Without overlap, every wrapper keeps
        // the single column that set() gave it.
        int maxEnd = events.get(0).getEndRow();
        int counter;

        // Check to see if there is any overlap
        boolean overlap = false;

        for (counter = 1; counter < size; counter++) {
            EventWrapper2 wrapper = events.get(counter);
            int end = wrapper.getEndRow();

            if (wrapper.getStartRow() < maxEnd) {
                overlap = true;
                break;
            }
            maxEnd = Math.max(end, maxEnd);
        }

        if (overlap) {
            ArrayList<Column> columns = new ArrayList<Column>();
            Column column = new Column(events.get(0));

            columns.add(column);

            // When an event no longer intersects the current cluster, a new Column chain starts.
            // Clusters are laid out independently, so busy morning hours do not narrow the events
            // later in the day.
            for (counter = 1; counter < events.size(); counter++) {
                EventWrapper2 wrapper = events.get(counter);

                if (column.contains(wrapper)) {
                    column.add(wrapper);
                }
                else {
                    column = new Column(wrapper);
                    columns.add(column);
                }
            }

            // Layout the columns.
            for (Column c : columns) {
                c.updateColumns();
            }
        }
    }

    // -- EventWrapper --------------------------------------------------
    private class EventWrapper2 extends EventWrapper implements
                Comparable<EventWrapper2> {
        // True if being dragged or resized.
        private boolean _isDragging;
        private boolean _isResizing;
        private int _row;
        private int _endRow;

        // Column for event
        private int _col;

        // Width, in columns.
        private int _width;

        // Max number of columns per row.
        private int _maxColumn;

        public EventWrapper2(Event event) {
            super(event);
        }

        public boolean isDragging() {
            return _isDragging;
        }

        public boolean isResizing() {
            return _isResizing;
        }

        /**
         * End rows are exclusive. Example with 96 rows a day: rows 90 to 100 span days 0 and 1,
         * while rows 90 to 96 stay in day 0.
         */
        public boolean isDiscontiguous() {
            if (getColumn() > getMaxVisibleColumns()) {
                return false;
            }
            int start = getStartRow();
            int end = getEndRow() - 1;
            int startDay = start / getRowsPerDay();
            int endDay = end / getRowsPerDay();

            return (startDay != endDay);
        }

        public long getStart() {
            // While dragging, or once the start edge has moved in a resize, the time comes from
            // the row and is aligned to the granularity. Otherwise the event's exact time is kept,
            // so an edge that was not moved keeps minutes finer than a row.
            if (_isDragging || (_isResizing && _row != _resizingStart)) {
                // Use row
                return rowToDate(getStartRow());
            }
            Event event = getEvent();

            // The provisional wrapper used while creating by drag has no event, so its times
            // always come from rows.
            if (event == null) {
                return rowToDate(getStartRow());
            }
            return event.getStart();
        }

        public long getEnd() {
            if (_isDragging || (_isResizing && _endRow != _resizingEnd)) {
                return rowToDate(getEndRow());
            }
            Event event = getEvent();

            if (event == null) {
                return rowToDate(getEndRow());
            }
            return event.getEnd();
        }

        /**
         * Resets the row and end row.
         */
        private void set(int row, int endRow, int allDayEventCount) {
            _row = row;
            _endRow = endRow;
            // A zero-length event is given one row so it keeps a visible height.
            if (_row == _endRow) {
                // Make the event span at least one row.
                _endRow++;
            }
            // Not yet laid out, pretend we're 1 x 1
            _col = 0;
            _width = 1;
            _maxColumn = 1;
        }

        public int getStartRow() {
            // During a drag the start row follows the pointer, and the end keeps the original
            // length in rows. During a resize both rows come from the values held on the view.
            if (_isDragging) {
                return _draggingRow;
            }
            else if (_isResizing) {
                return _resizingStart;
            }
            return _row;
        }

        public int getEndRow() {
            if (_isDragging) {
                return _draggingRow + (_endRow - _row);
            }
            else if (_isResizing) {
                return _resizingEnd;
            }
            return _endRow;
        }

        void setColumn(int col) {
            _col = col;
        }

        public int getColumn() {
            // While dragging, the event is drawn in column 0 and spans all columns.
            if (_isDragging) {
                return 0;
            }
            return _col;
        }

        void setMaxColumn(int max) {
            _maxColumn = max;
        }

        public int getMaxColumn() {
            return _maxColumn;
        }

        void setColumnWidth(int width) {
            _width = width;
        }

        public int getColumnWidth() {
            if (_isDragging) {
                // Span all columns while dragging.
                return getMaxColumn();
            }
            return _width;
        }

        /**
         * Returns true if this <code>EventWrapper</code> should be drawn,
         * this will be false if the number of columns necessary to layout
         * events is greater than the max visible columns.
         */
        public boolean isVisible() {
            // Columns at or past getMaxVisibleColumns() are hidden.
            return (getColumn() < getMaxVisibleColumns());
        }

        private int getPerColWidth() {
            // Columns beyond the visible maximum do not narrow the others, and a maximum of 0
            // counts as 1. Example: day width 200, padding 4 and 3 columns give (200 - 8) / 3 = 64
            // pixels.
            int min = Math.min(getMaxVisibleColumns(), getMaxColumn());

            min = (min == 0) ? 1 : min;
            return ((getDayWidth() - (2 * getDayPadding())) / min);
        }

        private int mapDay(int day) {
            if (isLeftToRight()) {
                return day;
            }
            return getNumberDays() - day - 1;
        }

        private int getX(int r, boolean isEnd) {
            if (isEnd) {
                // Account for the end, the end is still in the last day
                // so we need to do an adjustment to get the correct day.
                r--;
            }

            // Find the day for the x location
            r = Math.min(getNumberDays() * getRowsPerDay(), Math.max(0,  r));

            int day = mapDay(r / getRowsPerDay());

            // A max column of 0 only prints a diagnostic here; getPerColWidth treats it as 1.
            if (getMaxColumn() == 0) {
                System.out.println("bogus: " + this);
                System.out.println("event: " + getEvent());
            }

            int perColWidth = getPerColWidth();

            return ((day * getDayWidth()) + getDayPadding() +
                    (getColumn() * perColWidth));
        }

        private int getY(int r, boolean isEnd) {
            // Clamp the row to the displayed range
            r = Math.min(getNumberDays() * getRowsPerDay(), Math.max(0,  r));

            boolean wasZero = (r == 0);

            r = r % getRowsPerDay();
            // The same boundary applies to y: an end on row 96 would wrap to 0, the top of the
            // day. It is kept at 96 so the event reaches the bottom of its own day. Start rows are
            // never adjusted.
            if (isEnd && r == 0 && !wasZero && _row != _endRow) {
                // Keep the real end row so that we don't go to the top of
                // the next column.
                r = getRowsPerDay();
            }
            return (getAllDayPadding() + // Top padding.
                    (r * getPixelGranularity()));
        }

        public Rectangle getBounds(Rectangle rect) {
            if (rect == null) {
                rect = new Rectangle();
            }
            // Columns greater than getMaxVisibleColumns() get an empty rectangle.
            if  (getColumn() > getMaxVisibleColumns()) {
                // Not visible.
                rect.setBounds(0, 0, 0, 0);
            }
            else {
                int startX = getX(getStartRow(), false);
                int endX = getX(getEndRow(), true);
                int startY = getY(getStartRow(), false);
                int endY = getY(getEndRow(), true);

                rect.x = startX;
                rect.y = startY;

                int perColWidth = getPerColWidth();

                rect.width = perColWidth * getColumnWidth();
                // The same x means the event stays within one day. Otherwise the rectangle is
                // joined with the full-height column of the end day. In right-to-left order the
                // end day lies to the left, so the width is not added.
                if (startX == endX) {
                    rect.height = endY - startY;
                }
                else if (startX < endX) {
                    rect.add(endX + rect.width, getAllDayPadding());
                    rect.add(endX + rect.width, getAllDayPadding() +
                             (getRowsPerDay() * getPixelGranularity()));
                }
                else {
                    rect.add(endX, getAllDayPadding());
                    rect.add(endX, getAllDayPadding() +
                             (getRowsPerDay() * getPixelGranularity()));
                }
            }
            return rect;
        }

        public Rectangle[] getBounds() {
            int startRow = getStartRow();
            int endRow = getEndRow();
            int startX = getX(startRow, false);
            int endX = getX(endRow, true);
            int startY = getY(startRow, false);
            int endY = getY(endRow, true);
            int dayWidth = getDayWidth();
            int perColWidth = getPerColWidth();
            int width = perColWidth * getColumnWidth();
            int dayY = getAllDayPadding();
            int dayHeight = (getRowsPerDay() * getPixelGranularity());
            // One rectangle per day the event covers. Example: startX 4, endX 404 and day width
            // 200 give 400 / 200 + 1 = 3 rectangles. They are the start day from startY to the
            // bottom, one full middle day, and the end day from the top to endY.
            Rectangle[] bounds = new Rectangle[Math.abs(endX - startX)
                                               / dayWidth + 1];
            int dayCount = 0;
            int x;

            // Build up a rectangle for the starting day.
            x = startX;
            bounds[dayCount++] = new Rectangle(x, startY, width,
                                               dayHeight + dayY - startY);

            if (isLeftToRight()) {
                int maxX = endX + perColWidth;
                x += dayWidth;
                // Iterate through the complete days.
                while (x < endX) {
                    bounds[dayCount++] = new Rectangle(x, dayY, width,
                                                       dayHeight);
                    x += dayWidth;
                }
            }
            else {
                // Advance x to the point we need to stop
                x -= dayWidth;
                // Iterate through the compleate days.
                while (x > endX) {
                    bounds[dayCount++] = new Rectangle(x, dayY, width,
                                                       dayHeight);
                    x -= dayWidth;
                }
            }

            // Build up a rectangle for the ending day
            bounds[dayCount++] = new Rectangle(x, dayY, width, endY - dayY);
            return bounds;
        }

        private void toggleBlitScroll(boolean on) {
            // Resets the use of blit scrolling
            Container parent = DayView.this.getParent();

            if (parent instanceof JViewport) {
                if (on) {
                    ((JViewport)parent).setScrollMode(
                        JViewport.BLIT_SCROLL_MODE);
                }
                else {
                    ((JViewport)parent).setScrollMode(
                        JViewport.SIMPLE_SCROLL_MODE);
                }
            }
        }

        protected boolean canResize(int x, int y) {
            return (getResizeDirection(x, y) != 0);
        }

        private int getResizeDirection(int x, int y) {
            int perColWidth = getPerColWidth();
            int dragThreshold = getDragThreshold();
            int width = perColWidth * getColumnWidth();
            int startX;
            int startY;
            int endX;
            int endY;

            // Returns -1, move the start, within getDragThreshold() pixels below the top edge.
            // Returns 1, move the end, within that distance above the bottom edge. Both need x
            // inside the event's width, and only edges within the view's rows are tested.
            if (getStartRow() >= 0) {
                startX = getX(getStartRow(), false);
                startY = getY(getStartRow(), false);
                if (y - startY >= 0 && y - startY < dragThreshold &&
                    x > startX && x < (startX + width)) {
                    return -1;
                }
            }
            if (getEndRow() <= getNumberDays() * getRowsPerDay()) {
                endX = getX(getEndRow(), true);
                endY = getY(getEndRow(), true);
                if (endY - y >= 0 && endY - y < dragThreshold &&
                    x > endX && x < (endX + width)) {
                    return 1;
                }
            }
            return 0;
        }

        protected void startResize(int x, int y) {
            startResize(getResizeDirection(x, y) == -1);
        }

        void startResize(boolean start) {
            // The rows are read before _isResizing is set, so they are the laid-out rows.
            // cancelResize falls back to them once the flag is cleared.
            _resizingStart = getStartRow();
            _resizingEnd = getEndRow();
            _resizingFromStart = start;
            _isResizing = true;
            // The viewport switches to SIMPLE scroll mode for the gesture and back to BLIT in
            // every finish and cancel path. Scrolling while the event moves then repaints the view
            // instead of copying pixels painted earlier.
            toggleBlitScroll(false);
        }

        protected void resize(int x, int y) {
            int row = locationToRow(x, y);
            int calcedY = getY(row, true);
            boolean onBoundary = (calcedY == y);
            int start;
            int end;

            // From the start edge, a pointer above the end sets the start. A pointer past the end
            // swaps the edges, and the end then follows the pointer but is never less than one row
            // after the old end.
            if (_resizingFromStart) {
                if (row < _endRow) {
                    start = row;
                    end = _endRow;
                }
                else {
                    start = _endRow;
                    // A pointer between row lines also takes in the row under it. The y <
                    // getPixelGranularity() test covers the first row, where row % getRowsPerDay()
                    // is 0.
                    if (!onBoundary && (y < getPixelGranularity() ||
                         row % getRowsPerDay() != 0)) {
                        // Bump by one.
                        row++;
                    }
                    end = Math.max(_endRow + 1, row);
                }
            }
            else {
                if (row < _row) {
                    start = row;
                    // _dragStartX and _dragStartY are -1 unless a new event is being created by
                    // drag. When a new event is dragged above its press point, the end is the row
                    // below the pressed one, so the pressed row stays inside the event.
                    if (((-1) != _dragStartY) && ((-1) != _dragStartX)) {
                        // resizing a new event?
                        // Get the true bottom position, we need to drag up.
                        end = Math.max(0, Math.min(getNumberDays() *
                                getRowsPerDay() - 1, locationToRow(_dragStartX,
                                _dragStartY)));
                        end++;
                    }
                    else {
                        end = _row;
                    }
                }
                else {
                    // Dragging a new event back below its press point restarts the span at the
                    // pressed row.
                    if (((-1) == _dragStartY) && ((-1) == _dragStartX)) {
                        // not resizing a new event?
                        start = _row;
                    }
                    else {
                        // Might have just passed over the top
                        start = Math.max(0, Math.min(getNumberDays() *
                                getRowsPerDay() - 1, locationToRow(_dragStartX,
                                _dragStartY)));
                    }
                    if (!onBoundary && (y < getPixelGranularity() ||
                         row % getRowsPerDay() != 0)) {
                        // Bump by one.
                        row++;
                    }
                    end = Math.max(_row + 1, row);
                }
            }
            // Repainting before and after the change covers both the old and the new extent.
            // scrollRectToVisible autoscrolls when the pointer leaves the viewport.
            if (start != _resizingStart || end != _resizingEnd) {
                repaint();
                _resizingStart = start;
                _resizingEnd = end;
                // Mark us as dirty so we're redrawn.
                repaint();
                // Keep visible rect showing.
                DayView.this.scrollRectToVisible(new Rectangle(x, y, 1, 1));
            }
        }

        protected void finishResize() {
            // Resize
            int startRow = getStartRow();
            int endRow = getEndRow();
            long start = getStart();
            long end = getEnd();

            if (startRow != _resizingStart) {
                start = rowToDate(_resizingStart);
            }
            if (endRow != _resizingEnd) {
                end = rowToDate(_resizingEnd);
            }
            // For a recurring event the user picks which occurrences change. A null choice leaves
            // the event's times unchanged, but the gesture still ends and updateEvent is still
            // called.
            if (getEvent().isRecurring()) {
                RecurrenceRule.ModifyRange range
                        = CalendarController.getCalendarController().showRecurrenceRangeSelector();
                if (range != null) {
                    getEvent().setRange(start, end, range);
                }
            } else {
                getEvent().setRange(start, end);
            }
            _isResizing = false;
            toggleBlitScroll(true);
            EventController.updateEvent(getEvent());
        }

        protected void cancelResize() {
            // Cancel resize
            if (_resizingStart != _row || _resizingEnd != _endRow) {
                repaint();
                _isResizing = false;
                repaint();
            }
            _isResizing = false;
            toggleBlitScroll(true);
        }

        //
        // Dragging
        //

        protected boolean canDrag(int x, int y) {
            return true;
        }

        protected void startDrag(int x, int y) {
            int startRow = Math.max(0, getStartRow());
            int startX = (getX(startRow, false) + getInsets().left);
            int startY = (getY(startRow, false) + getInsets().top);

            _isDragging = true;
            _dragDeltaX = 0;
            // _dragDeltaX stays 0, so the pointer's x alone picks the day.
            _dragDeltaY = y - startY;
            _draggingRow = _row;
            toggleBlitScroll(false);
        }

        protected void drag(int x, int y) {
            // Dragging.. set row/endrow
            int row = locationToRow(x - _dragDeltaX, y - _dragDeltaY);

            if (_row < 0) {
                row += _row;
            }

            int maxRow = getNumberDays() * getRowsPerDay();

            if ((_endRow > maxRow) || (_row < 0)) {
                // Don't modify row if the line we're trying to move
                // off screen.
            }
            else {
                // Make sure dragRow + uiEndRow is < max row
                row = Math.min(row, maxRow - (_endRow - _row));
                // And that row > 0
                row = Math.max(0, row);
            }
            if (row != _draggingRow) {
                repaint();
                _draggingRow = row;
                // Mark us as dirty so we're redrawn.
                repaint();
                // Keep visible rect showing.
                DayView.this.scrollRectToVisible(new Rectangle(x, y, 1, 1));
            }
        }

        protected void finishDrag() {
            // Apply the drag
            int newStart = _draggingRow;
            // The length in rows is kept: an event on rows 40 to 44 dropped on row 60 ends at 64.
            int newEnd = newStart + _endRow - _row;
            if (getEvent().isRecurring()) {
                RecurrenceRule.ModifyRange range =
                        CalendarController.getCalendarController().showRecurrenceRangeSelector();
                if (range != null) {
                    getEvent().setRange(rowToDate(newStart), rowToDate(newEnd), range);
                }
            } else {
                getEvent().setRange(rowToDate(newStart), rowToDate(newEnd));
            }
            _isDragging = false;
            toggleBlitScroll(true);
            EventController.updateEvent(getEvent());
        }

        protected void cancelDrag() {
            // Cancel this drag.
            repaint();
            _isDragging = false;
            repaint();
            toggleBlitScroll(true);
        }

        /**
         * Equality uses only the current rows, so wrappers of two different events at the same
         * time are equal.
         */
        public boolean equals(Object o) {
            EventWrapper2 wrapper = (EventWrapper2)o;
            return (wrapper.getStartRow() == getStartRow() &&
                    wrapper.getEndRow() == getEndRow());
        }

        /**
         * Orders by start row, then by end row descending. At the same start the longer event
         * comes first and takes the earlier column. Returns 0 for wrappers with identical rows,
         * matching equals.
         */
        public int compareTo(EventWrapper2 wrapper) {
            int rowDelta = getStartRow() - wrapper.getStartRow();
            if (rowDelta != 0) {
                return rowDelta;
            }
            return wrapper.getEndRow() - getEndRow();
        }

        public String toString() {
            return (("EventWrapper2@ " + hashCode()) +
                    " " + "[" + getEvent() + ", " + _row + "x" +
                    _col + " " + _endRow + "x" + (_col + _width) + " max " +
                    _maxColumn + "]");
        }
    }

    /**
     * Lays out one cluster of overlapping events as a chain of columns. Events inside one Column
     * never overlap each other, and an event that collides with them is handed to _nextColumn.
     * contains() tests the whole cluster span, _endRow, so the cluster stays open while any event
     * in it is still running. Events must be added in compareTo order, start row ascending, for
     * this packing to hold.
     */
    private static class Column {
        // Each column consists of one or more EventWrappers.
        private List<EventWrapper2> _events;
        private Column _nextColumn;
        private int _endRow;

        // End of the events placed in this column; _endRow also covers
        // events passed on to the following columns.
        private int _localEnd;

        public Column(EventWrapper2 appointment) {
            _events = new ArrayList<EventWrapper2>(1);
            _events.add(appointment);
            _endRow = appointment.getEndRow();
            _localEnd = _endRow;
        }

        /**
         * Returns true if this Column contains the EventWrapper
         */
        public boolean contains(EventWrapper2 wrapper) {
            // containment is used to check for intersection
            return (wrapper.getStartRow() < _endRow) &&
                   (wrapper.getEndRow() > getStartRow());
        }

        /**
         * Adds the given EventWrapper.
         */
        public void add(EventWrapper2 wrapper) {
            // An event fits in this column only if it starts at or after the end of the events
            // already placed here. Rows are end-exclusive, so an event starting on the row where
            // another ends does not collide.
            if(wrapper.getStartRow() >= _localEnd) {
                _events.add(wrapper);
                _localEnd = Math.max(_localEnd, wrapper.getEndRow());
            }
            else {
                // Colliding events go further down the chain, and the next column is created when
                // first needed. The chain length is therefore the number of columns the cluster
                // needs.
                if(_nextColumn == null) {
                    _nextColumn = new Column(wrapper);
                }
                else {
                    _nextColumn.add(wrapper);
                }
            }
            // _endRow grows for every event, whether placed here or passed on, because contains()
            // tests against it.
            _endRow = Math.max(_endRow, wrapper.getEndRow());
        }

        /**
         * Updates this Column and all columns down from it to reflect the
         * correct number of columns they consume.
         */
        public void updateColumns() {
            // The cluster's total width is the length of the _nextColumn chain. Every event in the
            // cluster gets this count, so their per-column widths match.
            int maxColumns = 1;
            Column column = _nextColumn;

            while(column != null) {
                maxColumns++;
                column = column._nextColumn;
            }
            updateColumns(0, maxColumns);
        }

        private void updateColumns(int column, int maxColumns) {
            // Iterate through each EventWrapper
            for (EventWrapper2 wrapper : _events) {
                // Set the total number of columns
                wrapper.setMaxColumn(maxColumns);
                // Set which column, starting from zero, this Event will start
                // from
                wrapper.setColumn(column);
                // The last column has nothing to its right, so its events stretch over all
                // remaining columns.
                if(_nextColumn == null) {
                    // This is last column, it will absorb all the remaining
                    // columns
                    wrapper.setColumnWidth(maxColumns - column);
                }
                else {
                    // This is not the last column, need to check Events in
                    // columns below it to see how many columns this one will
                    // use.
                    wrapper.setColumnWidth(_nextColumn.getColumnDepth(
                            1, wrapper.getStartRow(), wrapper.getEndRow()));
                }
            }
            if(_nextColumn != null) {
                _nextColumn.updateColumns(column + 1, maxColumns);
            }
        }

        /**
         * Returns how many columns, counting the caller's own, a span can widen into before it
         * meets an event. Example: events A 0-8, B 0-4, C 2-4 and D 6-8 give the columns [A], [B,
         * D] and [C]. D starts at 6, past the end 4 of C's column, so D gets depth 2 and spans
         * columns 1 and 2. B gets depth 1 because C overlaps it.
         */
        private int getColumnDepth(int depth, int startRow, int endRow) {
            // First check if this Column intersects, if it does we return
            // as we know what the max number of columns is.
            if(endRow > getStartRow() && startRow < _localEnd) {
                for(EventWrapper2 wrapper : _events) {
                    if(endRow > wrapper.getStartRow() && startRow <
                            wrapper.getEndRow()) {
                        return depth;
                    }
                }
            }
            depth++;
            // Didn't find a collision, if this is last column, return depth.
            if(_nextColumn == null) {
                return depth;
            }
            // Another column, ask it for its depth.
            return _nextColumn.getColumnDepth(depth, startRow, endRow);
        }

        private int getStartRow() {
            return _events.get(0).getStartRow();
        }

        public String toString() {
            return ("Column [" + getStartRow() + " " + _localEnd + " " +
                    _endRow + "]");
        }
    }
}
