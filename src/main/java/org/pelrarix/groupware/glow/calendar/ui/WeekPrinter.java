package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.AbstractDateView.EventWrapper;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.GraphicUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * Printer version of WeekPainter.
 *
 */
public class WeekPrinter extends WeekPainter {
    /**
     * Printing variant: the same text layout as WeekPainter, but always in black, with no border,
     * background or shadow.
     */
    public WeekPrinter(EventStyleFactory eventStyleFactory) {
        super(eventStyleFactory);
    }
    
    // Paints in black, without selection colors, borders or drop shadows.
    //
    protected void paint(AbstractDateView c, Graphics g,
			 EventWrapper event, boolean selected,
			 Rectangle eventBounds)
    {
        Event e = event.getEvent();
	
        // Read through the getter because the inset field in WeekPainter is private. The values
        // are shared with the screen painter.
        Insets      timeInsets = getTimeInsets();
	int width = eventBounds.width;
	int availableWidth = width - timeInsets.left - timeInsets.right;

	// Same early returns as the screen painter, both placed before the translate.
	if(availableWidth <= 0) {
	    // too small to paint the text
	    return;
	}
	if (event.isEditing()) {
	    // editing or moving events handled by host
	    return;
	}

	// Must stay paired with the reverse translate at the end of the method.
	g.translate(eventBounds.x, eventBounds.y);

	// draw text at top left of Event bounds, allowing for timeInsets.
	// If time and summary don't both fit in width, draw only the truncated summary
	boolean okToDrawTime = !event.isAllDay();
	int extraPadding = okToDrawTime? getTimePadding() : 0;

        FontMetrics fontMetrics = c.getFontMetrics(g.getFont());
        int ascent = _ascent;

        String time = getTimeString(event.getStart());
        int timeTextWidth = (!okToDrawTime) ? 0 : fontMetrics.stringWidth(time);

        boolean isLeftToRight = c.getComponentOrientation().isLeftToRight();

        int yLocation = timeInsets.top + ascent;

        if (e != null) {
            // Black is used regardless of the event style or the selected flag, so selection never
            // shows on paper.
            g.setColor(Color.black);
            String summary = e.getSummary();
            if (summary != null) {
                int summaryTextWidth = fontMetrics.stringWidth(summary);
                // Same strict fit test as the screen painter: the time is dropped once time,
                // padding and summary reach the available width.
                if ((summaryTextWidth + timeTextWidth + extraPadding)
                    < availableWidth)
                {
                    if (isLeftToRight) {
                        if (okToDrawTime) {
                            g.drawString(time, timeInsets.left, yLocation);
                        }
                        g.drawString(summary, timeInsets.left + extraPadding + timeTextWidth,
                                     yLocation);
                    }
                    else {
                        if (okToDrawTime) {
                            g.drawString(time,
                                         timeInsets.left + extraPadding + summaryTextWidth,
                                         yLocation);
                        }
                        g.drawString(summary, timeInsets.left, yLocation);
                    }
                }
                else {
                    // This is correct for text fragment truncation (doesn't need
                    // to know whether the event is left or right to right).
                    GraphicUtils.drawString(c, g, summary, timeInsets.left, yLocation,
                                            width - timeInsets.left - timeInsets.right,
                                            SwingConstants.LEFT);
                }

            }
            else {
                // This is correct for text fragment truncation (doesn't need
                // to know whether the event is left or right to right).
                GraphicUtils.drawString(c, g, summary, timeInsets.left, yLocation,
                                        width - timeInsets.left - timeInsets.right,
                                        SwingConstants.LEFT);
            }
        }

	g.translate(-eventBounds.x, -eventBounds.y);
    }
    
    /**
     * Overridden as empty so printed output has no drop shadow.
     */
    protected void paintDropShadow(Graphics2D g, int x, int y, int w, int h) {
        // NO-OP
    }
 
    /**
     * Overridden as empty so printed events get no border or background fill.
     */
    protected void paintBorderAndBackground(Graphics g, int x, int y, int w, int h,
                                            Event event, boolean isSelected) {
        // NO-OP
    }
}
