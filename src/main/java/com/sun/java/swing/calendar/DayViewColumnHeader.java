package com.sun.java.swing.calendar;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.PreferencesSettings;

/**
 * This provides the column header for DayView.
 */
public class DayViewColumnHeader extends JComponent implements Scrollable {

    /**
     * Strategy we use for formatting the dates.
     */
    private String[]          _formats;
    /**
     * The TimeZone to use for formatting.
     */
    private TimeZone          _timezone;
    /**
     * Index into _formats to use when formatting, this gets updated
     * when the labels are rebuilt.
     */
    private int               _formatIndex;
    /**
     * Height of the current font.
     */
    private int               _fontHeight;
    /**
     * Cached labels for each of the columns.
     */
    private String[]          _labels;
    /**
     * Insets for the Day, this is per Day.
     */
    private Insets            _dayInsets;
    /**
     * The DayView instance this component displays dates of.
     */
    private DayView           _dayView;
    /**
     * Color to use for drawing the selected background.
     */
    private Color             _selectedBackground;
    /**
     * Color to use for drawing the selected text.
     */
    private Color             _selectedForeground;
    /**
     * If the selected date is in the current range, this will indicate
     * the index.  If there is no selection, then this will be -1.
     */
    private int               _selectedIndex;
    /**
     * Whether or not to draw antialiased.
     */
    private boolean _antialias;
    /**
     * Array of days of the week.  The first entry must correspond
     * to Date's concept of Sunday, the second to Monday etc.
     */
    private String[] _daysOfTheWeek;


    /**
     * Creates a DayViewColumnHeader to display the columns of headers
     * for the DayView passed in.
     *
     * @param dayView The DayView to display the header for.
     */
    public DayViewColumnHeader(DayView dayView) {
        // Every other member reads _dayView without a null check, so a null view is rejected here.
        if (dayView == null) {
            throw new NullPointerException("DayView must be non-null");
        }
        // Set the TimeZone
        _timezone = PreferencesSettings.getCalendarTimeZone();

        _dayView = dayView;
        // The header registers itself with the view before updateUI, so the view can reach it
        // while the colors and formats are being installed.
        dayView.setHeader(this);
        // Mouse events are enabled directly so processMouseEvent receives clicks without a
        // listener.
        super.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        // Each of the two time zone preferences gets its own listener; either change re-reads the
        // zone and discards the labels.
        CalendarController.getCalendarController().getPreferences().addPropertyChangeListener
        ("calendar.timezone.timezoneName",
                new PreferenceListener());
        CalendarController.getCalendarController().getPreferences().addPropertyChangeListener
        ("calendar.timezone.on",
                new PreferenceListener());
        // This runs last, after _dayView and _timezone are set. At this point _labels is still
        // null, so the layoutDirty calls made by the setters do nothing.
        updateUI();
    }


    /**
     * Reloads the insets, border, colors, font, formats and days of the
     * week from the UIManager.
     */
    public void updateUI() {
        super.updateUI();

        Insets dayInsets = getDayInsets();
        if (dayInsets == null || (dayInsets instanceof UIResource)) {
            setDayInsets((Insets)UIManager.get("DayViewColumnHeader.insets"));
        }

        LookAndFeel.installBorder(this, "DayViewColumnHeader.border");
        LookAndFeel.installColorsAndFont(
            this, "DayViewColumnHeader.background",
            "DayViewColumnHeader.foreground", "DayViewColumnHeader.font");

        setFormats((String[])UIManager.get("DayViewColumnHeader.formats"));
        setOpaque(false);
        setAntialiased(((Boolean)UIManager.get(
                         "DayViewColumnHeader.antialiased")).booleanValue());
        Color color = getSelectedForeground();
        // Only a missing or look-and-feel supplied color is replaced, so a color set by the
        // application survives a look-and-feel change.
        if (color == null || (color instanceof UIResource)) {
            setSelectedForeground(UIManager.getColor(
                "DayViewColumnHeader.selectedForeground"));
        }
        color = getSelectedBackground();
        if (color == null || (color instanceof UIResource)) {
            setSelectedBackground(UIManager.getColor(
                "DayViewColumnHeader.selectedBackground"));
        }

        // Get the array of days of the week.
        setDaysOfTheWeek((String[])UIManager.get(
                "DayViewColumnHeader.daysOfTheWeek"));
    }

