/*
 * Keeps the free-busy state for one event's attendees: the event time range, the working-hour
 * settings, the attendee addresses with a pick flag for each, and the busy periods fetched from
 * the calendar model. setAttendee derives the addresses and flags from the attendee list under the
 * current auto-pick option. refreshFreebusy then fetches free-busy data for each address over a
 * fetch window, and updateModel merges the busy periods of the picked attendees into one list. The
 * attendee, flag and fetch-result lists are matched by index, so they must keep the same length
 * and order. Listeners are told after a merge, an event time change or a working-hour toggle, and
 * addListener must run before any of these because only it creates the listener list.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractCalendarModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;

/**
 * Free-Busy model, holds the free-busy times of an event's attendees
 * and notifies its listeners about changes.
 */
public class FreeBusyModel
{
    // Start and end times for fetch Free-Busy time.
    // Default to event start minus and plus the configured meeting range in days.
    private DateTime _startTime;
    private DateTime _endTime;

    // Local event time range.
    private DateTime _eventStartTime;
    private DateTime _eventEndTime;

    // Flag if the event is all day.
    private boolean _isAllDay;

    /**
     * Attendees as given to setAttendee; refreshFreebusy may rewrite their values in place.
     */
    private ArrayList<Attendee> _attendeeList;
    /**
     * Attendee values with the mail prefix cut off, indexed like _attendeeList; these are what is
     * sent to fetchFreeBusy.
     */
    private List<String> _attendees;
    /**
     * Pick flag per attendee, set by updateFlag from the auto-pick option; only flagged attendees
     * take part in the merge.
     */
    private List<Boolean> _attendeeFlag;
    /**
     * Merged busy periods of the picked attendees, replaced by a new list on each updateModel.
     */
    private ArrayList<FreeBusy> _allBusyTimes;
    /**
     * Result of the last fetch, one entry per address in _attendees; an entry is null when no
     * free-busy data came back for it.
     */
    private List<VFreeBusy> _attendeeFreeBusys;
    private ArrayList<FreeBusyModelListener> _listeners;
    private boolean _showWorkingHours;
    private EventController.AutoPickOptions _autoPickOptions;
    private AbstractCalendarModel _calendar;
    private int _workStartHour = 8;
    private int _workEndHour = 17;
    /**
     * Static, so one time zone is shared by every instance and is reloaded by each constructor
     * call that gets past the calendar check.
     */
    private static VTimeZone _vtz;

    /**
     * Constructor.
     * @param cachedEvent Event to build the model for.
     * @param startTime Time to start fetching Free-Busy.
     * @param endTime Time to stop fetching Free-Busy.
     */
    public FreeBusyModel(CachedEvent1 cachedEvent, DateTime startTime, DateTime endTime)
    {
        this(cachedEvent);

        // Set after delegation; if either is null, refreshFreebusy later fills it from the event
        // start and the configured range.
        _startTime = startTime;
        _endTime = endTime;
    }

    /**
     * Constructor.
     * @param cachedEvent Event to build the model for.
     */
    public FreeBusyModel(CachedEvent1 cachedEvent)
    {
        _calendar = cachedEvent.getCalendarModel();
        // Without a calendar model nothing else is set: the event times stay null, the work hours
        // stay 8 and 17, and the auto-pick option stays null, so updateFlag would flag nobody.
        if ( null == _calendar ) {
            return;
        }
        _vtz = VTimeZoneManager.getVTimeZone(PreferencesSettings.getCalendarTimeZone());
        VEvent event = (VEvent)cachedEvent.getVEvent().clone();

        _isAllDay = event.isAllDay();
        _eventStartTime = event.getStartTime();
        _eventEndTime = event.getEndTime();

        String value = CalendarController.getCalendarController().getPreferences().get("calendar.work.startHour", "8");
        // Integer.parseInt throws NumberFormatException out of the constructor if the stored
        // preference is not a number.
        _workStartHour = Integer.parseInt(value);

        value = CalendarController.getCalendarController().getPreferences().get("calendar.work.endHour", "17");
        _workEndHour = Integer.parseInt(value);

        _showWorkingHours = false;
        // With this default, every attendee is picked once setAttendee runs.
        _autoPickOptions = EventController.AutoPickOptions.ALL_PEOPLE_ALL_RESOURCE;
    }

