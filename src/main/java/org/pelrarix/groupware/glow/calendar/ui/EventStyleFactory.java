/*
 * Maps a calendar event to the EventStyle used to draw it.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.Event;

public interface EventStyleFactory {
    public EventStyle getStyle(Event e);
}
