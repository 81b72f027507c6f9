/*
 * Stacks a DayViewColumnHeader above a JViewport that holds an AllDayView, and draws the day grid,
 * an optional border around the all-day area and row-scrolling icons beneath both children. The
 * column header and the icon positions use the DayView's left inset and day width, so they line up
 * with the DayView's columns. When the AllDayView reports that not all events are shown, doLayout
 * and getPreferredSize reserve an icon band above and below the viewport. paintIconsIfNecessary
 * draws icons in those bands, and mouseClicked turns clicks on them into one-row scrolls of the
 * AllDayView.
 */
package com.sun.java.swing.calendar;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * DayViewHeader
 */
public class DayViewHeader extends JComponent implements Scrollable {


    private DayView         _dayView;
    private DayViewColumnHeader _header;
    private AllDayView      _allDayView;
    private JViewport       _viewport;
    // Icons used to scroll the all day events.
    private Icon _decrementIcon;
    private Icon _incrementIcon;
    // Padding around the icons.
    private int _iconPadding;
    // Border to apply to all day events area.
    private Border _allDayViewBorder;

    
    public DayViewHeader(DayView dayView) {
        this(dayView, null);
    }

    public DayViewHeader(DayView dayView, DayViewColumnHeader header) {
        this(dayView, header, null);
    }

    /**
     * Either child may be null, in which case a default built on the same DayView is created. The
     * AllDayView goes inside a transparent viewport so only its visible rows show.
     */
    public DayViewHeader(DayView dayView, DayViewColumnHeader header,
                         AllDayView allDayView) {
        _dayView = dayView;
        _header = header;
        if(header == null) {
            _header = new DayViewColumnHeader(_dayView);
        }

        _allDayView = allDayView;
        if(allDayView == null) {
            _allDayView = new AllDayView(_dayView);
        }
        _viewport = new JViewport();
        _viewport.setOpaque(false);
        _viewport.setView(_allDayView);
        add(_header);
        add(_viewport);
        // Mouse events are enabled so processMouseEvent receives clicks even when no mouse
        // listener is registered.
        super.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        updateUI();
    }


    public void updateUI() {
        LookAndFeel.installColorsAndFont(this,
            "DayViewHeader.background", "DayViewHeader.foreground",
            "DayViewHeader.font");

        // Icons are replaced only when unset or supplied by a look and feel, so icons set by the
        // application survive a look-and-feel change. Opacity, padding and border are always
        // reloaded.
        if (getIncrementIcon() == null ||
            (getIncrementIcon() instanceof UIResource)) {
            setIncrementIcon(UIManager.getIcon("DayViewHeader.incrementIcon"));
        }

        if (getDecrementIcon() == null ||
            (getDecrementIcon() instanceof UIResource)) {
            setDecrementIcon(UIManager.getIcon("DayViewHeader.decrementIcon"));
        }
        setOpaque(UIManager.getBoolean("DayViewHeader.opaque"));

    	setIconPadding(UIManager.getInt("DayViewHeader.iconPadding"));
    	setAllDayViewBorder(UIManager.getBorder(
                                  "DayViewHeader.allDayViewBorder"));
    }


    /**
     * Returns the DayView header is showing headers for.
     */
    public DayView getDayView() {
        return _dayView;
    }

    /**
     * Returns the DayViewColumnHeader responsible for rendering the
     * contents of the actual header.
     */
    public DayViewColumnHeader getDayViewColumnHeader() {
        return _header;
    }

    /**
     * Returns the AllDayView displaying the all day events.
     */
    public AllDayView getAllDayView() {
        return _allDayView;
    }

    public void setAllDayViewBorder(Border border) {
        _allDayViewBorder = border;
    }

    public Border getAllDayViewBorder() {
        return _allDayViewBorder;
    }

    /**
     * Falls back to zero insets when no border is set or the border returns null, so layout and
     * icon positions need no null check.
     */
    private Insets getAllDayViewBorderInsets() {
        Border border = getAllDayViewBorder();
        if (border != null) {
            Insets insets = border.getBorderInsets(this);
            if (insets != null) {
                return insets;
            }
        }
        return new Insets(0, 0, 0, 0);
    }