    /**
     * Returns the DayView this component is associated with.
     */
    public DayView getDayView() {
        return _dayView;
    }

    /**
     * Sets the days of the week, where the first entry corresponds to Sunday,
     * the second to Monday etc.
     */
    public void setDaysOfTheWeek(String[] days)
           throws IllegalArgumentException, NullPointerException {
        if (days == null) {
            throw new NullPointerException("Array of days is null.");
        }
        if (days.length != 7) {
            throw new IllegalArgumentException("Array of days is not of length 7 as expected.");
        }
        // The array is stored as passed, not copied, so later changes the caller makes to it show
        // up in the labels.
        _daysOfTheWeek = days;
    }

    /**
     * Returns the days of the week.
     */
    public String[] getDaysOfTheWeek() {
        // A copy is returned so callers cannot change the stored names.
        String[] days = new String[7];
        System.arraycopy(_daysOfTheWeek, 0, days, 0, 7);
        return days;
    }

    /**
     * Sets whether or not this component antialiases it's text.
     */
    public void setAntialiased(boolean value) {
        if (_antialias != value) {
            _antialias = value;
            // The event fires only on a real change, so the old value is always the opposite of
            // the new one.
            firePropertyChange("antialiased", !value, value);
        }
    }

    /**
     * Returns whether or not text is antialiaed.
     */
    public boolean isAntialiased() {
        return _antialias;
    }


    /**
     * Sets the color used for the text of the selected day.
     */
    public void setSelectedForeground(Color foreground) {
        _selectedForeground = foreground;
    }

    public Color getSelectedForeground() {
        return _selectedForeground;
    }

    /**
     * Sets the color used for the background of the selected day.
     */
    public void setSelectedBackground(Color background) {
        _selectedBackground = background;
    }

    public Color getSelectedBackground() {
        return _selectedBackground;
    }


    /**
     * Sets the formats to use when displaying the dates.  Each entry is
     * a pattern passed to SimpleDateFormat.applyPattern.
     * <p>Every date in the column header will need to fit into the width
     * of the column, so the array should be ordered from most characters
     * to least.  The format chosen is the first format whose Strings fit
     * in the width.
     *
     * @param formats An array of String objects that can be passed to
     *                SimpleDateFormat.applyPattern
     */
    public void setFormats(String[] formats) {
        // A null array fails here with a NullPointerException from formats.length; an empty one is
        // rejected explicitly.
        if (formats.length == 0) {
            throw new IllegalArgumentException(
                 "Must be non-empty array of formats in");
        }
        // The array is copied so later changes by the caller do not affect the labels.
        _formats = new String[formats.length];
        System.arraycopy(formats, 0, _formats, 0, formats.length);
    }

    /**
     * Returns the formats used when drawing the dates.
     */
    public String[] getFormats() {
        String formats[] = new String[_formats.length];
        System.arraycopy(_formats, 0, formats, 0, formats.length);
        return formats;
    }

    /**
     * Sets the inset for each day within the column.
     */
    public void setDayInsets(Insets insets) {
        if (insets != null) {
            // The insets are cloned so the caller's object stays independent; null means zero
            // insets.
            _dayInsets = (Insets)insets.clone();
        }
        else {
            _dayInsets = new Insets(0, 0, 0, 0);
        }
        // The label width depends on the insets, so the labels are rebuilt.
        layoutDirty();
    }

    /**
     * Returns the inset for a given day.
     */
    public Insets getDayInsets() {
        if (_dayInsets == null) {
            return new Insets(0, 0, 0, 0);
        }
        return (Insets)_dayInsets.clone();
    }

