package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.EventEditor;
import com.sun.java.swing.calendar.EventPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

/**
 * Base of the day and week painters. paint(view, g, wrapper, selected) sets the event's font,
 * draws the drop shadow, border and background of each rectangle of the event and hands the
 * rectangle to the subclass hook paint(..., Rectangle) or, for an event split into several
 * rectangles, paintDiscontiguous(..., Rectangle, index). The painter is also the EventEditor: the
 * subclass supplies the editing component, and a commit stores the edited text as the summary.
 */
public abstract class AbstractDatePainter implements EventPainter, EventEditor {
    /** Ascent of the event font, updated before each event is painted or edited. */
    protected int                 _ascent;
    /** Line height of the event font, updated with _ascent. */
    protected int                 _fontHeight;

    private EventStyleFactory     _eventStyleFactory;
    private DateFormat            _timeFormat;
    private Rectangle             _tmpRect = new Rectangle();

    /** The view whose event is edited; set when the editor is handed out. */
    private AbstractDateView      _editingHost;
    private JComponent            _editor;
    /** Summary when editing started; null while nothing is edited. */
    private String                _originalText;

    public AbstractDatePainter(EventStyleFactory factory) {
        _eventStyleFactory = factory;
        _timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    public EventStyleFactory getEventStyleFactory() {
        return _eventStyleFactory;
    }

    /**
     * Returns the view the current editor was handed out for.
     */
    protected AbstractDateView getEditingHost() {
        return _editingHost;
    }

    /**
     * Formats time as a short time of day in the calendar's time zone, the zone the views lay
     * events out in.
     */
    protected String getTimeString(long time) {
        _timeFormat.setTimeZone(PreferencesSettings.getCalendarTimeZone());
        return _timeFormat.format(new Date(time));
    }

    private Font getFont(AbstractDateView view, Event event, boolean isSelected) {
        Font font = getEventStyleFactory().getStyle(event).getFont(event, isSelected);
        return (font != null) ? font : view.getFont();
    }

    private void updateFontMetrics(FontMetrics fm) {
        _ascent = fm.getAscent();
        _fontHeight = fm.getHeight();
    }

    /*** EventPainter ***/

    public void paint(AbstractDateView view, Graphics g,
                      AbstractDateView.EventWrapper wrapper, boolean isSelected) {
        Event event = wrapper.getEvent();
        Font oldFont = g.getFont();
        g.setFont(getFont(view, event, isSelected));
        updateFontMetrics(g.getFontMetrics());

        if (wrapper.isDiscontiguous()) {
            Rectangle[] bounds = wrapper.getBounds();
            for (int i = 0; i < bounds.length; i++) {
                paintFrame(g, bounds[i], event, isSelected);
                paintDiscontiguous(view, g, wrapper, isSelected, bounds[i], i);
            }
        } else {
            Rectangle bounds = wrapper.getBounds(_tmpRect);
            paintFrame(g, bounds, event, isSelected);
            paint(view, g, wrapper, isSelected, bounds);
        }
        g.setFont(oldFont);
    }

    private void paintFrame(Graphics g, Rectangle r, Event event, boolean isSelected) {
        if (r.width <= 0 || r.height <= 0) {
            return;
        }
        if (g instanceof Graphics2D) {
            paintDropShadow((Graphics2D)g, r.x, r.y, r.width, r.height);
        }
        paintBorderAndBackground(g, r.x, r.y, r.width, r.height, event, isSelected);
    }

    /**
     * Paints a soft shadow below and to the right of the event, within the view's drop shadow
     * padding.
     */
    protected void paintDropShadow(Graphics2D g, int x, int y, int w, int h) {
        Color old = g.getColor();
        for (int i = 3; i > 0; i--) {
            g.setColor(new Color(0, 0, 0, 64 / (i + 1)));
            g.fillRoundRect(x + i, y + i, w, h, 4, 4);
        }
        g.setColor(old);
    }

    protected void paintBorderAndBackground(Graphics g, int x, int y, int w, int h,
                                            Event event, boolean isSelected) {
        paintBackground(g, x, y, w, h, event, isSelected);
        g.setColor(getEventStyleFactory().getStyle(event).getBorderColor(event, isSelected));
        g.drawRoundRect(x, y, w - 1, h - 1, 4, 4);
    }

    /**
     * Fills the inside of the border with the style's background colour.
     */
    protected void paintBackground(Graphics g, int x, int y, int w, int h,
                                   Event event, boolean isSelected) {
        g.setColor(getEventStyleFactory().getStyle(event).getBackgroundColor(event, isSelected));
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Paints the content of one rectangle representing all of an event.
     */
    protected abstract void paint(AbstractDateView c, Graphics g,
                                  AbstractDateView.EventWrapper wrapper,
                                  boolean isSelected, Rectangle bounds);

    /**
     * Paints the content of rectangle number index of an event split into several rectangles.
     */
    protected abstract void paintDiscontiguous(AbstractDateView c, Graphics g,
                                               AbstractDateView.EventWrapper wrapper,
                                               boolean isSelected, Rectangle bounds, int index);

    /*** EventEditor ***/

    /**
     * Returns a new editing component, of which getTextEditor() is the text part.
     */
    protected abstract JComponent createEditor();

    protected abstract JTextComponent getTextEditor();

    public Component getEditorComponent(AbstractDateView view, AbstractDateView.EventWrapper w) {
        _editingHost = view;
        _editor = createEditor();
        Event event = w.getEvent();
        Font font = getFont(view, event, true);
        updateFontMetrics(view.getFontMetrics(font));
        JTextComponent text = getTextEditor();
        text.setFont(font);
        text.setForeground(getEventStyleFactory().getStyle(event).getForegroundColor(event, true));
        // the second press of a double click that began on this editor goes to the view, whose
        // mouse listeners open the appointment; the view sees one that began on itself
        text.addMouseListener(new MouseAdapter() {
            private boolean _pressed;

            public void mousePressed(MouseEvent e) {
                if (_pressed && e.getClickCount() == 2) {
                    _editingHost.dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, _editingHost));
                }
                _pressed = true;
            }
        });
        return _editor;
    }

