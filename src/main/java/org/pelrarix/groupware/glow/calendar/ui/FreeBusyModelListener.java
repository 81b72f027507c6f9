/*
 * Callbacks a FreeBusyModel fires after merges, event time changes and working-hour toggles.
 */
package org.pelrarix.groupware.glow.calendar.ui;

public interface FreeBusyModelListener
{
    public void freebusyChanged();

    public void eventTimeChanged();

    public void workingHourModeChanged();
}