    public void addListener(FreeBusyModelListener listener)
    {
        if ( _listeners == null ) {
            // Created here only, even when the listener passed in is null and is not added.
            _listeners = new ArrayList();
        }
        if( null == listener ) {
            return;
        }
        _listeners.add(listener);
    }

    public void removeListener(FreeBusyModelListener listener)
    {
        if ( null == listener ) {
            return;
        }
        // Matches by identity, not by equals.
        for(int i = 0; i < _listeners.size(); i++) {
            if( listener == _listeners.get(i)) {
                _listeners.remove(i);
            }
        }
    }

    public void setAttendee(ArrayList<Attendee> attendeeList)
    {
        // A null list keeps the previous attendees and flags.
        if ( null == attendeeList ) {
            return;
        }

        _attendeeList = attendeeList;
        updateFlag();
    }

    public ArrayList<Attendee> getAttendeeList() {
        return _attendeeList;
    }

    private void updateFlag() {        
        if ( null == _attendeeList ) {
            return;
        }

        _attendees = new ArrayList();
        _attendeeFlag = new ArrayList();

        boolean haveOneResource = false;
        for(int i = 0; i < _attendeeList.size(); i++) {
           Attendee tmpAttendee = _attendeeList.get(i);
           String value = tmpAttendee.getValue();
           // The prefix is looked for anywhere in the value, but the cut always drops the first
           // seven characters, its length; e.g. "mailto:ann@host" becomes "ann@host".
           if ( 0 <= value.toUpperCase().indexOf("MAILTO:")) {
               value = value.substring(7);
           }

           _attendees.add(value);
           // Every branch adds exactly one flag, which keeps _attendeeFlag aligned with
           // _attendees.
           if ( _autoPickOptions == EventController.AutoPickOptions.ALL_PEOPLE_ALL_RESOURCE ) {
               _attendeeFlag.add(new Boolean(true));
           }
           else if ( _autoPickOptions == EventController.AutoPickOptions.ALL_PEOPLE_ONE_RESOURCE ) {
               // Only the first resource in list order is picked; later resources get false and
               // every non-resource gets true.
               if ( (tmpAttendee.getUserType() == Attendee.UserType.RESOURCE)
                   && !haveOneResource ) {
                   haveOneResource = true;
                   _attendeeFlag.add(new Boolean(true));
               }
               else if ( tmpAttendee.getUserType() != Attendee.UserType.RESOURCE ) {
                   _attendeeFlag.add(new Boolean(true));
               }
               else {
                   _attendeeFlag.add(new Boolean(false));
               }
           }
           else if ( _autoPickOptions == EventController.AutoPickOptions.REQUIRED_PEOPLE ) {
               // Only attendees with the REQUIRED role are picked, resources included.
               if ( tmpAttendee.getRole() == Attendee.Role.REQUIRED ) {
                   _attendeeFlag.add(new Boolean(true));
               }
               else {
                   _attendeeFlag.add(new Boolean(false));
               }
           }
           else if ( _autoPickOptions == EventController.AutoPickOptions.REQUIRED_PEOPLE_ONE_RESOURCE ) {
               // The first resource is picked whatever its role; any other attendee, resource or
               // not, is picked only if REQUIRED.
               if ( (tmpAttendee.getUserType() == Attendee.UserType.RESOURCE)
                   && !haveOneResource ) {
                   haveOneResource = true;
                   _attendeeFlag.add(new Boolean(true));
               }
               else if ( tmpAttendee.getRole() == Attendee.Role.REQUIRED ) {
                   _attendeeFlag.add(new Boolean(true));
               }
               else {
                   _attendeeFlag.add(new Boolean(false));
               }
           }
           else {
                // Any other option, including a null one, picks nobody.
                _attendeeFlag.add(new Boolean(false));
           }
        }
    }

