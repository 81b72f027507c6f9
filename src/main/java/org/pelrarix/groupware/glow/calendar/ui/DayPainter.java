/*
 * Paints events in the day view. Each event cell can get a time strip at its top, showing the
 * start time and status icons, with the summary below it. updateBounds turns a cell rectangle into
 * time-strip and description rectangles held in fields, and paint and getEditorBounds both call it
 * first, so those fields describe the cell most recently laid out. Summaries that fit on one line
 * are drawn directly; longer ones go through a word-wrapping text area painted via a
 * CellRendererPane. The same text-area setup serves as the in-place editor, where Enter commits
 * the edit.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.actions.EmptyAction;
import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.GraphicUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import org.pelrarix.groupware.glow.calendar.VEvent;

/**
 * DayPainter is responsible for painting events in the day view.
 */
public class DayPainter extends AbstractDatePainter {

    /** Insets to use for the time component. */
    private Insets                _timeAreaInsets;
    /**
     * Padding around the start time inside the time strip.
     */
    private Insets                _timeInsets;
    /**
     * Padding around the summary inside the cell.
     */
    private Insets                _descriptionInsets;

    /** Used to edit. */
    private JTextArea             _editTA;
    /** Used to paint. */
    private JTextArea             _renderTA;

    /** Used to draw the renderering component. */
    private CellRendererPane      _rendererPane;

    /** Total height and width of the time component, computed in updateBounds.*/

    private int                   _totalTimeHeight;
    /**
     * Horizontal padding of the time area plus the time text; with the insets set in the
     * constructor this is 3+3+4+4 = 14, and the matching height total is 3+3+2+2 = 10.
     */
    private int                   _totalTimeWidth;

    /** Bounds of the time area, updated in updateBounds. */
    private int                   _timeX;
    private int                   _timeY;
    private int                   _timeW;
    private int                   _timeH;
    /** Location of the event description, updated in updateBounds. */
    private int                   _descriptionX;
    private int                   _descriptionY;
    private int                   _descriptionW;
    private int                   _descriptionH;

    /**
     * Shared by every instance and loaded from UIManager the first time icons are painted.
     */
    private static Icon           _eventRepeatingIcon;
    private static Icon           _eventAlarmIcon;
    private static Icon           _eventNotesIcon;
    private static Icon           _eventAttendeesIcon;

    /**
     * Read from a UIManager key at construction; a gradient is drawn only when the event's style
     * enables it as well.
     */
    private boolean                 _useGradient;

    public DayPainter(EventStyleFactory factory) {
        super(factory);
        _timeAreaInsets = new Insets(3, 3, 3, 3);
        _timeInsets = new Insets(2, 4, 2, 4);
        _descriptionInsets = new Insets(4, 4, 4, 4);

        _useGradient = Boolean.TRUE.equals(UIManager.get("DayPainter.useGradient"));
    }

    /**
     * The time strip is shown only when the cell is tall enough for the strip plus two font
     * heights and the description insets, and wide enough for the strip padding. With _fontHeight
     * 12 that height is 10+12+4+12+4 = 42. A 40-pixel cell gets no strip, and its summary starts 4
     * pixels down. A 60-pixel cell gets a strip 16 high, and its summary starts at 10+12+4 = 26.
     * Offsets are computed relative to the cell and shifted by bounds.x and bounds.y at the end.
     */
    protected void updateBounds(AbstractDateView c, Rectangle bounds) {
        _totalTimeHeight = _timeAreaInsets.top + _timeAreaInsets.bottom +
            _timeInsets.top + _timeInsets.bottom;
        _totalTimeWidth = _timeAreaInsets.left + _timeAreaInsets.right +
            _timeInsets.left + _timeInsets.right;

        int completeHeight = _totalTimeHeight + _fontHeight +
            _descriptionInsets.top + _fontHeight + _descriptionInsets.bottom;
        int contentY;

        // If the event's bounds is too short to be displayed, reset timeH to 0.
        if (completeHeight <= bounds.height && _totalTimeWidth <= bounds.width) {
            contentY = _totalTimeHeight + _fontHeight + _descriptionInsets.top;
            _timeX = _timeAreaInsets.left;
            _timeY = _timeAreaInsets.top;
            _timeW = bounds.width - _timeAreaInsets.left - _timeAreaInsets.right;
            _timeH = _fontHeight + _timeInsets.top + _timeInsets.bottom;
        } else {
            // A _timeW of 0 tells paint to skip the time strip and its icons.
            contentY = _descriptionInsets.top;
            _timeH = 0;
            _timeW = 0;
        }

        _descriptionY = contentY;
        _descriptionW = bounds.width - _descriptionInsets.left -
                        _descriptionInsets.right;
        _descriptionX = _descriptionInsets.left;

        // Can be less than one line, or not positive, in a short cell; paint then clips
        // single-line text, and getEditorBounds returns an empty rectangle when it is not
        // positive.
        _descriptionH = bounds.height - _descriptionY - _descriptionInsets.bottom;

        _timeX += bounds.x;
        _timeY += bounds.y;

        _descriptionX += bounds.x;
        _descriptionY += bounds.y;
    }

