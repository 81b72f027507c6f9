package com.sun.java.swing.calendar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.pelrarix.groupware.glow.calendar.ui.PreferencesSettings;

/**
 * A one-month grid: the month's name, a row of weekday initials and six rows of days starting on
 * the user's first day of the week. Off days, the selection, today and flagged dates (in bold) are
 * marked. Depending on the selection mode a press selects a day, and a drag a range of days or of
 * whole weeks; the release fires an ActionEvent. Dates are epoch milliseconds in the view's time
 * zone.
 */
public class MonthView extends JComponent {
    public static final int NO_SELECTION = 0;
    public static final int SINGLE_SELECTION = 1;
    public static final int MULTIPLE_SELECTION = 2;
    public static final int WEEK_SELECTION = 3;

    private static final int ROWS = 6;

    private TimeZone          _timeZone = TimeZone.getDefault();
    private Calendar          _cal = Calendar.getInstance(_timeZone);
    /** Midnight of the first day of the displayed month. */
    private long              _firstDisplayedDate;
    private long[]            _flaggedDates;
    private int               _selectionMode = SINGLE_SELECTION;
    private DateSpan          _selection;
    /** Day the current press started on, -1 when no selection gesture is active. */
    private long              _anchor = -1;

    private int               _firstDayOfWeek;
    private int[]             _offDays;
    private String[]          _daysOfTheWeek;
    private Color             _selectedBackground;
    private Color             _offDayBackground;
    private Color             _monthStringBackground;

    public MonthView() {
        updateUI();
        setFirstDisplayedDate(System.currentTimeMillis());
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        LookAndFeel.installColorsAndFont(this, "List.background", "List.foreground", "Label.font");
        LookAndFeel.installBorder(this, "MonthView.border");
        setOpaque(true);
        _selectedBackground = getColor("MonthView.selectedBackground", new Color(0xB4D3F0));
        _offDayBackground = getColor("MonthView.offDayBackground", new Color(232, 232, 232));
        _monthStringBackground = getColor("MonthView.monthStringBackground", new Color(0xF6F6F6));
        Object days = UIManager.get("MonthView.daysOfTheWeek");
        if (days instanceof String[] && ((String[])days).length == 7) {
            _daysOfTheWeek = (String[])days;
        } else {
            // Weekday initials of the locale, index 0 = Sunday.
            String[] names = new DateFormatSymbols().getShortWeekdays();
            _daysOfTheWeek = new String[7];
            for (int i = 0; i < 7; i++) {
                _daysOfTheWeek[i] = names[Calendar.SUNDAY + i].substring(0, 1);
            }
        }
        // First day of the week and off days follow the user's work week preferences.
        _firstDayOfWeek = PreferencesSettings.getStartOfWeek();
        _offDays = PreferencesSettings.getOffDays();
        revalidate();
        repaint();
    }

    private static Color getColor(String key, Color fallback) {
        Color c = UIManager.getColor(key);
        return (c != null) ? c : fallback;
    }

    /**
     * Sets the selection mode: NO_SELECTION (0), SINGLE_SELECTION (1), MULTIPLE_SELECTION (2) or
     * WEEK_SELECTION (3). Leaving the current mode clears the selection.
     */
    public void setSelectionMode(int mode) {
        if (mode != _selectionMode) {
            _selectionMode = mode;
            setSelectedDateSpan(null);
        }
    }

    /**
     * Sets the time zone days are computed in; the displayed month stays the same.
     */
    public void setTimeZone(TimeZone tz) {
        _cal.setTimeInMillis(_firstDisplayedDate);
        int year = _cal.get(Calendar.YEAR);
        int month = _cal.get(Calendar.MONTH);
        _timeZone = tz;
        _cal = Calendar.getInstance(tz);
        _cal.clear();
        _cal.set(year, month, 1);
        _firstDisplayedDate = _cal.getTimeInMillis();
        repaint();
    }

    /**
     * Shows the month holding date; getFirstDisplayedDate then returns midnight of its first day.
     */
    public void setFirstDisplayedDate(long date) {
        _cal.setTimeInMillis(date);
        int year = _cal.get(Calendar.YEAR);
        int month = _cal.get(Calendar.MONTH);
        _cal.clear();
        _cal.set(year, month, 1);
        _firstDisplayedDate = _cal.getTimeInMillis();
        repaint();
    }

