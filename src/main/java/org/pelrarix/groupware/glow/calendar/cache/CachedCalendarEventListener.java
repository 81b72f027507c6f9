/*
 * Callbacks a listener implements to hear of items added, deleted or modified in a cached
 * calendar, or of broader changes.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.util.EventListener;

public interface CachedCalendarEventListener extends EventListener
{
	public void	itemAdded(CachedCalendarEvent evt);
	
	public void itemDeleted(CachedCalendarEvent evt);
	
	public void itemModified(CachedCalendarEvent evt);
	
	public void	itemsChanged(CachedCalendarEvent evt);
}
