package org.pelrarix.groupware.glow.calendar.connector.socs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;

import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.VTodo;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class SOCSCalendar extends ICalendar {

    
    /**
     * Null until getCalProps first loads it or a server reply is read; most requests below
     * overwrite it with their reply's X-properties, so it holds the latest reply rather than a
     * fixed snapshot.
     */
    private Properties _calProperties = null;
    private SOCSCalendarStore _socsStore;

	/**
	 * Changed only through set_calSubscribed; isSubscribed does not read it and asks the store
	 * instead.
	 */
	private boolean _calSubscribed; //whether this calendar is subscribed
	
	/**
	 * The folder type defaults to 6 and the display name to null, which getDisplayName later fills
	 * from the server properties or the calendar ID.
	 */
	SOCSCalendar(SOCSCalendarStore socsStore, String calId) {
	    this(socsStore, calId, null, 6);
	} // end SOCSCalendar(socsStore, calId)

	SOCSCalendar(SOCSCalendarStore socsStore, String calId, String displayName) {
	    this(socsStore, calId, displayName, 6);
	} // end SOCSCalendar(socsStore, calId, displayName)

	/**
	 * Every constructor ends here, so _calSubscribed starts false whichever one is used.
	 */
	SOCSCalendar(SOCSCalendarStore socsStore, String calId, String displayName, int folderType) {
	    super(calId, displayName, folderType);
	    _socsStore = socsStore;
	    _calSubscribed = false;
	} // end SOCSCalendar(socsStore, calId, displayName, folderType)

	SOCSCalendarStore getSOCSStore() {
		return _socsStore;
	} // end getSOCSStore()

	@Override
	public CalendarStore getCalStore() {
		return _socsStore;
	} // end getCalStore()

	/**
	 * Delegates to the store; the calendar keeps no version of its own.
	 */
	String getWCAPVersion() {
		return getSOCSStore().getWCAPVersion();
	} // end getWCAPVersion()

	/**
	 * Get primary WCAPVersion.
	 * @return primary WCAP version
	 */
	int getPrimaryWCAPVersion() {
	    return _socsStore.getPrimaryWCAPVersion();
	} // end getPrimaryWCAPVersion

	/**
	 * The first call sends a request and caches the reply's X-properties; later calls return the
	 * cache without contacting the server. If the request throws, the cache stays null and the
	 * next call tries again.
	 */
	@Override
	public Properties getCalProps() throws ServiceException {
		
	    // if there is locally cached properties, just return cached properties
		if (_calProperties != null)
			return _calProperties;

        // OK, the cached CalendarProperties is unavailable
        // try to get proper calendar properties from server
		SOCSSession session = _getSOCSSession();
		SOCSICSRequest request = new SOCSICSRequest(session);
		
		VCalendar theCalendar = null;
        theCalendar = request.getCalProps(getCalID());
		// Loading also sets displayName as a side effect; a missing name property leaves it null,
		// and getDisplayName then falls back to the ID.
		_calProperties = theCalendar.getXProperties();
        displayName = _calProperties.
            getProperty("X-NSCP-CALPROPS-NAME");

		return _calProperties;
	} // end getCalProps()

	/**
	 * Callers here pass short request keys such as "tzid", "name" and "acl", not the X-NSCP
	 * property names they later read back. The cache is replaced only after the server replies, so
	 * a failing call keeps the old cache.
	 */
	@Override
	public void setCalProps(Properties props) throws ServiceException {
		SOCSSession session = _getSOCSSession();
		SOCSICSRequest request = new SOCSICSRequest(session);
		
		VCalendar theCalendar = request.setCalProps(getCalID(), props);
		_calProperties = theCalendar.getXProperties();
	} // end setCalProps(props)

	@Override
	public boolean isUserTheOwner(String uid) {
		// A null uid, or any failure to read the properties, answers false instead of throwing.
		if (uid == null)
        	return false;

        // First, try to get properties from this calendar
        // if failed, consider it not owner.
        Properties props;
        try {
            props = getCalProps();
        } catch (ServiceException se) {
            return false;
        }
        if (null == props)
            return false;
        
        // next, check if user is owner of this calendar
        
        // first check if the given uid is primary owner
        if (uid.equals(props.getProperty("X-NSCP-CALPROPS-PRIMARY-OWNER")))
            return true;
        
        // Then check if the given uid is owner
        String owners = props.getProperty("X-NSCP-CALPROPS-OWNERS");
        // Owners are split on ";" and matched exactly, with case. With owners "u1;u2", uid "u2"
        // matches the second token and returns true; "U2" does not.
        if (null != owners) {
            // scan over all owners
            StringTokenizer st = new StringTokenizer(owners, ";");
            while (st.hasMoreTokens()) {
                String nextOwner = (String)st.nextElement();
                if ( uid.equals(nextOwner) )
                    return true;
            } // end while (nextToken)
        } // end if (owners != null)
        
        // this user is not owner
        return false;
	} // end isUserTheOwner(uid)

	@Override
	public VTimeZone getVTimeZone() {
	    // look into the CalendarProperties for VTimeZone
	    // if not found, return null
	    String tzStr;
	    try {
	        // An error while loading the properties gives null, the same as a missing TZID.
	        tzStr = getCalProps().getProperty("X-NSCP-CALPROPS-TZID");
	    } catch (ServiceException se) {
	        return null;
	    } // end try
		if (tzStr == null)
			return null;
		else {
			// Trimming keeps padding in the stored value from defeating the lookup.
			return VTimeZoneManager.getVTimeZone(tzStr.trim());
		} // end if (tzStr != null)
	} // end getVTimeZone()

	@Override
	public List<VTimeZone> getVTimeZones() throws ServiceException {
		return getSOCSStore().getVTimeZones();
	} // end getVTimeZones()


	/**
	 * A null zone is rejected with code 7. The request is skipped only when the cache is already
	 * loaded and holds the same TZID; with an empty cache it is sent even if the zone is
	 * unchanged.
	 */
	public void setVTimeZone(VTimeZone vtz) throws ServiceException {
		if (null == vtz)
			throw new ServiceException(
				"Illegal Argument: null timezone",
				7);
		
		String tzStr = vtz.getTZID();
		
		if ((null != _calProperties) && (null != _calProperties.getProperty("X-NSCP-CALPROPS-TZID"))) {
			String tzid = _calProperties.getProperty("X-NSCP-CALPROPS-TZID");
			if (tzid.equals(tzStr))
				return;
		} // end if
		
		// After setCalProps refreshes the cache, a repeated call with the same zone returns early.
		Properties timzone_prop = new Properties();
		timzone_prop.setProperty("tzid", tzStr);
		setCalProps(timzone_prop);
	} // end setVTimeZone(vtz)

	@Override
	public List<CalendarItem> fetchDeletedItems(DateTime start, DateTime end, int itemTypes)
		throws ServiceException
	{
	    // Needs primary version 3 or higher, else code 8; getFetchMode uses the same threshold to
	    // answer 0.
	    if (getPrimaryWCAPVersion() < 3)
	    	throw new ServiceException(8);
	    
        SOCSSession session = _getSOCSSession();
        SOCSICSRequest request = new SOCSICSRequest(session);
        
        VCalendar theCalendar = null;

        List<CalendarItem> compList = new ArrayList<CalendarItem>();
        List<VEvent> eventList = null;
        List<VTodo> todoList = null;
        int types2fetch = 0;

		if (SOCSUtils.isBitSet(itemTypes, 2))
		    types2fetch |= 2;
		if (SOCSUtils.isBitSet(itemTypes, 4))
		    types2fetch |= 4;
		
        // With neither bit set no request is sent, the cache is untouched and an empty list is
        // returned.
        if ( 0 != types2fetch) {
            theCalendar = request.fetchDeletedCalItems(this, start, end, types2fetch);

            _calProperties = theCalendar.getXProperties();

            if (SOCSUtils.isBitSet(types2fetch, 2)) {
                eventList = theCalendar.getEvents();
                // Deleted events get all-day handling but, unlike fetchCalendarItems, no time zone
                // conversion.
                SOCSUtils.dealWithAllDayEvents(eventList);
            } // end if
            if (SOCSUtils.isBitSet(types2fetch, 4)) {
                todoList = theCalendar.getTodos();
            } // end if
        } // end if
        
        // let us construct CalendarComponent list.
        if (null != eventList)
            compList.addAll(eventList);
        if (null != todoList)
            compList.addAll(todoList);
        
		return compList;
	} // end fetchDeletedItems(start, end, itemTypes)

	@Override
	public List<CalendarItem> fetchCalItemsByLastMod(DateTime start, DateTime end, int itemTypes)
		throws ServiceException
	{
		return fetchCalendarItems(start, end, itemTypes, false);
	} // end fetchCalItemsByLastMod(start, end, itemTypes)

	@Override
	public int getFetchMode()
	{
	    if (getPrimaryWCAPVersion() >= 3)
	        return 0;
	    else
	        return 1;
	} // end getFetchMode()

	@Override
	public List<CalendarItem> fetchCalendarItems(DateTime start, DateTime end, int itemTypes)
		throws ServiceException
	{
		return fetchCalendarItems(start, end, itemTypes, true);
	} // end fetchCalendarItems(start, end, itemTypes)

	public List<CalendarItem> fetchCalendarItems(DateTime start, DateTime end, int itemTypes, boolean rangeOrLastmod)
		throws ServiceException
	{
		// Rejected with code 7 unless isBitSet accepts itemTypes against mask 30, which is
		// 2|4|8|16.
		if (false == SOCSUtils.isBitSet(itemTypes, 30))
			throw new ServiceException(
				"Illegal Argument: Requested fetch component types \"" + itemTypes
				+ "\" is found to be invalid. " + "-- Not a valid mask of any of ICalendar.VEVENT, "
				+ "ICalendar.VTODO, ICalendar.VFREEBUSY or ICalendar.VALL",
				7);

        List<CalendarItem> compList = new ArrayList<CalendarItem>();
        List<VEvent> eventList = null;
        List<VTodo> todoList = null;
        List<VFreeBusy> freebusyList = null;

        SOCSSession session = _getSOCSSession();
        SOCSICSRequest request = new SOCSICSRequest(session);
        
        VCalendar theCalendar = null;
        int types2fetch = 0;

		if (SOCSUtils.isBitSet(itemTypes, 2))
		    types2fetch |= 2;
		if (SOCSUtils.isBitSet(itemTypes, 4))
		    types2fetch |= 4;

        if ( 0 != types2fetch) {
            theCalendar = request.fetchCalendarItems(this, start, end, types2fetch, rangeOrLastmod);

            if (SOCSUtils.isBitSet(types2fetch, 2)) {
                eventList = theCalendar.getEvents();
                _convertTimeZone(eventList);
                SOCSUtils.dealWithAllDayEvents(eventList);
            } // end if
            if (SOCSUtils.isBitSet(types2fetch, 4)) {
                todoList = theCalendar.getTodos();
                _convertTimeZone(todoList);
            } // end if

            // When free/busy is also requested, its reply overwrites this cache a few steps later.
            _calProperties = theCalendar.getXProperties();
        } // end if

        // free/busy information is fetched separately
        if (SOCSUtils.isBitSet(itemTypes, 8)) {
            // Uses the calId field directly rather than getCalID().
            theCalendar = request.fetchFreeBusy(calId, start, end);
            freebusyList = theCalendar.getVFreebusys();
            _calProperties = theCalendar.getXProperties();
        } // end if

        // let us construct CalendarComponent list.
        if (null != eventList)
            compList.addAll(eventList);
        if (null != todoList)
            compList.addAll(todoList);
        if (null != freebusyList)
            compList.addAll(freebusyList);

		return compList;
	} // end fetchCalendarItems(start, end, itemTypes, rangeOrLastmod)

	
	/**
	 * Default zone is the one in the calendar properties, else the store's; the raw list's
	 * elements are cast to CalendarItem.
	 */
	private void _convertTimeZone(List theList)
	{
		VTimeZone timeZone = getVTimeZone();
	    if ( timeZone == null) {
	    	timeZone = _socsStore.getVTimeZone();
		}
	    
		// change GMT to correct timezone within every event
		for (int i=0; i<theList.size(); i++) {
			CalendarItem item = (CalendarItem)theList.get(i);

			// Retrieve event time zone
			// if any, we use it to initialize an VTimeZone object
			// that is used for recurrence calculation.
			VTimeZone zone = null;
			String tzid = item.getXProperty("X-NSCP-DTSTART-TZID");

			if (tzid == null)
				tzid = (String)item.getXProperty("X-NSCP-DUE-TZID");
			
            // An item's own TZID wins over the defaults; if the manager finds no zone for it, the
            // item is left unconverted and the defaults are not tried.
            if (tzid != null) {
                zone = VTimeZoneManager.getVTimeZone(tzid);
            } else if (timeZone != null) {
                zone = timeZone;
            } // end if (tzid != null)

            if (zone != null)
                _convertItemTimeZone(item, zone);
		} // end for (i=0;...)
	} // end _convertTimeZone(theList)

	/**
	 * Start, end, completion and due times are each rebuilt from the same instant in the new zone,
	 * so the instant stays and only the zone changes; all-day and null times are left alone.
	 */
	private void _convertItemTimeZone(CalendarItem item, VTimeZone zone)
	{
	    DateTime theTime = null;
	    
	    theTime = item.getStartTime();
		if(theTime != null && theTime.isAllDay() == false) {
		    item.setStartTime(new DateTime(theTime.getTime(), zone));
		}
        
	    theTime = item.getEndTime();
		if(theTime != null && theTime.isAllDay() == false) {
			item.setEndTime(new DateTime(theTime.getTime(), zone));
		}
		
		theTime = item.getDtCompleted();
		if(theTime != null && theTime.isAllDay() == false) {
			item.setDtCompleted(new DateTime(theTime.getTime(), zone));
		}
		
		theTime = item.getDueTime();
		if(theTime != null && theTime.isAllDay() == false) {
			item.setDueTime(new DateTime(theTime.getTime(), zone));
		}
	} // end _convertItemTimeZone(item, zone)
	
	private void _remainMasterOnly(List<CalendarItem> calItems)
	{
	    // Get reference to the items which has recurrence-id
	    // Remove the items with recurrence-id from the list
	    HashMap<String, CalendarItem> recurItems = new HashMap<String, CalendarItem>();
		// Walking backwards lets remove(i) run without shifting entries not yet visited. Keying by
		// ID collapses several instances of one series into one refetch; the last put, the lowest
		// index, wins.
		for (int i = calItems.size() - 1; i >= 0; i--) {
		    CalendarItem calItem = (CalendarItem)calItems.get(i);
		    if (calItem.isRecurring()) {
		        recurItems.put(calItem.getID(), calItem);
		        calItems.remove(i);
		    } // end if
		} // end for (i = 0;...)
		
		Iterator<CalendarItem> iter = recurItems.values().iterator();
		// Refetched items are appended at the end. A ServiceException prints its trace and ends
		// the loop, so items already fetched stay and the rest are dropped from the list.
		try {
		    while (iter.hasNext()) {
		        CalendarItem calItem = iter.next();
		    	IDCalendarItem IDItem = new IDCalendarItem(calItem);
		    	calItem = fetchCalendarItem(IDItem);
		    	calItems.add(calItem);
		    } // end while
		} catch (ServiceException se) {
			se.printStackTrace();
		} // end try/catch
	} // end _remainMasterOnly(calItems)
	
	
	private List<VEvent> _fetchEvents(String uid, String rid, RecurrenceRule.ModifyRange modifier)
	throws ServiceException
	{
		List<VEvent> eventList = new ArrayList<VEvent>();

		SOCSSession session = _getSOCSSession();
		SOCSICSRequest request = new SOCSICSRequest(session);
		
		VCalendar theCalendar = null;

		// The final true selects events; _fetchTodos passes false for the same request.
		theCalendar = request.fetchCalendarItems(this, uid, rid, modifier, true);
		eventList = theCalendar.getEvents();
		
		_convertTimeZone(eventList);

		_calProperties = theCalendar.getXProperties();
		
		return eventList;
	} // end _fetchEvents(uid, rid, modifier)
	
	private List<VTodo> _fetchTodos(String uid, String rid, RecurrenceRule.ModifyRange modifier)
	throws ServiceException
	{
		List<VTodo> todoList = new ArrayList<VTodo>();
		
		SOCSSession session = _getSOCSSession();
		SOCSICSRequest request = new SOCSICSRequest(session);
		
		VCalendar theCalendar = null;

		theCalendar = request.fetchCalendarItems(this, uid, rid, modifier, false);
		todoList = theCalendar.getTodos();
		
		_convertTimeZone(todoList);

		_calProperties = theCalendar.getXProperties();
		
		return todoList;
	} // end _fetchTodos(uid, rid, modifier)
	
    @Override
    public CalendarItem fetchCalendarItem(IDCalendarItem idItem) throws ServiceException {
    	List calItems;
    	// Without an RID the whole series is asked for (THIS_AND_ALL), otherwise one instance.
    	RecurrenceRule.ModifyRange modifyRange = (idItem.getRid() == null) ? RecurrenceRule.ModifyRange.THIS_AND_ALL : RecurrenceRule.ModifyRange.THIS_INSTANCE;
    	// Types other than 2 and 4 return null without a request.
    	switch (idItem.getItemType()) {
    	case 2:
    		calItems = _fetchEvents(idItem.getUID(), idItem.getRID(), modifyRange);
    		break;
    	case 4:
    		calItems = _fetchTodos(idItem.getUID(), idItem.getRID(), modifyRange);
    		break;
    	default:
    		return null;
    	} // end switch
		// The reply can hold several components; the earliest start wins and ties keep the first.
		// Starts 10:00, 09:00 and 11:00 select the second.
		if (calItems.size() > 0) {
			CalendarItem calItem = (CalendarItem)calItems.get(0);
			for (int i = 1; i < calItems.size(); i++) {
				CalendarItem calItemi = (CalendarItem)calItems.get(i);
				if (calItem.getStartTime().after(calItemi.getStartTime()))
					calItem = calItemi;
			} // end for (i = 0;...)
			// Asked without an RID, the earliest component is handed back with no recurrence ID so
			// it stands for the series.
			if (idItem.getRid() == null)
				calItem.setRecurrenceID(null);
			SOCSUtils.dealWithAllDay(calItem);
			return calItem;
		} // end if
		return null;
    } // end fetchCalendarItem(idItem)

    
    @Override
    public VFreeBusy fetchFreeBusy(DateTime start, DateTime end) throws ServiceException {
		// The result can be null when the request failed or returned no free/busy, since
		// fetchFreeBusys stores null then.
		List<String> cids = new ArrayList<String>(1);
		cids.add(getCalID());
		return fetchFreeBusys(cids, start, end).get(0);
    } // end fetchFreeBusy(start, end)

    @Override
    public List<VFreeBusy> fetchFreeBusys(List<String> cids, DateTime start, DateTime end)
    {
		SOCSSession session = _getSOCSSession();
		SOCSICSRequest request = new SOCSICSRequest(session);
		VCalendar theCalendar = null;
		List<VFreeBusy> fbs = new ArrayList<VFreeBusy>(cids.size());
		// One request per ID; a failure or empty reply adds null so each result keeps the index of
		// its ID. For cids [a, b] with b failing the result is [fbA, null], and the method never
		// throws.
		for (int i = 0; i < cids.size(); i++) {
		    try {
		    	theCalendar = request.fetchFreeBusy(
		            (String)cids.get(i), start, end);
		        List<VFreeBusy> fbList = theCalendar.getVFreebusys(); 
		        if (fbList.size() > 0)
		            fbs.add(fbList.get(0));
		        else
		            fbs.add(null);
		    } catch (ServiceException se) {
				fbs.add(null);
		    } // end try/catch
		} // end for (i = 0;...)
		// Only a response about this calendar replaces its cached properties; the others carry
		// the properties of the calendars asked about.
		if (theCalendar != null && calId.equals(theCalendar.getXProperty("X-NSCP-CALPROPS-RELATIVE-CALID")))
			_calProperties = theCalendar.getXProperties();
		return fbs;
    } // end fetchFreeBusys(cids, start, end)
    
    @Override
    public boolean verifyCalendarItem(IDCalendarItem idItem) throws ServiceException {
    	List<IDCalendarItem> idItems = new ArrayList<IDCalendarItem>(1);
    	idItems.add(idItem);
    	List<IDCalendarItem> invalidItems = verifyCalendarItems(idItems);
    	// A null or empty answer means the item is valid.
    	return (invalidItems == null) || (invalidItems.size() == 0);
    } // end verifyCalendarItem(idItem)
    
	@Override
	public List<IDCalendarItem> verifyCalendarItems(List<IDCalendarItem> idItems) throws ServiceException {
		// Null or empty input returns null rather than an empty list.
		if ((idItems != null) && (idItems.size() > 0)) {
			List<IDCalendarItem> eventList = new ArrayList<IDCalendarItem>();
			List<IDCalendarItem> todoList = new ArrayList<IDCalendarItem>();
	        for (int i=0; i<idItems.size(); i++) {
	            // Types other than 2 and 4 are skipped and so are never reported invalid.
	            switch (((IDCalendarItem)idItems.get(i)).getItemType()) {
		        case 2:
		        	eventList.add(idItems.get(i));
		        	break;
		        case 4:
		        	todoList.add(idItems.get(i));
		        	break;
	            } // end switch
	        } // end for (i = 0;...)
	        List<IDCalendarItem> invalidList = new ArrayList<IDCalendarItem>();
			_constructInvalidList(invalidList, eventList, 2);
			_constructInvalidList(invalidList, todoList, 4);
			return invalidList;
		} // end if
		return null;
    } // end verifyCalendarItems(idItems)
	
	/**
	 * The components the server returns for this type are taken as the invalid ones, each wrapped
	 * in a new IDCalendarItem and appended. An empty input list returns without a request.
	 */
	private void _constructInvalidList(List invalidList, List calItemList, int itemType)
		throws ServiceException
	{
	    if (calItemList.size() <= 0)
	        return;
        SOCSSession session = _getSOCSSession();
        SOCSICSRequest request = new SOCSICSRequest(session);
        VCalendar theCalendar = null;

        IDCalendarItem[] calItems = new IDCalendarItem[calItemList.size()];
        calItemList.toArray(calItems);
        
        theCalendar = request.verifyCalendarItems(this, calItems, itemType);
        // The parameter is reassigned to the reply's list; the caller's list is not changed.
        if (itemType == 2)
            calItemList = theCalendar.getEvents();
        else
            calItemList = theCalendar.getTodos();
        
        for (int i = 0; i < calItemList.size(); i++) {
            CalendarItem calItem = (CalendarItem) calItemList.get(i);
            invalidList.add(new IDCalendarItem(calItem));
        } // end for
	} // end _constructInvalidList(invalidList, calItemList, itemType)

	// Guess if this is a request in iTIP-sense
	private int _guessMethod(CalendarItem item)
	{
		// Returns 1 when there is no organizer or no attendee, 2 when the organizer is this
		// calendar by ID or related e-mail, otherwise 4; modifyCalendarItem passes the result to
		// storeCalendarItem as the method.
		Organizer theOrg = item.getOrganizer();
		if (theOrg == null)
			return 1;
		ArrayList theAttendees = item.getAttendees();
		if ((theAttendees == null) || (theAttendees.size() == 0))
			return 1;
		
		String theOrgValue = (String)theOrg.getValue();
		// The prefix test ignores case and removes seven characters, so "mailto:cal1" becomes
		// "cal1".
		if (theOrgValue.toUpperCase().startsWith("MAILTO:"))
			theOrgValue = theOrgValue.substring(7);
		
		if (theOrgValue.equalsIgnoreCase(this.getCalID())
			|| theOrgValue.equalsIgnoreCase(this.getRelatedEMailAddress()))
		{
			return 2;
		} else {
			return 4;
		} // end if (theOrgValue == attValue)
	} // end _guessMethod(item)

	// This item has to be imported if this user is neither the organizer
	// nor one of the attendees.
	private boolean _needImport(CalendarItem item)
	{
	    // An item with no organizer is never imported, only stored.
	    Organizer theOrg = item.getOrganizer();
	    if (theOrg == null)
	        return false;
	    
	    String theOrgValue = theOrg.getValue();
	    if (theOrgValue.toUpperCase().startsWith("MAILTO:"))
	        theOrgValue = theOrgValue.substring(7);
	    
	    if (theOrgValue.equalsIgnoreCase(this.getCalID())
	            || theOrgValue.equalsIgnoreCase(this.getRelatedEMailAddress()))
	        return false; // Good, I'm the organizer
	    
	    // get attendee list from this item
	    ArrayList theAttendees = item.getAttendees();
	    if ((theAttendees == null) || (theAttendees.size() == 0))
	        return true; // Good, no attendee
	    
	    // Attendee values are compared as they are, without the MAILTO removal applied to the
	    // organizer.
	    for (int i = 0; i < theAttendees.size(); i++) {
			Attendee att = (Attendee) theAttendees.get(i);
			String attValue = att.getValue();
			
			if (attValue.equalsIgnoreCase(this.getCalID())
	            || attValue.equalsIgnoreCase(this.getRelatedEMailAddress()))
				return false; // Good, I'm an invitee
	    } // end for (i = 0; ...)
	    return true; // No, I'm not the Organizer, I'm not one of the attendees
	} // end _needImport(item)
	
	/**
	 * Times are shifted into the calendar zone, else the store zone, else GMT. An item without an
	 * ID gets a random UUID first, which changes the caller's item. Types other than 2 are cast to
	 * VTodo; modifyCalendarItem calls this only for 2 or 4.
	 */
	private void _importItem(CalendarItem item)
	    throws ServiceException
	{
        VTimeZone timeZone = getVTimeZone();

		if ( timeZone == null) {
		    timeZone = _socsStore.getVTimeZone();
		} // end if
		
		if ( timeZone == null) {
			timeZone = VTimeZoneManager.GMTVTimeZone;
		} // end if
		_convertItemTimeZone(item, timeZone);
		
		VCalendar theCal = new VCalendar();
		if (item.getID() == null)
			item.setID(UUID.randomUUID().toString());
		if (item.getItemType() == 2)
		    theCal.addEvent((VEvent)item);
		else
		    theCal.addTodo((VTodo)item);

		// The item reaches the server as RFC 2445 text through importCalendar rather than through
		// storeCalendarItem.
		StringReader reader = new StringReader(theCal.toRFC2445());
		importCalendar(reader);
		reader.close();
	} // end _importItem(item)
	
    @Override
    public CalendarItem addCalendarItem(CalendarItem calendarItem) throws ServiceException {
    	return addCalendarItem(calendarItem, false);
    } // end addCalendarItem(calendarItem)
	
	CalendarItem addCalendarItem(CalendarItem calendarItem, boolean notify) throws ServiceException {
		// A single item is stored as THIS_INSTANCE, any other as THIS_AND_ALL.
		RecurrenceRule.ModifyRange modifyRange = calendarItem.isSingle() ? RecurrenceRule.ModifyRange.THIS_INSTANCE : RecurrenceRule.ModifyRange.THIS_AND_ALL;
		return modifyCalendarItem(calendarItem, modifyRange, notify);
	} // end addCalendarItem(calendarItem, notify)
    
    @Override
    public CalendarItem modifyCalendarItem(CalendarItem calendarItem, RecurrenceRule.ModifyRange modifier) throws ServiceException {
    	return modifyCalendarItem(calendarItem, modifier, false);
    } // end modifyCalendarItem(calendarItem, modifier)
    
    /**
     * Shared by add and modify.
     */
    CalendarItem modifyCalendarItem(CalendarItem calendarItem, RecurrenceRule.ModifyRange modifier, boolean notify) throws ServiceException {
        switch (calendarItem.getItemType()) {
        case 2:
        case 4:
            
            SOCSSession session = _getSOCSSession();
            SOCSICSRequest request = new SOCSICSRequest(session);
            // On the import path the caller's own item, with converted times and perhaps a new ID,
            // is returned without a refetch and without touching the cache.
            boolean needImport = _needImport(calendarItem);
            if (needImport) {
                _importItem(calendarItem);
                return calendarItem;
            } else {
			
                VCalendar theCalendar = null;

        		int method = _guessMethod(calendarItem);

                theCalendar = request.storeCalendarItem(
                    this, calendarItem, modifier, method, notify);
                
                _calProperties = theCalendar.getXProperties();
                
                List calItemList;
                if (calendarItem.getItemType() == 2)
                    calItemList = theCalendar.getEvents(); 
                else
                    calItemList = theCalendar.getTodos();
                CalendarItem calItem;
                                    
                // The refetch prefers the ID of the first returned component, copying it into the
                // caller's item; else the caller's ID; else the caller's item itself. The refetch
                // passes no RID, so it yields the series form.
                if (calItemList != null && calItemList.size() > 0) {
                    // well, let's fetch the item; let's use the very first one only
                    calItem = (CalendarItem) calItemList.get(0);
                    calendarItem.setID(calItem.getID());
                    
                    IDCalendarItem idItem = 
                        new IDCalendarItem(calItem.getID(), calItem.getItemType());
                    calItem = (CalendarItem)fetchCalendarItem(idItem);
                } else if (calendarItem.getID() != null) {
                    IDCalendarItem idItem = 
                        new IDCalendarItem(calendarItem.getID(), calendarItem.getItemType());
                    calItem = (CalendarItem)fetchCalendarItem(idItem); 
                } else {
                    calItem = calendarItem;
                } // end if
				
                SOCSUtils.dealWithAllDay(calItem);
				
                return calItem;
			
            } // end if (!needImport)
            
        // Both branches above return, so types 2 and 4 never fall into this case.
        case 8:
            throw new ServiceException("Can't modify VFreeBusy directly", 7);
			
        // A journal is rejected here but ignored without error by deleteCalendarItem.
        case 16:
            throw new ServiceException("SunONE doesn't support VJournal", 7);
			
        default:
            throw new ServiceException("Unknown calendar item type", 7);
        } // end switch
    } // end modifyCalendarItem(calendarItem, modifier, notify)
    
    @Override
    public void deleteCalendarItem(IDCalendarItem idItem, RecurrenceRule.ModifyRange modifier) throws ServiceException {
    	deleteCalendarItem(idItem, modifier, false);
    }

    public void _deleteCalendarItems(DateTime start, DateTime end, int itemTypes)
    	throws ServiceException
    {
		SOCSSession session = _getSOCSSession();
		SOCSICSRequest request = new SOCSICSRequest(session);
		
		VCalendar theCalendar = null;
        int types2delete = 0;
	    if (SOCSUtils.isBitSet(itemTypes, 2))
	        types2delete |= 2;
	    if (SOCSUtils.isBitSet(itemTypes, 4))
	        types2delete |= 4;
	    if (0 != types2delete) {
	        theCalendar = request.deleteCalendarItems(this, start, end, types2delete);
			_calProperties = theCalendar.getXProperties();
	    } // end if
    } // end _deleteCalendarItems(start, end, itemTypes)
    
    void deleteCalendarItem(IDCalendarItem idItem, RecurrenceRule.ModifyRange modifier, boolean notify) throws ServiceException {
        switch (idItem.getItemType()) {
        case 2:
        case 4:
            SOCSSession session = _getSOCSSession();
            SOCSICSRequest request = new SOCSICSRequest(session);
            
            VCalendar theCalendar = null;

            theCalendar = request.deleteCalendarItems(this, idItem, modifier, notify);
            
			_calProperties = theCalendar.getXProperties();

            break;
            
        case 8:
            throw new ServiceException("VFreeBusy can't be deleted directly", 7);
        case 16:
            break;
            
        default:
            throw new ServiceException("Unknown calendar item type", 7);
        } // end switch
    } // end deleteCalendarItem(idItem, modifier, notify)
    
    
    /**
     * The session is read from the store on each call; the calendar holds none itself.
     */
    private SOCSSession _getSOCSSession() {
        return getSOCSStore().getSOCSSession();
    } // end getSOCSSession();
    
    /**
     * The identifier is fixed by the constructor.
     */
    public void setID(String identifier) {
    	throw new  UnsupportedOperationException("can't setID in SOCSCalendar.");
    }
	
	public Folder getParentFolder() {
		return null;
	}
    
    public int getItemType() {
    	return 1;
    }
    
    /**
     * Calendar ID "cal1" gives "/cal1".
     */
    public String getFolderPath() {
    	return "/" + getCalID();
    } // end getFolderPath()
    
    public void open() { ; }
    
    public void close() { ; }

    /**
     * Asks the store on every call; an error answers false.
     */
    public boolean isSubscribed() {
        List<String> cidList;
        try {
            cidList = getSOCSStore().getSubscribedCalIDs();
        } catch (ServiceException se) {
        	return false;
        }
        return cidList.contains(calId);
    }
	
    public boolean get_calSubscribed() {

        return _calSubscribed;
    } // end get_calSubscribed()
    
    public void set_calSubscribed(boolean val) {
        _calSubscribed = val;
    } // end set_calSubscribed(val)

    @Override
    public List<ICalendar> getSubCalendars(boolean isRecursively) {
        return null;
    } // end getSubCalendars(isRecursively)
    
    @Override
    public SOCSCalendar getSubCalendar(String relativePath, boolean createIfMissing) {
        return null;
    }
    
    @Override
    public int getCapability() {
    	// Base value 33; primary version 2 or lower adds 0x40, giving 97.
    	int retVal = 33;
    	if (getPrimaryWCAPVersion() <= 2)
    	    retVal |= 0x40;
        return retVal;
    } // end getCapability
    
    @Override
    public int getCalendarType() {
        return 0;
    } // end getCalendarType()
    
    @Override
    public void addVTimeZone(VTimeZone vtz) throws ServiceException {
    	throw new ServiceException("SOCS Calendar doesn't support customized VTimeZone!",
    			8);
    } // end addVTimeZone

    
    @Override
    public String getRelatedEMailAddress() {
        // When this preference is null, the equalsIgnoreCase comparisons in _guessMethod and
        // _needImport simply fail for it.
        return _socsStore.getPreference("X-NSCP-WCAP-PREF-mail");
    } // end getRelatedEMailAddress
    
    public void setDisplayName(String displayName) throws ServiceException {
        Properties props = new Properties();
        props.setProperty("name", displayName);
        setCalProps(props);
        // The local name changes only after setCalProps succeeds.
        this.displayName = displayName;
    } // end setDisplayName()
    
    @Override
    public String getDisplayName() {
        // If the properties are already cached, getCalProps returns early without setting the
        // name, so the ID is used and kept. An error returns the ID without storing it.
        try {
            if (displayName == null) {
                getCalProps();
                if (displayName == null)
                    displayName = getCalID();
            } // end if
            return displayName;
        } catch (ServiceException se) {
            // we return the id instead when error occurs
            return getCalID();
        } // end try/catch
    } // end getDisplayName()

    /**
     * Tokens split on ";" are parsed; unparsable ones and "@@" users are skipped, since
     * setPermissions preserves those. Each parsed entry merges into the first existing entry that
     * accepts it. No property gives an empty array.
     */
    public ACE[] getPermissions() throws ServiceException {
        Properties props = getCalProps();
        String aceString = null;
        aceString = props.getProperty("X-NSCP-CALPROPS-ACCESS-CONTROL-ENTRY");

        if (aceString == null)
            return new ACE[0];
        
        StringTokenizer st = new StringTokenizer(aceString, ";");
        List aceList = new ArrayList();
        while (st.hasMoreTokens()) {
            String aceSt = st.nextToken();
            SOCSACE ace;
            try {
                ace = SOCSUtils.SOCSStringToACE(aceSt);
            } catch (IllegalArgumentException iae) {
                continue;
            } // end try/catch
            if (ace.getUserName().startsWith("@@"))
                continue;
            boolean merged = false;
            for (int i = 0; i < aceList.size(); i++) {
                SOCSACE acei = (SOCSACE) aceList.get(i);
                merged = acei.merge(ace);
                if (merged)
                    break;
            } // end for
            if (!merged)
                aceList.add(ace);
        } // end while
        ACE[] aces = new ACE[aceList.size()];
        aceList.toArray(aces);
        return aces;
    } // end getPermissions()

    
    /**
     * Every element is cast to SOCSACE, and the caller's array is reordered in place.
     */
    public void setPermissions(ACE[] permissions) throws ServiceException {
        
        // we'd like to put all the deny ACE's in front of grant ACE's
        int firstDeny = 0;
        // Swaps each deny into the next front slot. [G1, D1, G2, D2] becomes [D1, G1, G2, D2],
        // then [D1, D2, G2, G1]: denies come first, but grants may change order.
        for (int i = 0; i < permissions.length; i++) {
            SOCSACE permissionAce = (SOCSACE) permissions[i];
            if (permissionAce.getOperation() == SOCSACE.Operation.DENY) {
                if (firstDeny < i) {
                    SOCSACE tmpAce = (SOCSACE) permissions[firstDeny];
                    permissions[firstDeny] = permissions[i];
                    permissions[i] = tmpAce;
                } // end if
                firstDeny++;
            } // end if
        } // end for
        
        // we eliminate any ACE's that spans twice or more in different ACE's
        List aceList = new ArrayList();
        // Entries merge into the first kept entry that accepts them, as in getPermissions.
        for (int i = 0; i < permissions.length; i++) {
            boolean merged = false;
            for (int j = 0; j < aceList.size(); j++) {
                SOCSACE acej = (SOCSACE) aceList.get(j);
                merged = acej.merge((SOCSACE) permissions[i]);
                if (merged)
                    break;
            } // end for
            if (!merged)
                aceList.add(permissions[i]);
        } // end for
        
        // also, we need to construct a string
        StringBuffer aclBuf = new StringBuffer();
        for (int i = 0; i < aceList.size(); i++) {
            SOCSACE ace = (SOCSACE) aceList.get(i);
            aclBuf.append(SOCSUtils.ACEtoSOCSString(ace));
            aclBuf.append(';');
        } // end for

        // append all the preserved ACE's
        Properties props = getCalProps();
        String aceString = null;
        aceString = props.getProperty("X-NSCP-CALPROPS-ACCESS-CONTROL-ENTRY");
        if (aceString != null) {
            StringTokenizer st = new StringTokenizer(aceString, ";");
            while (st.hasMoreTokens()) {
                String aceSt = st.nextToken();
                if (aceSt.startsWith("@@")) {
                    aclBuf.append(aceSt);
                    aclBuf.append(';');
                } // end if
            } // end while
        } // end if
        
        // Drops the last separator; with no entries at all, "acl" is sent as an empty string.
        if (aclBuf.length() > 0 && aclBuf.charAt(aclBuf.length() - 1) == ';')
            aclBuf.deleteCharAt(aclBuf.length() - 1);
        
        Properties aclProps = new Properties();
        aclProps.setProperty("acl", aclBuf.toString());
        setCalProps(aclProps);
    } // end setPermissions(permissions)

    
    @Override
    public boolean canRead() {
        // Read is right 1 on the items context.
        return _canDo(1);
    } // end canRead()
    
    @Override
    public boolean canWrite() {
        // Writing needs both right 2 and right 4.
        return (_canDo(2) && _canDo(4));
    } // end canWrite()


    /**
     * An owner is allowed at once. Otherwise the first ACE answering -1 (deny) or 1 (grant) for
     * the user decides and 0 moves on; no decision or an error gives false. For a user with a deny
     * entry before a grant, -1 comes first and the answer is false.
     */
    private boolean _canDo(int permission) {
        // First, check if current calendar session has owner privilege over this calendar
        if (isUserTheOwner())
            return true;
        // else it is not owner, go on checking the ACE's
        try {
            CalendarSession calSession = getCalStore().getCalSession();
            String userName = (String) calSession.getProperty("user");
            // get ACE's for this calendar (it is going to be read from server
            // if ACE is not properly cached)
            ACE[] aces = getPermissions();
            // scan ACE's for proper privilege
            for (int i = 0; i < aces.length; i++) {
                // we don't suppose there is any customized ACE in this scan
                SOCSACE ace = (SOCSACE) aces[i];
                switch (ace.hasRight(userName, SOCSACE.Context.ITEMS, permission)) {
                case -1:
                    return false;
                case 1:
                    return true;
                } // end switch
            } // end for
            return false;
        } catch (ServiceException se) {
            return false;
        } // end try/catch
    } // end _canDo(permission)

    
    @Override
    public CalendarItem createCalendarItem(int type) {
        // Types 2, 4 and 16 get an organizer built from the session's user and this calendar's ID;
        // type 8 gets none.
        CalendarItem calItem = super.createCalendarItem(type);
        switch (type) {
        case 2:
        case 4:
        case 16:
	        String cn = getCalStore().getCalSession().getProperty("user");
	        Organizer org1 = new Organizer(cn, this.getCalID());
	        calItem.setOrganizer(org1);
	        break;
        } // end switch
        return calItem;
    } // end createCalendarItem
}
