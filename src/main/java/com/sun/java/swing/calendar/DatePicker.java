package com.sun.java.swing.calendar;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A date field with a button that pops up a MonthView. The date is held as midnight of a day in
 * the picker's time zone, or null for none (an empty field); it starts as today. The field shows
 * DatePicker.longFormat and also reads the medium and short formats. A date the user commits in
 * the field (Enter or leaving it) or picks in the popup fires an ActionEvent with the action
 * command; dates set by code do not.
 */
public class DatePicker extends JComponent {
    private JFormattedTextField _editor;
    private JButton             _popupButton;
    private JPopupMenu          _popup;
    private MonthView           _monthView;
    private TimeZone            _timeZone = TimeZone.getDefault();
    /** Display format first, then the other formats accepted as input. */
    private DateFormat[]        _formats;
    private String              _actionCommand = "datePickerCommit";
    /** True while code sets the date, so no ActionEvent is fired. */
    private boolean             _settingDate;

    public DatePicker() {
        setLayout(new BorderLayout());
        _formats = new DateFormat[] {
            createFormat("DatePicker.longFormat", DateFormat.MEDIUM),
            createFormat("DatePicker.mediumFormat", DateFormat.SHORT),
            createFormat("DatePicker.shortFormat", DateFormat.SHORT) };

        _editor = new JFormattedTextField(new Formatter());
        _editor.setColumns(10);
        _editor.addPropertyChangeListener("value", new ValueListener());
        if (UIManager.getBorder("DatePicker.border") != null) {
            _editor.setBorder(UIManager.getBorder("DatePicker.border"));
        }
        add(_editor, BorderLayout.CENTER);

        Icon icon = UIManager.getIcon("DatePicker.arrowDown.image");
        _popupButton = (icon != null) ? new JButton(icon) : new JButton("...");
        if (icon instanceof ImageIcon) {
            _popupButton.setToolTipText(((ImageIcon)icon).getDescription());
        }
        _popupButton.setMargin(new Insets(0, 2, 0, 2));
        _popupButton.setFocusable(false);
        _popupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                togglePopup();
            }
        });
        add(_popupButton, BorderLayout.EAST);

        setDateInMillis(System.currentTimeMillis());
    }

    private DateFormat createFormat(String key, int fallbackStyle) {
        String pattern = UIManager.getString(key);
        DateFormat format = (pattern != null) ? new SimpleDateFormat(pattern)
                                              : DateFormat.getDateInstance(fallbackStyle);
        format.setLenient(false);
        format.setTimeZone(_timeZone);
        return format;
    }

    /**
     * The text field; its document reflects every date change.
     */
    public JFormattedTextField getEditor() {
        return _editor;
    }

    /**
     * Returns midnight of the chosen day, or null if none is chosen.
     */
    public Date getDate() {
        Date date = (Date)_editor.getValue();
        return (date == null) ? null : new Date(date.getTime());
    }

    /**
     * Sets the day holding date, or clears the field for null.
     */
    public void setDate(Date date) {
        boolean old = _settingDate;
        _settingDate = true;
        try {
            _editor.setValue((date == null) ? null : new Date(startOfDay(date.getTime())));
        } finally {
            _settingDate = old;
        }
    }

    public void setDateInMillis(long millis) {
        setDate(new Date(millis));
    }

    /**
     * Sets the zone days are reckoned in. The chosen day (year, month, day) stays the same.
     */
    public void setTimeZone(TimeZone tz) {
        Date date = getDate();
        Calendar cal = Calendar.getInstance(_timeZone);
        if (date != null) {
            cal.setTime(date);
        }
        _timeZone = tz;
        for (DateFormat format : _formats) {
            format.setTimeZone(tz);
        }
        if (_monthView != null) {
            _monthView.setTimeZone(tz);
        }
        if (date != null) {
            Calendar moved = Calendar.getInstance(tz);
            moved.clear();
            moved.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                      cal.get(Calendar.DAY_OF_MONTH));
            setDate(moved.getTime());
        }
    }

    private long startOfDay(long millis) {
        Calendar cal = Calendar.getInstance(_timeZone);
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public void setActionCommand(String command) {
        _actionCommand = command;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _actionCommand);
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(e);
        }
    }

    /**
     * Enables or disables the field and the popup button with the picker.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _editor.setEnabled(enabled);
        _popupButton.setEnabled(enabled);
        if (!enabled && _popup != null) {
            _popup.setVisible(false);
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        return _editor.requestFocusInWindow();
    }

    /**
     * Shows a month view of the chosen day (or today) below the picker, or hides it.
     */
    private void togglePopup() {
        if (_popup == null) {
            createPopup();
        }
        if (_popup.isVisible()) {
            _popup.setVisible(false);
            return;
        }
        Date date = getDate();
        long day = (date != null) ? date.getTime() : System.currentTimeMillis();
        _monthView.setTimeZone(_timeZone);
        _monthView.setFirstDisplayedDate(day);
        _monthView.setSelectedDateSpan((date == null) ? null
            : new DateSpan(day, day));
        _popup.show(this, 0, getHeight());
    }

    private void createPopup() {
        _monthView = new MonthView();
        _monthView.setSelectionMode(MonthView.SINGLE_SELECTION);
        _monthView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DateSpan span = _monthView.getSelectedDateSpan();
                _popup.setVisible(false);
                if (span != null) {
                    setDateInMillis(span.getStart());
                    fireActionPerformed();
                }
            }
        });
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(createMonthButton("MonthView.monthUp.image", "<", -1), BorderLayout.WEST);
        buttons.add(createMonthButton("MonthView.monthCurrent.image", "o", 0), BorderLayout.CENTER);
        buttons.add(createMonthButton("MonthView.monthDown.image", ">", 1), BorderLayout.EAST);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(_monthView, BorderLayout.CENTER);
        _popup = new JPopupMenu();
        _popup.setLayout(new BorderLayout());
        _popup.add(panel, BorderLayout.CENTER);
    }

    /**
     * A button that moves the popup's month by months, or back to the current month for 0.
     */
    private JButton createMonthButton(String iconKey, String text, final int months) {
        Icon icon = UIManager.getIcon(iconKey);
        JButton button = (icon != null) ? new JButton(icon) : new JButton(text);
        if (icon instanceof ImageIcon) {
            button.setToolTipText(((ImageIcon)icon).getDescription());
        }
        button.setMargin(new Insets(0, 2, 0, 2));
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (months == 0) {
                    _monthView.setFirstDisplayedDate(System.currentTimeMillis());
                } else {
                    Calendar cal = Calendar.getInstance(_timeZone);
                    cal.setTimeInMillis(_monthView.getFirstDisplayedDate());
                    cal.add(Calendar.MONTH, months);
                    _monthView.setFirstDisplayedDate(cal.getTimeInMillis());
                }
            }
        });
        return button;
    }

    /**
     * After a commit the field is rewritten in the display format, so the document (which callers
     * listen to) changes together with the date; a commit by the user fires an ActionEvent.
     */
    private class ValueListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (_settingDate) {
                return;
            }
            Object value = _editor.getValue();
            String text = (value == null) ? "" : _formats[0].format((Date)value);
            if (!text.equals(_editor.getText())) {
                boolean old = _settingDate;
                _settingDate = true;
                try {
                    _editor.setText(text);
                } finally {
                    _settingDate = old;
                }
            }
            fireActionPerformed();
        }
    }

    /**
     * Shows a date in the display format and reads it in any of the formats. A date read in a
     * format without a year gets the year of the current date.
     */
    private class Formatter extends JFormattedTextField.AbstractFormatter {
        public Object stringToValue(String text) throws ParseException {
            if (text == null || text.trim().length() == 0) {
                return null;
            }
            text = text.trim();
            for (DateFormat format : _formats) {
                ParsePosition pos = new ParsePosition(0);
                Date date = format.parse(text, pos);
                // Only a format that reads the whole text counts.
                if (date != null && pos.getIndex() == text.length()) {
                    Calendar cal = Calendar.getInstance(_timeZone);
                    cal.setTime(date);
                    if (cal.get(Calendar.YEAR) == 1970 && format instanceof SimpleDateFormat
                        && ((SimpleDateFormat)format).toPattern().indexOf('y') < 0) {
                        Date current = getDate();
                        Calendar now = Calendar.getInstance(_timeZone);
                        if (current != null) {
                            now.setTime(current);
                        }
                        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    }
                    return new Date(startOfDay(cal.getTimeInMillis()));
                }
            }
            throw new ParseException(text, 0);
        }

        public String valueToString(Object value) throws ParseException {
            return (value == null) ? "" : _formats[0].format((Date)value);
        }
    }
}
