package com.sun.java.swing.calendar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * TimeLabel renders a vertical set of labels representing the hours of
 * a day.
 */
public class TimeLabel extends JComponent {
    /** Cache of Strings representing the hours of the day. */
    private static String[] HOUR_STRINGS = null;

    /** Set to true if a font is set. */
    private boolean        _fontChange;

    /** Set to true if a layout is needed. */
    private boolean        _needsLayout;

    /** Maximum width, in pixels for the hour string. */
    private int            _maxWidth;

    /** the first hour shown. */
    private int            _startHour;

    /** The last hour shown. */
    private int            _endHour;

    /** Row height, in pixels, to draw each hour. */
    private int            _rowHeight;

    /** True if text should be drawn antialiased.*/
    private boolean        _antialias;

    /** Number of pixels to pad to display all day events. */
    private int            _allDayPadding;

    /**
     * Creates a TimeLabel.
     */
    public TimeLabel() {
        // Initially _fontChange to true so that we can get the right
        // size.
        _fontChange = true;
        // Hours run from _startHour up to but not including _endHour, so the default 0 to 24 gives
        // 24 rows.
        _needsLayout = true;
        _startHour = 0;
        _endHour = 24;
        _rowHeight = 32;

        super.setDoubleBuffered(true);
        super.setOpaque(true);
        updateUI();
    }

    public void updateUI() {
        LookAndFeel.installColorsAndFont(this,
                                         "TimeLabel.background",
                                         "TimeLabel.foreground",
                                         "TimeLabel.font");
        LookAndFeel.installBorder(this, "TimeLabel.border");
        // The cast requires the look and feel to define TimeLabel.antialiased as a Boolean; if the
        // key is missing, UIManager returns null and this throws NullPointerException.
        _antialias = ((Boolean)UIManager.get("TimeLabel.antialiased"))
                     .booleanValue();
        setRowHeight(UIManager.getInt("TimeLabel.rowHeight"));
    }
        
    /**
     * Sets whether or not to draw the text antialiased.
     */
    public void setAntialiased(boolean value) {
        if (_antialias != value) {
            _antialias = value;
            // The old value is always !value, because the event is fired only when the value
            // changes.
            firePropertyChange("antialiased", !value, value);
        }
    }

    /**
     * Returns whether or not text is drawn antialiased.
     */
    public boolean isAntialiased() {
        return _antialias;
    }

    /**
     * Sets the font of the component. Overriden to get a notification
     * for the font change.
     */
    public void setFont(Font font) {
        super.setFont(font);
        // _fontChange starts true, so setFont calls made before the first measurement do not
        // revalidate. After that, only the first change between measurements schedules a layout
        // and repaint.
        if (!_fontChange) {
            _fontChange = true;
            revalidate();
            repaint();
        }
    }

    /**
     * Sets the hour to start drawing.
     */
    public void setStartHour(int startHour) {
        int oldHour = _startHour;
        _startHour = startHour;
        layoutDirty();
        firePropertyChange("startHour", oldHour, _startHour);
    }

    /**
     * Returns the first hour that is drawn.
     */
    public int getStartHour() {
        return _startHour;
    }

    /**
     * Sets the hour to end drawing at.
     */
    public void setEndHour(int endHour) {
        int oldHour = _endHour;
        _endHour = endHour;
        layoutDirty();
        firePropertyChange("endHour", oldHour, _endHour);
    }

    /**
     * Returns the last hour that is drawn.
     */
    public int getEndHour() {
        return _endHour;
    }

    /**
     * Sets the row height for each hours representation.
     */
    public void setRowHeight(int rowHeight) {
        _rowHeight = rowHeight;
        layoutDirty();
    }

    /**
     * Returns the height, in pixels, for each hours representation.
     */
    public int getRowHeight() {
        return _rowHeight;
    }

    /**
     * Returns the preferred size for this component.
     *
     * @see java.awt.Component#getPreferredSize
     */
    public Dimension getPreferredSize() {
        // For example, rowHeight 32, hours 0 to 24, no padding and no insets gives a height of 32
        // * 24 = 768 pixels.
        layoutIfNecessary();
        Insets insets = getInsets();
        return new Dimension(_maxWidth + insets.left + insets.right,
                             _allDayPadding + insets.top + insets.bottom +
                             (getRowHeight() * 
                              (getEndHour() - getStartHour())));
    }

    /**
     * Returns the minimum size for this component, which is the same
     * as the preferred size.
     *
     * @see java.awt.Component#getMinimumSize
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Returns the maximum size for this component.
     *
     * @see java.awt.Component#getMaximumSize
     */
    public Dimension getMaximumSize() {
        layoutIfNecessary();
        return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }

    /**
     * Invoked when the layout is dirty; will trigger a new layout
     * and repaint.
     */
    private void layoutDirty() {
        // Repeated changes before the next layout are merged into a single revalidate and repaint.
        if (!_needsLayout) {
            _needsLayout = true;
            revalidate();
            repaint();
        }
    }

    /**
     * If the layout is dirty, this will pick out the 
     * maximum width used to represent the hours.
     */
    private void layoutIfNecessary() {
        // _maxWidth is measured again only after a font change, not when the hour range changes.
        // The range must stay within 0..24 because it indexes the 24-entry cache.
        _needsLayout = false;
        if (_fontChange && getFont() != null) {
            FontMetrics metrics = getFontMetrics(getFont());
            int start = getStartHour();
            int end = getEndHour();
            String[] hourStrings = getHourDisplayStrings();

            _maxWidth = 0;
            for (int hour = start; hour < end; hour++) {
                _maxWidth = Math.max(metrics.stringWidth(hourStrings[hour]), _maxWidth);
            }
            _fontChange = false;
        }
    }

    /**
     * Sets the number of pixels to pad before the hour labels start.
     */
    void setAllDayPadding(int padding) {
        if (padding != _allDayPadding) {
            _allDayPadding = padding;
            layoutDirty();
        }
    }

    /**
     * Returns the Strings to display for each of the indices.
     */
    private String[] getHourDisplayStrings() {
        // Built once and shared by every instance, using the default locale and time zone at the
        // moment of first use.
        if(HOUR_STRINGS == null) {
            HOUR_STRINGS = new String[24];
            DateFormat format = DateFormat.getTimeInstance(DateFormat.
                                                           SHORT);
            Date base = new Date(0);
            int offset = TimeZone.getDefault().getOffset(0);

            for (int counter = 0; counter < 24; counter++) {
                // Subtracting the zone offset puts each Date on the hour in local time. For
                // example, counter 9 in a zone one hour ahead of UTC gives 08:00 UTC, which
                // formats as 9:00 local. The offset is read only for instant 0.
                base.setTime(counter * 3600000L - offset);
                HOUR_STRINGS[counter] = format.format(base);
            }
        }
        return HOUR_STRINGS;
    }

    /**
     * Renders the time labels.
     */
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        int rowHeight = getRowHeight();       // Cache to avoid calls to
                                              // getRowHeight

        if (rowHeight == 0 || getFont() == null) {
            // Nothing to draw.
            return;
        }

        Object                 oldAAValue = null;
        Graphics2D             g2 = (g instanceof Graphics2D) ?
                                    (Graphics2D)g : null;

        // The previous hint is saved so the Graphics is left as it was found after painting.
        if (isAntialiased() && g2 != null) {
            oldAAValue = g2.getRenderingHint(RenderingHints.
                                             KEY_TEXT_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        Insets insets = getInsets();
        int yOffset = insets.top + _allDayPadding;

        g.setColor(getForeground());
        g.setFont(getFont());

        FontMetrics fm = g.getFontMetrics();
        int ascent = fm.getAscent();
        Rectangle clip = g.getClipBounds();

        // Only rows that meet the clip are drawn. For example, yOffset 10, rowHeight 32 and clip.y
        // 80 start at row (80 - 10) / 32 = 2 past the start hour.
        int startHour = getStartHour();
        int hour = startHour + Math.max(0, clip.y - yOffset) / rowHeight;
        // The + 1 covers a partly visible last row. The cap of 23 keeps the index inside the
        // 24-entry cache, and no row past the end hour is drawn.
        int maxHour = Math.min(Math.min(23, getEndHour() - 1), startHour +
                               (clip.y + clip.height - yOffset) /
                               rowHeight + 1);
        // drawString takes a baseline, so the ascent is added to the row top.
        int y = yOffset + ((hour - startHour) * rowHeight) + ascent;
        String[] labels = getHourDisplayStrings();
        boolean      ltr = getComponentOrientation().isLeftToRight();
        int          w = getWidth() - insets.left - insets.right;

        for (; hour <= maxHour; hour++) {
            // Right-to-left labels are left-aligned at the inset. Left-to-right labels are
            // right-aligned within _maxWidth.
            if (!ltr) {
                g.drawString(labels[hour],
                             insets.left, y);
            }
            else {
                int width = fm.stringWidth(labels[hour]);
                g.drawString(labels[hour],
                             _maxWidth - width + insets.left, y);
            }
            y += rowHeight;
        }

        if (isAntialiased() && g2 != null) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                oldAAValue);
        }
    }
}
