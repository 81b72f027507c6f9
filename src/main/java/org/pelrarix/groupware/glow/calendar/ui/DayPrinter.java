/*
 * Paints one calendar event for printing, building on the day painter's style lookup and layout
 * helpers. paint shrinks the event rectangle by the description insets. It then draws a single
 * line of the form start-end : summary, or, when that line is too wide, only the summary, stamped
 * through a cell renderer pane with a text area. Drop shadows are suppressed, and the border and
 * background always use the event style's unselected colors.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.Event;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JTextArea;

public class DayPrinter extends DayPainter {
    public DayPrinter(EventStyleFactory factory) {
        super(factory);
    }
    
    protected void paint(AbstractDateView c, Graphics g,
            AbstractDateView.EventWrapper wrapper, boolean isSelected, Rectangle eventBounds) {
        updateBounds(c, eventBounds);
        Event            event = wrapper.getEvent();
        EventStyle       style = getEventStyleFactory().getStyle(event);
        Insets dInsets= getDescriptionInsets();
        // Inner text area is the event rectangle minus the description insets; e.g. eventBounds
        // (10,20,100,40) with insets of 2 on every side gives (12,22,96,36).
        Rectangle        bounds = new Rectangle(eventBounds.x + dInsets.left,
                eventBounds.y + dInsets.top,
                eventBounds.width - (dInsets.left + dInsets.right),
                eventBounds.height - (dInsets.top + dInsets.bottom));
        boolean          ltr = c.getComponentOrientation().isLeftToRight();
        
        // Events being edited, and wrappers with no event, get no text at all.
        if(!wrapper.isEditing() && event != null) {
            String start = getTimeString(wrapper.getStart());
            String end = getTimeString(wrapper.getEnd());
            String description= event.getSummary();
            String timeAndDescription = start+"-"+end+" : "+description;
            
            // The combined string is built before this check, but nothing is drawn when the
            // summary is null.
            if (description != null) {
                g.setColor(style.getForegroundColor(event, isSelected));
                
                // Width is measured with the Graphics' current font, which is also the font
                // drawString uses below.
                int stringWidth = g.getFontMetrics().stringWidth(
                        timeAndDescription);
                // Strict comparison: a line exactly as wide as the bounds takes the text-area
                // path.
                if (stringWidth < bounds.width) {
                    if(ltr) {
                        g.drawString(timeAndDescription, bounds.x,
                                bounds.y + _ascent);
                    }
                    else {
                        // Right-to-left text is right-aligned; e.g. bounds.x 12, width 96 and
                        // string width 60 put the text at x 48.
                        g.drawString(timeAndDescription,
                                bounds.x + bounds.width - stringWidth,
                                bounds.y + _ascent);
                    }
                }
                else {
                    // Fallback for long text: only the summary, without the times, is stamped into
                    // the full inner bounds using the style's font and foreground colour.
                    CellRendererPane rp = getCellRendererPane();
                    JTextArea ta = getRenderTextArea();
                    ta.setDoubleBuffered(false);
                    ta.setFont(style.getFont(event, isSelected));
                    ta.setForeground(style.getForegroundColor(event,
                            isSelected));
                    ta.setText(description);
                    rp.paintComponent(g, ta, c, bounds.x, bounds.y,
                            bounds.width, bounds.height);
                }
            }
        }
    }
        
    /**
     * Left empty so printed events get no drop shadow.
     */
    protected void paintDropShadow(Graphics2D g, int x, int y, int w, int h) {
    }
    
    protected void paintBorderAndBackground(Graphics g, int x, int y, int w, int h,
            Event event, boolean isSelected) {
        EventStyle       style = getEventStyleFactory().getStyle(event);
        // Selection is ignored here: fill and border always use the unselected colours.
        g.setColor(style.getBackgroundColor(event, false));
        g.fillRoundRect(x, y, w, h, 2, 2);
        g.setColor(style.getBorderColor(event, false));
        // The outline is drawn at w-1 by h-1 because drawRoundRect covers one pixel more than its
        // size, which keeps the border inside the filled area.
        g.drawRoundRect(x, y, w - 1, h - 1, 2, 2);
    }
}
