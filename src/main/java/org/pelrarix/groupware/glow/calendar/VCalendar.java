/*
 * Holds a calendar's subcomponents and serialises them as one VCALENDAR. Events, to-dos and
 * journals sit in maps keyed by ID plus, when present, ':' and the recurrence ID, so adding an
 * item with an existing key replaces it. Time zones are keyed by TZID, and free/busy items are
 * kept in a plain list with no key. The add, fetch and delete methods pick the collection from
 * getItemType, and the fetch variants take a bit mask of CalendarItem type constants.
 * getPostProcessedVCal builds a second calendar in which each UID is reduced to one master item or
 * split by recurrence ID.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class VCalendar extends CalendarItem {

    private String calID;
    private Map<String, VTodo> todos = new HashMap<String, VTodo>();
    private Map<String, VEvent> events = new HashMap<String, VEvent>();
    private Map<String, VJournal> journals = new HashMap<String, VJournal>();
    /**
     * A list rather than a map, so free/busy items are never replaced or deleted by key and
     * repeated adds accumulate.
     */
    private List<VFreeBusy> freebusys = new ArrayList<VFreeBusy>();
    /**
     * Keyed by TZID, so a second zone with the same TZID replaces the first.
     */
    private Map<String, VTimeZone> timezones = new HashMap<String, VTimeZone>();
    public static final String RFC2445_TAG = "VCALENDAR";

    /**
     * Return the item type of this CalendarItem
     */
    public int getItemType() {
        return CalendarItem.VCALENDAR;
    }

    public boolean isRecurring() {
        return false;
    }
    public DateTime[] getOccurDateTimes() {
        return null;
    }

    public String getCalID() {
        return calID;
    }

    public void setCalID(String calID) {
        this.calID = calID;
    }

    /**
     * Builds the storage key from an ID handle: ID abc with no recurrence ID gives abc, and with
     * one gives abc: followed by the recurrence ID's toString.
     */
    private static String _getCalItemKey(IDCalendarItem idItem) {
        String rid =
            idItem.getRid() == null ?
            "" : ":" + idItem.getRid().toString();
        String key = idItem.getID() + rid;
        return(key);
    }
    /**
     * Must produce exactly the key form of the IDCalendarItem overload, or fetchCalendarItem and
     * deleteCalendarItem will miss items stored through this one.
     */
    private static String _getCalItemKey(CalendarItem calItem) {
        String rid =
            calItem.getRecurrenceID() == null ?
            "" : ":" + calItem.getRecurrenceID().toString();
        String key = calItem.getID() + rid;
        return(key);
    }

    private static void _addCalendarItem(Map calItems, CalendarItem calItem) {
        calItems.put(_getCalItemKey(calItem), calItem);
        return;
    }
    public void addEvent(VEvent event) {
        _addCalendarItem(events, (CalendarItem) event);
    }
    public void addEvents(Collection<VEvent> events) {
        for (VEvent event : events) {
            this.addEvent(event);
        }
    }
    /**
     * Returns a fresh list of the stored values; changing the list does not change the calendar,
     * but the items in it are the same objects.
     */
    public List<VEvent> getEvents() {
        return new ArrayList<VEvent>(events.values());
    }
    public void addTodo(VTodo todo) {
        _addCalendarItem(todos, (CalendarItem) todo);
    }
    public void addTodos(Collection<VTodo> todos) {
        for (VTodo todo : todos) {
            this.addTodo(todo);
        }
    }
    public List<VTodo> getTodos() {
        return new ArrayList<VTodo>(todos.values());
    }
    public void addVFreeBusy(VFreeBusy vfb) {
        freebusys.add(vfb);
    }
    public void addVFreeBusys(List<VFreeBusy> vfbs) {
        freebusys.addAll(vfbs);
    }
    /**
     * Unlike the other getters this returns the live list, so changes to it change the calendar.
     */
    public List<VFreeBusy> getVFreebusys() {
        return freebusys;
    }
    public void addTimeZone(VTimeZone vtz) {
        timezones.put(vtz.getTZID(), vtz);
    }
    public void addTimeZones(Collection<VTimeZone> vtzs) {
        for (VTimeZone vtz : vtzs) {
            addTimeZone(vtz);
        }
    }
    public List<VTimeZone> getTimeZones() {
        return new ArrayList<VTimeZone>(timezones.values());
    }

    public void addJournal(VJournal journal) {
        _addCalendarItem(journals, (CalendarItem) journal);
    }
    public void addJournals(Collection<VJournal> journals) {
        for (VJournal journal : journals) {
            this.addJournal(journal);
        }
    }
    public List<VJournal> getJournals() {
        return new ArrayList<VJournal>(journals.values());
    }

    /**
     * Convert to an RFC 2445 Stream.
     */
    public void toRFC2445(RFC2445Stream stream) {
        // Writes the calendar's own properties first, then time zones, events, to-dos, journals
        // and free/busy items in that order; the map-backed groups come out in hash-map order.
        stream.beginComponent(VCalendar.RFC2445_TAG);
        super.toRFC2445(stream);
        RFC2445Stream.listToRFC2445(stream, getTimeZones());
        RFC2445Stream.listToRFC2445(stream, getEvents());
        RFC2445Stream.listToRFC2445(stream, getTodos());
        RFC2445Stream.listToRFC2445(stream, getJournals());
        RFC2445Stream.listToRFC2445(stream, freebusys);
        stream.endComponent();
    }
    private void _ensureTimeZones(Collection calItems) {
        for (CalendarItem calItem : (Collection<CalendarItem>) calItems) {
            checkItemTimeZone(calItem);
        }
    }
    /**
     * Adds the zone of a non-null date-time unless a zone with the same TZID is already present or
     * its TZID is GMT.
     */
    private void checkTimeZone(DateTime dt) {
        if (dt != null) {
            VTimeZone vtz = dt.getVTimeZone();
            if (!timezones.containsKey(vtz.getTZID()) && 
                    !"GMT".equals(vtz.getTZID())) {
                addTimeZone(vtz);
            }
        }
    }
    /**
     * Only the start, end, completed, created, last-modified and stamp times contribute zones.
     */
    private void checkItemTimeZone(CalendarItem item) {
        checkTimeZone(item.getStartTime());
        checkTimeZone(item.getEndTime());
        checkTimeZone(item.getDtCompleted());
        checkTimeZone(item.getDtCreated());
        checkTimeZone(item.getDtLastModified());
        checkTimeZone(item.getDtStamp());
    }
    /**
     * Scans events, to-dos, free/busy items and journals, but not alarms or stored zones, so the
     * zones they reference end up among the calendar's VTIMEZONE entries.
     */
    public void ensureTimeZone() {
        _ensureTimeZones(getEvents());
        _ensureTimeZones(getTodos());
        _ensureTimeZones(freebusys);
        _ensureTimeZones(getJournals());
    }

    public void addCalendarItem(CalendarItem item) {
        // Routes by item type. Alarms and unmatched types are skipped without notice. A nested
        // calendar is merged by adding its zones, events, to-dos, journals and free/busy items one
        // by one, which replaces any same-key items already here.
        switch (item.getItemType()) {
        case VTODO:
            VTodo todo = (VTodo)item;
            addTodo(todo);
            break;
        case VEVENT:
            VEvent event = (VEvent)item;
            addEvent(event);
            break;
        case VJOURNAL:
            VJournal journal = (VJournal)item;
            addJournal(journal);
            break;
        case VFREEBUSY:
            VFreeBusy freeBusy = (VFreeBusy)item;
            addVFreeBusy(freeBusy);
            break;
        case VALARM:
            // alarms are not added on their own
            break;
        case VTIMEZONE:
            addTimeZone((VTimeZone)item);
            break;
        case VCALENDAR:
            VCalendar vcal = (VCalendar)item;
            // need to iterate thru all items.
            addTimeZones(vcal.getTimeZones());
            addEvents(vcal.getEvents());
            addTodos(vcal.getTodos());
            addJournals(vcal.getJournals());
            addVFreeBusys(vcal.getVFreebusys());
            break;
        }

        return;
    }
    /**
     * Removes by the same ID-plus-recurrence key used for storage, so the handle's recurrence ID
     * must match the stored item's. Free/busy items, which have no key, stay in place, and other
     * types only log to stderr.
     */
    public void deleteCalendarItem(IDCalendarItem item) {
        Map calendarItems = null;
        switch (item.getItemType()) {
            case VTODO:
                calendarItems = todos;
                break;
            case VEVENT:
                calendarItems = events;
                break;
            case VJOURNAL:
                calendarItems = journals;
                break;
            case VTIMEZONE:
                calendarItems = timezones;
                break;
            case VFREEBUSY:
                return;

            default:
                System.err.println("Can't delete this item type!");
                return;
        }
        _deleteCalendarItemFromMap(calendarItems, item);
        return;
    }



    /**
     * Returns every subcomponent in the order events, to-dos, journals, free/busy items, time
     * zones; the capacity is sized to the total so the list never has to grow.
     */
    public List<CalendarItem> fetchCalendarItems() {
        List<CalendarItem> l = new ArrayList<CalendarItem>(

            todos.size() +
            journals.size() +
            timezones.size() +
            events.size() +
            freebusys.size()
        );
        l.addAll(getEvents());
        l.addAll(getTodos());
        l.addAll(getJournals());
        l.addAll(freebusys);
        l.addAll(getTimeZones());
        return(l);
    }
    /**
     * itemTypes is a bit mask such as VEVENT | VTODO. Each selected group is filtered by
     * isInRange, except time zones, which are included whole whenever their bit is set.
     */
    public List<CalendarItem> fetchCalendarItems(
        DateTime start, DateTime end, int itemTypes) {
        List<CalendarItem> result = new ArrayList<CalendarItem>();
        if ((itemTypes & CalendarItem.VTODO) != 0) {
            result.addAll(_fetchCalendarItemsFromCollection(
                getTodos(), start, end));
        }
        if ((itemTypes & CalendarItem.VEVENT) != 0) {
            result.addAll(_fetchCalendarItemsFromCollection(
                getEvents(), start, end));
        }
        if ((itemTypes & CalendarItem.VFREEBUSY) != 0) {
            result.addAll(_fetchCalendarItemsFromCollection(
                freebusys, start, end));
        }
        if ((itemTypes & CalendarItem.VJOURNAL) != 0) {
            result.addAll(_fetchCalendarItemsFromCollection(
                getJournals(), start, end));
        }
        if ((itemTypes & CalendarItem.VTIMEZONE) != 0) {
            result.addAll(getTimeZones());
        }
        return(result);
    }

    /**
     * Keeps items whose last-modified time lies in the closed range from start to end and drops
     * items without one. For example, start 10:00 and end 12:00 keep items modified at exactly
     * 10:00 or 12:00.
     */
    private static Collection<CalendarItem> _fetchCalItemsByLastmod(
        Collection calendarItems, DateTime start, DateTime end) {
        Collection <CalendarItem> retVal = new ArrayList<CalendarItem>();

        for (CalendarItem calItem :
            (Collection<CalendarItem>) calendarItems) {
            if (calItem.getDtLastModified() != null &&
                !calItem.getDtLastModified().before(start) &&
                ! calItem.getDtLastModified().after(end)) {
                retVal.add(calItem);
            }
        }
        return(retVal);
    }


    /**
     * Only events, to-dos and journals are considered; other bits in itemTypes have no effect.
     */
    public List<CalendarItem> fetchCalItemsByLastmod(
        DateTime start,
        DateTime end,
        int itemTypes) {

        List<CalendarItem> list = new ArrayList<CalendarItem>();
        if ((itemTypes & CalendarItem.VEVENT) != 0) {
            list.addAll(_fetchCalItemsByLastmod(getEvents(), start, end));
        }
        if ((itemTypes & CalendarItem.VTODO) != 0) {
            list.addAll(_fetchCalItemsByLastmod(getTodos(), start, end));
        }
        if ((itemTypes & CalendarItem.VJOURNAL) != 0) {
            list.addAll(_fetchCalItemsByLastmod(getJournals(), start, end));
        }
        return list;
    }

    /**
     * Adding replaces any stored item with the same key, which makes this an update as well as a
     * create.
     */
    public void modifyCalendarItem(CalendarItem calendarItem) {
        // Create it if it is not there
        addCalendarItem(calendarItem);
    }
    private static void _deleteCalendarItemFromMap(
        Map calendarItems,
        IDCalendarItem idItem) {
        Map<String,CalendarItem> calItems = (Map<String,CalendarItem>)
            calendarItems;
        String key = _getCalItemKey(idItem);
        calItems.remove(key);
        return;
    }
    /**
     * Leaves the range test to each item's isInRange and builds a new list, leaving the input
     * untouched.
     */
    private static Collection<CalendarItem> _fetchCalendarItemsFromCollection(
        Collection calendarItems,
        DateTime start,
        DateTime end) {
        Collection<CalendarItem> calItems =
            (Collection<CalendarItem>) calendarItems;
        ArrayList<CalendarItem> l = new ArrayList<CalendarItem>();
        for (CalendarItem item : calItems) {
            if (item.isInRange(start, end)) {
                l.add(item);
            }
        }
        return(l);
    }

    /**
     * Adds only items that fall within start to end according to isInRange. For a nested calendar,
     * its events, to-dos and journals are filtered by range first, and each free/busy item goes
     * back through this method to be filtered. Its zones and alarms are not copied, and other item
     * types passed in directly are ignored.
     */
    public void addCalendarItem(
        CalendarItem item,
        DateTime start,
        DateTime end
    ) {
        switch (item.getItemType()) {
        case VEVENT:
            if (item.isInRange(start, end)) {
                addCalendarItem((CalendarItem) item);
            }
            break;
        case VTODO:
            if (item.isInRange(start, end)) {
                addCalendarItem((CalendarItem) item);
            }
            break;
        case VJOURNAL:
            if (item.isInRange(start, end)) {
                addCalendarItem((CalendarItem) item);
            }
            break;
        case VFREEBUSY:
            if (item.isInRange(start, end)) {
                addCalendarItem((CalendarItem) item);
            }
            break;
        case VCALENDAR:
            VCalendar vcal = (VCalendar)item;
            List<CalendarItem> list = vcal.fetchCalendarItems(
                start,
                end,
                CalendarItem.VEVENT | CalendarItem.VTODO | CalendarItem.VJOURNAL
                );
            for (CalendarItem calItem : list) {
                addCalendarItem(calItem);
            }
            // recursive call it
            for (int i = 0; i <  vcal.getVFreebusys().size(); i++) {
                VFreeBusy vfb = vcal.getVFreebusys().get(i);
                addCalendarItem(
                    vfb,
                    start,
                    end);
            }
            break;
        }
    }
    /**
     * Converts a Java TimeZone through VTimeZoneManager and stores the result under its TZID.
     */
    public void addTimeZone(TimeZone tz) {
        VTimeZone vtz = VTimeZoneManager.getVTimeZone(tz);
        addTimeZone(vtz);
    }
    /**
     * Linear, case-insensitive search on TZID that returns null when no zone matches.
     */
    public TimeZone getTimeZone(String tzid) {
        for (VTimeZone tz : timezones.values()) {
            if(tz.getTZID().equalsIgnoreCase(tzid))
                return tz.getTimeZone();
        }
        return null;
    }
    /**
     * Empty all the subcomponents from the Calendar Object
     */
    public void emptyCalendarItem() {
        this.timezones.clear();
        this.journals.clear();
        this.events.clear();
        this.todos.clear();
        this.freebusys.clear();
    }
    /**
     * Uses the same bit-mask selection as the range variant but applies no range filter; the order
     * is time zones, events, to-dos, free/busy items, journals.
     */
    public List<CalendarItem> fetchCalendarItems(int itemTypes) {
        List<CalendarItem> calItems = new ArrayList<CalendarItem>();
        if ((itemTypes & CalendarItem.VTIMEZONE) != 0) {
            calItems.addAll(getTimeZones());
        }
        if ((itemTypes & CalendarItem.VEVENT) != 0) {
            calItems.addAll(getEvents());
        }
        if ((itemTypes & CalendarItem.VTODO) != 0) {
            calItems.addAll(getTodos());
        }
        if ((itemTypes & CalendarItem.VFREEBUSY) != 0) {
            calItems.addAll(freebusys);
        }
        if ((itemTypes & CalendarItem.VJOURNAL) != 0) {
            calItems.addAll(getJournals());
        }
        return(calItems);
    }

    /**
     * Only to-dos, events and journals can be looked up; other types, and keys that are not
     * present, give null.
     */
    public CalendarItem fetchCalendarItem(IDCalendarItem idItem) {
        String key = _getCalItemKey(idItem);
        switch (idItem.getItemType()) {
            case VTODO:
                return(todos.get(key));

            case VEVENT:
                return(events.get(key));

            case VJOURNAL:
                return(journals.get(key));
        }
        return(null);
    }

    /**
     * Collapses items that share a UID into a map keyed by UID. An item without an ID gets a
     * random UUID written back into it. The first item for each ID is stored, and a later single
     * item replaces it. Later non-single items are gathered per ID and keyed by recurrence ID,
     * where a repeated recurrence ID overwrites the earlier entry.
     */
    private Map _getPostProcessedCalendarItems(List<CalendarItem> calItems) {
        Map items = new HashMap();
        Map dupItems = new HashMap();

        for (CalendarItem calendarItem : calItems) {
            String id = calendarItem.getID();
            if (id == null) {
                id = UUID.randomUUID().toString();
                calendarItem.setID(id);
            }
            if (items.get(id) == null) {
                items.put(id, calendarItem);
            }
            // if single, just put it on
            else if (calendarItem.isSingle()) {
                items.put(id, calendarItem);
            } else {
                // get the HashMap if available
                HashMap instances = (HashMap)dupItems.get(id);
                if (instances == null) {
                    instances = new HashMap();
                }
                // collect the instance by its recurrence id
                instances.put(calendarItem.getRecurrenceID(), calendarItem);
                dupItems.put(id, instances);
            }
        }
        // time to process dups
        {
            // For each UID with gathered duplicates, the master with the earliest start wins, and
            // the first stored item counts if it is a master. For example, master A at 10:00, then
            // instance B, then master C at 09:00 leaves C under the UID and drops A and B.
            Iterator it = dupItems.keySet().iterator();
            while(it.hasNext()) {
                String uid = (String)it.next();
                CalendarItem master = null;
                HashMap dupInstances = (HashMap)dupItems.get(uid);
                CalendarItem first = (CalendarItem)items.get(uid);
                if (first.isMaster()) {
                    master = first;
                }
                java.util.Iterator dupit = dupInstances.values().iterator();
                while(dupit.hasNext()) {
                    CalendarItem item = (CalendarItem)dupit.next();
                    if (item.isMaster()) {
                        // check to see if it is first
                        if (master == null ||
                            item.getStartTime().before(master.getStartTime())){
                            master = item;
                        }
                    }
                }
                if (master != null) {
                    items.put(uid, master);
                } else {
                    // When there is no master, each gathered item is renamed to its ID followed
                    // directly by its recurrence ID's string form, with no separator, and stored
                    // on its own; the first item stays under the bare UID.
                    java.util.Iterator its = dupInstances.values().iterator();
                    while(its.hasNext()) {
                        CalendarItem item = (CalendarItem)its.next();
                        item.setID(item.getID() + item.getRecurrenceID());
                        items.put(item.getID(), item);
                    }
                }
            }
        }
        // time to make sure everything is ok
        {
            // Any remaining item that reports itself as an instance has its recurrence ID cleared,
            // so it stands alone in the result.
            java.util.Iterator its = items.values().iterator();
            while(its.hasNext()) {
                CalendarItem item = (CalendarItem)its.next();
                if (item.isInstance()) {
                    item.setRecurrenceID((DateTime)null);
                }
            }
        }
        return(items);
    }

    /**
     * Copies the product ID, method, calendar scale, version, zones, journals and free/busy items
     * as they are, and rebuilds events and to-dos through the UID post-processing. The item
     * objects are shared, not copied, so the ID and recurrence-ID changes made along the way also
     * show on this calendar's items.
     */
    public VCalendar getPostProcessedVCal() {
        VCalendar vcal = new VCalendar();
        vcal.setProductID(getProductID());
        vcal.setMethod(getMethod());
        vcal.setCalScale(getCalScale());
        vcal.setVersion(getVersion());
        vcal.addTimeZones(getTimeZones());
        vcal.addJournals(getJournals());
        vcal.addVFreeBusys(getVFreebusys());
        // add events
        Map evs = _getPostProcessedCalendarItems(fetchCalendarItems(
                CalendarItem.VEVENT));
        java.util.Iterator it = evs.values().iterator();
        while(it.hasNext()) {
            VEvent event = (VEvent)it.next();
            vcal.addEvent(event);
        }
        Map tds = _getPostProcessedCalendarItems(fetchCalendarItems(
                CalendarItem.VTODO));
        java.util.Iterator it2 = tds.values().iterator();
        while(it2.hasNext()) {
            VTodo todo = (VTodo)it2.next();
            vcal.addTodo(todo);
        }
        return(vcal);
    }

}
