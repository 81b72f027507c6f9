/*
 * Abstract calendar folder that maps the generic Folder and Item operations onto calendar-specific
 * methods, which concrete subclasses implement against their store. Overloads turn a duration or a
 * missing end into a start/end range before delegating to the abstract fetch and delete methods.
 * Component types are single-bit flags that callers OR together into an itemTypes mask. A
 * CalendarQuery fetch picks either the range lookup or the last-modified lookup and then filters
 * the result by the query's requirements. adjustToMaster is a standalone helper that moves a
 * recurrence instance onto its master's date.
 */
package org.pelrarix.groupware.glow.calendar;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public abstract class ICalendar implements Folder {

////////////////////////////////////////////////////////////////////////////////
/////////////////////////// FIELDS & CONSTANTS ////////////////////////////////

     public final static int VCALENDAR = 1<<0;
     /**
      * Each component type occupies its own bit, so several can be OR-ed into one itemTypes mask
      * and createCalendarItem can switch on a single flag.
      */
     public final static int VEVENT = 1<<1;
     public final static int VTODO = 1<<2;
     public final static int VFREEBUSY = 1<<3;
     public final static int VJOURNAL = 1<<4;
     public final static int VTIMEZONE = 1<<5;
     public final static int VTIMEZONESTANDAR = 1<<6;
     public final static int VALARM = 1<<7;
     public final static int VALL =
             VEVENT | VTODO | VJOURNAL;

     protected String calId;
     protected String displayName;
     protected final int folderType;

     //======================== Calendar Types ==================================
     final public static int SOCS_CALENDAR = 0x00;
     final public static int EXCHANGE_CALENDAR = 0x01;
     final static public int LOCAL_CALENDAR = 0x02;

     //======================= Fetch Mode =======================================
     final public static int MASTER_ONLY = 0x00;
     /**
      * getFetchMode reports one of these, and deleteCalendarItems chooses its delete range from
      * it.
      */
     final public static int ALL_INSTANCES = 0x01;

     //======================= Calendar Capability ==============================
     final public static int SUPPORT_ALL = 0;
     /**
      * Capability values are bit flags, with SUPPORT_ALL as 0 meaning no flag set; a mask can
      * combine several restrictions.
      */
     final public static int NO_REPEAT_ALARM = 0x1;
     final public static int NO_AUDIO_ALARMS = 0x2;
     final public static int NO_DISPLAY_ALARMS = 0x4;
     final public static int NO_EMAIL_ALARMS = 0x8;
     final public static int NO_PROCEDURE_ALARMS = 0x10;
     final public static int ONE_ALARM_ONLY = 0x20;
     final public static int ORGANIZER_MUST_ATTEND = 0x40;
     final public static int NO_RECUR_TODO = 0x80;

     /**
      * 0x2 | 0x4 | 0x8 | 0x10 = 0x1E, every alarm-kind flag; it does not include NO_REPEAT_ALARM
      * or ONE_ALARM_ONLY.
      */
     final public static int NO_ALARM =
         NO_AUDIO_ALARMS | NO_DISPLAY_ALARMS |
         NO_EMAIL_ALARMS | NO_PROCEDURE_ALARMS;

     //===================== CONSTRUCTORS =====================================
     protected ICalendar(String calId) {
         // Both shorter constructors fall back to folder type 6; the display name stays null here.
         this(calId, (String)null, 6);
     }

     protected ICalendar(String calId, String displayName) {
         this(calId, displayName, 6);
     }

     protected ICalendar(String calId, String displayName, int folderType) {
         this.calId = calId;
         this.displayName = displayName;
         this.folderType = folderType;
     }

////////////////////////////////////////////////////////////////////////////////

    public String getCalID() {
        return calId;
    }

    /*
     * This is the CalComp id
     */
    public String getID() {
        return calId;
    }

    public org.pelrarix.groupware.glow.common.service.Store getStore() {
        return getCalStore();
    }

    public abstract CalendarStore getCalStore();

    /**
     * A calendar that can be neither read nor written does not count as read-only by this test.
     */
    public boolean isReadOnly() {
        return canRead() && !canWrite();
    }

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public boolean isFolder() { return true; }

    public abstract String getRelatedEMailAddress();

    public org.pelrarix.groupware.glow.common.service.Item
            createItem(int itemType) {
        return createCalendarItem(itemType);
    }

    public org.pelrarix.groupware.glow.common.service.Item
            addItem(org.pelrarix.groupware.glow.common.service.Item item)
            throws ServiceException {
            // Items of any other type are ignored and null is returned, without an exception.
            if (item instanceof CalendarItem) {
                return addCalendarItem((CalendarItem)item);
            } else {
                return null;
            }
    }

    public List<org.pelrarix.groupware.glow.common.service.Item>
            getItems() throws ServiceException {
        // Fetches every VALL type with a null start and end, leaving the meaning of an open range
        // to the subclass. The items are then copied because a List<CalendarItem> cannot be
        // returned as a List<Item>.
        List<CalendarItem> calItems = fetchCalendarItems();
        List<org.pelrarix.groupware.glow.common.service.Item> items =
            new ArrayList<org.pelrarix.groupware.glow.common.service.Item>(
                calItems.size());
        for (int i=0; i<calItems.size(); i++) {
            items.add(calItems.get(i));
        }
        return items;
    }

    public void deleteItem(org.pelrarix.groupware.glow.common.service.Item item)
            throws ServiceException {
        if (item instanceof CalendarItem) {
            // Generic deletes always remove the whole series (THIS_AND_ALL); an item of any other
            // type is silently ignored.
            deleteCalendarItem((CalendarItem)item, RecurrenceRule.ModifyRange.THIS_AND_ALL);
        } else if (item instanceof IDCalendarItem) {
            deleteCalendarItem((IDCalendarItem)item, RecurrenceRule.ModifyRange.THIS_AND_ALL);
        }
    }

    public int getFolderType() {
        return folderType;
    }

    public abstract Properties getCalProps() throws ServiceException;

    public String getCalProp(String propName) throws ServiceException {
        return getCalProps().getProperty(propName);
    }

    public abstract void setCalProps(Properties calProps)
            throws ServiceException;

    public void setCalProp(String name, String value)
            throws ServiceException {
        // Reads the whole property set, changes one entry and writes the whole set back, so each
        // call costs one getCalProps and one setCalProps.
        Properties props = getCalProps();
        props.setProperty(name, value);
        setCalProps(props);
    }

    public boolean isUserTheOwner() {
        // The owner checked is the "user" property of the store's session.
        return isUserTheOwner(
                getCalStore().getCalSession().getProperty("user"));
    }

    public abstract boolean isUserTheOwner(String owner);

    public CalendarItem getMasterItem(CalendarItem calItem)
            throws ServiceException {
        // A single or master item is returned unchanged. For an instance, a lookup key carrying
        // its ID and type, with null as the second argument, fetches the item stored under that
        // ID.
        if ( calItem.isSingle() || calItem.isMaster() ) {
            return calItem;
        } else {
            IDCalendarItem item =
                    new IDCalendarItem(calItem.getID(), null, calItem.getItemType());
            return fetchCalendarItem(item);
        }
    }

    public abstract VTimeZone getVTimeZone()  throws ServiceException;

    public abstract List<VTimeZone> getVTimeZones()
            throws ServiceException;

    public abstract void addVTimeZone(VTimeZone vTimeZone)
            throws ServiceException;

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Creates a new CalendarItem of the given type, associated with
     * this calendar.
     *
     * @param itemType
     *      The type of the component
     * @return
     *      null or the corresponding {@link
     *     org.pelrarix.groupware.glow.calendar.CalendarItem  CalendarItem}
     *     object.
     */
    public CalendarItem createCalendarItem(int itemType) {
        CalendarItem calItem;
        // Only one flag at a time is accepted: VCALENDAR, VTIMEZONE, VTIMEZONESTANDAR or a
        // combined mask such as VALL reach the default branch and return null.
        switch (itemType) {
            case VEVENT:
                calItem = new VEvent();
                break;
            case VTODO:
                calItem = new VTodo();
                break;
            case VFREEBUSY:
                calItem = new VFreeBusy();
                break;
            case VJOURNAL:
                calItem = new VJournal();
                break;
            case VALARM:
                calItem = new VAlarm();
                break;
            default:
                return null;

        }
        // Every item created here is linked back to this calendar before it is returned.
        calItem.setCalendar(this);

        return calItem;
    }

    public abstract CalendarItem addCalendarItem(CalendarItem calItem)
            throws ServiceException;

    public CalendarItem createCalendarItem(int itemType, String id) {
        // itemType must be one that the one-argument overload accepts; otherwise item is null and
        // setID throws a NullPointerException.
        CalendarItem item = createCalendarItem(itemType);
        item.setID(id);
        return item;
    }

    public org.pelrarix.groupware.glow.common.service.Item
            createItem(int itemType, String id) {
        return createCalendarItem(itemType, id);
    }

    public int getFetchMode() {
        // The base class reports MASTER_ONLY, so deleteCalendarItems deletes whole series unless a
        // subclass overrides this.
        return MASTER_ONLY;
    }

    public List<CalendarItem> fetchCalendarItems()
            throws ServiceException {
        return fetchCalendarItems(VALL);
    }

    public List<CalendarItem> fetchCalendarItems(int itemTypes)
            throws ServiceException {
        // Passes null for both ends of the range; what an open range covers is left to the
        // implementing class.
        return fetchCalendarItems((DateTime)null,
                (DateTime)null, itemTypes);
    }

    public List<CalendarItem> fetchCalendarItems(DateTime start,
            Duration duration, int itemTypes)
            throws ServiceException {
        // Unlike the DateTime overload, this one rejects null arguments up front, because
        // start.adjust(duration) needs both to compute the end.
        if( null == start) {
            throw new IllegalArgumentException("Illegal Argument: null start");
        } else if( null == duration) {
            throw new IllegalArgumentException("Illegal Argument: null duration");
        }

        DateTime end = start.adjust(duration);
        return fetchCalendarItems(start, end, itemTypes);
    }

    public abstract List<CalendarItem> fetchCalendarItems(DateTime start,
            DateTime end, int itemTypes)
            throws ServiceException;

    public List<CalendarItem> fetchCalendarItems(CalendarQuery query)
            throws ServiceException {
        DateTime start = query.getStartTime();
        DateTime end = query.getEndTime();
        int itemTypes = query.getItemTypes();
        boolean byRange = query.isByRange();
        List<CalendarItem> calItems;
        // byRange selects the occurrence-range lookup; otherwise start and end bound the
        // last-modified time through fetchCalItemsByLastMod.
        if (byRange)
            calItems = fetchCalendarItems(start, end, itemTypes);
        else
            calItems = fetchCalItemsByLastMod(start, end, itemTypes);
        return filter(calItems, query);
    }

    static private List<CalendarItem> filter(List<CalendarItem> calItems,
                                CalendarQuery query) {
        // With no list or no requirements, the same list instance is returned; otherwise a new
        // list holds only the items the query accepts.
        if (calItems == null || query.getRequirements() == null)
            return calItems;
        ArrayList<CalendarItem> itemList = new ArrayList<CalendarItem>();
        for (CalendarItem calItem : calItems) {
            if (query.isSatisfiedBy(calItem, false))
                itemList.add(calItem);
        }
        return itemList;
    }

    public List<CalendarItem> fetchCalItemsByLastMod(DateTime start,
            Duration duration, int itemTypes)
            throws ServiceException {
        // Unlike the range overload there is no null check, so start must be non-null because
        // adjust is called on it.
        DateTime end = start.adjust(duration);
        return fetchCalItemsByLastMod(start, end, itemTypes);
    }

    public List<CalendarItem> fetchCalItemsByLastMod(DateTime start,
            int itemTypes)
            throws ServiceException {
        return fetchCalItemsByLastMod(start, (DateTime)null, itemTypes);
    }

    public abstract List<CalendarItem> fetchCalItemsByLastMod(DateTime start,
            DateTime end, int itemTypes)
            throws ServiceException;

    public abstract CalendarItem fetchCalendarItem(IDCalendarItem item)
            throws ServiceException;

    public abstract List<CalendarItem> fetchDeletedItems(DateTime start,
            DateTime end, int itemTypes)
            throws ServiceException;

    public List<CalendarItem> fetchDeletedItems(DateTime start,
            Duration duration, int itemTypes)
            throws ServiceException {
        DateTime end;
        // A null duration leaves the end null, which the abstract overload receives as an
        // open-ended range.
        if (duration == null)
            end = null;
        else
            end = start.adjust(duration);
        return fetchDeletedItems(start, end, itemTypes);
    }

    public List<CalendarItem> fetchDeletedItems(DateTime start,
            int itemTypes)
            throws ServiceException {
        return fetchDeletedItems(start, (DateTime)null, itemTypes);
    }

    public abstract VFreeBusy fetchFreeBusy(DateTime start, DateTime end)
            throws ServiceException;

    public abstract List<VFreeBusy> fetchFreeBusys(List<String> calIds,
            DateTime start, DateTime end)
            throws ServiceException;

    public abstract boolean verifyCalendarItem(IDCalendarItem item)
            throws ServiceException;

    public abstract List<IDCalendarItem> verifyCalendarItems(
            List<IDCalendarItem> items)
            throws ServiceException;

    /**
     * Stores the changes made to the given CalendarItem, applied to the
     * instances selected by the modifier.
     *
     * @return the modified CalendarItem
     */
    public abstract CalendarItem 
            modifyCalendarItem(CalendarItem calItem, RecurrenceRule.ModifyRange modifier)
            throws ServiceException;

    public org.pelrarix.groupware.glow.common.service.Item modifyItem(
            org.pelrarix.groupware.glow.common.service.Item item)
            throws ServiceException {
        if (item instanceof CalendarItem) {
            // Generic modifications are applied to every instance (THIS_AND_ALL); non-calendar
            // items return null.
            return modifyCalendarItem((CalendarItem)item, RecurrenceRule.ModifyRange.THIS_AND_ALL);
        } else {
            return null;
        }
    }

    public void deleteCalendarItem(CalendarItem calendarItem,
            RecurrenceRule.ModifyRange modifier)
            throws ServiceException {
        // The item is reduced to an IDCalendarItem key so that all deletes go through the one
        // abstract method.
        deleteCalendarItem(new IDCalendarItem(calendarItem),
                modifier);
    }
    public abstract void deleteCalendarItem(IDCalendarItem item,
            RecurrenceRule.ModifyRange modifier)
            throws ServiceException;


    /**
     * Deletes the items of the given types fetched for the range
     * from start to end.
     * @param start
     * @param end
     */
    public void deleteCalendarItems(DateTime start, DateTime end,
            int itemTypes)
            throws ServiceException {
        // With MASTER_ONLY, each fetched item is deleted together with its whole series. Otherwise
        // only the fetched instance goes, so deleting one fetched occurrence does not also remove
        // the others in its series.
        RecurrenceRule.ModifyRange modifier =
                (getFetchMode()==MASTER_ONLY) ?
            RecurrenceRule.ModifyRange.THIS_AND_ALL :
            RecurrenceRule.ModifyRange.THIS_INSTANCE;
        // The full list is fetched before the first delete, so deletions do not change the set
        // being iterated.
        List<CalendarItem> delItems = fetchCalendarItems(start, end, itemTypes);
        for (CalendarItem delItem : delItems)
            deleteCalendarItem(delItem, modifier);
    }

    public void exportCalendar(Writer writer) throws ServiceException {
        exportCalendar(null, null, writer);
    }

    public void exportCalendar(DateTime start, DateTime end, Writer writer)
            throws ServiceException {
        // Export and import are delegated to the store under this calendar's ID; the one-argument
        // overloads pass null for both start and end.
        getCalStore().exportCalendar(getID(), start, end, writer);
    }

    public void importCalendar(Reader reader) throws ServiceException {
        importCalendar(null, null, reader);
    }

    public void importCalendar(DateTime start, DateTime end, Reader reader)
            throws ServiceException {
        getCalStore().importCalendar(calId, start, end, reader);
    }

    public DateTime getCurrentDateTime() {
        // The current time is taken from the store rather than from the local clock.
        return getCalStore().getStoreDateTime();
    }

    public abstract List<ICalendar> getSubCalendars(boolean isRecursively)
            throws ServiceException;

    public abstract ICalendar getSubCalendar(String name,boolean create)
            throws ServiceException;

    public List<Folder> getSubFolders(boolean isRecursively)
            throws ServiceException {
        // Copied into a new List<Folder> because a List<ICalendar> cannot be returned as a
        // List<Folder>.
        List<Folder> folders = new ArrayList<Folder>(getSubCalendars(isRecursively));
        return folders;
    }

    public org.pelrarix.groupware.glow.common.service.Folder
            getSubFolder(String name,boolean create) throws ServiceException{
        return getSubCalendar(name, create);
    }

    public abstract int getCapability();

    /**
     * Moves the given instance onto the date of its master, shifting its
     * end, completion time, exception dates and absolute alarm triggers
     * accordingly, and clears its recurrence id.
     *
     * @param calItem the instance to adjust
     * @param master the master item
     */
    public static void adjustToMaster( CalendarItem calItem, CalendarItem master ) {

        //reset dtstart
        DateTime ds = calItem.getStartTime();
        // ds holds the instance's original start. Every offset below is measured from it and
        // applied to the new start, so it must not be re-read after setStartTime. Here the
        // master's start gets the instance's year, month and day of month, and the gap from that to ds is added to
        // the master's start. Example: master Mar 3 10:00, instance Mar 17 14:00 → dt Mar 17
        // 10:00, d 4h, new start Mar 3 14:00.
        DateTime dt0 = master.getStartTime();
        // Day 1 is set before the year and month so that a master day such as 31 cannot roll a
        // shorter target month forward when the month is changed.
        DateTime dt = dt0.getSettedDateTime(Calendar.DATE, 1);
        dt = dt.getSettedDateTime(Calendar.YEAR, ds.get(Calendar.YEAR));
        dt = dt.getSettedDateTime(Calendar.MONTH, ds.get(Calendar.MONTH));
        dt = dt.getSettedDateTime(Calendar.DATE, ds.get(Calendar.DATE));
        Duration d = new Duration( dt, ds );
        dt = master.getStartTime().adjust(d);
        // An all-day instance stays all-day after the shift.
        if ( ds.isAllDay() )
            dt = dt.getAllDay();
        calItem.setStartTime(dt);

        //reset dtend
        d = new Duration( ds, calItem.getEndTime() );
        // The end keeps the instance's original length; an instance from 14:00 to 15:30 whose
        // start moves to day 3 at 14:00 ends on day 3 at 15:30.
        dt = calItem.getStartTime().adjust(d);
        if ( ds.isAllDay() )
            dt = dt.getAllDay();
        calItem.setEndTime(dt);

        //reset completion time
        if ( calItem.getDtCompleted() != null ) {
            // The completion time keeps its original offset from the old start, measured from ds
            // and applied to the new start.
            d = new Duration( ds, calItem.getDtCompleted() );
            dt = calItem.getStartTime().adjust(d);
            calItem.setDtCompleted(dt);
        }

        //reset EXDATE
        ArrayList<DateTime> exdates = master.getExceptionDates();
        // Each master exception date is re-expressed in the time zone of the instance's new start.
        // It is then made all-day or given that start's hour, minute and second, and the resulting
        // list is set on the instance.
        if ( exdates!= null && exdates.size() > 0 ) {
            for( int i=0; i<exdates.size(); i++ ) {
                DateTime exdate = exdates.get(i);
                exdate = new DateTime(exdate.getTime(),
                        calItem.getStartTime().getVTimeZone());
                if ( ds.isAllDay() )
                    exdate = exdate.getAllDay();
                else {
                    exdate = exdate.getSettedDateTime(Calendar.HOUR_OF_DAY,
                            calItem.getStartTime().get(Calendar.HOUR_OF_DAY) );

                    exdate = exdate.getSettedDateTime(Calendar.MINUTE,
                            calItem.getStartTime().get(Calendar.MINUTE) );

                    exdate = exdate.getSettedDateTime(Calendar.SECOND,
                            calItem.getStartTime().get(Calendar.SECOND) );
                    
                }
                exdates.set(i, exdate);
            }
            calItem.setExceptionDates(exdates);
        }

        //reset Trigger in alarms
        ArrayList<VAlarm> alarms = calItem.getAlarms();
        if ( alarms != null && alarms.size() > 0 ) {
            Trigger trigger;
            for( VAlarm alarm : alarms ) {
                trigger = alarm.getTrigger();
                // Only absolute triggers move; a trigger 30 minutes before the old start ends up
                // 30 minutes before the new start, while related triggers are left as they are.
                if ( !trigger.isRelated() ) {
                    d = new Duration( ds, trigger.getAbsTime() );
                    dt = calItem.getStartTime().adjust(d);
                    alarm.setTrigger(new Trigger(dt));
                }
            }
            calItem.setAlarms(alarms);
        }

        //set recurrence-id to null
        calItem.setRecurrenceID(null);
    }

    public abstract int getCalendarType();
}