    public int getAttendeeCounts()
    {
        if ( null == _attendees ) {
            return 0;
        }

        return _attendees.size();
    }

    /**
     * Set the Free-Busy fetch start and end.
     * @param startTime New fetch start time.
     * @param endTime New fetch end time.
     */
    public void setTimes(DateTime startTime, DateTime endTime)
    {
        // Both instants are rebuilt in the shared time zone _vtz.
        _startTime = new DateTime(startTime.getTime(), _vtz);
        _endTime = new DateTime(endTime.getTime(), _vtz);
    }

    /**
     * Test if the model is in working hours mode.
     * @return True, if working hours mode.
     */
    public boolean isShowWorkingHours() { return _showWorkingHours; }

    /**
     * Turn working hours mode on or off.
     */
    public void setShowWorkingHoursMode(boolean showWorkingHour) {
        _showWorkingHours = showWorkingHour;
    }

    /**
     * Set working hours start hour.
     * @param hour
     */
    public void setWorkingStartTime(int hour) {
        _workStartHour = hour;
    }

    /**
     * Retrieve working hours start hour.
     */
    public int getWorkingStartTime() { return _workStartHour; }

    /**
     * Set working hours end hour.
     * @param hour
     */
    public void setWorkingEndTime(int hour) { _workEndHour = hour; }

    /**
     * Retrieve working hours end hour.
     */
    public int getWorkingEndTime() { return _workEndHour; }

    /**
     * Test if event is all day event.
     */
    public boolean isAllDay() { return _isAllDay; }

    /**
     * Get start time for event part of the model.
     */
    public DateTime getEventStartTime() { return _eventStartTime; }

    /**
     * Get end time for event part of the model.
     */
    public DateTime getEventEndTime() { return _eventEndTime; }

    public ArrayList<FreeBusy> getAllBusyTimes() {
        return _allBusyTimes;
    }

    public VTimeZone getSystemTimeZone() {
        // Loaded here when no constructor call has got past the calendar check.
        if ( null == _vtz ) {
            _vtz = VTimeZoneManager.getVTimeZone(PreferencesSettings.getCalendarTimeZone());
        }
        return _vtz;
    }

    public List<VFreeBusy> getAttendeeFreeBusys() {
        return _attendeeFreeBusys;
    }

    public void autopickOptionChanged(EventController.AutoPickOptions newOption) {
        // Flags are re-derived and free-busy is refetched only on a real change, and the refetch
        // also re-merges and notifies listeners.
        if ( newOption != _autoPickOptions ) {
            _autoPickOptions = newOption;
            updateFlag();
            refreshFreebusy();
        }
    }

    public void eventTimeChanged(VEvent event) {

        // With a null event the times are kept, but listeners are still notified.
        if ( null != event ) {
            _eventStartTime = event.getStartTime();
            _eventEndTime = event.getEndTime();
        }
        
        for(int i = 0; i < _listeners.size(); i++) {
            if ( null != _listeners.get(i) ) {
                _listeners.get(i).eventTimeChanged();
            }
        }
    }

    public void eventTimeChanged(DateTime startTime, DateTime endTime) {
        _eventStartTime = startTime;
        _eventEndTime = endTime;

        for(int i = 0; i < _listeners.size(); i++) {
            if ( null != _listeners.get(i) ) {
                _listeners.get(i).eventTimeChanged();
            }
        }
    }

    /**
     * Leaves _showWorkingHours as it is; the mode itself is set through setShowWorkingHoursMode.
     */
    public void toggleWorkingHourMode() {
        for(int i = 0; i < _listeners.size(); i++) {
            if ( null != _listeners.get(i) ) {
                _listeners.get(i).workingHourModeChanged();
            }
        }
    }