    protected Insets getDescriptionInsets() {
        return _descriptionInsets;
    }

    protected Insets getTimeInsets() {
        return _timeInsets;
    }

    protected int getTotalTimeWidth() {
        return _totalTimeWidth;
    }

    // Override the methods of AbstractDatePainter to allow us to use GradientPaint.
    protected void paintBackground(Graphics g, int x, int y, int w, int h,
            Event event, boolean isSelected) {

        // The gradient is used only when both the event's style and this painter enable it;
        // otherwise the superclass paints the background.
        EventStyle style = getEventStyleFactory().getStyle(event);

        if (style.useGradient() && getUseGradient()) {
            Graphics2D g2d = (Graphics2D) g;

            // Runs diagonally from the cell's top-left to its bottom-right corner, with colours
            // that depend on selection.
            GradientPaint gp = new GradientPaint(x, y,
                style.getGradientStart(event, isSelected),
                x + w, y + h,
                style.getGradientEnd(event, isSelected));

            // The previous paint is restored so the gradient does not carry over into later
            // drawing on the same Graphics.
            Paint old = g2d.getPaint();
            g2d.setPaint(gp);
            // Fills inside a one-pixel margin on every side.
            g.fillRect(x+1, y+1, w-2, h-2);
            g2d.setPaint(old);
        } else {
            super.paintBackground(g, x, y, w, h, event, isSelected);
        }
    }

    public void setUseGradient(boolean useGradient) {
        _useGradient = useGradient;
    }

    private boolean getUseGradient() {
        return _useGradient;
    }

    protected void paintDiscontiguous(AbstractDateView c, Graphics g,
                       AbstractDateView.EventWrapper wrapper,
                       boolean isSelected, Rectangle bounds, int index) {
        // The day painter never paints more than the starting cell.
        if (index == 0) {
            paint(c, g, wrapper, isSelected, bounds);
        }
    }

    protected void paint(AbstractDateView c, Graphics g,
                         AbstractDateView.EventWrapper wrapper,
                         boolean isSelected, Rectangle bounds) {

        // Must come first, because every position below is read from the fields it sets for this
        // cell.
        updateBounds(c, bounds);

        Event event = wrapper.getEvent();
        EventStyle style = getEventStyleFactory().getStyle(event);

        int w = bounds.width;
        FontMetrics fm = g.getFontMetrics();

        boolean ltr = c.getComponentOrientation().isLeftToRight();

        // Drawn only when updateBounds made room for the strip.
        if (_timeW > 0) {
			g.setColor(style.getTimeBackground(event, isSelected));
            // A top row one pixel shorter at each end, then the full-width remainder, so the
            // strip's top corners are cut off.
            g.fillRect(_timeX + 1, _timeY, _timeW - 2, 1);
            g.fillRect(_timeX, _timeY + 1, _timeW, _timeH - 1);

            g.setColor(style.getForegroundColor(event, isSelected));
            String start = getTimeString(wrapper.getStart());

            //
            // Right-align the time if the Default direction is RTL.
            //

            int startWidth = fm.stringWidth(start);

            // Compares against the cell width minus the time padding; in a 100-pixel cell, a time
            // narrower than 86 pixels is drawn directly, at the left in left-to-right and
            // right-aligned otherwise.
            if ( startWidth < w - _totalTimeWidth ) {
                if (ltr) {
                    g.drawString(start,
                        _timeX + _timeInsets.left,
                        _timeY + _timeInsets.top + _ascent);
                } else {
                    g.drawString(start,
                        _timeX + _timeW - _timeInsets.right - startWidth,
                        _timeY + _timeInsets.top + _ascent);
                }
            } else {
                // Space for the time inside the strip; a longer time is handed to
                // GraphicUtils.drawString with that width, and nothing is drawn when no space
                // remains.
                int timeW = _timeW - _timeInsets.left - _timeInsets.right;
				if (timeW > 0) {
					GraphicUtils.drawString(c, g, start,
						_timeX + _timeInsets.left,
						_timeY + _timeInsets.top + _ascent, timeW, 2);
				}
			}
			// The measured time width tells paintIcons where the time text ends; the event is cast
			// to CachedEvent1 to reach its VEvent.
			paintIcons(c, g, (CachedEvent1) event, bounds, ltr, startWidth);
        }

        // The summary is skipped while the event is being edited, since the editor occupies the
        // description area.
        if (!wrapper.isEditing() && event != null) {
            String description = event.getSummary();

            if (description != null && _descriptionW > 0) {
                g.setColor(style.getForegroundColor(event, isSelected));
                int stringWidth = g.getFontMetrics().stringWidth(description);
                // A summary that fits on one line is drawn directly; otherwise the wrapping text
                // area lays it out over the whole description rectangle.
                if (stringWidth < _descriptionW) {
                    Rectangle clip = null;
                    // When the area is less than one line tall, drawing is clipped to it and the
                    // old clip is restored afterwards.
                    if (_descriptionH < _fontHeight) {
                        clip = g.getClipBounds();
                        g.clipRect(_descriptionX, _descriptionY, _descriptionW,
                                   _descriptionH);
                    }
                    if (ltr) {
                        g.drawString(description, _descriptionX, _descriptionY +
                             _ascent);
                    } else {
                        g.drawString(description,
                                     _descriptionX + _descriptionW - stringWidth,
                                     _descriptionY + _ascent);
                    }
                    if (clip != null) {
                        g.setClip(clip);
                    }
                } else {
                    // Otherwise render the string.
                    CellRendererPane rp = getCellRendererPane();
                    JTextArea ta = getRenderTextArea();
                    ta.setFont(style.getFont(event, isSelected));
                    ta.setForeground(style.getForegroundColor(event, isSelected));
                    ta.setText(description);
                    // Paints the text area, with the style's font and colour, into the description
                    // rectangle of the view.
                    rp.paintComponent(g, ta, c, _descriptionX, _descriptionY,
                                      _descriptionW, _descriptionH);
                }
            }
        }
    }

