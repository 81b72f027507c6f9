/*
 * Wraps a server calendar and a local cache copy of it behind one calendar object, choosing
 * between them by the store's mode. In local mode only the server-side calendar exists; online,
 * writes go to the server first and the returned item is then written to the cache; offline, only
 * the cache is used. Reads other than free/busy come from the cache whenever one exists. A
 * background handler thread drains a queue of fetch, add, modify, delete, import and mode-switch
 * requests, and refreshes the cache from the server every ten minutes while online. open and close
 * keep a reference count: the first open starts the handler and syncs, and the last close lets
 * queued work finish, writes sync times and stops the handler.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.io.Reader;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.event.EventListenerList;

import org.pelrarix.groupware.glow.calendar.CalSyncEngine;
import org.pelrarix.groupware.glow.calendar.CalSyncPair;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendar;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class CachedICalendar extends ICalendar {
    /**
     * Cache property holding the local clock's time of the last sync; _sync, _goOffline and
     * _setLastSyncTime use the same text as a literal.
     */
    public final static String LOCAL_LAST_SYNC_TIME = 
        "X-GLOW-LOCAL-LAST-SYNC-TIME";
    /**
     * Cache property holding the server clock's time of the last sync, read back by _sync as the
     * server-side starting point.
     */
    public final static String SERVER_LAST_SYNC_TIME = 
        "X-GLOW-SERVER-LAST-SYNC-TIME";

    //event types passed to _fireCachedCalendarEvent
    private final static int ITEM_ADDED = 0;
    private final static int ITEM_DELETED = 1;
    private final static int ITEM_MODIFIED = 2;
    private final static int ITEMS_CHANGED = 3;

    //refresh every 10 minutes
    private final static long REFRESH_INTERVAL = 60*10*1000;

    private CachedCalendarStore _store;
    private ICalendar _onlineCalendar;
    /**
     * The server calendar when online or local, the cache otherwise; metadata and permission calls
     * are passed to it.
     */
    private ICalendar _curCalendar;
    /**
     * Null in local mode, so every cache call is guarded by a check of isLocal().
     */
    private final LocalCalendar _offlineCalendar;

    private EventListenerList _listenerList = new EventListenerList();
    
    /**
     * Filled by the request methods and drained in order by the handler thread; its monitor also
     * guards _handling and is what close() waits on.
     */
    private LinkedList<CalendarRequest> _requestQueue = 
        new LinkedList<CalendarRequest>();
    private RequestHandler _requestHandler;
    /**
     * True while the handler thread runs a request taken from the queue.
     */
    private boolean _handling = false;
    
    /**
     * Server time of the last successful refresh, used as the start of the next one-way sync; null
     * means sync from the beginning.
     */
    private DateTime _lastRefreshDt = null;
    /**
     * Local clock in milliseconds at the last refresh; 0 makes _needRefresh true on the first
     * check.
     */
    private long _lastRefreshTime = 0;
    /**
     * Number of open() calls not yet matched by close(); the calendar counts as open while it is
     * above zero.
     */
    private Integer _refCount = 0;
    /** Held by open and close, as the count itself is a new object at each change. */
    private final Object _openLock = new Object();

    /**
     * Set by goOnline/goOffline before queuing a switch and cleared by the handler once the switch
     * request has run.
     */
    private Signal _switching = new Signal();

    private class RequestHandler extends Thread {
        public RequestHandler() {
        }

        public void run() {
            _handleRequest();
        }

        private void _handleRequest() {
            // interrupt() from close() ends this loop, either here or through the
            // InterruptedException in wait.
            while (!isInterrupted()) {
                CalendarRequest calRequest;
                synchronized (_requestQueue) {
                    // The request before is done: a waiting close() may go on.
                    _handling = false;
                    _requestQueue.notifyAll();
                    // Sleeps until a request arrives or up to ten minutes pass; on waking the loop
                    // rechecks whether a refresh is due, so an idle online calendar still
                    // refreshes on schedule.
                    while (_requestQueue.isEmpty() && !_needRefresh()) {
                        try {
                            _requestQueue.wait(REFRESH_INTERVAL);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                    // A timeout with an empty queue yields null, which leads only to the refresh
                    // below and then back to waiting.
                    calRequest = _requestQueue.isEmpty() ? null : 
                        _requestQueue.removeFirst();
                    _handling = calRequest != null;
                }

                // The refresh runs outside the queue lock, so other threads can still queue
                // requests while the server sync is in progress.
                if (_needRefresh())
                    _refreshCache();

                if (calRequest == null)
                    continue;

                CalendarItem calItem = calRequest.getCalendarItem();
                // A master item applies to the whole recurring series; any other item, such as one
                // instance, changes only that instance.
                RecurrenceRule.ModifyRange modifier = null;
                if (calItem != null)
                    modifier = calItem.isMaster() ? RecurrenceRule.ModifyRange.THIS_AND_ALL :
                        RecurrenceRule.ModifyRange.THIS_INSTANCE;

                try {
                    switch (calRequest.getRequestType()) {
                    // Each case calls the same public methods a direct caller would use, so
                    // listeners get the same events for queued and direct work.
                    case FETCH_REQUEST:
                        CalendarQuery query = calRequest.getCalendarQuery();
                        RequestFetchListener listener =
                            calRequest.getListener();
                        _handleFetchRequest(query, listener);
                        break;
                    case ADD_REQUEST:
                        addCalendarItem(calItem);
                        break;
                    case MODIFY_REQUEST:
                        modifyCalendarItem(calItem, modifier);
                        break;
                    case DEL_REQUEST:
                        IDCalendarItem idItem = calRequest.getIDCalendarItem();
                        _handleDelRequest(idItem);
                        break;
                    case IMPORT_REQUEST:
                        Reader reader = calRequest.getReader();
                        importCalendar(reader);
                        break;
                    // The finally clears the switch signal even if going online fails, so the
                    // thread blocked in goOnline() is released either way.
                    case ONLINE_REQUEST:
                        try {
                            _goOnline();
                        } finally {
                            _switching.clear();
                            _store.getCalSession().waitForSwitchDone();
                        }
                        break;
                    // _goOffline throws no ServiceException, so no finally is needed here.
                    case OFFLINE_REQUEST:
                        _goOffline();
                        _switching.clear();
                        _store.getCalSession().waitForSwitchDone();
                        break;
                    default:
                        break;
                    }
                } catch (ServiceException se) {
                    se.printStackTrace();
                }
            }
        }

        /**
         * The listener is always notified: with the items and code 0 on success, or with null
         * items and the service error code on failure.
         */
        private void _handleFetchRequest(CalendarQuery query, 
                RequestFetchListener listener) {
            List<CalendarItem> calItems = null;
            int errCode = 0;
            try {
                calItems = fetchCalendarItems(query);
            } catch (ServiceException se) {
                errCode = se.getErrorCode();
            } finally {
                listener.notifyDataReady(calItems, errCode);
            }
        }

        private void _handleDelRequest(IDCalendarItem idItem) 
            throws ServiceException {
            // An ID with no recurrence id names the whole series, so the delete covers all
            // instances; otherwise only that instance is removed.
            RecurrenceRule.ModifyRange modifier = idItem.getRid() == null ?
                RecurrenceRule.ModifyRange.THIS_AND_ALL :
                RecurrenceRule.ModifyRange.THIS_INSTANCE;
            deleteCalendarItem(idItem, modifier);
        }
    }

    /**
     * Picks the calendars for the store's current mode; a missing calendar on the side in use ends
     * construction with error code 100.
     */
    CachedICalendar(CachedCalendarStore store, String calId)
        throws ServiceException {
        super(calId);
        _store = store;
        // Offline and not local: there is no server calendar, and the cache copy must already
        // exist.
        if (!isOnline() && !isLocal()) {
            _onlineCalendar = null;
            _offlineCalendar = _store.getOfflineStore().getCalendar(calId);
            if (_offlineCalendar == null)
                throw new ServiceException("No such calendar", 100);
            _curCalendar = _offlineCalendar;
        } else { //online
            _onlineCalendar = _store.getOnlineStore().getCalendar(calId);
            if (_onlineCalendar == null)
                throw new ServiceException("No such calendar", 100);
            _curCalendar = _onlineCalendar;
            // Local mode has no cache; online mode also gets the cache copy so later writes can be
            // mirrored into it.
            if (isLocal())
                _offlineCalendar = null;
            else
                _offlineCalendar = (LocalCalendar)_store.getOfflineStore().
                    getCalendar(calId, true);
        }
    }

    public CachedCalendarStore getCalStore() {
        return _store;
    }

    /**
     * Prefers the cached name; if the cache has none and the store is online, the server name is
     * copied into the cache once it is opened (before, it has not read its file, which a write
     * would replace). A failed copy is only logged and the server name is still returned.
     */
    public String getDisplayName() {
        // Local mode has no cache to hold a name, so the server's name is returned directly.
        if (isLocal())
            return _onlineCalendar.getDisplayName();

        String displayName = _offlineCalendar.getDisplayName();
        if (displayName == null && isOnline()) {
            displayName = _onlineCalendar.getDisplayName();
            if (_hasOpened()) {
                try {
                    _offlineCalendar.setDisplayName(displayName);
                } catch (ServiceException se) {
                    se.printStackTrace();
                }
            }
        }
        
        return displayName;
    }

    public String getRelatedEMailAddress() {
        return _curCalendar.getRelatedEMailAddress();
    }

    public Properties getCalProps() throws ServiceException {
        _checkOpened();
        return _curCalendar.getCalProps();
    }

    public void setCalProps(Properties props) throws ServiceException {
        _checkOpened();
        _curCalendar.setCalProps(props);
    }

    public boolean isUserTheOwner(String uid) {
        return _curCalendar.isUserTheOwner(uid);
    }

    public boolean canRead() {
        return _curCalendar.canRead();
    }

    public boolean canWrite() {
        return _curCalendar.canWrite();
    }

    public VTimeZone getVTimeZone() throws ServiceException {
        _checkOpened();
        return _curCalendar.getVTimeZone();
    }

    public List<VTimeZone> getVTimeZones() throws ServiceException {
        _checkOpened();
        return _curCalendar.getVTimeZones();
    }

    public void addVTimeZone(VTimeZone vtz) throws ServiceException {
        _checkOpened();
        _curCalendar.addVTimeZone(vtz);
    }

    public List<CalendarItem> fetchCalendarItems(DateTime start,
            DateTime end, int itemTypes) throws ServiceException {
        _checkOpened();
        // Outside local mode items are read from the cache even while online; the background
        // refresh keeps it close to the server.
        return isLocal() ?
            _onlineCalendar.fetchCalendarItems(start, end, itemTypes) : 
            _offlineCalendar.fetchCalendarItems(start, end, itemTypes);
    }

    public List<CalendarItem> fetchCalItemsByLastMod(DateTime start,
            DateTime end, int itemTypes) throws ServiceException {
        _checkOpened();
        return isLocal() ?
            _onlineCalendar.fetchCalItemsByLastMod(start, end, itemTypes) :
            _offlineCalendar.fetchCalItemsByLastMod(start, end, itemTypes);
    }

    public CalendarItem fetchCalendarItem(IDCalendarItem idItem)
        throws ServiceException {
        _checkOpened();
        return isLocal() ?
            _onlineCalendar.fetchCalendarItem(idItem) :
            _offlineCalendar.fetchCalendarItem(idItem);
    }

    public List<CalendarItem> fetchDeletedItems(DateTime start, DateTime end,
            int itemTypes)
        throws ServiceException {
        _checkOpened();
        return isLocal() ?
            _onlineCalendar.fetchDeletedItems(start, end, itemTypes) :
            _offlineCalendar.fetchDeletedItems(start, end, itemTypes);
    }

    public VFreeBusy fetchFreeBusy(DateTime start, DateTime end) 
        throws ServiceException {
        _checkOpened();
        return isLocal() ?
            _onlineCalendar.fetchFreeBusy(start, end) :
            _offlineCalendar.fetchFreeBusy(start, end);
    }

    public List<VFreeBusy> fetchFreeBusys(List<String> uids, DateTime start,
            DateTime end) throws ServiceException {
        _checkOpened();
        // Free/busy data of other users comes from the server whenever one is reachable, and from
        // the cache only when offline.
        return (isOnline() || isLocal()) ?
            _onlineCalendar.fetchFreeBusys(uids, start, end) :
            _offlineCalendar.fetchFreeBusys(uids, start, end);
    }

    public boolean verifyCalendarItem(IDCalendarItem idItem) 
        throws ServiceException {
        _checkOpened();
        return isLocal() ?
            _onlineCalendar.verifyCalendarItem(idItem) : 
            _offlineCalendar.verifyCalendarItem(idItem);
    }

    public List<IDCalendarItem> verifyCalendarItems(
            List<IDCalendarItem> idItems) throws ServiceException {
        _checkOpened();
        return isLocal() ? 
            _onlineCalendar.verifyCalendarItems(idItems) :
            _offlineCalendar.verifyCalendarItems(idItems);
    }

    public CalendarItem addCalendarItem(CalendarItem calendarItem)
        throws ServiceException {
        // calItem starts as the given item so the failure event below still carries an item if the
        // server call fails.
        CalendarItem calItem = calendarItem;
        try {
		    _checkOpened();
            // Online, the server's returned item, which may carry server-assigned data, is what
            // gets stored in the cache.
            if (isOnline() || isLocal())
                calItem = _onlineCalendar.addCalendarItem(calendarItem);
            if (!isLocal())
                calItem = _offlineCalendar.addCalendarItem(calItem);
                
            _fireCachedCalendarEvent(new CachedCalendarEvent(this, calItem,
                        0), ITEM_ADDED);

        } catch (ServiceException se) {
            // The add event fires on failure as well, carrying the error code, before the
            // exception is passed on.
            _fireCachedCalendarEvent(new CachedCalendarEvent(this, calItem,
                        se.getErrorCode()), ITEM_ADDED);
            throw se;
        }

        return calItem;
    }

    public CalendarItem modifyCalendarItem(CalendarItem calendarItem,
            RecurrenceRule.ModifyRange modifier)
        throws ServiceException {
        CalendarItem calItem = calendarItem;
        try {
            _checkOpened();
            // Same order as addCalendarItem: server first, then the cache with the server's
            // version of the item.
            if (isOnline() || isLocal())
                calItem = _onlineCalendar.modifyCalendarItem(calendarItem,
                        modifier);
            if (!isLocal())
                calItem = _offlineCalendar.modifyCalendarItem(calItem, modifier);

            _fireCachedCalendarEvent(new CachedCalendarEvent(this, calItem,
                        0), ITEM_MODIFIED);

        } catch (ServiceException se) {
            _fireCachedCalendarEvent(new CachedCalendarEvent(this, calItem,
                        se.getErrorCode()), ITEM_MODIFIED);
            throw se;
        }
        return calItem;
    }

    public void deleteCalendarItem(IDCalendarItem idItem,
            RecurrenceRule.ModifyRange modifier)
        throws ServiceException {
        try {
            _checkOpened();
            // The server delete runs first, so if it fails the cache keeps the item and the
            // failure event is fired.
            if (isOnline() || isLocal())
                _onlineCalendar.deleteCalendarItem(idItem, modifier);
            if (!isLocal())
                _offlineCalendar.deleteCalendarItem(idItem, modifier);

            _fireCachedCalendarEvent(new CachedCalendarEvent(this, idItem,
                        0), ITEM_DELETED);

        } catch (ServiceException se) {
            _fireCachedCalendarEvent(new CachedCalendarEvent(this, idItem,
                        se.getErrorCode()), ITEM_DELETED);
            throw se;
        }
    }

    public void deleteCalendarItems(DateTime start, DateTime end, int itemTypes)
        throws ServiceException {
        _checkOpened();
        if (isOnline() || isLocal())
            _onlineCalendar.deleteCalendarItems(start, end, itemTypes);
        if (!isLocal())
            _offlineCalendar.deleteCalendarItems(start, end, itemTypes);
        
        // ITEMS_CHANGED carries the range; unlike single-item changes it fires only after both
        // deletes succeed.
        _fireCachedCalendarEvent(new CachedCalendarEvent(this, start, end),
                ITEMS_CHANGED);
    }

    public void importCalendar(DateTime start, DateTime end, Reader reader)
        throws ServiceException {
        try {
            _checkOpened();
            // The inherited import ends in the calls of this class, so each item goes through the
            // cached add and modify logic.
            super.importCalendar(start, end, reader);
            _fireCachedCalendarEvent(new CachedCalendarEvent(this, start, end),
                    ITEMS_CHANGED);
        } catch (ServiceException se) {
            // Listeners are told the range changed even on failure, since part of the import may
            // already be stored.
            _fireCachedCalendarEvent(new CachedCalendarEvent(this, start, end),
                    ITEMS_CHANGED);
            throw se;
        }
    }

    public String getFolderPath() {
        return _curCalendar.getFolderPath();
    }

    public void setDisplayName(String displayName) throws ServiceException {
        _checkOpened();
        if (isOnline() || isLocal())
            _onlineCalendar.setDisplayName(displayName);
        if (!isLocal())
            _offlineCalendar.setDisplayName(displayName);
    }

    public void open() throws ServiceException {
        synchronized(_openLock) {
            // Only the first open does real work; later opens just raise the count.
            if (_refCount <= 0) {
                if (!isLocal())
                    _offlineCalendar.open();
                if (isOnline() || isLocal())
                    _onlineCalendar.open();
                // The count is set before going online because _sync and _setLastSyncTime check
                // _hasOpened and would otherwise do nothing.
                _refCount = 1;

                try {
                    // Online but not local, opening pulls server permissions and runs a two-way
                    // sync before any request is handled.
                    if (isOnline() && !isLocal())
                        _goOnline();
                } finally {
                    // The handler is started in finally so the calendar can still queue requests
                    // even when the initial sync fails.
                    _requestHandler = new RequestHandler();
                    _requestHandler.start();
                }
            } else
                _refCount++;
        }
    }

    private boolean _hasOpened() {
        synchronized (_refCount) {
            return _refCount > 0;
        }
    }

    public void close() throws ServiceException {
        // The last close first lets the handler make the changes already asked for, so the
        // calendar holds them when it writes.
        synchronized (_requestQueue) {
            // Only the last close waits, polling every 100 ms, until the handler is idle with an
            // empty queue; an interrupt ends the wait early.
            while (_refCount == 1 && _requestHandler != null && _requestHandler.isAlive()
                   && (_handling || !_requestQueue.isEmpty())) {
                try {
                    _requestQueue.wait(100);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        synchronized (_openLock) {
            if (!_hasOpened())
                return;
            
            // A close that is not the last one only lowers the count and leaves the calendars
            // open.
            if (_refCount > 1) {
                _refCount--;
                return;
            }

            if (isLocal())
                _onlineCalendar.close();
            else if (isOnline()) {
                // Before closing online, one last refresh and a recording of both clocks' times
                // let the next open sync from here.
                _refreshCache();
                _setLastSyncTime();
                _onlineCalendar.close();
                _offlineCalendar.close();
            } else //offline
                _offlineCalendar.close();
            _refCount = 0;

            //drop all pending requests
            synchronized (_requestQueue) {
                // Requests queued after the drain wait above are discarded, not run.
                _requestQueue.clear();
            }

            // none if no handler was started
            if (_requestHandler != null)
                _requestHandler.interrupt();
            _requestHandler = null;
            
            // The store drops this object, so a later lookup builds a fresh one.
            _store.removeCalFromCache(getID());
        }
    }

    public boolean isSubscribed() {
        return _curCalendar.isSubscribed();
    }

    public List<ICalendar> getSubCalendars(boolean isRecursively)
        throws ServiceException {
        return _store.getCalendars(getCalID(), isRecursively);
    }

    //get calendar in this folder
    public ICalendar getSubCalendar(String relativePath,
            boolean createIfMissing)
        throws ServiceException {
        // A relative path gets a leading slash, so "work" becomes the calendar id plus "/work".
        if (!relativePath.startsWith("/"))
            relativePath = "/" + relativePath;
        return _store.getCalendar(getCalID() + relativePath,
                createIfMissing);
    }

    public int getCapability() {
        return (isOnline() || isLocal()) ? _onlineCalendar.getCapability() :
            _offlineCalendar.getCapability();
    }

    public int getCalendarType() {
        return _curCalendar.getCalendarType();
    }

    public ACE[] getPermissions() throws ServiceException {
        _checkOpened();
        return _curCalendar.getPermissions();
    }

    public void setPermissions(ACE[] permissions) throws ServiceException {
        _checkOpened();
        _curCalendar.setPermissions(permissions);
    }

    public void setID(String identifier) {
        // Online the new id is applied to the server calendar and mirrored to the cache; offline
        // the change is refused with only a printed message.
        if (isOnline() || isLocal()) {
            _onlineCalendar.setID(identifier);
            if (!isLocal())
                _offlineCalendar.setID(identifier);
        } else
            System.err.println("Can not set calendar id while work offline!");
    }

    public Folder getParentFolder() throws ServiceException {
        return _curCalendar.getParentFolder();
    }
    
    public int getItemType() {
        return _curCalendar.getItemType();
    }

    public ICalendar getOnlineCalendar() {
        return _onlineCalendar;
    }

    private void _sync() throws ServiceException {
        if (isLocal() || !_hasOpened())
            return;
        // The flag stays "1" while the two-way sync runs and is set back to "0" once it completes.
        _offlineCalendar.setCalProp("X-GLOW-CALENDAR-SYNC-PERFORMING", "1");
        // Missing properties give null times, meaning no earlier sync is known on that side.
        String stLocalLastTime = _offlineCalendar.getCalProps().getProperty
            ("X-GLOW-LOCAL-LAST-SYNC-TIME");
        DateTime localLastSyncTime = stLocalLastTime == null ? null :
            new DateTime(stLocalLastTime);
        String stServerLastTime = _offlineCalendar.getCalProps().getProperty
            ("X-GLOW-SERVER-LAST-SYNC-TIME");
        DateTime serverLastSyncTime = stServerLastTime == null ? null :
            new DateTime(stServerLastTime);
        CalSyncPair pair = new CalSyncPair(_offlineCalendar,
                _onlineCalendar, localLastSyncTime, serverLastSyncTime);
        // The pair gets the cache and server calendars with each side's own last sync time, so
        // each side's changes are found against its own clock.
        CalSyncEngine.sync(pair);
        _setLastSyncTime();
        _offlineCalendar.setCalProp("X-GLOW-CALENDAR-SYNC-PERFORMING", "0");
    }

    private void _goOnline() throws ServiceException {
        // The server calendar is fetched again from the online store, since _goOffline set it to
        // null.
        _onlineCalendar = _store.getOnlineStore().getCalendar(calId);
        _curCalendar = _onlineCalendar;

        // The server's read and write rights are stored in the cache as "1" or "0" so they are
        // known while offline.
        if (_onlineCalendar.canRead()) {
            _offlineCalendar.setCalProp("X-GLOW-CALENDAR-READ-PERMISSION", 
                    "1");
        } else {
            _offlineCalendar.setCalProp("X-GLOW-CALENDAR-READ-PERMISSION", 
                    "0");
        }
        
        if (_onlineCalendar.canWrite()) {
            _offlineCalendar.setCalProp("X-GLOW-CALENDAR-WRITE-PERMISSION", 
                    "1");
        } else {
            _offlineCalendar.setCalProp("X-GLOW-CALENDAR-WRITE-PERMISSION", 
                    "0");
        }

        _sync();
    }

    /**
     * Does nothing on a closed calendar; otherwise it waits until the handler thread has run the
     * switch.
     */
    void goOnline() {
        if (!_hasOpened()) 
            return;

        CalendarRequest request = new CalendarRequest(CalendarRequest.RequestType.ONLINE_REQUEST);
        _switching.set();
        // Put at the head of the queue so the switch runs before requests that were already
        // waiting.
        _addRequestFirst(request);
        _switching.waitForClear();
    }

    void _goOffline() {
        // A zero time means no refresh has happened since open, so the stored local time is left
        // as it was.
        if (_lastRefreshTime != 0) {
            DateTime localLastSyncTime = new DateTime(_lastRefreshTime);
            _offlineCalendar.setCalProp("X-GLOW-LOCAL-LAST-SYNC-TIME", 
                    localLastSyncTime.toString());
        }
        // The last server refresh time is saved so the next _sync starts its server side from it.
        if (_lastRefreshDt != null) {
            _offlineCalendar.setCalProp("X-GLOW-SERVER-LAST-SYNC-TIME", 
                    _lastRefreshDt.toString());
        }

        //_onlineCalendar is no longer used
        _onlineCalendar = null;
        _curCalendar = _offlineCalendar;
    }

    void goOffline() {
        if (!_hasOpened()) 
            return;

        CalendarRequest request = new CalendarRequest(CalendarRequest.RequestType.OFFLINE_REQUEST);
        _switching.set();
        _addRequestFirst(request);
        _switching.waitForClear();
    }

    boolean isOnline() {
        return _store.isOnline();
    }

    boolean isLocal() {
        return _store.isLocal();
    }

    /**
     * Each time comes from its own side's clock, so the next sync compares each calendar against a
     * time from that same clock. A server that gives no time (it could not be reached) leaves the
     * recorded times as they were, so the next sync starts from them.
     */
    private void _setLastSyncTime() {
        // Both clocks are read first; the properties change only if the server returns a time.
        DateTime localLastSyncTime = _offlineCalendar.getCurrentDateTime();
        DateTime serverLastSyncTime = _onlineCalendar.getCurrentDateTime();
        if (serverLastSyncTime == null)
            return;
        //write local last sync time
        _offlineCalendar.setCalProp("X-GLOW-LOCAL-LAST-SYNC-TIME", 
                localLastSyncTime.toString());
        //write server last sync time
        _offlineCalendar.setCalProp("X-GLOW-SERVER-LAST-SYNC-TIME", 
                serverLastSyncTime.toString());
        // Also resets the refresh timer, so the next background refresh is due ten minutes after
        // this sync.
        _lastRefreshDt = serverLastSyncTime;
        _lastRefreshTime = System.currentTimeMillis();
    }

    public void requestCalItems(CalendarQuery query,
            RequestFetchListener listener) { 
        CalendarRequest request = new CalendarRequest(query, listener);
        _addRequest(request);
    }

    public void requestAddCalItem(CalendarItem calItem) {
        CalendarRequest request = new 
            CalendarRequest(CalendarRequest.RequestType.ADD_REQUEST, calItem);
        _addRequest(request);
    }

    public void requestModifyCalItem(CalendarItem calItem) {
        CalendarRequest request = new 
            CalendarRequest(CalendarRequest.RequestType.MODIFY_REQUEST, 
                    calItem);
        _addRequest(request);
    }

    public void requestDelIDCalItem(IDCalendarItem idItem) {
        CalendarRequest request = new CalendarRequest(idItem);
        _addRequest(request);
    }

    public void requestDelCalItem(CalendarItem calItem) {
        IDCalendarItem idItem = new IDCalendarItem(calItem);
        requestDelIDCalItem(idItem);
    }

    public void requestImportCalItems(Reader reader) {
        CalendarRequest request = new CalendarRequest(reader);
        _addRequest(request);
    }

    /**
     * Appends at the tail and wakes the handler if it is waiting for work.
     */
    private void _addRequest(CalendarRequest calRequest) {
        synchronized (_requestQueue) {
            _requestQueue.addLast(calRequest);
            _requestQueue.notifyAll();
        }
    }

    //a request with higher priority
    private void _addRequestFirst(CalendarRequest calRequest) {
        synchronized (_requestQueue) {
            _requestQueue.addFirst(calRequest);
            _requestQueue.notifyAll();
        }
    }

    private boolean _needRefresh() {
        // No refresh in local or offline mode, or while closed.
        if (isLocal() || !isOnline() || !_hasOpened())
            return false;
        long curTime = System.currentTimeMillis();
        // Due once 600,000 ms (10 minutes) have passed: a refresh at 1,000,000 ms is not due at
        // 1,500,000 but is at 1,600,000.
        return curTime - _lastRefreshTime >= REFRESH_INTERVAL;
    }

    /**
     * Same mode and open checks as _needRefresh, since close() also calls this directly.
     */
    private void _refreshCache() {
        if (isLocal() || !isOnline() || !_hasOpened())
            return;

        //only sync changes since _lastRefreshDt
        CalSyncPair pair = new CalSyncPair
            (CalSyncEngine.SyncType.GENTLE_SINGLE_DIR, 
             CalSyncEngine.SyncStrategy.SOURCE_FIRST, 
             _onlineCalendar, _offlineCalendar, _lastRefreshDt, null);
        // A failed sync leaves both refresh times unchanged, so the handler sees a refresh due
        // again on its next pass.
        try {
            boolean doChange = CalSyncEngine.sync(pair);
            // The new start point comes from the server's clock, matching the server-side changes
            // that the next one-way sync looks for.
            _lastRefreshDt = _onlineCalendar.getCurrentDateTime();
            _lastRefreshTime = System.currentTimeMillis();
            // Listeners get an event with no range, and only when the sync reports that the cache
            // changed.
            if (doChange) {
                //no hint of what has been refreshed
                _fireCachedCalendarEvent(new CachedCalendarEvent(this, null, 
                            null), ITEMS_CHANGED);
            }
        } catch (ServiceException se) {}
    }

    public void addCachedCalendarEventListener
        (CachedCalendarEventListener l) {
        _listenerList.add(CachedCalendarEventListener.class, l);
    }

    public void removeCachedCalendarEventListener
        (CachedCalendarEventListener l) {
        _listenerList.remove(CachedCalendarEventListener.class, l);
    }

    private void _fireCachedCalendarEvent(CachedCalendarEvent event, int type) {
        // Listeners run on the calling thread, which is the handler thread for queued requests and
        // refreshes.
        EventListener listeners[] =
            _listenerList.getListeners(CachedCalendarEventListener.class);
        for (int counter = 0; counter < listeners.length; counter++) {
            CachedCalendarEventListener listener = 
                (CachedCalendarEventListener)listeners[counter];
            // An unknown type reaches no listener method.
            switch (type) {
                case ITEM_ADDED:
                    listener.itemAdded(event);
                    break;
                case ITEM_DELETED:
                    listener.itemDeleted(event);
                    break;
                case ITEM_MODIFIED:
                    listener.itemModified(event);
                    break;
                case ITEMS_CHANGED:
                    listener.itemsChanged(event);
                    break;
                default:
                    break;
            }
        }
    }

    public CalendarItem createCalendarItem(int type) {
        return _curCalendar.createCalendarItem(type);
    }

    /**
     * Error code 12 marks use of a calendar that was never opened or is already fully closed.
     */
    private void _checkOpened() throws ServiceException {
        if (!_hasOpened())
            throw new ServiceException("Calendar has not yet been opened!",
                    12);
    }
}