    /**
     * Fetch freebusy info of all attendees from the calendar and rebuild the model.
     * Attendees without Free-Busy info get a "Mailto:" prefix on their value.
     */
    public void refreshFreebusy() {
        // Range in days, 90 by default.
        int meetingRange = CalendarController.getCalendarController().getPreferences().get("calendar.meeting.freebusyRange",
            90);

        // Fills only an unset window; with range 90 the window runs from 90 days before to 90 days
        // after the event start, 180 days in all.
        if ( null == _endTime ) {
            _endTime = _eventStartTime.adjust(Calendar.DATE, meetingRange);
        }

        if ( null == _startTime ) {
            _startTime = _eventStartTime.adjust(Calendar.DATE, -meetingRange);
        }

        _attendeeFreeBusys = null;
         
        // Without a prior setAttendee nothing is fetched, and updateModel then notifies listeners
        // with an empty busy list.
        if ( _attendees != null ) {
            _attendeeFreeBusys = _calendar.fetchFreeBusy(_attendees, _startTime, _endTime);
        }
        
        if ( null != _attendeeFreeBusys) {
            for(int i = 0; i < _attendeeFreeBusys.size(); i++) {
                // Entry i of the fetch result is matched to entry i of _attendeeList, so the fetch
                // must return one entry per address in the same order.
                if (null == _attendeeFreeBusys.get(i)) {
                    Attendee attendee = _attendeeList.get(i);
                    String value = attendee.getValue();
                    // E.g. "ann@host" becomes "Mailto:ann@host"; a value that already starts with
                    // the prefix in any case is left alone. _attendees is not rebuilt here, so the
                    // fetch addresses stay stripped.
                    if ( value != null && !value.toUpperCase().startsWith("MAILTO:") ) {
                        value = "Mailto:" + value;
                    }
                    attendee.setValue(value);
                    _attendeeList.set(i, attendee);
                }
            }
        }

        updateModel();
    }