    public long getFirstDisplayedDate() {
        return _firstDisplayedDate;
    }

    /**
     * Returns the last millisecond of the displayed month.
     */
    public long getLastDisplayedDate() {
        _cal.setTimeInMillis(_firstDisplayedDate);
        _cal.add(Calendar.MONTH, 1);
        return _cal.getTimeInMillis() - 1;
    }

    /**
     * Sets the dates shown in bold, or none for null. Only the day of each value counts.
     */
    public void setFlaggedDates(long[] dates) {
        _flaggedDates = (dates == null) ? null : (long[])dates.clone();
        repaint();
    }

    /**
     * Sets the selected days (from the start of the first to the end of the last), or none.
     */
    public void setSelectedDateSpan(DateSpan span) {
        _selection = span;
        repaint();
    }

    public DateSpan getSelectedDateSpan() {
        return _selection;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    protected void fireActionPerformed() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selectionChanged");
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(e);
        }
    }

    /*** Geometry ***/

    private int getCellWidth() {
        Insets i = getInsets();
        return Math.max(1, (getWidth() - i.left - i.right) / 7);
    }

    /** The month name and the weekday row take one cell height each above the six day rows. */
    private int getCellHeight() {
        Insets i = getInsets();
        return Math.max(1, (getHeight() - i.top - i.bottom) / (ROWS + 2));
    }

    /** Number of blank cells before the first of the month. */
    private int getLeadingCells() {
        _cal.setTimeInMillis(_firstDisplayedDate);
        return (_cal.get(Calendar.DAY_OF_WEEK) - _firstDayOfWeek + 7) % 7;
    }

    private int getDaysInMonth() {
        _cal.setTimeInMillis(_firstDisplayedDate);
        return _cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Midnight of day (1-based) of the displayed month. */
    private long getDay(int day) {
        _cal.setTimeInMillis(_firstDisplayedDate);
        _cal.set(Calendar.DAY_OF_MONTH, day);
        return _cal.getTimeInMillis();
    }

    /** Day of the displayed month (1-based) holding time, or 0 if it lies in another month. */
    private int getDayOfMonth(long time) {
        if (time < _firstDisplayedDate || time > getLastDisplayedDate()) {
            return 0;
        }
        _cal.setTimeInMillis(time);
        return _cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns midnight (in the view's time zone) of the displayed day at x,y, or -1 if no day of
     * the month is there.
     */
    public long getDayAt(int x, int y) {
        Insets insets = getInsets();
        int col = (x - insets.left) / getCellWidth();
        int row = (y - insets.top) / getCellHeight() - 2;
        if (x < insets.left || col > 6 || row < 0 || row >= ROWS) {
            return -1;
        }
        if (!getComponentOrientation().isLeftToRight()) {
            col = 6 - col;
        }
        int day = row * 7 + col - getLeadingCells() + 1;
        if (day < 1 || day > getDaysInMonth()) {
            return -1;
        }
        return getDay(day);
    }

    private long endOfDay(long dayStart) {
        _cal.setTimeInMillis(dayStart);
        _cal.add(Calendar.DAY_OF_MONTH, 1);
        return _cal.getTimeInMillis() - 1;
    }

    /** Midnight of the first day of the week holding dayStart. */
    private long startOfWeek(long dayStart) {
        _cal.setTimeInMillis(dayStart);
        int back = (_cal.get(Calendar.DAY_OF_WEEK) - _firstDayOfWeek + 7) % 7;
        _cal.add(Calendar.DAY_OF_MONTH, -back);
        return _cal.getTimeInMillis();
    }

    private void select(long from, long to) {
        long start = Math.min(from, to);
        long end = Math.max(from, to);
        if (_selectionMode == WEEK_SELECTION && start != end) {
            start = startOfWeek(start);
            _cal.setTimeInMillis(startOfWeek(end));
            _cal.add(Calendar.DAY_OF_MONTH, 6);
            end = _cal.getTimeInMillis();
        }
        setSelectedDateSpan(new DateSpan(start, endOfDay(end)));
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics(getFont());
        int w = fm.stringWidth("00");
        for (String s : _daysOfTheWeek) {
            w = Math.max(w, fm.stringWidth(s));
        }
        Insets i = getInsets();
        return new Dimension(7 * (w + 8) + i.left + i.right,
                             (ROWS + 2) * (fm.getHeight() + 4) + i.top + i.bottom);
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet()) {
            return super.getMinimumSize();
        }
        return getPreferredSize();
    }

    /*** Painting ***/

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();
        int cw = getCellWidth();
        int ch = getCellHeight();
        int x0 = insets.left;
        int y0 = insets.top;
        boolean ltr = getComponentOrientation().isLeftToRight();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        Font font = getFont();
        Font bold = font.deriveFont(Font.BOLD);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();

        // Month name.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
        monthFormat.setTimeZone(_timeZone);
        String title = monthFormat.format(new Date(_firstDisplayedDate));
        g.setColor(_monthStringBackground);
        g.fillRect(x0, y0, cw * 7, ch);
        g.setColor(getForeground());
        g.setFont(bold);
        FontMetrics bfm = g.getFontMetrics();
        g.drawString(title, x0 + (cw * 7 - bfm.stringWidth(title)) / 2,
                     y0 + (ch - bfm.getHeight()) / 2 + bfm.getAscent());
        g.setFont(font);

        // Weekday initials.
        for (int col = 0; col < 7; col++) {
            String s = _daysOfTheWeek[(_firstDayOfWeek - 1 + col) % 7];
            int x = x0 + (ltr ? col : 6 - col) * cw;
            g.drawString(s, x + (cw - fm.stringWidth(s)) / 2,
                         y0 + ch + (ch - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.drawLine(x0, y0 + 2 * ch - 1, x0 + 7 * cw - 1, y0 + 2 * ch - 1);

        // Days.
        int days = getDaysInMonth();
        int leading = getLeadingCells();
        boolean[] flagged = new boolean[days + 1];
        if (_flaggedDates != null) {
            for (long date : _flaggedDates) {
                flagged[getDayOfMonth(date)] = true;
            }
        }
        int today = getDayOfMonth(System.currentTimeMillis());
        for (int day = 1; day <= days; day++) {
            long dayStart = getDay(day);
            _cal.setTimeInMillis(dayStart);
            int dow = _cal.get(Calendar.DAY_OF_WEEK);
            int cell = leading + day - 1;
            int col = cell % 7;
            int x = x0 + (ltr ? col : 6 - col) * cw;
            int y = y0 + (2 + cell / 7) * ch;

            Color background = null;
            if (_selection != null && _selection.intersects(dayStart, endOfDay(dayStart))) {
                background = _selectedBackground;
            } else if (isOffDay(dow)) {
                background = _offDayBackground;
            }
            if (background != null) {
                g.setColor(background);
                g.fillRect(x, y, cw, ch);
            }
            g.setColor(getForeground());
            if (day == today) {
                g.drawRect(x, y, cw - 1, ch - 1);
            }
            g.setFont(flagged[day] ? bold : font);
            FontMetrics dfm = g.getFontMetrics();
            String s = Integer.toString(day);
            g.drawString(s, x + (cw - dfm.stringWidth(s)) / 2,
                         y + (ch - dfm.getHeight()) / 2 + dfm.getAscent());
        }
        g.setFont(font);
    }

    private boolean isOffDay(int dayOfWeek) {
        if (_offDays != null) {
            for (int off : _offDays) {
                if (off == dayOfWeek) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A press selects the day under the mouse, a drag extends the selection (MULTIPLE and WEEK
     * modes), and the release reports it.
     */
    private class MouseHandler extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (_selectionMode == NO_SELECTION || !isEnabled()) {
                return;
            }
            _anchor = getDayAt(e.getX(), e.getY());
            if (_anchor != -1) {
                select(_anchor, _anchor);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (_anchor == -1 || _selectionMode == SINGLE_SELECTION) {
                return;
            }
            long day = getDayAt(e.getX(), e.getY());
            if (day != -1) {
                select(_anchor, day);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (_anchor != -1) {
                _anchor = -1;
                fireActionPerformed();
            }
        }
    }
}