    public void setFont(Font font) {
        super.setFont(font);
        // The height is cached for getPreferredSize.
        _fontHeight = getFontMetrics(font).getHeight();
    }

    public void setBounds(int x, int y, int w, int h) {
        // The labels are rebuilt only when the width shrinks, since the current format may no
        // longer fit, or when it grows while a shorter format is in use (_formatIndex > 0), since
        // a longer one may now fit. If the width grows while format 0 is in use, the labels are
        // kept, because the longest format already fits.
        if (w != getWidth() && (w < getWidth() || _formatIndex > 0)) {
            layoutDirty();
        }
        super.setBounds(x, y, w, h);
    }

    /**
     * Something has changed in the header, meaning strings need to be
     * regenerated, component needs to be repainted.
     */
    void layoutDirty() {
        // A null _labels means a rebuild is already pending on the next paint, so nothing else is
        // needed.
        if (_labels != null) {
            _labels = null;
            revalidate();
            Container parent = getParent();
            // Inside DayViewHeader the parent is repainted, because it draws the grid and border
            // behind this non-opaque header; that repaint also covers this component.
            if (parent instanceof DayViewHeader) {
                ((JComponent)parent).repaint();
            }
            else {
                repaint();
            }
        }
    }

    /**
     * Builds the strings to render for each date if they have been
     * discarded.
     */
    private void updateStringsIfNecessary() {
        // The day count is also checked: a listener of the view's new span (the all-day row
        // committing its edit) may run a modal dialog before the view tells this header.
        if (_labels == null || _labels.length != _dayView.getNumberDays()) {
            updateStrings();
        }
    }

    /**
     * Invoked from DayView, should check whether the text should change
     * based on the DateSpan.
     */
    void updateSelectedDate() {
        // Update the selected index.
        DateSpan selectedSpan = _dayView.getSelectedDateSpan();
        int oldIndex = _selectedIndex;

        if (selectedSpan != null) {
            DateSpan span = _dayView.getDateSpan();

            // Truncate selected date to the beginning of the day.
            long selectedStart = DateUtils.startOfDayInMillis(selectedSpan.getStart(), _timezone);
    
            long date = span.getStart();
            int index = 0;

            // This counts whole days from the span start to the selected day's midnight. For
            // example, with a Monday start and a selection on Wednesday at 14:00, the index is 2.
            // A selection past the span gives an index of at least getNumberDays().
            while (date < selectedStart) {
                date = DateUtils.nextDay(date, _timezone);
                index++;
            }

            _selectedIndex = index;
        }
        else {
            _selectedIndex = -1;
        }
        // Repainting only on a change avoids redundant paints when the selection moves within the
        // same day.
        if (oldIndex != _selectedIndex) {
            repaint();
        }
    }

    /**
     * Iterates over the date range and builds the strings to render
     * for each date, using the first format whose strings fit into the
     * width of a day.
     */
    private void updateStrings() {
        int                 days = _dayView.getNumberDays();
        int                 dayWidth = _dayView.getDayWidth();
        Insets              insets = getDayInsets();

        // Remove the insets.
        dayWidth -= insets.left + insets.right;

        _dayView.getStart();
        _dayView.getEnd();


        // Place the strings into _labels, where labels is an array
        // as long as the date range.
        _labels = new String[days];

        // Iterate over formats till we find one that fits.
        boolean                 fit = false;

        // Create the formatter once and change its pattern for each
        // format tried.
        SimpleDateFormat formatter = new SimpleDateFormat();

        // First we need to set the TimeZone to use with the 
        // DateFormat.  By default, this sets to the TimeZone to the 
        // default zone.
        formatter.setTimeZone(_timezone);

        // Formats are tried in order from the longest to the shortest; _formatIndex ends on the
        // first one that fits, or on _formats.length if none does.
        _formatIndex = 0;

        while (!fit && _formatIndex < _formats.length) {
            // Change the pattern
            formatter.applyPattern(_formats[_formatIndex]);

            // With stop set to true, the first label that is too wide aborts the attempt. The
            // half-filled _labels is overwritten by the next try.
            if (stringsFit(formatter, dayWidth, true)) {
                fit = true;
            }
            else {
                _formatIndex++;
            }
        }
        // If a fit wasn't found, go with the names of the days of the week.
        if (!fit) {
            // The weekday names are used without a width check, so they are kept even when they do
            // not fit.
            stringsFit(null, dayWidth, false);
        }
    }