    private void paintIcon(Icon icon, Component c, Graphics g, int x, int y) {
        int iconHeight = icon.getIconHeight();
        // Centres the icon vertically within one font height.
        icon.paintIcon(c, g, x, y + (_fontHeight - iconHeight) / 2);
    }

    /**
     * Places icons from the trailing edge of the strip toward the time text, measured from the
     * cell bounds. In left-to-right order each icon is drawn only while the running position is
     * still past limit, the end of the time text plus padding. The checks run in the order
     * repeating, attendees, notes, alarm, so when space is short the later icons are dropped
     * first.
     */
    private void paintIcons(Component c, Graphics g, CachedEvent1 event,
        Rectangle bounds, boolean ltr,
        int startWidth) {

        if (event == null) {
            return;
        }

        // All four icons are loaded together, so testing one is enough.
        if (_eventAttendeesIcon == null) {
            loadIcons();
        }


        VEvent vevent = event.getVEvent();

        int iconX = 0;
        int iconY = bounds.y + _timeInsets.top + _timeAreaInsets.top;
        // Gap added around each icon; it is zero, so icons abut.
        int pad = 0;
        int limit;

        if (ltr) {
            iconX = bounds.x + bounds.width
                    - _timeInsets.right - _timeAreaInsets.right - pad;
            limit = bounds.x + startWidth + _timeAreaInsets.left +
                    _timeAreaInsets.right + _timeInsets.left + _timeInsets.right + pad;
        } else {
            iconX = bounds.x + _timeInsets.left + _timeAreaInsets.left + pad;
            limit = bounds.x + bounds.width - startWidth -
                    _timeAreaInsets.left - _timeAreaInsets.right -
                    _timeInsets.left - _timeInsets.right - pad;
        }

        if (vevent.isRecurring()) {
            if (ltr) {
                if (iconX > limit) {
                    iconX -= (_eventRepeatingIcon.getIconWidth() + pad);
                    paintIcon(_eventRepeatingIcon, c, g, iconX, iconY);
                }
            } else {
                if (iconX < limit) {
                    paintIcon(_eventRepeatingIcon, c, g, iconX, iconY);
                    iconX += (_eventRepeatingIcon.getIconWidth() + pad);
                }
            }
        }

        if (vevent.hasAttendee()) {
            ArrayList list = vevent.getAttendees();
            // The attendee icon also needs a non-empty attendee list, not just hasAttendee.
            if (list == null || list.size() < 1) {
                // no attendees
            } else if (ltr) {
                if (iconX > limit) {
                    iconX -= (_eventAttendeesIcon.getIconWidth() + pad);
                    paintIcon(_eventAttendeesIcon, c, g, iconX, iconY);
                }
            } else {
                if (iconX < limit) {
                    paintIcon(_eventAttendeesIcon, c, g, iconX, iconY);
                    iconX += (_eventAttendeesIcon.getIconWidth() + pad);
                }
            }
        }

        if (vevent.hasComment()) {
            if (ltr) {
                if (iconX > limit) {
                    iconX -= (_eventNotesIcon.getIconWidth() + pad);
                    paintIcon(_eventNotesIcon, c, g, iconX, iconY);
                }
            } else {
                if (iconX < limit) {
                    paintIcon(_eventNotesIcon, c, g, iconX, iconY);
                    iconX += (_eventNotesIcon.getIconWidth() + pad);
                }
            }
        }

        // The alarm icon depends only on a non-empty alarm list.
        ArrayList alarms = vevent.getAlarms();
        if (null == alarms || alarms.isEmpty()) {
            // no alarms
        } else if (ltr) {
            if (iconX > limit) {
                iconX -= (_eventAlarmIcon.getIconWidth() + pad);
                paintIcon(_eventAlarmIcon, c, g, iconX, iconY);
            }
        } else {
            if (iconX < limit) {
                paintIcon(_eventAlarmIcon, c, g, iconX, iconY);
                iconX += (_eventAlarmIcon.getIconWidth() + pad);
            }
        }
    }

