/*
 * Keeps one calendar folder in memory, loading it from an iCalendar text file located through
 * LocalCalendarSettings and writing it back to that file. Items live in a map keyed by ID, or by
 * TZID for timezones. Items of type 2 or 4 are also indexed by GMT month, by a map of masters that
 * recur forever, and by a map of items lacking a start or end, so a ranged fetch scans only the
 * relevant months. Each item mutator keeps these indexes in step through _storeInMap and
 * _removeInMap, then calls _store, which writes at once or starts a timer that rewrites the file
 * every ten minutes while a change is pending. open loads the file; close flushes and stops the
 * timer.
 */
package org.pelrarix.groupware.glow.calendar.connector.local;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.util.Parser;
import org.pelrarix.groupware.glow.calendar.util.ParserFactory;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class LocalCalendar extends ICalendar {
    /* All the children RFC2445 items */
    private ConcurrentHashMap<String, CalendarItem> _items = new ConcurrentHashMap<String, CalendarItem>();

    /* The Map to manage the mapping of the data */
    private HashMap<String, HashMap<String, CalendarItem>> _dateMap = new HashMap<String, HashMap<String, CalendarItem>>();
    /**
     * Holds type 2 and 4 items lacking a start or an end time; each ranged fetch tests them with
     * isInRange instead of using a month index.
     */
    private HashMap<String, CalendarItem> _noDateMap = new HashMap<String, CalendarItem>();
    /**
     * Holds type 2 and 4 recurring masters whose isForever is true, because their occurrences
     * cannot be listed into a finite set of month keys.
     */
    private HashMap<String, CalendarItem> _foreverMap = new HashMap<String, CalendarItem>();
    /**
     * Calendar-level properties written as X-properties of the VCalendar; the display name,
     * default TZID and permission and sync flags are read from here under the keys used in this
     * class.
     */
    private Properties _props = new Properties();
    
    private boolean _opened = false;

    /**
     * Header values filled from the loaded file in _setVCalendar or by setGlowSettings, and
     * written back by toRFC2445.
     */
    private String _productId = null;
    private String _calscale = null;
    private String _method = null;
    private String _version = null;
    
    private LocalCalendarStore _store;
    
    private LocalCalendarSettings _settings;
    
    /**
     * Created lazily by the first deferred _store and cancelled in close; its task runs at once
     * and then every _storeInterval milliseconds.
     */
    private Timer _storeTimer = null;
    private long _storeInterval = 10 * 60 * 1000; // 10 minutes in milliseconds
    /**
     * Dirty flag consumed by _realStore. Setters that only touch _props set it without scheduling
     * anything, so their change reaches disk only at a later timer tick, store call or close.
     */
    private boolean _needStore = false;
    
    /**
     * Folder type 6 is the value both shorter constructors pass on.
     */
    LocalCalendar(LocalCalendarStore store, String calId) {
        this(store, calId, null, 6);
    }

    LocalCalendar(LocalCalendarStore store, String calId, String displayName) {
        this(store, calId, displayName, 6);
    }

    /**
     * The display name is mirrored into _props so that it is written to the file and read back by
     * _setVCalendar. The settings are built from the store's session, which must be a
     * CalendarSession for the cast to succeed.
     */
    LocalCalendar(LocalCalendarStore store, String calId,
                  String displayName, int folderType) {
        super(calId, displayName, folderType);
        _store = store;
        if (displayName != null) {
            _props.setProperty("X-GLOW-DISPLAY-NAME",
                               displayName);
        }
        _settings = new LocalCalendarSettings((CalendarSession)
                                              store.getSession());
    }

    public CalendarStore getCalStore() {
        return _store;
    }

    public String getProductID() {
        return _productId;
    }

    /**
     * Each header setter stores the value and calls _store(false), so the file is written on the
     * timer thread rather than in the caller.
     */
    public void setProductId(String productId) throws ServiceException {
        _productId = productId;
        _store(false);
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String ver) throws ServiceException {
        _version = ver;
        _store(false);
    }

    public String getMethod() {
        return _method;
    }

    public void setMethod(String method) throws ServiceException {
        _method = method;
        _store(false);
    }

    public String getCalScale() {
        return _calscale;
    }

    public void setCalScale(String calscale) throws ServiceException {
        _calscale = calscale;
        _store(false);
    }
    
    /**
     * Every user is reported as owner, with no lookup.
     */
    public boolean isUserTheOwner(String uid) {
        return true;
    }

    /**
     * The default TZID comes from _props and is trimmed before lookup; when it is unset, the
     * manager's default timezone is returned.
     */
    public VTimeZone getVTimeZone() {
        String tzStr =  _props.getProperty("X-GLOW-DEFAULT-TZID");
        if (null == tzStr)
            return VTimeZoneManager.getDefaultVTimeZone();
        return VTimeZoneManager.getVTimeZone(tzStr.trim());
    }

    /**
     * Lists the type 32 items, casting each to VTimeZone; a ServiceException from the fetch yields
     * null rather than an empty list.
     */
    public List<VTimeZone> getVTimeZones() {
        try {
            List<VTimeZone> timezones = new ArrayList<VTimeZone>();
            List<CalendarItem> tzs = fetchCalendarItems(32);
            for (CalendarItem tz : tzs){
                timezones.add((VTimeZone) tz);
            }
            return timezones;
        } catch (ServiceException se) {
            return null;
        }
    }

    /**
     * Only records the TZID in _props and sets the dirty flag; no write is scheduled, so the
     * change lands on disk at the next timer tick, store or close.
     */
    public void setVTimeZone(VTimeZone vtz)
        throws ServiceException {
        if (null == vtz)
            throw new ServiceException("Illegal Argument: null timezone",
                                       7);

        String tzStr = vtz.getTZID();
        _props.setProperty("X-GLOW-DEFAULT-TZID", tzStr);
        _needStore = true;
    }

    /**
     * For a VCalendar (type 1), its timezones are added first, then its items of mask 22 between
     * start and end. Any other item goes through the ranged add, which filters by range. Either
     * way the file is written immediately at the end, unlike most mutators, which defer the write.
     */
    public void importCalendar(DateTime start,
                               DateTime end,
                               CalendarItem calItem)
        throws ServiceException {
        if (calItem.getItemType() == 1) {
            VCalendar vCal = (VCalendar) calItem;
            Collection<VTimeZone> vtimezones = vCal.getTimeZones();
            for (VTimeZone vtimezone: vtimezones) {
                _addCalendarItem(vtimezone);
            }
            List<CalendarItem> calItems = vCal.fetchCalendarItems(start, end, 22);
            for (CalendarItem item: calItems) {
                _addCalendarItem(item);
            }
        } else {
            _addCalendarItem(calItem, start, end);
        }
        _store(true);
    }

    /**
     * Any exception from parsing or from the import itself, including a ServiceException, is
     * rewrapped as a ServiceException with code 110 that carries the original message.
     */
    public void importCalendar(DateTime start,
                               DateTime end,
                               Reader reader)
        throws ServiceException {
        try {
            Parser parser = ParserFactory.getParser();
            CalendarItem item = parser.parseToCalendarItem(reader);
            importCalendar(start,end,item);
        }catch (Exception e) {
            throw new ServiceException("import failed due to " + e.getMessage(), 110);
        }
    }
    
    /**
     * Type 8 returns a one-element list with this calendar's free/busy. Only 2, 4 and 6 use the
     * month index; any other mask, and any request with both bounds null, falls back to a full
     * scan. In the indexed path, the first and last months may only partly overlap the window, so
     * their items are range-checked, while middle months lie wholly inside it. For example, a
     * window from mid-January to early March yields keys for January, February and March, and
     * February's items pass on the type test alone.
     */
    public List<CalendarItem> fetchCalendarItems (DateTime start,
                                                  DateTime end,
                                                  int itemTypes)
        throws ServiceException {
        if (itemTypes == 8) {
            VFreeBusy vfb = _getFreeBusyInfo(this, start, end);
            List<CalendarItem> items = new ArrayList<CalendarItem>(1);
            items.add(vfb);
            return items;
        }
        if (itemTypes != 2 && itemTypes != 4 && itemTypes != 6) {
            return _fetchCalendarItemsAll(start, end, itemTypes);
        }
        if (start == null && end == null) {
            return _fetchCalendarItemsAll(start, end, itemTypes);
        }
        // The set removes duplicates, because a multi-month item or a recurring master is held in
        // several month maps and would otherwise be returned once per month.
        HashSet set = new HashSet();
        String[] hashKeys = _getHashKey(start, end);
        // filter the CalendarItems
        for (int i = 0; i < hashKeys.length; i++) {
            HashMap<String, CalendarItem> monthMap = _dateMap.get(hashKeys[i]);
            if (monthMap != null) {
                Collection<CalendarItem> items = monthMap.values();
                if (i == 0 || i == hashKeys.length -1) {
                    // the first key and last key both have the some part
                    // that should be pickup
                    for (CalendarItem item : items) {
                        if ((item.getItemType() & itemTypes) != 0
                            && item.isInRange(start, end))
                            set.add(item);
                    }
                } else {
                    // add all the value of the items
                    for (CalendarItem item: items) {
                        if ((item.getItemType() & itemTypes) != 0)
                            set.add(item);
                    }
                }
            }
        }
        //add all the CalendarItems whose recurrence is forever
        Collection<CalendarItem> items = _foreverMap.values();
        for (CalendarItem item: items) {
            if ((item.getItemType() & itemTypes) !=0
                && item.isInRange(start, end))
                set.add(item);
        }
        // add all the CalendarItems without a start or end time
        items = _noDateMap.values();
        for (CalendarItem item: items) {
            if ((item.getItemType() & itemTypes) != 0
                && item.isInRange(start, end))
                set.add(item);
        }
        // The order follows the hash set, not the item times.
        return new ArrayList<CalendarItem>(set);
    }

    /**
     * A type passes only when it equals itemTypes exactly, or when itemTypes is 22, which lets
     * every stored type through. Timezones (type 32) are added without a range test; every other
     * match must satisfy isInRange, which receives the bounds as given, null included.
     */
    private List<CalendarItem> _fetchCalendarItemsAll(DateTime start,
                                                      DateTime end,
                                                      int itemTypes) {
        ArrayList<CalendarItem> list = new ArrayList<CalendarItem>();
        Collection<CalendarItem> items = _items.values();
        for (CalendarItem item: items) {
            if (item.getItemType() != itemTypes
                && itemTypes != 22) {
                continue;
            }
            if (item.getItemType() == 32) {
                list.add(item);
                continue;
            }
            if (item.isInRange(start, end)) {
                list.add(item);
            }
        }
        return list;
    }
    
    /**
     * Looks the item up by UID and returns the stored item itself, never a derived occurrence. A
     * missing item, a single item, or a request without a recurrence id returns the lookup result
     * directly. For a master with rules, any recurrence id not before the master's start is
     * accepted. For an RDATE-only master, the id must be one of its recurrence dates.
     */
    public CalendarItem fetchCalendarItem(IDCalendarItem idItem)
        throws ServiceException {
        CalendarItem calItem = _items.get(idItem.getUID());
        if (calItem == null || calItem.isSingle() || idItem.getRid() == null)
            return calItem;
        if (calItem.hasRecurrenceRules()) {
            return idItem.getRid().before(calItem.getStartTime()) ? null : calItem;
        } else {
            DateTime rid = idItem.getRid();
            if (rid==null) {
                return calItem;
            } else {
                return calItem.getRecurrenceDates().contains(rid) ? calItem : null;
            }
        }
    }

    public List<CalendarItem> fetchDeletedItems(DateTime start,
                                                DateTime end,
                                                int itemTypes)
        throws ServiceException {
        // Every call throws, with code 8.
        throw new ServiceException("Local calendar doesn't support fetch deleted items yet!",
                                   8);
    }
    
    public VFreeBusy fetchFreeBusy(DateTime start,
                                   DateTime end)
        throws ServiceException {
        return _getFreeBusyInfo(this, start, end);
    }

    /**
     * A null or empty list gives only this calendar's free/busy. Otherwise there is one entry per
     * cid in the same order, with null where the store returns no calendar, so positions line up
     * with cids.
     */
    public List<VFreeBusy> fetchFreeBusys(List<String> cids,
                                          DateTime start,
                                          DateTime end)
        throws ServiceException {
        ArrayList<VFreeBusy> list  = new ArrayList<VFreeBusy>();
        if (cids==null || cids.size() == 0) {
            list.add(_getFreeBusyInfo(this, start, end));
            return list;
        }
        
        for (int i=0; i<cids.size(); i++) {
            String cid = cids.get(i);
            ICalendar cal = getCalStore().getCalendar(cid);
            if (cal != null) {
                list.add(_getFreeBusyInfo(cal, start, end));
            } else {
                list.add(null);
            }
        }
        
        return list;
    }
    
    /**
     * Fetches type 2 items from the given calendar, skips transparent ones, and adds one busy
     * period per occurrence inside the window. The organizer is always this calendar's owner, even
     * when ical is another calendar. For example, a daily item from 09:00 to 10:30 over a two-day
     * window yields two 90-minute periods starting at 09:00.
     */
    private VFreeBusy _getFreeBusyInfo(ICalendar ical,
                                       DateTime start,
                                       DateTime end)
        throws ServiceException {
        VFreeBusy vfb = new VFreeBusy();
        vfb.setStartTime(start);
        vfb.setEndTime(end);
        vfb.setOrganizer(new Organizer("ORGANIZER:" + getOwner()));
        List<CalendarItem> items =  ical.fetchCalendarItems(start, end, 2);
        if (items == null || items.size() == 0)
            return vfb;
        for (int i = 0; i < items.size(); i++) {
            CalendarItem item = items.get(i);
            if (item.isTransparent()) {
                continue;
            }
            DateTime[] dts = item.getOccurDateTimes(start, end);
            if (dts == null || dts.length == 0)
                continue;
            for (int j = 0; j < dts.length; j++) {
                DateTime dtStart = dts[j];
                // The length comes from the master's own start and end and is applied to every
                // occurrence's start.
                DateTime dtEnd = dtStart.adjust(new Duration(item.getStartTime(), item.getEndTime()));
                FreeBusy fb = new FreeBusy(dtStart, dtEnd);
                vfb.addFreeBusy(fb);
            }
        }
        return vfb;
    }
    
    /**
     * Returns a snapshot copy, so later additions or removals do not change the returned list.
     */
    public List<CalendarItem> fetchCalendarItems() {
        return new ArrayList<CalendarItem>(_items.values());
    }

    /**
     * Looks up by getID against the _items keys.
     */
    public boolean verifyCalendarItem (IDCalendarItem idItem) {
        if (_items.get( idItem.getID()) != null)
            return true;
        return false;
    }
    
    /**
     * Returns the items whose ID is not stored, that is, the ones that could not be verified;
     * empty input gives an empty list.
     */
    public List<IDCalendarItem> verifyCalendarItems(List<IDCalendarItem> idItems) {
        ArrayList<IDCalendarItem> list = new ArrayList<IDCalendarItem>();
        for (int i=0; i < idItems.size(); i++) {
            IDCalendarItem item = idItems.get(i);
            if (_items.get(item.getID()) == null)
                list.add(item);
        }
        return list;
    }
    
    /**
     * A VCalendar is unwrapped into all its items with no range filter; anything else is added
     * directly. The argument is returned as is, though the merge may have changed it (a new ID,
     * timestamps, recurrence fields). The write is deferred to the timer.
     */
    public CalendarItem addCalendarItem (CalendarItem calendarItem)
        throws ServiceException {
        if (calendarItem.getItemType() == 1) {
            Collection<CalendarItem> vcalItems = ((VCalendar)calendarItem).fetchCalendarItems();
            for (CalendarItem calItem: vcalItems) {
                _addCalendarItem(calItem);
            }
        } else {
            _addCalendarItem(calendarItem);
        }
        _store(false);
        return calendarItem;
    }

    /**
     * Ranged counterpart of the add: a VCalendar is filtered by its own fetch with mask 22, and
     * other items go to _addCalendarItem0 for range and type checks.
     */
    private void _addCalendarItem(CalendarItem calendarItem,
                                  DateTime start,
                                  DateTime end)
        throws ServiceException {
        if (calendarItem.getItemType() == 1) {
             List<CalendarItem> vcalItems = ((VCalendar)calendarItem).fetchCalendarItems(start, end, 22);
             for ( int i=0; i< vcalItems.size(); i++) {
                 _addCalendarItem(vcalItems.get(i));
             }
        } else {
            _addCalendarItem0(calendarItem, start, end);
        }
        _store(false);
    }

    /**
     * The old item's index entries are removed using the old item's own dates, since the new
     * version may cover different months. The _items put then replaces the old entry under the
     * same key.
     */
    private void _storeInMap(CalendarItem item, CalendarItem oldItem) {
        if (oldItem != null)
            _removeInDateMap(oldItem);
        _storeInDateMap(item);
        _items.put(_getItemID(item), item);
    }

    private void _removeInMap(CalendarItem item) {
        _removeInDateMap(item);
        _items.remove(_getItemID(item));
    }
    
    /**
     * Keys are recomputed from the item's current start, end and occurrences, so an indexed item's
     * dates must not change before this runs. That is why the last branch of _addCalendarItem
     * removes the index entries before mutating the item and re-adds them afterwards.
     */
    private void _removeInDateMap(CalendarItem item) {
        if ((item.getItemType() != 2) &&
            (item.getItemType() != 4)) {
            return;
        }
        DateTime dtstart = item.getStartTime();
        DateTime dtend = item.getEndTime();
        if (dtstart == null || dtend == null) {
            _noDateMap.remove(item.getID());
            return;
        }
        // The first occurrence's length is used for every occurrence, matching _storeInDateMap.
        Duration duration = new Duration(dtstart, dtend);
        if (item.isMaster()) { //The CalendarItem is a master, has recurrence
            if (item.isForever()) {
                _foreverMap.remove(item.getID());
            } else {
                DateTime[] recurDatetimes = item.getOccurDateTimes();
                for (DateTime recurDateTime: recurDatetimes) {
                    DateTime endTime = recurDateTime.adjust(duration);
                    String[] hashKeys = _getHashKey(recurDateTime, endTime);
                    for (String hashKey: hashKeys) {
                        HashMap<String, CalendarItem> monthMap = _dateMap.get(hashKey);
                        if (monthMap != null) {
                            monthMap.remove(item.getID());
                        }
                    }
                }
            }
        } else {
            //remove from every month map it was stored in
            String[] hashKeys = _getHashKey(dtstart, dtend);
            for (String hashKey: hashKeys) {
                HashMap<String, CalendarItem> monthMap = _dateMap.get(hashKey);
                if (monthMap != null) {
                    monthMap.remove(item.getID());
                }
            }
        }
    }

    /**
     * Only types 2 and 4 are indexed; other types live only in _items and are found by full scan.
     * For a finite master, each occurrence is shifted by the master's length and placed in every
     * month it touches. For example, an occurrence from 30 January 22:00 to 1 February 02:00 GMT
     * is stored under both the January and February keys.
     */
    private void _storeInDateMap(CalendarItem item) {
        if ((item.getItemType() != 2) &&
            (item.getItemType() != 4)) {
            return;
        }
        DateTime dtstart = item.getStartTime();
        DateTime dtend = item.getEndTime();
        if (dtstart == null || dtend == null) {
            _noDateMap.put(item.getID(), item);
            return;
        }
        if (item.isMaster()) { //The CalendarItem is a master, has recurrence
            if (item.isForever()) {
                _foreverMap.put(item.getID(), item);
            } else {
                Duration duration = new Duration(dtstart, dtend);
                DateTime[] recurDatetimes = item.getOccurDateTimes();
                for (DateTime recurDateTime: recurDatetimes) {
                    DateTime endTime = recurDateTime.adjust(duration);
                    String[] hashKeys = _getHashKey(recurDateTime, endTime);
                    for (String hashKey: hashKeys) {
                        HashMap<String, CalendarItem> monthMap = _dateMap.get(hashKey);
                        if (monthMap == null) {
                            monthMap = new HashMap<String, CalendarItem>();
                            _dateMap.put(hashKey, monthMap);
                        }
                        monthMap.put(item.getID(), item);
                    }
                }
            }
        } else {
            //add to hashmap as one of the value
            String[] hashKeys = _getHashKey(dtstart, dtend);
            for (String hashKey: hashKeys) {
                HashMap<String, CalendarItem> monthMap = _dateMap.get(hashKey);
                if (monthMap == null) {
                    monthMap = new HashMap<String, CalendarItem>();
                    _dateMap.put(hashKey, monthMap);
                }
                monthMap.put(item.getID(), item);
            }
        }
    }
    
    /**
     * Plain add, which stamps LAST-MODIFIED with the current time and so normally wins the merge
     * against an older stored copy.
     */
    private void _addCalendarItem(CalendarItem calendarItem) throws ServiceException {
        _addCalendarItem(calendarItem, false);
    }

    /**
     * fLoad is true only while reading the file, so stored LAST-MODIFIED values are kept;
     * otherwise they are replaced with now. This matters because the merge below compares these
     * stamps.
     */
    private void _addCalendarItem(CalendarItem calendarItem, boolean fLoad) throws ServiceException {
        if (calendarItem.getItemType() == 128) {
            throw new ServiceException("VAlarm can not be added into calendar without vevent",
                                       7);
        }
        // A missing ID is replaced by a random UUID written back into the item, so the caller sees
        // it; timezones are keyed by TZID instead.
        String id = _getItemID(calendarItem);
        if (id == null) {
            id = UUID.randomUUID().toString();
            calendarItem.setID(id);
        }

        switch(calendarItem.getItemType()) {
        case 2:
        case 4:
        case 16:
            if (calendarItem.getDtCreated() == null)
                calendarItem.setDtCreated(new DateTime());
            if ((!fLoad) || (calendarItem.getDtLastModified() == null))
                calendarItem.setDtLastModified(new DateTime());
            break;
        default:
            break;
        }

        CalendarItem oldItem = _items.get(id);
        // For a new key, an instance arriving alone becomes a master: with rules, its recurrence
        // id is dropped; without rules, its recurrence id first becomes an RDATE.
        if (oldItem == null) {
            if (calendarItem.isInstance()) {
                if (calendarItem.hasRecurrenceRules()) {
                    calendarItem.setRecurrenceID(null);
                } else {
                    calendarItem.addRecurrenceDate(calendarItem.getRecurrenceID());
                    calendarItem.setRecurrenceID(null);
                }
            }
            _storeInMap(calendarItem, null);
        } else {
            // This is true only when the old item has a last-modified stamp and the incoming one
            // is strictly later. For types 2, 4 and 16 the incoming stamp was set just above, so
            // outside loading an edit normally wins; during loading, an equal or older copy leaves
            // the first one read.
            boolean overwrite = oldItem.getDtLastModified() != null && calendarItem.getDtLastModified().after(oldItem.getDtLastModified());
            if (calendarItem.isSingle()) {
                if (overwrite) {
                    _storeInMap(calendarItem, oldItem);
                }
            } else {
                DateTime ostart = oldItem.getStartTime();
                DateTime cstart = calendarItem.getStartTime();
                // If the stored item is single and the incoming one recurs, the newer version
                // wins, and an incoming instance is turned into an RDATE master first.
                if (oldItem.isSingle()) {
                    if (overwrite) {
                        if (calendarItem.isInstance()) {
                            calendarItem.addRecurrenceDate(calendarItem.getRecurrenceID());
                            calendarItem.setRecurrenceID(null);
                        }
                        _storeInMap(calendarItem, oldItem);
                    }
                } else if (oldItem.hasRecurrenceRules()) {
                    // If both have rules, a master replaces the stored one only when newer, and an
                    // instance replaces it only when it starts earlier, losing its recurrence id.
                    // An incoming item without rules is ignored here.
                    if (calendarItem.hasRecurrenceRules()) {
                        if (calendarItem.isMaster()) {
                            if (overwrite) {
                                _storeInMap(calendarItem, oldItem);
                            }
                        } else {
                            //the calendar item is an instance of old one
                            if (cstart.before(ostart)) {
                                calendarItem.setRecurrenceID(null);
                                _storeInMap(calendarItem, oldItem);
                            }
                        }
                    }
                } else if ( calendarItem.isMaster() ) {
                    if (calendarItem.hasRecurrenceRules()) {
                        _storeInMap(calendarItem, oldItem);
                    } else {
                        for (DateTime rdate: oldItem.getRecurrenceDates()) {
                            calendarItem.addRecurrenceDate(rdate);
                        }
                        if ( ostart.before(cstart)) {
                            calendarItem.setStartTime(ostart);
                            calendarItem.setEndTime(oldItem.getEndTime());
                        }
                        _storeInMap(calendarItem, oldItem);
                    }
                } else {
                    // An incoming instance is folded into the stored RDATE-only item instead of
                    // replacing it. For example, if the stored item starts 10 March and an
                    // instance with recurrence id 3 March starts 3 March, the stored start moves
                    // to 3 March, 3 March is added as an RDATE, and the item is re-indexed.
                    _removeInDateMap(oldItem);
                    oldItem.addRecurrenceDate(calendarItem.getRecurrenceID());
                    if (cstart.before(ostart)) {
                        oldItem.setStartTime(cstart);
                        oldItem.setEndTime(calendarItem.getEndTime());
                    }
                    _storeInDateMap(oldItem);
                    _items.put(_getItemID(oldItem), oldItem);
                }
            }
        }
    }

    /**
     * With no bounds, any type is added. Otherwise, types 2, 4, 8 and 16 are added only when in
     * range, timezones (type 32) always, and every other type is dropped without error.
     */
    private void
        _addCalendarItem0(CalendarItem item, DateTime start, DateTime end)
        throws ServiceException {
        if (start == null && end == null) {
            _addCalendarItem(item);
            return;
        }

        switch(item.getItemType()) {
        case 2:
        case 4:
        case 8:
        case 16:
            if (item.isInRange(start, end))
                _addCalendarItem(item);
            break;
        case 32:
            _addCalendarItem(item);
            break;
        default:
            break;
        }
    }
    
    /**
     * The modifier is not used; the item goes through the same merge as an add, so it takes effect
     * only where those rules let the incoming version replace the stored one.
     */
    public CalendarItem
        modifyCalendarItem(CalendarItem calendarItem,
                           RecurrenceRule.ModifyRange modifier)
        throws ServiceException {
        _addCalendarItem(calendarItem);
        _store(false);
        return calendarItem;
    }

    /**
     * Looks up by UID and removes the whole item whatever the modifier or recurrence id; an
     * unknown ID changes nothing and schedules no write.
     */
    public void deleteCalendarItem(IDCalendarItem idItem, RecurrenceRule.ModifyRange modifier)
        throws ServiceException {
        CalendarItem calItem = _items.get(idItem.getUID());
        if (calItem != null) {
            _removeInMap(calItem);
            _store(false);
        }
    }

    /**
     * If no range is given and all the types are set, clearing will be operated directly.
     */
    public void deleteCalendarItems(DateTime start,
                                    DateTime end,
                                    int itemTypes)
        throws ServiceException {

        // Unbounded mask 22 or 6 takes the shortcut, which empties everything and writes at once.
        // Any other request fetches the matches and deletes each one, each deletion scheduling a
        // deferred write.
        if (start == null
            && end == null
            && (itemTypes == 22
                || itemTypes == 6)) {
            emptyCalendarItem();
            return;
        }
            
        List<CalendarItem> items = fetchCalendarItems(start, end, itemTypes);
        for (CalendarItem item: items) {
             deleteCalendarItem(item, null);
        }
    }
    
    /**
     * Builds a fresh VCalendar from the header fields, every entry of _props as an X-property, and
     * every item in _items; _realStore writes this text through toString.
     */
    public String toRFC2445() {
        VCalendar vcal = new VCalendar();
        vcal.setProductID(_productId);
        vcal.setMethod(_method);
        vcal.setCalScale(_calscale);
        vcal.setVersion(_version);
        Set<Map.Entry<Object, Object>> entries = _props.entrySet();
        for (Map.Entry entry: entries)
        {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            vcal.setXProperty(key, value);
        }
        Collection<CalendarItem> calItems = _items.values();
        for (CalendarItem item: calItems) {
            vcal.addCalendarItem(item);
        }
        return vcal.toRFC2445();
    }

    public String toString() {
        return toRFC2445();
    }

    /**
     * The previous ID is restored if _store throws.
     */
    public void setID(String identifier) {
        String oldId = calId;
        calId = identifier;
        try {
            _store(false);
        } catch (ServiceException se) {
            calId = oldId;
        }
    }

    public void setDisplayName(String displayName)
        throws ServiceException {
        this.displayName = displayName;
        if ( displayName != null ) {
            _props.setProperty("X-GLOW-DISPLAY-NAME",
                               displayName);
        }
        _store(false);
    }

    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * The path is split at its last slash: "/a/b" has it at index 2, giving parent "/a", while
     * "/a" has it at index 0, giving null; a slash at index 1, or none at all, also gives null.
     */
    public Folder getParentFolder() throws ServiceException {
        String path = getFolderPath();
        int i = path.lastIndexOf("/");
        if (i == 1) {
            return null;
        } else if (i > 1) {
            String parentPath = path.substring(0, i);
            return getStore().getFolder(parentPath,false);
        } else {
            return null;
        }
   }

    public boolean isFolder() {
        return true;
    }
    
    public int getItemType() {
        return 1;
    }
    
    public long getTimeLastModified() {
        // File.lastModified returns 0 when the file does not exist.
        File dir = new File(_settings.getFileName(calId));
        return dir.lastModified();
    }
    
    public long getTimeCreated() {
        // The directory's last-modified time is used as the creation time.
        File dir = new File(_settings.getDirectory(calId));
        return dir.lastModified();
    }
    
    public String getOwner() {
        return _settings.getOwner();
    }

    public String getFolderPath() {
        return LocalUtils.getLocalCid(calId);
    }
    
    /**
     * A missing file leaves the calendar empty but marked opened. A parse failure and a load
     * failure both print the stack trace and throw with code 7.
     */
    public void open()
        throws ServiceException {
        String fileName = _settings.getFileName(calId);
        File icsFile = new File(fileName);
        if (icsFile.exists()) {
            Parser parser = ParserFactory.getParser();
            VCalendar vCal;
            try {
                vCal = (VCalendar) parser.parseToCalendarItem(icsFile);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("Parsing Error: Failed to parse .ics file.",
                                           7);
            }
            try {
                _setVCalendar(vCal);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("Can't load local calendar",
                                           7);
            }
        }
        _opened = true;
    }
    
    /**
     * Pending changes are flushed with write errors swallowed, then the timer is cancelled, so a
     * later deferred _store starts a new timer.
     */
    public void close() {
        _opened = false;
        try {
            _realStore();
        } catch (ServiceException se) {
        }
        if (_storeTimer != null) {
            _storeTimer.cancel();
            _storeTimer = null;
        }
    }

    public boolean isSubscribed() {
        return true;
    }


    /**
     * Get all the subcalendars of this calendar. It returns an empty list if
     * there're none.
     */
    public List<ICalendar> getSubCalendars(boolean isRecursively) {
        // Each subdirectory of this calendar's directory becomes a calendar ID: the root calendar
        // directory prefix is stripped and backslashes become forward slashes. A failure on one
        // child is printed and skipped; with recursion, descendants follow their parent in the
        // list.
        List<ICalendar> list = new ArrayList<ICalendar>();
        File dir = new File(_settings.getDirectory(getFolderPath()));
        FileFilter fileFilter = new FileFilter() {
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            };
        File[] children = dir.listFiles(fileFilter);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                String child = children[i].getPath().substring(_settings.getLocalCalendarDir().length()).replace('\\', '/');
                try {
                    ICalendar cal = getCalStore().getCalendar(child);
                    list.add(cal);
                    if (isRecursively) {
                        List<ICalendar> subCals = cal.getSubCalendars(isRecursively);
                        list.addAll(subCals);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Get Sub calendar by its name; if it doesn't exist and createIfMissing is true,
     * it will be created.
     */
    public LocalCalendar getSubCalendar(String name, boolean createIfMissing)
        throws ServiceException {
        // The name is appended with no separator added, so "/home" with "/sub" gives "/home/sub".
        String calid = getFolderPath() + name;
        LocalCalendar cal = _store.getCalendar(calid);
        if (cal == null && createIfMissing) {
            cal = _store.createCalendar(calid);
        }
        return cal;
    }
    
    public int getCapability() {
        return 8;
    }
    
    public int getCalendarType() {
        return 2;
    }
    
    public void addVTimeZone (VTimeZone vtz)
        throws ServiceException {
        // Bypasses the merge and the date index; any timezone already stored under the same TZID
        // is replaced.
        _items.put(vtz.getTZID(), vtz);
        _store(false);
    }

    public String getRelatedEMailAddress() {
        //TODO get this info
        return null;
    }

    /**
     * Returns the live object; edits made through it do not set the dirty flag.
     */
    public Properties getCalProps() {
        return _props;
    }

    /**
     * Replaces the whole property set, including the display name and default TZID, and only marks
     * the calendar dirty.
     */
    public void setCalProps(Properties props) {
        _props = props;
        _needStore = true;
    }

    public void setCalProp(String propName, String propValue) {
        _props.setProperty(propName, propValue);
        _needStore = true;
    }

    public ACE[] getPermissions() {
        // return null since LocalConnector has no permission control
        return null;
    }

    public void setPermissions(ACE[] permissions) {
        // do nothing since LocalConnector has no permission control
    }

    /**
     * The type test is a bitmask, and both bounds are strict, so an item modified exactly at start
     * is excluded; a null bound becomes DateTime.START or DateTime.END.
     */
    public List<CalendarItem> fetchCalItemsByLastMod(DateTime start,
                                                     DateTime end,
                                                     int itemTypes) {
        ArrayList<CalendarItem> list = new ArrayList<CalendarItem>();
        DateTime sStart = start != null?start:DateTime.START;
        DateTime sEnd = end != null?end:DateTime.END;
        Collection<CalendarItem> calItems = _items.values();
        for (CalendarItem calItem: calItems) {
            if ((calItem.getItemType() & itemTypes) !=0
                && (calItem.getDtLastModified().after(sStart))
                && (calItem.getDtLastModified().before(sEnd)))
                list.add(calItem);
        }
        return list;
    }

    /**
     * The item maps are cleared, but _props is merged rather than replaced: keys from the file
     * overwrite keys of the same name, and others, such as a display name set by the constructor,
     * are kept.
     */
    private void _setVCalendar(VCalendar vCal) throws ServiceException {
        _items.clear();
        _dateMap.clear();
        _noDateMap.clear();
        _foreverMap.clear();

        _productId = vCal.getProductID();
        _method = vCal.getMethod();
        _calscale = vCal.getCalScale();
        _version = vCal.getVersion();

        Set<Map.Entry<Object, Object>> entries = vCal.getXProperties().entrySet();
        for (Map.Entry entry: entries)
        {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            _props.setProperty(key, value);
        }
        // The display name is taken from the file only when the merged properties hold one.
        if (_props.getProperty("X-GLOW-DISPLAY-NAME") != null) {
            displayName = vCal.getXProperty("X-GLOW-DISPLAY-NAME");
        }
        
        Collection<CalendarItem> calItems = vCal.fetchCalendarItems();
        for (CalendarItem calItem : calItems) {
            _addCalendarItem(calItem, true);
        }
    }

    /**
     * Errors are swallowed because _realStore marks the calendar dirty again on failure, so the
     * next tick retries.
     */
    private class _StoreTask extends TimerTask {
        public void run() {
            try {
                _realStore();
            } catch (ServiceException se){
            }
        }
    }

    /**
     * The first deferred call starts a timer with zero delay, so that change is written almost at
     * once. Later deferred calls only set the flag and are written at the next ten-minute tick.
     */
    private void _store(boolean immediately) throws ServiceException {
        _needStore = true;
        if (immediately) {
            _realStore();
        } else {
            if (_storeTimer == null) {
                _storeTimer = new java.util.Timer();
                _storeTimer.schedule(new _StoreTask(), 0, _storeInterval);
            }
        }
    }

    /** public method, use only when necessary. */
    public void store() throws ServiceException {
        _store(true);
    }

    /**
     * Synchronized so the timer thread and a caller's immediate store never write the temporary
     * file at the same time. The text goes to a .tmp file first, then the old file is deleted and
     * the temporary file renamed over it.
     */
    private synchronized void _realStore() throws ServiceException {
        // _needStore is cleared before the calendar is read, so a change made during the write
        // marks it again; a failed write sets it back, to be tried again on the next tick or store.
        if (!_needStore) return;
        _needStore = false;
        
        String s = toString();
        try {
            String fileName = _settings.getFileName(getCalID());
            String tmpFileName = fileName + ".tmp";
            //TODO, make sure we write UTF-8 and read it with UTF-8 encoding
            BufferedWriter out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFileName),"UTF-8"));
            out.write(s);
            out.close();
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            File tmpFile = new File(tmpFileName);
            tmpFile.renameTo(file);
        } catch(IOException e){
            _needStore = true;
            throw new ServiceException("save to local file failed due to " + e.getMessage(),
                                       7);
        }
    }

    /**
     * Sets fixed header values without marking the calendar dirty.
     */
    public void setGlowSettings() {
        _productId = "Glow calendar";
        _version = "1.0";
        _method = "publish";
        _calscale = "GREGORIAN";
    }

    /**
     * Clears every item map and writes immediately; the header values and _props are kept.
     */
    public void emptyCalendarItem () throws ServiceException {
        _items.clear();
        _dateMap.clear();
        _noDateMap.clear();
        _foreverMap.clear();
        _store(true);
    }
    
    /**
     * Null bounds become DateTime.START and DateTime.END, and a reversed range yields no keys.
     * Both ends are converted to GMT so keys agree whatever the item's zone. The count is
     * inclusive and Calendar.MONTH is zero-based: from November (10) of one year to February (1)
     * of the next, 1*12 + (1-10) + 1 = 4 keys.
     */
    private String[] _getHashKey(DateTime start, DateTime end) {
        if (start == null ) {
            start = DateTime.START;
        }
        if (end == null) {
            end = DateTime.END;
        }
        if (start.after(end)) {
            return new String[0];
        }

        DateTime GMTStart = new DateTime(start.getTime(), VTimeZoneManager.GMTVTimeZone);
        DateTime GMTEnd = new DateTime(end.getTime(), VTimeZoneManager.GMTVTimeZone);

        int startMonth = GMTStart.get(Calendar.MONTH);
        int endMonth = GMTEnd.get(Calendar.MONTH);
        int startYear = GMTStart.get(Calendar.YEAR);
        int endYear = GMTEnd.get(Calendar.YEAR);
        int size = (endYear - startYear) * 12 + (endMonth - startMonth) + 1;
        ArrayList keys = new ArrayList(size);

        DateTime tmp = GMTStart;

        for (int i=0; i<size; i++) {
            // Steps forward one month at a time from the GMT start, taking the first six
            // characters of each step's ISO 8601 text as the key.
            String hashKey = tmp.toISO8601().substring(0, 6);
            keys.add(hashKey);

            tmp = tmp.adjust(Calendar.MONTH, 1);
        }

        String[] returnKeys = new String[size];
        keys.toArray(returnKeys);
        return returnKeys;
    }
    
    private String _getItemID(CalendarItem item) {
        if (item.getItemType() == 32)
            return item.getTZID();
        return item.getID();
    }

    /**
     * While a sync is running, reading is always allowed; otherwise an absent flag or "1" allows
     * it, and an error reading the flag is treated as allowed.
     */
    public boolean canRead(){
        if (isSyncPerforming()) return true;
        try {
            String readPermission = getCalProp("X-GLOW-CALENDAR-READ-PERMISSION");
            return readPermission == null || readPermission.equals("1");
        } catch (ServiceException e) {
            e.printStackTrace();
            return true;
        }
    }
    
    /**
     * Follows the same rules as canRead, using the write permission flag.
     */
    public boolean canWrite(){
        if (isSyncPerforming()) return true;
        try {
            String writePermission = getCalProp("X-GLOW-CALENDAR-WRITE-PERMISSION");
            return writePermission == null || writePermission.equals("1");
        } catch (ServiceException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Only the value "1" means a sync is running; an absent flag or an error reading it gives
     * false.
     */
    private boolean isSyncPerforming() {
        try {
            String syncPerform = getCalProp("X-GLOW-CALENDAR-SYNC-PERFORMING");
            if (syncPerform == null) {
                return false;
            }
            return syncPerform.equals("1");
        } catch (ServiceException e) {
            e.printStackTrace();
            return false;
        }
    }
    
}