    /**
     * The text component, which receives the key and mouse events the view passes on.
     */
    public Component getEditor() {
        JTextComponent text = getTextEditor();
        return (text != null) ? text : _editor;
    }

    /**
     * Loads the summary. An edit started by code selects it all, so typing replaces it; one
     * started by the user's key or click keeps the caret at the end or where the click lands.
     */
    public void startEditing(AbstractDateView view, AbstractDateView.EventWrapper w,
                             boolean programmatic) {
        _editingHost = view;
        String summary = w.getEvent().getSummary();
        _originalText = (summary == null) ? "" : summary;
        JTextComponent text = getTextEditor();
        text.setText(_originalText);
        if (programmatic) {
            text.setCaretPosition(_originalText.length());
        } else {
            text.selectAll();
        }
        text.requestFocusInWindow();
    }

    public void cancelEdit(AbstractDateView view, AbstractDateView.EventWrapper w) {
        _originalText = null;
    }

    public void commitEdit(AbstractDateView view, AbstractDateView.EventWrapper w) {
        String summary = getTextEditor().getText();
        _originalText = null;
        w.getEvent().setSummary(summary);
    }

    public void commitEdit(AbstractDateView view, AbstractDateView.EventWrapper w,
                           RecurrenceRule.ModifyRange modifyRange) {
        String summary = getTextEditor().getText();
        _originalText = null;
        w.getEvent().setSummary(summary, modifyRange);
    }

    public boolean isEditorDirty() {
        return _originalText != null && getTextEditor() != null
            && !_originalText.equals(getTextEditor().getText());
    }
}
