/*
 * Presents an online calendar store and a local offline store as one CalendarStore, sending each
 * call to one of them according to the session's current mode. Online or local mode uses the
 * online store, while offline mode uses the offline copy or throws for operations it cannot do.
 * Calendars are handed out as CachedICalendar wrappers kept in a map by ID, so repeated lookups
 * return the same object. goOnline and goOffline set the current store and pass the switch on to
 * every cached calendar. _curStore stays null until one of them runs, so getCalendar,
 * verifyCalendarId, getStoreDateTime and close need that first.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.event.EventListenerList;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendarSettings;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendarStore;
import org.pelrarix.groupware.glow.calendar.util.Parser;
import org.pelrarix.groupware.glow.calendar.util.ParserFactory;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class CachedCalendarStore extends CalendarStore {

  /**
   * Keys under which goOnline records the online store's answers, so that offline mode can still
   * return them.
   */
  private static final String DEFAULT_CAL_ID = "Default_Calendar_ID";
  private static final String PATH_SEPARATOR = "Path_Separator";

  /**
   * Codes passed to _fireCachedCalendarStoreEvent to choose which listener method is called.
   */
  private static final int CALENDAR_ADDED   = 0;
  private static final int CALENDAR_REMOVED = 1;
  private static final int CALENDAR_CHANGED = 2;

  private CachedCalendarSession _session;
  private CalendarStore _onlineStore;
  private CalendarStore _curStore;
  private LocalCalendarStore _offlineStore;
  /**
   * Wrappers keyed by verified calendar ID; goOnline and goOffline walk every entry.
   */
  private HashMap<String, CachedICalendar> _calendarsMap = 
    new HashMap<String, CachedICalendar>();

  /**
   * Filled from the session's properties file at construction and rewritten by each goOnline.
   */
  private Properties _props = new Properties();

  private EventListenerList _listenerList = new EventListenerList();

  /**
   * The online store stays null until goOnline, so open in online or local mode needs goOnline to
   * have run first.
   */
  CachedCalendarStore(CachedCalendarSession session) {
    _session = session;
    _onlineStore = null;
    _loadProps();
  }

  @Override
  public CachedCalendarSession getCalSession() {
    return _session;
  }

  public CalendarStore getOnlineStore() {
    return _onlineStore;
  }

  LocalCalendarStore getOfflineStore() {
    return _offlineStore;
  }
  
  @Override
  public CachedICalendar getCalendar(String cid) throws ServiceException {
    // The current store normalises the ID, and a null result means there is no such calendar, so
    // null is returned.
    cid = verifyCalendarId(cid);
    if (cid == null) {
      return null;
    }
    if (_calendarsMap.get(cid) != null) {
      return _calendarsMap.get(cid);
    }
    // The ID is also tried with a trailing slash, so a lookup for "work" finds a wrapper stored as
    // "work/".
    if (_calendarsMap.get(cid+"/") != null) {
      return _calendarsMap.get(cid+"/");
    }
    // On a miss, a new wrapper is cached under the verified ID, so later calls return this same
    // object.
    CachedICalendar cachedCal = new CachedICalendar(this, cid);
    _calendarsMap.put(cid, cachedCal);
    return cachedCal;
  }

  @Override
  public List<ICalendar> getCalendars(String rootPath, boolean isRecursively)
          throws ServiceException {
    List<ICalendar> list = new ArrayList<ICalendar>();
    if (isOnline() || isLocal()) {
      // Each calendar the online store lists is run through getCalendar so callers get the shared
      // wrappers; IDs that fail verification are dropped.
      List<ICalendar> cals = _onlineStore.getCalendars(rootPath,isRecursively);
      if (cals == null) {
        return list;
      }
      for (ICalendar cal : cals) {
        String calid = cal.getCalID();
        ICalendar cachedCal = getCalendar(calid);
        if (cachedCal == null) {
          continue;
        }
        list.add(cachedCal);
      }
    }
    else {
      // Offline, every directory at any depth under the cache directory plus rootPath counts as a
      // calendar, named by its path relative to that root.
      LocalCalendarSettings localSettings = 
      	new LocalCalendarSettings(_session);
      String path = localSettings.getLocalCacheDir() + rootPath;
      List<String> calNameList = new ArrayList<String>();
      listCals(path, null, calNameList);
      for (String calName : calNameList) {
        list.add(getCalendar(calName));
      }
    }
    return list;
  }

  /**
   * Walks depth-first, adding each subdirectory's path relative to root before descending into it.
   * For root/work/team the result is "work" and then "work/team". A path that is not a readable
   * directory gives a null listing and adds nothing.
   */
  private static void listCals(String root, String relativeRoot,
          List<String> result) {
    if (result == null) {
      return;
    }
    String path = relativeRoot == null ? root : root + "/"+ relativeRoot;
    File file = new File(path);
    String[] names = file.list();
    if (names != null) {
      for (String name : names) {
        String fullName = relativeRoot == null ? name : relativeRoot + "/" + name;
        File subfile = new File(root + "/" + fullName);
        if (subfile.isDirectory()) {
          result.add(fullName);
          listCals(root, fullName, result);
        }
      }
    }
  }

  @Override
  public List<ICalendar> getSubscribedCalendars(String rootPath, 
                                                boolean isRecursively) 
      throws ServiceException {
    if (isOnline() || isLocal()) {
      List<ICalendar> cals = 
      	_onlineStore.getSubscribedCalendars(rootPath,isRecursively);
      List<ICalendar> subscribedCals = new ArrayList<ICalendar>();
      for (ICalendar cal : cals) {
        CachedICalendar cCal = getCalendar(cal.getCalID());
        if (cCal != null) {
          subscribedCals.add(cCal);
        }
      }
      return subscribedCals;
    }
    else {
      // Offline, subscription listing always fails with error code 8.
      throw new ServiceException("Not supported while work offline", 8);
    }
  }

  @Override
  public String verifyCalendarId(String cid) throws ServiceException {
    return _curStore.verifyCalendarId(cid);
  }
  
  @Override
  public String getDefaultCalendarId() throws ServiceException {
    if (isOnline() || isLocal()) {
      return _onlineStore.getDefaultCalendarId();
    }
    // Offline, this is the value saved by the last goOnline, or null if none was ever saved.
    return _props.getProperty(DEFAULT_CAL_ID);
  }

  @Override
  public ICalendar subscribeCalendar(String cid) throws ServiceException {
    if (isOnline() || isLocal()) {
      return _onlineStore.subscribeCalendar(cid);
    }
    throw new ServiceException("Not supported while offline", 8);
  }

  @Override
  public void unsubscribeCalendar(String cid) throws ServiceException {
    if (isOnline() || isLocal()) {
      _onlineStore.unsubscribeCalendar(cid);
    }
    else {
      throw new ServiceException("Not supported while offline", 8);
    }
  }

  @Override
  public CachedICalendar createCalendar(String cid) throws ServiceException {
    return createCalendar(cid, null);
  }
  
  @Override 
  public CachedICalendar createCalendar(String cid, Properties props) 
          throws ServiceException {
    if (isOnline() || isLocal()) {
      ICalendar cal = _onlineStore.createCalendar(cid, props);
      // The wrapper is keyed by the ID the online store returned, which need not equal cid, and
      // listeners are then told of the addition.
      CachedICalendar cachedCal = new CachedICalendar(this, cal.getID());
      _calendarsMap.put(cachedCal.getCalID(), cachedCal);
      // notify others
      _fireCachedCalendarStoreEvent(
      		new CachedCalendarStoreEvent(this, cachedCal.getCalID()), CALENDAR_ADDED);
      return cachedCal;
    }
    throw new ServiceException("Not supported while offline", 8);
  }

  @Override
  public void deleteCalendar(String cid) throws ServiceException {
    if (isOnline() || isLocal()) {
      _onlineStore.deleteCalendar(cid);
      // Local mode has no offline store, so only the online copy is deleted there; in online mode
      // both copies are removed before listeners hear of it.
      if(!isLocal())
        _offlineStore.deleteCalendar(cid);
      // notify others
      _fireCachedCalendarStoreEvent(
          new CachedCalendarStoreEvent(this, cid), CALENDAR_REMOVED);
    }
    else {
      throw new ServiceException("Not supported while offline", 8);
    }
  }

  @Override
  public void exportCalendar(String cid, DateTime start, DateTime end, 
          Writer writer) throws ServiceException {
    // Only local mode exports from the online store; online and offline modes both read the
    // offline copy.
    if(isLocal()) {
      _onlineStore.exportCalendar(cid, start, end, writer);
    } else {
    _offlineStore.exportCalendar(cid, start, end, writer);
    }
  }

  @Override
  public void importCalendar(String cid, DateTime start, DateTime end, 
          Reader reader) throws ServiceException {
    if(isLocal()) {
      _onlineStore.importCalendar(cid,start,end,reader);
    } else if (isOnline()) {
      CalendarItem calItem;
      // The reader can be read only once, so it is parsed into one item; a parse failure becomes
      // error code 7. The online store then gets the item re-serialised as RFC 2445 text, and the
      // offline store gets the parsed item. The online import runs first, so if it throws, the
      // offline copy is left unchanged.
      try {
        Parser parser = ParserFactory.getParser();
        calItem = parser.parseToCalendarItem(reader);
      } catch (Exception e) {
        throw new ServiceException(e.getMessage(), 7);
      }
      StringReader stReader = new StringReader(calItem.toRFC2445());
      _onlineStore.importCalendar(cid, start, end, stReader);
      _offlineStore.importCalendar(cid, start, end, calItem);
    }
    else {
      _offlineStore.importCalendar(cid, start, end, reader);
    }
  }

  @Override
  public DateTime getStoreDateTime() {
  	return _curStore.getStoreDateTime();
  }

  public String getPathSeparator() {
    if (isOnline() || isLocal()) {
      return _onlineStore.getPathSeparator();
    }
      return _props.getProperty(PATH_SEPARATOR);
  }
  /**
   * In local mode there is no offline store; otherwise it is taken from the offline session and
   * opened before the online store.
   */
  public void open() throws ServiceException {
    if (isLocal()) {
      _offlineStore = null;
    }
    else {
      _offlineStore = _session.getOfflineSession().getCalStore();
      _offlineStore.open();
    }
    if (isOnline() || isLocal())
      _onlineStore.open();
  }

  public void close() throws ServiceException {
    // Only the current store is closed.
    _curStore.close();
  }

  /**
   * The online store becomes current, and its default calendar ID and path separator are saved to
   * disk before each cached calendar is switched over.
   */
  void goOnline() throws ServiceException {
    _onlineStore = _session.getOnlineSession().getCalStore();
    _curStore = _onlineStore;
    String cid = _onlineStore.getDefaultCalendarId();
    _props.setProperty(DEFAULT_CAL_ID, cid);
    String pathSep = _onlineStore.getPathSeparator();
    _props.setProperty(PATH_SEPARATOR, pathSep);
    _saveProps();
    Collection<CachedICalendar> cachedCals =  _calendarsMap.values();
    for (CachedICalendar cachedCal : cachedCals) {
      cachedCal.goOnline();
    }
  } 

  /**
   * Calendars are switched while the online store is still set; only then is it dropped and the
   * offline store made current.
   */
  void goOffline() {
    Collection<CachedICalendar> cachedCals =  _calendarsMap.values();
    for (CachedICalendar cachedCal : cachedCals) {
      cachedCal.goOffline();
    }
    _onlineStore = null;
    _curStore = _offlineStore;
  }

  /**
   * Mode is read from the session on every call, so routing follows the session without any local
   * copy.
   */
  boolean isOnline() {
    return _session.isOnline();
  }

  boolean isLocal() {
    return _session.isLocal();
  }

  /**
   * A missing or unreadable file leaves the properties empty, so offline lookups of the saved keys
   * return null.
   */
  private void _loadProps() {
    try {
      LocalCalendarSettings localSettings = 
      	new LocalCalendarSettings(_session);
      FileInputStream in = 
      	new FileInputStream(localSettings.getSessionPropFile());
      _props.loadFromXML(in);
      in.close();
    } catch (IOException ioe) {
      // fine to ignore
    }
  }

  /**
   * Any failure is swallowed, so goOnline continues even if the settings cannot be written.
   */
  private void _saveProps() {
    try {
      LocalCalendarSettings localSettings = 
      	new LocalCalendarSettings(_session);
      FileOutputStream in = 
      	new FileOutputStream(localSettings.getSessionPropFile());
      _props.storeToXML(in, "");
      in.close();
    } catch (Exception e) {
      // saving is best effort
    }
  }

  /**
   * Removes only the exact key given; a wrapper stored under "x/" needs that exact form.
   */
  void removeCalFromCache(String calID) {
    _calendarsMap.remove(calID);
  }

  // event listener support
  private void _fireCachedCalendarStoreEvent(CachedCalendarStoreEvent event, int type) {
    // Each listener is called in turn on the calling thread; a type code that matches no case
    // calls nothing.
    EventListener[] listeners = _listenerList.getListeners(CachedCalendarStoreEventListener.class);
    for (int counter = 0; counter < listeners.length; counter++) {
      CachedCalendarStoreEventListener listener = (CachedCalendarStoreEventListener)listeners[counter];
      switch (type) {
      case CALENDAR_ADDED:
        listener.calendarAdded(event);
        break;
      case CALENDAR_REMOVED:
        listener.calendarRemoved(event);
        break;
      case CALENDAR_CHANGED:
        listener.calendarChanged(event);
        break;
      }
    }
  }
}