    /**
     * Returns true if the strings in  _labels fit in the passed in
     * width.  If the strings fit this places the strings of formatter into
     * _labels.  If stop is true and the string associated with
     * a day does not fit, it will immediately return false.
     */
    private boolean stringsFit(DateFormat formatter, int w, boolean stop) {
        FontMetrics fm = getFontMetrics(getFont());
        long time = _dayView.getStart();
        Date date = new Date(time);

        // There is one label per column, starting at the view's start date and advancing one day
        // at a time in _timezone.
        for (int counter = 0; counter < _labels.length; counter++){
            // Reapply the TimeZone before each format.
            if (formatter != null) {
                formatter.setTimeZone(_timezone);
                // Get the string.
                _labels[counter] = formatter.format(date);
            }
            else {
                // Need to calculate the day of the week to show.
                _labels[counter] = _daysOfTheWeek[DateUtils.getDayOfWeek(date.getTime(), _timezone)-1];
            }

            if (stop) {
                int width = fm.stringWidth(_labels[counter]);
                // A label exactly as wide as the column counts as not fitting.
                if (width >= w) {
                    return false;
                }
            }
            // Advance to the next day.
            date.setTime(DateUtils.nextDay(date.getTime(), _timezone));
        }
        return true;
    }

    protected void paintComponent(Graphics g) {
        g.setFont(getFont());
        // Make sure the strings are up to date.
        updateStringsIfNecessary();

        // updateUI sets this component non-opaque, so normally the parent paints the background.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        // Should we be antialiasing?
        Object oldAAValue = null;
        Graphics2D g2;

        if(g instanceof Graphics2D)
            g2 = (Graphics2D)g;
        else 
            g2 = null;

        if (isAntialiased() && g2 != null) {
            // The previous hint is saved so it can be restored after the text is drawn, leaving
            // the shared Graphics as it was.
            oldAAValue = g2.getRenderingHint(
                         RenderingHints.KEY_TEXT_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }


        int days = _dayView.getNumberDays();
        Insets dvInsets = _dayView.getInsets();

        // Translate over to the DayView.
        g.translate(dvInsets.left, getInsets().top);

        Rectangle clip = g.getClipBounds();

        int dayWidth = _dayView.getDayWidth();

        // This avoids the divisions by dayWidth further down.
        if (dayWidth == 0) {
            return;
        }

        boolean ltr = getComponentOrientation().isLeftToRight();

        // If there is a selected date, we need to adjust to be
        // in the orientation of this component.
        int selectedIndex = _selectedIndex;
        // It is possible the selected index in not shown between
        // start and end so we need to check for that case.
        if (selectedIndex != -1) {
            if (!ltr) {
                // Right-to-left mirrors the index. For example, with 7 days, index 1 is drawn in
                // column 5.
                selectedIndex = _dayView.getNumberDays() -
                            _selectedIndex - 1;
            }
    
            // In right-to-left order, a selection past the last day mirrors to a negative index
            // and is not filled.
            if (selectedIndex >= 0) {
                g.setColor(getSelectedBackground());
                // The +1 and -1 keep the fill off the column lines that DayViewHeader draws at
                // each multiple of dayWidth.
                g.fillRect(dayWidth * selectedIndex + 1, 0, dayWidth - 1, getHeight());
            }
        }

        // Remove the insets.
        Insets textInsets = getDayInsets();
        int textWidth = dayWidth - textInsets.left - textInsets.right;

        // Only the columns the clip touches are drawn. For example, with dayWidth 100, clip.x 150
        // and width 120, columns 1 and 2 are drawn.
        int minDay = clip.x / dayWidth;
        int maxDay = Math.min(days, (clip.x + clip.width) / dayWidth + 1);
        // The baseline sits one ascent below the top day inset.
        int textY = getFontMetrics(getFont()).getAscent() + textInsets.top;

        // Draw the day headers.
        int x = dayWidth * minDay;
        for (int counter = minDay; counter < maxDay; counter++) {
            if(_labels != null) {
                // In right-to-left order, column counter shows the label at the mirrored index.
                if ((ltr && counter == _selectedIndex) || (!ltr && _labels.length - counter - 1 == _selectedIndex)) {
                    g.setColor(getSelectedForeground());
                }
                else {
                    g.setColor(getForeground());
                }
                if (ltr) {
                    GraphicUtils.drawString(this, g, _labels[counter],
                            x + textInsets.left, textY, textWidth, 0);
                }
                else {
                    GraphicUtils.drawString(this, g, _labels[_labels.length - counter - 1],
                            x + textInsets.left, textY, textWidth, 0);
                }
            }
            x += dayWidth;
        }

        // Translate back.
        g.translate(-dvInsets.left, -getInsets().top);

        // Restores the hint saved before drawing.
        if (isAntialiased() && g2 != null) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                oldAAValue);
        }
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        Insets dayInsets = getDayInsets();