    private void updateModel() {
        // A list handed out earlier by getAllBusyTimes is not touched by later merges.
        _allBusyTimes = new ArrayList();

        int start = 0;
        List<FreeBusy> tmpBusyTimes = null;

        if ( _attendees != null ) {
            if ( _attendeeFreeBusys == null || _attendeeFreeBusys.size() < 1 ) {
            }
            else {
                // Find the first picked attendee with busy times.
                int i = 0;
                // The first flagged attendee with a non-null busy list seeds the merge, and i is
                // advanced past it before the break so that start points at the next attendee.
                // E.g. flags [false, true, true] with data for all gives attendee 1 as the seed
                // and start 2.
                for(; i < _attendeeFreeBusys.size(); i++) {
                    Boolean flag = _attendeeFlag.get(i);
                    if ( !flag ) {
                        continue;
                    }
                    if ( _attendeeFreeBusys.get(i) != null) {
                        tmpBusyTimes = _attendeeFreeBusys.get(i).getBusyTimes();
                        if ( tmpBusyTimes != null ) {
                            i++;
                            break;
                        }
                    }
                }
                start = i;
            }

            // No seed means no picked attendee has busy data, so listeners are notified with an
            // empty list.
            if ( tmpBusyTimes == null ) {
                for(int i = 0; i < _listeners.size(); i++) {
                    if ( null != _listeners.get(i) ) {
                        _listeners.get(i).freebusyChanged();
                    }
                }
                return;
            }

            for(FreeBusy tmpFreeBusy : tmpBusyTimes) {
                // Only busy, tentative and untyped periods are copied; periods of any other type
                // are dropped.
                if ( null == tmpFreeBusy.getType() ||
                    ((FreeBusy.FBType.BUSY == tmpFreeBusy.getType()) ||
                     (FreeBusy.FBType.BUSY_TENTATIVE == tmpFreeBusy.getType()))) {
                    _allBusyTimes.add(tmpFreeBusy);
                }
           }

            if ( _attendeeFreeBusys == null ) {
                return;
            }

            int size = _attendeeFreeBusys.size();
            int size1 = _attendeeFlag.size();

            // Checked only when the JVM runs with assertions enabled.
            assert size == size1;

            // Merge the busy times of the remaining picked attendees into _allBusyTimes.
            int i = 0;
            for(i = start; i < size; i++) {
                if ( _attendeeFreeBusys.get(i) != null) {
                    Boolean flag = _attendeeFlag.get(i);
                    if ( !flag ) {
                        continue;
                    }
                    tmpBusyTimes = _attendeeFreeBusys.get(i).getBusyTimes();
                    if ( tmpBusyTimes == null || tmpBusyTimes.size() == 0 ) {
                        continue;
                    }
                    else {
                        int currentIndex = 0;
                        int j = 0;
                        // Walks this attendee's periods (j) against the merged list (currentIndex)
                        // in step, treating both as ordered by time. A period inside the current
                        // one is dropped. One that encloses it replaces it. One that starts after
                        // it ends moves to the next merged period without being consumed. One that
                        // ends before it starts is inserted ahead of it. Any other overlap
                        // replaces it with the union of the two.
                        for(; j < tmpBusyTimes.size() && currentIndex < _allBusyTimes.size(); ) {
                            FreeBusy currentFreeBusy = _allBusyTimes.get(currentIndex);
                            FreeBusy tmpFreeBusy = tmpBusyTimes.get(j);
                            if ( null == tmpFreeBusy.getType() ||
                               ((FreeBusy.FBType.BUSY == tmpFreeBusy.getType()) ||
                                (FreeBusy.FBType.BUSY_TENTATIVE == tmpFreeBusy.getType()))) {
                                long tmpStartTime = tmpFreeBusy.getStartTime().getTime();
                                long tmpEndTime = tmpFreeBusy.getEndTime().getTime();

                                long currentStartTime = currentFreeBusy.getStartTime().getTime();
                                long currentEndTime = currentFreeBusy.getEndTime().getTime();

                                // Equal bounds count as inside, so a duplicate period is dropped.
                                if ( tmpStartTime >= currentStartTime && tmpEndTime <= currentEndTime ) {
                                    j++;
                                    continue;
                                }
                                else if ( tmpStartTime < currentStartTime && tmpEndTime > currentEndTime ) {
                                    _allBusyTimes.set(currentIndex, tmpFreeBusy);                                    
                                    j++;
                                    continue;
                                }

                                if ( tmpStartTime > currentEndTime ) {
                                    currentIndex++;
                                    continue;
                                }
                                else if ( tmpEndTime < currentStartTime ) {
                                    // After the insert, currentIndex points at the inserted
                                    // period, so the next period is compared with it.
                                    _allBusyTimes.add(currentIndex, tmpFreeBusy);
                                }
                                else {
                                    if ( tmpStartTime > currentStartTime ) {
                                        tmpStartTime = currentStartTime;
                                    }
                                    if ( tmpEndTime < currentEndTime ) {
                                        tmpEndTime = currentEndTime;
                                    }
                                    
                                    // The union takes the type and time zone of the merged period
                                    // it replaces; e.g. a current 9–11 and a new 10–12 become 9–12
                                    // with the current type.
                                    tmpFreeBusy = new FreeBusy(new DateTime(tmpStartTime, currentFreeBusy.getStartTime().getVTimeZone()),
                                        new DateTime(tmpEndTime, currentFreeBusy.getStartTime().getVTimeZone()),
                                        currentFreeBusy.getType());
                                    _allBusyTimes.set(currentIndex, tmpFreeBusy);
                                }
                                j++;
                            }
                            else {
                                // Periods of other types are skipped without moving through the
                                // merged list.
                                j++;
                                continue;
                            }
                        }
                        // Busy periods after the last merged period are appended in order.
                        for(; j < tmpBusyTimes.size(); j++) {
                            FreeBusy tmpFreeBusy = tmpBusyTimes.get(j);
                            if ( null == tmpFreeBusy.getType() ||
                               ((FreeBusy.FBType.BUSY == tmpFreeBusy.getType()) ||
                                (FreeBusy.FBType.BUSY_TENTATIVE == tmpFreeBusy.getType()))) {
                                _allBusyTimes.add(tmpFreeBusy);
                            }
                        }
                    }
                }
            }
        }

        // Sent after each merge, including one that found no attendees.
        for(int i = 0; i < _listeners.size(); i++) {
            if ( null != _listeners.get(i) ) {
                _listeners.get(i).freebusyChanged();
            }
        }
    }
}