    private void loadIcons() {
        _eventRepeatingIcon = UIManager.getIcon("DayView.eventRepeat.image");
        _eventAlarmIcon     = UIManager.getIcon("DayView.eventAlarm.image");
        _eventNotesIcon     = UIManager.getIcon("DayView.eventNotes.image");
        _eventAttendeesIcon = UIManager.getIcon("DayView.eventContacts.image");
    }

    /**
     * Returns the same rectangle the summary is painted in, so the editor sits over the text. A
     * cell too small for a description area yields an empty rectangle. This call also overwrites
     * the layout fields from updateBounds.
     */
    public Rectangle getEditorBounds(AbstractDateView c, AbstractDateView.EventWrapper event, Rectangle bounds) {
        if (event.isDiscontiguous()) {
            // Only start cell is rendered, so it must be edited.
            bounds = event.getBounds()[0];
        } else {
            bounds = event.getBounds(bounds);
        }
        updateBounds(c, bounds);
        if (_descriptionH > 0 && _descriptionW > 0) {
            bounds.setBounds(_descriptionX, _descriptionY,
                             _descriptionW, _descriptionH);
        } else {
            bounds.setBounds(0, 0, 0, 0);
        }
        return bounds;
    }

    /**
     * One text area, created on first use, serves all painting.
     */
    protected JTextArea getRenderTextArea() {
        if (_renderTA == null) {
            _renderTA = createTextArea();
        }
        return _renderTA;
    }

    // A CellRendererPane pane used to paint the string.

    protected CellRendererPane getCellRendererPane() {
        if (_rendererPane == null) {
            _rendererPane = new CellRendererPane();
            // The text area is added to the pane once, so painting through the pane does not
            // attach it to the view.
            _rendererPane.add(getRenderTextArea());
        }
        return _rendererPane;
    }

    /**
     * Common setup for the painting and the editing text areas: no margin or border, so wrapped
     * text lines up with directly drawn summaries; word wrapping; Enter bound to commit; and Tab
     * mapped to an action name that this area's action map never defines.
     */
    private JTextArea createTextArea() {
        JTextArea ta = new JTextArea();
        ta.setMargin(new Insets(0, 0, 0, 0));
        ta.setBorder(new EmptyBorder(0, 0, 0, 0));
        ta.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "notify");
        ta.getInputMap().put(KeyStroke.getKeyStroke("TAB"), "BOGUS");
        ta.getActionMap().put("notify", new EnterAction());
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        // Not opaque, and clear for a look and feel (Nimbus) that paints the background of a text
        // area anyway, so the event background shows through.
        ta.setOpaque(false);
        ta.setBackground(new Color(0, 0, 0, 0));
        return ta;
    }

    /**
     * The editor is a transparent viewport around a new text area, kept in _editTA for
     * getTextEditor.
     */
    protected JComponent createEditor() {
        JViewport vp = new JViewport();
        vp.setOpaque(false);
        _editTA = createTextArea();
        vp.setView(_editTA);
        return vp;
    }

    protected JTextComponent getTextEditor() {
        return _editTA;
    }

    /**
     * Bound to Enter in every text area from createTextArea, so Enter commits through the editing
     * host instead of inserting a newline.
     */
    private class EnterAction extends EmptyAction {
        private EnterAction() {
            super("enter");
        }

        public void actionPerformed(ActionEvent e) {
            getEditingHost().commitEdit();
        }
    }

}