        // The width is 0 because the header tracks the viewport width. For example, border insets
        // 2+2, font height 15 and day insets 1+1 give a height of 21.
        return new Dimension(0, insets.top + insets.bottom + _fontHeight +
                             dayInsets.top + dayInsets.bottom);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    /**
     * Returns the date of the cell underneath the passed in point.
     */
    private long getDate(int x, int y) {
        Insets dvInsets = _dayView.getInsets();
        // x is made relative to the DayView's first column.
        x -= dvInsets.left;

        int day = x / _dayView.getDayWidth();

        int numberDays = _dayView.getNumberDays();

        // In right-to-left order the day index is mirrored, as in painting.
        if (!getComponentOrientation().isLeftToRight()) {
            day = numberDays - day - 1;
        }

        // Clamp the day into the displayed range.
        day = Math.max(0, Math.min(numberDays-1, day));

        long start = _dayView.getDateSpan().getStart();

        // The first day is the start of the span itself.
        if(day == 0) {
            return start;
        }

        // Days are added in _timezone, so a day that is not 24 hours long still lands on the right
        // date.
        return DateUtils.addDays(start, day, _timezone);
    }

    protected void processMouseEvent(MouseEvent e) {
        if (!e.isConsumed()) {
            switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                long date = getDate(e.getX(), e.getY());

                // A double click narrows the view to that single day and selects it; a single
                // click only selects the day.
                if (e.getClickCount() == 2) {
                    // Set the span of local view accordingly
                    _dayView.setDateSpan(new DateSpan(date, date));
                    _dayView.setSelectedDateSpan(new DateSpan(date, date));
                }
                else {
                    _dayView.setSelectedDateSpan(new DateSpan(date, date));
                }
                // Focus moves to the DayView so keyboard handling continues there.
                _dayView.requestFocus();
                break;
            default:
                break;
            }
        }
        // The superclass is always called, so registered mouse listeners still receive the event.
        super.processMouseEvent(e);
    }


    //
    // Private classes
    //
    private class PreferenceListener implements PropertyChangeListener {
 
        public void propertyChange(PropertyChangeEvent evt) {
            // The labels depend on the zone, so they are discarded and rebuilt on the next paint.
            if(evt.getPropertyName().equals("calendar.timezone.timezoneName")
                    || evt.getPropertyName().equals("calendar.timezone.on")) {
                DayViewColumnHeader.this._timezone = PreferencesSettings.getCalendarTimeZone();
                DayViewColumnHeader.this.layoutDirty();
            }
        }
    }
}
