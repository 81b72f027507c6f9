package com.sun.java.swing.calendar;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * <p>An interface to provide the rendering behavior for events.  It
 * is responsible for painting an event and locating the component used
 * to edit an event.
 *
 */
public interface EventPainter {
    /**
     * Paints an event representation.
     *
     * @param view DateView that is being worked with
     *
     * @param graphics the Graphics object to work with
     *
     * @param event an EventWrapper which contains the a
     * <code>Rectangle</code> which represents the bounds of the
     * visual representation of the Event and a DateSpan which
     * represents the time that an event is scheduled for.
     *
     * @param simple if true, indicates that a simpler version of the
     * event should be rendered. This would typically result in the
     * time being omitted from the summary.
     */
    public void paint(AbstractDateView view, Graphics graphics, AbstractDateView.EventWrapper event, boolean simple);
    /**
     * Return the bounds which will be used by the editor for an event.
     *
     * @param view DateView that is being worked with
     *
     * @param event an EventWrapper which contains the a
     * <code>Rectangle</code> which represents the bounds of the
     * visual representation of the Event and a DateSpan which
     * represents the time that an event is scheduled for.
     *
     * @param referenceArea An extra reference area used to help select where the text area
     * should go.
     */
    public Rectangle getEditorBounds(AbstractDateView view, AbstractDateView.EventWrapper event, Rectangle referenceArea);
}
