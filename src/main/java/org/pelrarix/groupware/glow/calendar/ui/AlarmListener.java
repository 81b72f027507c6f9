/*
 * Keeps one Swing Timer aimed at the earliest alarm trigger still to come among the model's items,
 * searching a window from two days back to thirty days ahead. When the timer fires, every item
 * whose trigger falls at that moment is passed to AlarmController, and the search runs again to
 * re-arm the timer. Handler also re-runs the search on added, changed and reloaded items; a
 * removed item is dropped from the alarm window, and the search re-runs only if that item was
 * pending.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.CalItem;
import com.sun.java.swing.calendar.CalendarModelEvent;
import com.sun.java.swing.calendar.CalendarModelListener;
import com.sun.java.swing.calendar.DateSpan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.VAlarm;
import org.pelrarix.groupware.glow.calendar.VEvent;

public class AlarmListener {
	
	private MultiCalendarModel _model;
	private long _maxFuture;
	private long _maxPast;
	private Timer _timer;
	/**
	 * Trigger time in ms the timer aims at; it equals now plus _maxFuture when no trigger was
	 * found.
	 */
	private long _dueTime;
	/**
	 * Items whose first trigger time equals _dueTime; findClosestEvents fills this list.
	 */
	private ArrayList<CalItem> _pendingEvents;
	
	private Handler _handler = new Handler();

	public AlarmListener(MultiCalendarModel model) {
		_pendingEvents = new ArrayList<CalItem>();

		_model = model;
		// 30 days ahead, 2 days back
		_maxFuture = 2592000000L;
		_maxPast = 172800000L;
		updateTimer();

		_model.addCalendarModelListener(_handler);
	}

	/**
	 * The list is cleared first because findClosestEvents only appends. The Timer takes an int
	 * delay, so the wait is capped at Integer.MAX_VALUE ms (about 24.8 days). A trigger 25 days
	 * away (2160000000 ms) fires the timer early, and actionPerformed then re-arms it without
	 * showing anything.
	 */
	private void updateTimer() {
		if (_timer != null) {
			_timer.stop();
		}
			
		// find next event with alarms, based on _maxPast, and _maxFuture
		_pendingEvents.clear();
		_dueTime = findClosestEvents();
		if (_pendingEvents.size() != 0) {
			long current = System.currentTimeMillis();
			_timer = new Timer((int)Math.min(_dueTime - current, Integer.MAX_VALUE), _handler);
			_timer.start();
		}
	}
	
	/**
	 * Only first trigger times after now count. A nearer trigger clears the list and starts it
	 * afresh, and an equal one adds its item. With triggers at now+10 min, now+5 min and now+5
	 * min, the list ends with the two five-minute items.
	 */
	private long findClosestEvents() {
		
		long current = System.currentTimeMillis();
		List<CalItem> events = _model.getCalendarItems(
												  new DateSpan(current - _maxPast,
															   current + _maxFuture),
												  2);
        
		long closestTime = current + _maxFuture;
        for (CalItem event: events) {
        	VEvent vevent = ((CachedEvent1)event).getVEvent();
        	ArrayList alarms = vevent.getAlarms();
			if(alarms != null) {
				for(Object obj:alarms) {
					VAlarm alarm = (VAlarm)obj;
					DateTime[] times = alarm.getTriggerTimes();
					if(times == null || times[0] == null) {
						continue;
					}
					long currentEventTime = times[0].getTime();
					if(currentEventTime < closestTime && currentEventTime > current) {
						closestTime = currentEventTime;
						_pendingEvents.clear();
						_pendingEvents.add(event);
					} else if (currentEventTime == closestTime) {
						_pendingEvents.add(event);
					}
				}
			}
        }
		
        return closestTime;
	}
	
	/**
	 * Items are compared by identity; only removing a pending item needs a new search.
	 */
	private void updatePendingEvents(CalItem e, boolean removed) {
		for (CalItem calItem : _pendingEvents) {
			if (e == calItem) {
				updateTimer();
				break;
			}
		}
	}

	private class Handler implements ActionListener, CalendarModelListener {
		public Handler() {
		}
		
		/**
		 * Alarms are shown only once _dueTime is reached, because a capped delay can fire sooner.
		 * The timer is then always re-armed from a new search.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == _timer) {
                _timer.stop();
                
                if (System.currentTimeMillis() >= _dueTime) {
                    AlarmController controller = AlarmController.getAlarmController();
                    controller.showAlarms(_pendingEvents);
                }
                
				updateTimer();
			} 
			
		}
		
		public void calendarItemAdded(CalendarModelEvent e) {
			updateTimer(); 
		}
		
		/**
		 * The item is removed from the alarm window even if it is not pending there.
		 */
		public void calendarItemRemoved(CalendarModelEvent e) {
			CalItem event = e.getCalendarItem();
			AlarmController controller = AlarmController.getAlarmController();
			controller.removeAlarm(event);
			updatePendingEvents(event, true);
		}
		
		public void calendarItemChanged(CalendarModelEvent e) {
			updateTimer();
        }
		
		public void calendarModelChanged(CalendarModelEvent e) {
			updateTimer();
		}
		
	}
}
