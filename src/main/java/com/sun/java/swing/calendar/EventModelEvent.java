package com.sun.java.swing.calendar;

import java.util.EventObject;

/**
 * Event indicating a change to a <code>EventModel</code>.
 *
 */
public class EventModelEvent extends EventObject
{
	/**
	 * Event that was added/deleted/modified.
	 */
	private Event _event;

	/**
	 * Constructs an EventModelEvent object.
	 *
	 * @param model <code>EventModel</code> that generated
	 * this event.
	 */
	public EventModelEvent(EventModel model) {
		// A single-argument event carries no Event, so getEvent returns null, matching the case
		// where more than one Event changed.
		this(model, null);
	}

	/**
	 * Constructs an EventModelEvent object.
	 *
	 * @param model <code>EventModel model</code> that generated
	 * this event.
	 *
	 * @param event Event that has been added/removed/modified, may be
	 * null.
	 */
	public EventModelEvent(EventModel model, Event event) {
		// The model becomes the EventObject source, so getSource returns it; EventObject rejects a
		// null source with IllegalArgumentException.
		super(model);
		_event = event;
	}

	/**
	 * Returns the <code>Event</code> that this the change was made
	 * to. This is null if more than one Event changed.
	 *
	 * @return the event
	 */
	public Event getEvent() {
		return _event;
	}
}
