/*
 * Puts a calendar model in front of a CachedICalendar. It wraps the calendar's items as
 * CachedEvent1, CachedTodo or CachedCalItem objects, and expands each recurring master into one
 * clone per occurrence in a date span. Creates, saves and deletes are sent to the calendar as
 * requests. The affected item is parked in _toConfirm under an id-plus-recurrence-time key. When
 * the calendar reports the change, the Handler listener removes that entry and fires either a
 * per-item event or a whole-model refresh. Import runs on its own thread. Export also runs on a
 * thread, but the caller blocks until it ends.
 */
package com.sun.java.swing.calendar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VTodo;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarEvent;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarEventListener;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.calendar.ui.CachedCalItem;
import org.pelrarix.groupware.glow.calendar.ui.CachedEvent1;
import org.pelrarix.groupware.glow.calendar.ui.CachedTodo;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class MemoryCachedCalendarModel extends AbstractCalendarModel
{
    private static final Logger logger = Logger.getLogger("MemeoryCachedCalendarModel");

    /**
     * Items whose create, save or delete request still awaits the calendar's callback, keyed by ID
     * and recurrence-ID time (0 when there is none). An entry leaves only when a Handler callback
     * matches it or when emptyModel clears the map.
     */
    private Map<CalendarItemCacheKey, CalItem> _toConfirm = new HashMap<CalendarItemCacheKey, CalItem>();

    /**
     * Set by exportCalendar before the export thread starts and cleared by _exportCalendar under
     * the monitor; exportCalendar waits while it is true.
     */
    private boolean      _exporting;
    private String       _displayName;
    private int          _status;
    /**
     * One reusable key: every lookup or insert first overwrites its id and time, so setting and
     * using it belong in the same synchronized block.
     */
    private CalendarItemCacheKey _cacheKey = new CalendarItemCacheKey();

    CachedICalendar _calendar;
    /**
     * Moved from the old calendar to the new one in setCachedICalendar, so callbacks come only
     * from the current calendar.
     */
    private Handler _handler = new Handler();

    /**
     * Random UUID string, used for new items the calendar gave no ID and for an occurrence split
     * out of a series.
     */
    static String generateID() {
        return UUID.randomUUID().toString();
    }

    public ICalendar getICalendar() {
        return _calendar;
    }

    public MemoryCachedCalendarModel(CachedICalendar ical, Properties props)
    {
	setCachedICalendar(ical, props);
    }

    /**
     * Passing the calendar already held returns at once, so no event fires twice. Otherwise the
     * handler leaves the old calendar and its pending confirmations are dropped. The new
     * calendar's ID, read-only flag and listener are then taken. A null calendar marks the model
     * disconnected. Every path past the first check ends with a type 3 event so views reload.
     */
    public void setCachedICalendar(CachedICalendar ical, Properties props)
    {
	if (_calendar == ical)
	    return;
	CachedICalendar oldICal = _calendar;
	_calendar = ical;
	if (oldICal != null)
	{
	    oldICal.removeCachedCalendarEventListener(_handler);
	    // Pending entries belong to the old calendar, whose callbacks no longer reach this
	    // handler.
	    emptyModel();
	}
	if (_calendar != null)
	{
            _name = ical.getID();
	    _isConnected = true;
            _isEditable  = !ical.isReadOnly();
	    _calendar.addCachedCalendarEventListener(_handler);
	}
	else
	{
            _isConnected = false;
	    // _isEditable becomes true here, but isEditable still reports false because it also
	    // requires a calendar.
	    _isEditable = true;
	}
        _props = props;

	fireCalendarModelEvent(
            new CalendarModelEvent(this, null),
            3);
    }

    public String getDisplayName()
    {
	return _displayName;
    }

    public void setDisplayName(String newDisplayName)
        throws ServiceException
    {
	_displayName = newDisplayName;
    }

    /**
     * Fires a "status" property change only when the value differs; queryCalendarItems passes in
     * the error code of a failed fetch.
     */
    public void setStatus(int newStatus)
    {
	if (_status != newStatus)
	{
	    int oldStatus = _status;
	    _status = newStatus;
	    _listenerHelper.firePropertyChange("status", oldStatus, newStatus);
	}
    }

    public int getStatus()
    {
	return _status;
    }

    public boolean isEditable()
    {
	return (_calendar != null  &&  _isEditable);
    }

    /**
     * An "email" entry in the properties given to setCachedICalendar overrides the calendar's own
     * address; the properties must not be null.
     */
    public String getRelatedEmail() {
        String relatedEmail = (String) _props.get("email");
        if ( relatedEmail == null )
            return _calendar.getRelatedEMailAddress();
        return relatedEmail;
    }
    public String getCalID() {
        return _calendar.getCalID();
    }
    /**
     * A failed fetch yields an empty list, so callers cannot tell failure from no free/busy data.
     */
    public List<VFreeBusy> fetchFreeBusy(List<String>users,DateTime fromUTCDateTime,DateTime toUTCDateTime) {
        try {
            return _calendar.fetchFreeBusys(users,fromUTCDateTime,toUTCDateTime);
        } catch (ServiceException ex) {
            return new ArrayList<VFreeBusy>();
        }
    }

    public List<CalItem> queryCalendarItems(CalendarQuery query) {
        List<CalItem> result = new ArrayList<CalItem>();

        try {
            List<CalendarItem>items = null;
            if ( query == null )
                items = _calendar.fetchCalendarItems();
            else
                items = _calendar.fetchCalendarItems(query);
            List<CalItem> toUpdate = new ArrayList<CalItem>();
            for ( CalendarItem item : items ) {
                CalItem gitem = null;

                // item type 2 is an event, 4 a todo
                switch ( item.getItemType() ) {
                case 2:
                    gitem = new CachedEvent1(this,(VEvent)item);
                    if (item.isRecurring() )
                        toUpdate.add(gitem);
                    else
                        result.add(gitem);
                    break;
                case 4:
                    gitem  = new CachedTodo(this,(VTodo)item);
                    if (item.isRecurring() )
                        toUpdate.add(gitem);
                    else
                        result.add(gitem);
                    break;
                default:
                    gitem  = new CachedCalItem(this,(CalendarItem)item);
                    result.add(gitem);
                    break;
                }

            }
            
            long start;
            if ( query == null || query.getStartTime() == null )
                start = 0;
            else
                start = query.getStartTime().getTime();
            long end;
            if ( query == null || query.getEndTime() == null )
                end = Long.MAX_VALUE;
            else
                end = query.getEndTime().getTime();                
            // Occurrences come after all non-recurring items in the returned list.
            result.addAll(updatePendingRecurringItems(toUpdate,new DateSpan(start,end)));
        } catch (ServiceException ex) {
            setStatus(ex.getErrorCode());
        }

        return result;
    }

    /**
     * A null span builds a type-only query, which queryCalendarItems expands over 0 to
     * Long.MAX_VALUE.
     */
    public List getCalendarItems(DateSpan span,int type)
    {
        CalendarQuery query;
        if ( null == span )
            query = new CalendarQuery(type);   
        else
            query = new CalendarQuery(new DateTime(span.getStart()),
                                       new DateTime(span.getEnd()),type);
        return queryCalendarItems(query);

    }
    CachedCalItem[] updateRecurringItem(CalItem item, DateSpan span) {

        int itemType = item instanceof CachedEvent1 ? 2 : 4;
        CachedCalItem master = (CachedCalItem) item;

        CalendarItem vitem = master.getCalendarItem();
        if ( span == null && itemType != 4 ) {
            logger.warning("front-end request to update pending recurring item without"+
                           "specifying the date span");
            return null;
        }

        if ( itemType == 4) {
            DateTime[] dts = vitem.getOccurDateTimes();
            if ( dts == null || dts.length == 0 )
                return new CachedCalItem[0];
            CachedCalItem[] recurrences = new CachedCalItem[1];
            CalendarItem clone = (CalendarItem)vitem.clone();
            DateTime start = vitem.getStartTime();
            DateTime due = vitem.getDueTime();
            if ( start != null && due != null ) {
                long length = due.getTime() - start.getTime();
                clone.setStartTime(dts[0]);
                clone.setDueTime(new DateTime(dts[0].getTime() + length));
                clone.setRecurrenceID(dts[0]);

            } else {
                // Without both start and due, the clone keeps the master's times and takes its
                // start as recurrence ID.
                clone.setRecurrenceID(vitem.getStartTime());
            }

            CachedCalItem citem = new CachedTodo(this,(VTodo)clone);
            citem.setMaster(master);
            recurrences[0] = citem;
            return recurrences;

        }
        // Announcing the old occurrences and replacing the master's array happen under the
        // monitor, so two expansions in this model cannot interleave.
        synchronized ( this ) {

            if ( vitem.isMaster() ) {
                DateTime start = null;
                DateTime end = null;
                long diff = 0;

                if (itemType == 2 ) {
                    start = vitem.getStartTime();
                    end = vitem.getEndTime();
                    if ( start == null )
                        return null;
                    // -1 marks a missing end, so clones get no shifted end time. Example:
                    // 10:00–10:30 gives diff 30 minutes.
                    if ( end == null )
                        diff = -1;
                    else 
                        diff = end.getTime() - start.getTime();
                }
                DateTime[] times = vitem.getOccurDateTimes(new DateTime(span.getStart()),
                                                           new DateTime(span.getEnd()));
                if (  times != null) {
                    // Each previous occurrence is announced with a type 0 event, the type
                    // itemDeleted uses for a confirmed deletion, before the array is replaced.
                    CachedCalItem[] recurrences = master.getRecurrences();
                    if ( recurrences != null ) {
                        for (CachedCalItem recurrence : recurrences ) 
                            if ( recurrence != null ) {
                                fireCalendarModelEvent(recurrence, 0);
                            }
                    }

                    recurrences = new CachedCalItem[times.length];
                    int count = 0;
                    for ( int i = 0; i < times.length; i++ ) {
                        DateTime time = times[i];
                        // Example: with diff 30 minutes, the occurrence Tuesday 10:00 becomes
                        // start 10:00, end 10:30 and recurrence ID 10:00.
                        CalendarItem clone = (CalendarItem)vitem.clone();
                        clone.setStartTime(time);
                        if  ( ( diff >= 0 ) && (itemType == 2) )
                            clone.setEndTime(new DateTime(time.getTime() + diff));
                        clone.setRecurrenceID(time); 

                        CachedCalItem citem = null;
                        if (itemType == 2 )
                            citem = new CachedEvent1(this,(VEvent)clone);
                        citem.setMaster(master);
                        recurrences[count++] = citem;
                    }
                    // The new array replaces the master's list; count ends equal to times.length.
                    master.setRecurrences(recurrences);
                    return recurrences;
                }
            }
            
        }
        return null;
    }

    public CalItem createCalendarItem(DateSpan span, int type)
    {
        CalendarItem vitem;
        CalItem citem;
        if (type == 2) {
	    vitem = _calendar.createCalendarItem(type);
            if ( span != null ) {
                vitem.setStartTime(new DateTime(span.getStart()));
                vitem.setEndTime(new DateTime(span.getEnd()));
            }
	    citem = new CachedEvent1(this, (VEvent)vitem,true);
	}
	else if (type == 4) {
	    vitem = _calendar.createCalendarItem(type);
            if ( span != null ) {
                vitem.setStartTime(new DateTime(span.getStart()));
                vitem.setDueTime(new DateTime(span.getEnd()));
            }
	   citem = new CachedTodo(this, (VTodo)vitem, true);
	}
	else
	    return null;
        
        String sid;
        if ((sid = vitem.getID()) == null ) {
            sid = MemoryCachedCalendarModel.generateID();
            citem.setID(sid);
            vitem.setID(sid);
        }

        // Registration comes before requestModifyCalItem; a callback matched with no entry would
        // only fire a refresh, not an event for this item.
        synchronized(this)
        {
            _cacheKey.set(vitem);
            _toConfirm.put(_cacheKey, citem);
        }

	_calendar.requestModifyCalItem(vitem);
	return citem;
    }

    /**
     * Only CachedCalItem instances are saved, as a single-instance change; any other item is
     * returned unsaved.
     */
    public CalItem addCalendarItem(CalItem item)
    {
        if ( item instanceof CachedCalItem )
            save((CachedCalItem) item);
	return item;
    }

    /**
     * Later callbacks for dropped entries fall through to a type 3 refresh.
     */
    void emptyModel()
    {
	_toConfirm.clear();
    }
    List<CalItem> updatePendingRecurringItems(List<CalItem> toUpdate,DateSpan span) {
        List<CalItem> citems = new ArrayList<CalItem>();
        if ( span == null ) {
            logger.warning("front-end request to update pending recurring items without"+
                           "specifying the date span");
        }
        for ( CalItem master : toUpdate ) {
            CachedCalItem[] items = updateRecurringItem(master,span);
            if ( items != null ) {
                for ( CachedCalItem item : items ) {
                    citems.add(item);
                }
            }
        }
        return citems;
    }
    public void saveCalendarItem(CalItem item, RecurrenceRule.ModifyRange range)
    {
	if (item instanceof CachedCalItem) {
	    CachedCalItem gitem = (CachedCalItem) item;
	    save(gitem, range);
	}
    }

    protected void save(CachedCalItem item)
    {
	save(item, RecurrenceRule.ModifyRange.THIS_INSTANCE);
    }

  /**
   * For THIS_INSTANCE on an occurrence of a recurring master, the occurrence is detached. It gets
   * a new ID and loses all recurrence data, and is sent as its own item. A master clone then gains
   * an exception date at its old recurrence ID. A plain item is registered and sent as it is.
   * THIS_AND_ALL passes the occurrence and its master to ICalendar.adjustToMaster and sends the
   * occurrence without registering it. Other ranges are logged and ignored.
   */
  protected void save(CachedCalItem item, RecurrenceRule.ModifyRange range)
    {
	CalendarItem calendarItem = null;
	if (range == RecurrenceRule.ModifyRange.THIS_INSTANCE) {
	    calendarItem =  item.getCalendarItem();

	    CachedCalItem cmaster = item.getMaster();
	    if ((cmaster != null) && cmaster.getCalendarItem().isRecurring()) {
		CalendarItem master = (CalendarItem)cmaster.getCalendarItem().clone();

		// Read before it is cleared below; it becomes the master's exception date.
		DateTime exceptionDate = calendarItem.getRecurrenceID();
		calendarItem.setID(MemoryCachedCalendarModel.generateID());
		calendarItem.setRecurrenceID(null);
		calendarItem.setRecurrenceRules(null);
		calendarItem.setRecurrenceDates(null);
		calendarItem.setExceptionDates(null);
		calendarItem.setExceptionRules(null);
		
		synchronized(this)
                {
		    // The key is set after the new ID and the cleared recurrence ID, so it matches the
		    // standalone item with time 0.
		    _cacheKey.set(calendarItem);
		    _toConfirm.put(_cacheKey, item);
		}

		_calendar.requestModifyCalItem(calendarItem);

		logger.log(Level.INFO,"calendar item changed! ModifyRange:"+range.toString());

		// The exception goes on a clone, not on cmaster's own calendar item.
		master.addExceptionDate(exceptionDate);
		_calendar.requestModifyCalItem(master);
                item.setIsNew(false);
		return;
	    }
            else {

		synchronized(this)
                {
		    _cacheKey.set(calendarItem);
		    _toConfirm.put(_cacheKey, item);
		}

		_calendar.requestModifyCalItem(calendarItem);
		logger.log(Level.INFO,"calendar item changed! ModifyRange:"+range.toString());

	    }
	}
	else if (range == RecurrenceRule.ModifyRange.THIS_AND_ALL) {
	    // The item must have a master; a null master throws here.
	    calendarItem = item.getMaster().getCalendarItem();
	    CalendarItem slave = item.getCalendarItem();

	    ICalendar.adjustToMaster(slave, calendarItem);
	    _calendar.requestModifyCalItem(slave);
	    logger.log(Level.INFO,"calendar item changed! ModifyRange:"+range.toString());
	}
	else {
	    logger.warning("unsupported ModifyRange:"+range.toString());
	    return;
	}

    }

    /**
     * Replaces the wrapped calendar item, then saves it as a single-instance change.
     */
    protected void save(CachedCalItem citem, CalendarItem vitem)
    {
	citem.setCalendarItem(vitem);
	save(citem);
    }

    public void deleteCalendarItem(CalItem item)
    {
	deleteCalendarItem(item, RecurrenceRule.ModifyRange.THIS_INSTANCE);
    }

    /**
     * Runs entirely under the monitor and requires a CachedCalItem. For THIS_INSTANCE on an
     * occurrence of a recurring master, nothing is deleted directly. A master clone gains an
     * exception date for the occurrence and is then deleted or modified. A non-recurring item is
     * registered first, so itemDeleted can fire a type 0 event for it. A recurring item is deleted
     * without registration. THIS_AND_ALL deletes the master.
     */
    public void deleteCalendarItem(CalItem item, RecurrenceRule.ModifyRange range)
    {
	synchronized ( this ) {
	    CachedCalItem gitem = (CachedCalItem) item;
	    CalendarItem  calendarItem = null;
	    if (range == RecurrenceRule.ModifyRange.THIS_INSTANCE) {
                calendarItem = gitem.getCalendarItem();

		CachedCalItem cmaster = gitem.getMaster();
            
		if ((cmaster != null) && cmaster.getCalendarItem().isRecurring()) {
		    CalendarItem master = (CalendarItem)cmaster.getCalendarItem().clone();
		    DateTime exceptionDate = calendarItem.getRecurrenceID();
		    master.addExceptionDate(exceptionDate);
               
		    // When the new exception leaves no occurrence dates, the whole master is deleted
		    // instead of being saved as an empty series.
		    if ( master.getOccurDateTimes() == null ||
                         master.getOccurDateTimes().length == 0 )
			_calendar.requestDelCalItem(master);
                    else 
                        _calendar.requestModifyCalItem(master);
                    gitem.setIsNew(false);
		    return;
                }
		else {
                    
                    if ( !calendarItem.isRecurring() ) {
                        _cacheKey.set(calendarItem);
                        _toConfirm.put(_cacheKey, gitem);
                    }
                
		}     
            }
            else if (range == RecurrenceRule.ModifyRange.THIS_AND_ALL) {
                calendarItem = gitem.getMaster().getCalendarItem();
            } else {
                logger.warning("unsupported ModifyRange:"+range.toString());
                return;
            }

            _calendar.requestDelCalItem(calendarItem);
	}

    }

    /**
     * Does nothing without a calendar; a calendar that rejects import with
     * UnsupportedOperationException is skipped silently.
     */
    void _importCalendar(final Reader reader) throws ServiceException {
        if ( _calendar != null ) {
            try {
                _calendar.importCalendar(reader);
            } catch ( UnsupportedOperationException uoe ) {
            }
        }
    }

    /**
     * Returns immediately; any ServiceException on the worker thread is discarded, so this method
     * itself never throws one.
     */
    public void importCalendar(final Reader reader) throws ServiceException
    {       
        (new Thread(new Runnable() {
            public void run() {
                try {
                    _importCalendar(reader);
                } catch (ServiceException ex) {}
            }
        })).start();
    }
    
    /**
     * Writes the calendar to the file through its store, logging IO and service failures. The
     * outer finally clears _exporting and notifies on every path; without that, exportCalendar
     * would wait forever.
     */
    void _exportCalendar(File file) {
        boolean[] error = new boolean[1];
        try {
            try {
                FileWriter output = null;
                try {
                    output = new FileWriter(file);
                    _calendar.getCalStore().exportCalendar(
                        _calendar.getCalID(), output);
                } catch (IOException ioe) {
                    error[0] = true;
                    CalendarController.getCalendarController().log(
                        "Exception exporting",
                        ioe);
                } finally {
                    // The writer is closed even after a failed export; a failing close is only
                    // logged.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException ioe) {
                            CalendarController.getCalendarController().log(
                                "IOException closing output writer",
                                ioe);
                        }
                    }
                }
            } catch (ServiceException se) {
                error[0] = true;
                CalendarController.getCalendarController().log(
                    "Exception exporting",
                    se);
            }
        } finally {
            synchronized (this) {
                _exporting = false;
                notifyAll();
            }
        }
    }

    /**
     * The flag is set before the thread starts, so the wait loop cannot miss it; the caller then
     * blocks until the worker clears it. Export failures are logged, not thrown. An interrupt ends
     * the wait with a log entry while the export may still be running.
     */
    public void exportCalendar(final File file) throws ServiceException { 
        _exporting = true;
        (new Thread(new Runnable() {
            public void run() {
                _exportCalendar(file);
            }
        })).start();
        
        // wait here until the export is finished in the
        // background thread
        try {
            synchronized (this) {
                // Looping rechecks the flag after any wakeup that comes while the export is still
                // running.
                while (_exporting) {
                    wait();
                }
            }
        } catch (InterruptedException e) {
            CalendarController.getCalendarController().log(
                "Exception exporting",
                e);
        }
    }

    /**
     * Matches each callback against _toConfirm. A matched non-recurring item gets its own event,
     * with the callback's error code: 1 added, 0 deleted, 2 modified. Matched recurring items,
     * unmatched callbacks and bulk changes fire a type 3 whole-model event instead.
     */
    private class Handler implements CachedCalendarEventListener
    {
	public void itemAdded(CachedCalendarEvent e)
	{
	    CalendarItem item = e.getCalendarItem();
	    synchronized (MemoryCachedCalendarModel.this)
            {
		CalItem calItem = null;
		_cacheKey.set(item);
	    
		if (_toConfirm.containsKey(_cacheKey)) {
		    // Removing the entry means a second callback for the same key is handled as unmatched.
		    calItem = _toConfirm.remove(_cacheKey);

		    if (!item.isRecurring())
			fireCalendarModelEvent(calItem, 1, e.getErrCode());
		    else
			fireCalendarModelEvent(new CalendarModelEvent(MemoryCachedCalendarModel.this), 3);
		}
		else
		    fireCalendarModelEvent(new CalendarModelEvent(MemoryCachedCalendarModel.this), 3);
                
	    }
	}

	/**
	 * Only an identifying item is given, so the key is built from its ID and recurrence-ID time,
	 * with 0 when there is none.
	 */
	public void itemDeleted(CachedCalendarEvent e)
	{
	    e.getIDCalendarItem().getID();
	    synchronized (MemoryCachedCalendarModel.this)
            {
		CalItem calItem = null;
		DateTime rid = e.getIDCalendarItem().getRid();
                    
		long time = (rid == null)?0:rid.getTime();
                    
		_cacheKey.setTime(time);
		_cacheKey.setId(e.getIDCalendarItem().getID());
	    
		if (_toConfirm.containsKey(_cacheKey)) {
		    calItem = _toConfirm.remove(_cacheKey);

		    if (calItem instanceof Event && !((Event)calItem).isRecurring() ||
			calItem instanceof Todo  && !((Todo) calItem).isRecurring() )
			fireCalendarModelEvent(calItem, 0, e.getErrCode());
		    else
			fireCalendarModelEvent(new CalendarModelEvent(MemoryCachedCalendarModel.this), 3);
		}
		else {
		    fireCalendarModelEvent(new CalendarModelEvent(MemoryCachedCalendarModel.this), 3);
                }
	    }
	}

	public void itemModified(CachedCalendarEvent e)
	{
	    CalendarItem item = e.getCalendarItem();
	    e.getErrCode();

	    synchronized (MemoryCachedCalendarModel.this)
            {
		_cacheKey.set(item);
		CalItem calItem = null;
	    
		if (_toConfirm.containsKey(_cacheKey)) {
		    calItem = _toConfirm.remove(_cacheKey);
            
                    logger.log(Level.INFO,"calendar item modification confirm! recurring="+e.getCalendarItem().isRecurring()
                               +" errorcode="+e.getErrCode());

		    if (!item.isRecurring()) {
			fireCalendarModelEvent(calItem, 2, e.getErrCode());
		    }
		    else
			fireCalendarModelEvent(new CalendarModelEvent(MemoryCachedCalendarModel.this), 3);
		}
		else {
                    logger.log(Level.INFO,"calendar item modification not confirm! recurring="+e.getCalendarItem().isRecurring()
                               +" errorcode="+e.getErrCode());
                    
		    fireCalendarModelEvent(new CalendarModelEvent(MemoryCachedCalendarModel.this), 3);
		}
	    }
	}

	/**
	 * All pending confirmations are dropped, since a bulk change leaves no single item to match.
	 */
	public void itemsChanged(CachedCalendarEvent e)
	{
	    emptyModel();
	    fireCalendarModelEvent(new CalendarModelEvent(MemoryCachedCalendarModel.this), 3);
	}
    }
    
    /**
     * Keys an item by ID plus recurrence-ID time, so occurrences sharing one ID get distinct keys;
     * no recurrence ID means time 0. equals and hashCode dereference _id, so the ID must be
     * non-null before the key is used in a map.
     */
    public static class CalendarItemCacheKey
    {
	private String _id;
	private long   _time;

	CalendarItemCacheKey() {}

	CalendarItemCacheKey(VTodo vtodo) {
	    set(vtodo);
	}

	CalendarItemCacheKey(CachedTodo ctodo) {
	    VTodo vtodo = (VTodo)ctodo.getCalendarItem();
	    set(vtodo);
	}

	CalendarItemCacheKey(CachedEvent1 cevent) {
	    VEvent vevent = cevent.getVEvent();
	    set(vevent);
	}

	void set(CalendarItem item)
	{
	    _id = item.getID();
	    DateTime rID = item.getRecurrenceID();
	    if (rID != null)
		_time = rID.getTime();
	    else
		_time = 0;
	}

	void setTime(long time)
	{
	    _time = time;
	}

	void setId(String newId)
	{
	    _id = newId;
	}

	public boolean equals(Object o)
	{
	    if (o == this)
		return true;
	    if (o instanceof CalendarItemCacheKey) {
		CalendarItemCacheKey oKey = (CalendarItemCacheKey) o;
		// Equal only when the IDs match and the millisecond times are identical.
		return (_id.equals(oKey._id) && (_time == oKey._time));
	    }
	    return false;
	}

	public int hashCode()
	{
	    int result = 17;
	    result = 37 * result + _id.hashCode();
	    // Only the low 32 bits of the time count. Example: ID hash h and time 1000 give 37*17 + h
	    // + 1000 = h + 1629.
	    result += (int) _time;
	    return result;
	}

    }
}