    /**
     * Sets the increment Icon shown when not all events are visible.
     */
    public void setIncrementIcon(Icon icon) {
        _incrementIcon = icon;
    }

    /**
     * Returns the increment Icon shown when not all events are visible.
     */
    public Icon getIncrementIcon() {
        return _incrementIcon;
    }

    /**
     * Sets the decrement Icon shown when not all events are visible.
     */
    public void setDecrementIcon(Icon icon) {
        _decrementIcon = icon;
    }

    /**
     * Returns the decrement Icon shown when not all events are visible.
     */
    public Icon getDecrementIcon() {
        return _decrementIcon;
    }

    protected void processMouseEvent(MouseEvent e) {
        if (!e.isConsumed()) {
            switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                mouseClicked(e);
                break;
            default:
                break;
            }
        }
        super.processMouseEvent(e);
    }

    protected void mouseClicked(MouseEvent e) {
        AllDayView adv = getAllDayView();

        if (!adv.allEventsShown()) {
            // x is made relative to the DayView's first column. The test below accepts a click
            // whose offset within its column lies within half the increment icon's width of the
            // column middle; for example, dayWidth 100 and icon width 16 accept offsets 42 to 58.
            int x = e.getX() - _dayView.getInsets().left;
            int y = e.getY();
            int dayWidth = _dayView.getDayWidth();
            int iHeight = getIncrementIcon().getIconHeight();
            int dHeight = getDecrementIcon().getIconHeight();
            int iY = getIncrementIconY();
            int dY = getDecrementIconY();

            // Check for the x location being in the same column as
            // the icons.
            if (Math.abs((x % dayWidth) - (dayWidth / 2)) <=
                (getIncrementIcon().getIconWidth() / 2)) {
                int day = x / dayWidth;
                // The band at getIncrementIconY, near the bottom, scrolls forward one row only
                // when this day has placed events at or beyond the last visible row. Any click in
                // the band at getDecrementIconY, below the column header, scrolls back one row.
                if (y >= iY && y <= (iY + iHeight) &&
                    adv.getLastVisibleRow() <=
                    adv.getMaxPlacedEventOrder(day)) {
                    repaint();
                    adv.adjustVisibleRow(1);
                }
                else if (y >= dY && y <= (dY + dHeight)) {
                    repaint();
                    adv.adjustVisibleRow(-1);
                }
            }
        }
    }

    /**
     * Painting order is background, grid, then the border from the column header's current height
     * to the bottom, then the icons, so the icons are drawn over the border.
     */
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        paintGrid(g);

        Border border = getAllDayViewBorder();
        if (border != null) {
            int y = getDayViewColumnHeader().getHeight();

            border.paintBorder(this, g, 0, y,
                               getWidth(), getHeight() - y);
        }

        paintIconsIfNecessary(g);
    }

    /**
     * Translates by the DayView's left inset so lines fall on its column boundaries. For example,
     * 7 days of width 100 give an outline from 0 to 699 and interior lines at 100 through 600. The
     * translation is undone so later painting uses component coordinates.
     */
    private void paintGrid(Graphics g) {
        int                 days = _dayView.getNumberDays();
        Insets              dvInsets = _dayView.getInsets();
        int                 dayWidth = _dayView.getDayWidth();
        int                 gridHeight = getHeight() - 1;

        // Translate over to the DayView.
        g.translate(dvInsets.left, 0);
        g.setColor(_dayView.getGridHourColor());
        g.drawRect(0, 0, days * dayWidth - 1, gridHeight);
        for (int counter = 1; counter < days; counter++) {
            g.drawLine(counter * dayWidth, 0,
                       counter * dayWidth, gridHeight);
        }
        // Translate back.
        g.translate(-dvInsets.left, 0);
    }

    private void paintIconsIfNecessary(Graphics g) {
        AllDayView adv = getAllDayView();

        if (!adv.allEventsShown()) {
            int firstVisRow = adv.getFirstVisibleRow();
            int lastVisRow = adv.getLastVisibleRow();
            int days = _dayView.getNumberDays();
            int dayWidth = _dayView.getDayWidth();
            Icon iIcon = getIncrementIcon();
            Icon dIcon = getDecrementIcon();
            Insets dvInsets = _dayView.getInsets();
            int iHeight = getIncrementIcon().getIconHeight();
            int dHeight = getDecrementIcon().getIconHeight();
            int iY = getIncrementIconY();
            int dY = getDecrementIconY();

            for (int day = 0; day < days; day++) {
                // The icon's left edge sits at the column middle.
                int x = dvInsets.left + (dayWidth * day) + (dayWidth / 2);

                // The upper band shows the increment icon when the day has placed events in rows
                // before the first visible row. The lower band shows the decrement icon when the
                // day has events at or beyond the last visible row, the same test mouseClicked
                // uses to scroll forward.
                if (adv.getMinPlacedEventOrder(day) < firstVisRow) {
                    iIcon.paintIcon(this, g, x, dY);
                }
                if (lastVisRow <= adv.getMaxPlacedEventOrder(day)) {
                    dIcon.paintIcon(this, g, x, iY);
                }
            }
        }
    }

    /**
     * Sets the amount of padding around each of the icons in
     * the alldayevents region.
     */
    public void setIconPadding(int padding) {
        _iconPadding = padding;
    }

    /**
     * Returns the padding around the icons in the alldayevents
     * region.
     */
    public int getIconPadding() {
        return _iconPadding;
    }

    public void doLayout() {
        int w = getWidth();
        int h = getHeight();
        DayViewColumnHeader header = getDayViewColumnHeader();
        Dimension headerPref = header.getPreferredSize();

        header.setBounds(0, 0, w, headerPref.height);

        Insets bInsets = getAllDayViewBorderInsets();
        int top = bInsets.top;
        int bottom = bInsets.bottom;
        // AllDayView is contained within a JViewport.
        AllDayView adv = getAllDayView();
        if (!adv.allEventsShown()) {
            int iHeight = getIncrementIcon().getIconHeight();
            int dHeight = getDecrementIcon().getIconHeight();
            int padding = getIconPadding() * 2;

            // When icons are shown, the viewport starts below the upper icon band and loses both
            // icon heights and four paddings. For example, height 200, header 20, icons 8, padding
            // 2 and border insets 1 give y = 20+8+4+1 = 33 and height = 200-20-8-8-4-4-1-1 = 154.
            _viewport.setBounds(0, headerPref.height + iHeight + padding + top,
                w,
                h - headerPref.height - iHeight - dHeight -
                        padding - padding - top - bottom);
        }
        else {
            _viewport.setBounds(0, headerPref.height + top,
                w,
                h - headerPref.height - top - bottom);
        }
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        int headerHeight = getDayViewColumnHeader().
                               getPreferredSize().height;
        AllDayView adv = getAllDayView();
        // AllDayView is contained within a JViewport.
        int allDayViewHeight = _viewport.getPreferredSize().height;
        int iconHeight = 0;

        Insets bInsets = getAllDayViewBorderInsets();
        int top = bInsets.top;
        int bottom = bInsets.bottom;

        if (!adv.allEventsShown()) {
            iconHeight = getIncrementIcon().getIconHeight() +
                         getDecrementIcon().getIconHeight() +
                         (getIconPadding() * 4);
        }
        // Width 1 because the width follows the enclosing viewport
        // (getScrollableTracksViewportWidth returns true). The height adds the border insets, the
        // header, the viewport's preferred height and, when events are hidden, both icons plus
        // four paddings, matching what doLayout reserves.
        return new Dimension(1, top + bottom + headerHeight +
                                allDayViewHeight + iconHeight);
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    /**
     * Tracking width stretches this component to its viewport's width, while untracked height
     * keeps its preferred height; unit and block increments are one pixel.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Top of the upper icon band: the column header's laid-out height plus one padding and the
     * border's top inset.
     */
    private int getDecrementIconY() {
        int headerHeight = getDayViewColumnHeader().getHeight();
        return headerHeight + getIconPadding() +
               getAllDayViewBorderInsets().top;
    }

    /**
     * Top of the lower icon band: one padding, the border's top inset and the decrement icon's
     * height above the bottom edge. For example, height 200, padding 2, inset 1 and icon 8 give
     * 189.
     */
    private int getIncrementIconY() {
        return getHeight() - getIconPadding() -
               getAllDayViewBorderInsets().top -
               getDecrementIcon().getIconHeight();
    }
}
