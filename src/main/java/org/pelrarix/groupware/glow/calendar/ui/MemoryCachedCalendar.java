/*
 * Keeps an in-memory, start-sorted cache of a calendar's events and fills it in the background
 * from a CachedICalendar store. A view calls getEvents with a date span. The span is widened to
 * whole REQUEST_SIZE blocks and merged into _cachedDateSpan by scheduleFetch, and CalendarWork is
 * queued; fetchEvents later pulls the missing part chunk by chunk through getFetchChunk into
 * CalendarItemCache and fires change events. Edits update _cache and _idMap at once, notify
 * listeners, and queue numbered CalendarWork items (or, in createEvent, a Work calling _save) on
 * _queue for the store. _idMap, _cache, _toUpdate and _cachedDateSpan are shared state, mostly
 * guarded by this object's monitor; recurring masters are expanded here into per-occurrence copies
 * only when _generateRecurrences is set.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Work;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.EventModelEvent;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class MemoryCachedCalendar extends AbstractCalendar {
   /**
    * Size, in the same millisecond units as the DateSpan bounds passed to DateTime, of the blocks
    * that requests are rounded to and that fetches are split into; a span starting at
    * 1,000,000,000 rounds down to 604,800,000.
    */
   private static final long REQUEST_SIZE = 604800000;
   /**
    * Lookup by event ID plus recurrence time, kept alongside _cache so repeated fetches can skip
    * events already held and edits can find them.
    */
   private Map<EventCacheKey,CachedEvent> _idMap;
   /**
    * Reusable key for lookups only; it is changed by set() on every use, so every put stores a
    * fresh EventCacheKey, otherwise a later set() would alter a key already inside the map.
    */
   private EventCacheKey _eventCacheKey = new EventCacheKey();
   private CalendarItemCache _cache;
   /**
    * This is the Date Span that has been requested from the model.  The
    * CalendarItemCache, _cache, may have a subset of this set while, it is
    * being fetched, or it may have this exact set.
    */
   private DateSpan _cachedDateSpan;
   /**
    * Recurring masters fetched or found during a fetch, waiting for updateRecurringEvents; drained
    * by updatePendingRecurringEvents.
    */
   private ArrayList<CachedEvent> _toUpdate = new ArrayList<CachedEvent>();
   /**
    * When non-null, fetchEvents runs this query instead of fetching the requested span in chunks.
    */
   private CalendarQuery _filter = null;
   /**
    * Whether this class expands recurring masters into occurrence copies itself; set only when the
    * store's fetch mode is 0, and left false when there is no store.
    */
   private boolean _generateRecurrences;

   /**
    * Construct a memory cached calendar.
    */
   MemoryCachedCalendar(CachedICalendar calendar, Properties props) {
      // A null store gives a calendar named from the cal.folder property that is not connected but
      // editable. props must be non-null and hold a category entry in both cases, since it is read
      // unconditionally below.
      super(calendar);
      if (null != calendar) {
         _name = calendar.getID();
         _isConnected = true;
         _isEditable = calendar.canWrite();
      _generateRecurrences = calendar.getFetchMode() == 0;
      }
      else {
         _name = props.getProperty("cal.folder");
         _isConnected = false;
         _isEditable = true;
      }
      emptyCache();
      _props =  props;
      _isVisible = true;
      _isLocal =  props.getProperty("category").equals("calendar.local");
   }
   
   private synchronized void emptyCache() {
      // Drops all cached events and forgets the requested span, so the next two-argument getEvents
      // call schedules a fetch from scratch.
      _cache = new CalendarItemCache();
      _idMap = new HashMap<EventCacheKey, CachedEvent>();
      _cachedDateSpan = null;
   }

   /**
    * Import the incoming data stream into the current
    * calendar.
    *
    */
   public void importCalendar(Reader reader) throws ServiceException {
      super.importCalendar(reader);

      // The imported items are not merged into the cache; dropping it and firing a changed-all
      // event makes views ask again, which schedules a fresh fetch.
      emptyCache();

      fireChangedAll();
   }


   /**
    * Return the events that overlap this date span.
    *
    * @param span The dates for which events are needed.
    * @return The events that overlap this date span.
    */
   public List<Event> getEvents(DateSpan span) {
      synchronized (this) {
         // Returns only what is cached now and never schedules a fetch, unlike the two-argument
         // overload.
         return _cache.getEvents(span, 
            new ArrayList<Event>());
      }
   }

   /**
    * Return the events that overlap this date span.
    *
    * @param span The date span.
    * @param events A List into which the events should be placed.
    * @return The events that overlap this date span.
    */
   public List<Event> getEvents(DateSpan span, List events) {
      synchronized (this) {
         // Rounds outward to whole blocks and always adds one extra block at the end:
         // 1,000,000,000 to 1,300,000,000 becomes 604,800,000 to 1,814,400,000, and an end exactly
         // on 1,209,600,000 also becomes 1,814,400,000.
         DateSpan requestSpan = new DateSpan((span.getStart() / REQUEST_SIZE)* REQUEST_SIZE, 
            (span.getEnd() / REQUEST_SIZE + 1)* REQUEST_SIZE);
         // A fetch is scheduled only when the rounded span reaches past what was already
         // requested. The result below is whatever the cache holds now; listeners are notified
         // when the fetch adds more.
         if ((_cachedDateSpan == null) || (_cachedDateSpan.contains(requestSpan) == false)) {
            scheduleFetch(requestSpan);
         }
         return _cache.getEvents(span, events);           
      }
   }

   /**
    * Fetch all events which match the given query.
    */
   public List<Event> getEvents(CalendarQuery query, List events) {
      // The query becomes the standing filter, and the span already requested serves as its range.
      setFilter(query);
      return getEvents(_cachedDateSpan, events);
   }

   /**
    * Indicate that we should only fetch events matching the filter.
    */
   public void setFilter(CalendarQuery filter) {
      // Compared by identity, so passing the same query object again does nothing, while an equal
      // but new object triggers another fetch.
      if (_filter == filter) return;
      _filter = filter;
      // Clearing the filter discards the query results but keeps the requested span, so the fetch
      // scheduled below reloads that same span without a filter.
      if (null == _filter) {
         DateSpan backup = _cachedDateSpan;
         emptyCache();
         _cachedDateSpan = backup;
      }
      scheduleFetch(_cachedDateSpan);
   }

   public CalendarQuery getFilter() {
      return _filter;
   }

   /**
    * Get the sub calendars of this calendar.
    */
   public void _getSubCalendars() {
      List<ICalendar> icals;

      try {
         icals = _calendar.getSubCalendars(false);
         // A null or empty result leaves any earlier _subCalendars untouched and fires nothing.
         if ((null == icals) || (0 == icals.size())) {
            return;
         }
         _subCalendars = new ArrayList<AbstractCalendar>(icals.size());

         for (ICalendar ical : icals) {
            // Each sub calendar is cast to CachedICalendar and shares this calendar's properties;
            // local ones are opened at once, and every one starts hidden.
            AbstractCalendar cal = new MemoryCachedCalendar((CachedICalendar)ical, _props);
            if (cal.isLocal()) {
               cal.open();
            }
            cal.setVisible(false);
            _subCalendars.add(cal);
         }
         
         // Listeners receive the new list as the property value.
         _listenerHelper.firePropertyChange("getsubcalenders",
            this, 
            _subCalendars);
      }
      catch (ServiceException se) {
         CalendarController.getCalendarController().log("get sub calender",  se);
      }
   }

   /**
    * Check whether the specified date span is held in the memory cache.
    *
    * @return Whether or not the date span is cached.
    */
   public boolean isCached(DateSpan span, int accountID) {
      boolean cached;
      synchronized (this) {
         // Checks the span actually fetched into the cache, not the larger requested span, so this
         // is false for a span that is requested but still being fetched.
         cached = _cache.isCached(span);
      }
      return cached;
   }

   /**
    * Generate a new unique ID.
    */
   static String generateID() {
      return UUID.randomUUID().toString();
   }

   /**
    * Create a new event for the specified date range.
    *
    * @param span The dates for which this event should be created.
    * @return A new event for the specified date range.
    */
   public Event createEvent(DateSpan span) {
      // The store creates the item from the argument 2, the same value passed to every fetch in
      // this class.
      VEvent vevent = (VEvent) _calendar.createCalendarItem(2);

      vevent.setStartTime(new DateTime(span.getStart()));
      vevent.setEndTime(new DateTime(span.getEnd()));

      CachedEvent cevent = new CachedEvent(this, vevent, true);
      // One random UUID goes to both the wrapper and the VEvent so keys built from either form
      // match.
      String id = generateID();
      cevent.setID(id);
      vevent.setID(id);

     // Requires _cachedDateSpan to have been set by an earlier getEvents call. The event joins the
     // map and cache only if it starts inside the requested span; it is announced and returned
     // either way.
     if (_cachedDateSpan.contains(vevent.getStartTime().getTime())) {
         synchronized (this) {
            _idMap.put(new EventCacheKey(cevent), cevent);
            _cache.add(cevent);
         }
      }
      // Listeners hear of the event before the store does, since the save below runs later from
      // the queue with priority 0.
      fireEventModelEvent(cevent, 2);

      // Save the new event to the server in the background.
      Work work = new Work() {
            public void run() {
               _save(vevent, true);
            }
            public int getPriority() { return 0; }
            public boolean isCritical() { return false; }
      };
      _queue.add(work);

      return cevent;
   }

   /**
    * Add the specified event to the calendar.
    *
    * @param event The event to be added.
    * @return The actual representation of the event which was added.
    */
   public Event addEvent(CachedEvent event) {
      VEvent vevent = event.getVEvent();
      // Same span check as createEvent; save then queues the store write and notifies listeners.
      if (_cachedDateSpan.contains(vevent.getStartTime().getTime())) {
         synchronized (this) {
            _idMap.put(new EventCacheKey(event), event);
            _cache.add(event);
         }
      }
      save(event);
      return event;
   }

   /**
    * Get the date span of the events currently cached.
    */
   public DateSpan getCachedDateSpan() {
      // Fetched span, which can be smaller than the requested span while a fetch is in progress.
      return _cache.getDateSpan();      
   }   

   /**
    * Delete this event.
    *
    * @param event The event to be deleted.
    */
   public void deleteEvent(Event event) {
      synchronized (this) {
         CachedEvent gevent = (CachedEvent) event;
         // The shared key takes the wrapper's ID and the VEvent's recurrence time.
         _eventCacheKey.set(gevent);
         VEvent vevent = gevent.getVEvent();
         // Generated occurrences are dropped first so none stays visible after its master is gone.
         if (_generateRecurrences && vevent.isRecurring()) {
            deleteRecurringEvents(gevent);
         }
         // Removal from the cache is only tried when the key is mapped, because
         // CalendarItemCache.remove logs whenever it cannot find the event.
         if (_idMap.containsKey(_eventCacheKey)) {
            _cache.remove(gevent);
            _idMap.remove(_eventCacheKey);
         }
         // Work code 200 carries a clone rather than the live VEvent; listeners are notified only
         // after the lock is released.
         _queue.add(new CalendarWork(200, 
            vevent.clone()));
      }
      fireEventModelEvent(event, 0);
   }

   /**
    * Does nothing for the memory cached calendar.
    * 
    * @param event A VEvent which was synced from the server.
    */
   void _sync(VEvent event) {
   }

   /**
    * Re-key the event in the id map using the id of its VEvent.
    */
   void patchUID(CachedEvent event) {
      synchronized (this) {
         // Only an event mapped under its current wrapper ID and recurrence time is moved;
         // otherwise nothing changes.
         _eventCacheKey.set(event);
         if (!_idMap.containsKey(_eventCacheKey)) {
            return;
         }
         _idMap.remove(_eventCacheKey);
         // With the wrapper's ID cleared, the new key is built from the VEvent and so carries the
         // VEvent's ID.
         event.setID(null);
         _idMap.put(new EventCacheKey(event.getVEvent()), event);
      }
   }

   /**
    * Save an event to the server.
    */
   void _save(VEvent event, boolean isNew) {
      // Plain save of one item: THIS_INSTANCE range and no split.
      _save(event, RecurrenceRule.ModifyRange.THIS_INSTANCE, isNew, false);
   }

   /**
    * Save an event to the server.
    */
   void _save(VEvent event, RecurrenceRule.ModifyRange range, boolean isNew, boolean split) {
      // A split-off occurrence is always added as a new item with a fresh last-modified time,
      // regardless of isNew.
      if (split) {
         try {
            event.setDtLastModified(new DateTime(System.currentTimeMillis()));
            _calendar.addCalendarItem(event);
         }
         catch (ServiceException se) {
           CalendarController.getCalendarController().log("Exception while saving event",  se);
         }
      }
      else {
         try {
            // New items are added as given; existing ones get a new last-modified time and are
            // modified over the given range. Store errors are logged and not passed on.
            if (isNew) {
               _calendar.addCalendarItem(event);
            }
            else {
               event.setDtLastModified(new DateTime(System.currentTimeMillis()));
               _calendar.modifyCalendarItem(event, range);
            }
         }
         catch (ServiceException se) {
           CalendarController.getCalendarController().log("Exception while saving event",  se);
         }
      }
   }

   /**
    * Delete an event from the server.
    */
   void _delete(VEvent event) {
      _delete(event, RecurrenceRule.ModifyRange.THIS_INSTANCE);
   }

   /**
    * Delete an event from the server.
    */
   void _delete(VEvent event, RecurrenceRule.ModifyRange range) {
      try {
         // A ServiceException is caught and dropped, so callers cannot tell whether the delete
         // reached the store.
         _calendar.deleteCalendarItem(event, range);
      }
      catch (ServiceException se) {
      }
   }

   //
   // Utility operations for events...
   //

   private void scheduleFetch(DateSpan span) {
      // The requested span only grows, becoming the union of old and new, so getFetchChunk then
      // fetches just the missing parts.
      if (_cachedDateSpan == null) {
         _cachedDateSpan = span;
      }
      else {
         _cachedDateSpan = _cachedDateSpan.add(span);
      }
      // CalendarWork with code 0 is queued on every call, even if one is already waiting.
      _queue.add(new CalendarWork(0));
   }   
   
   /**
    * Get the next chunk to fetch.
    */
   private DateSpan getFetchChunk() {
      synchronized (this) {
         DateSpan pending = _cachedDateSpan;
         DateSpan fetched = _cache.getDateSpan();

         // Done once the fetched span covers the requested one. Requires _cachedDateSpan to be
         // set.
         if (pending.equals(fetched) || (fetched != null && fetched.contains(pending))) {
            return null;
         }
         // First chunk: at most one block from the requested start; for a request of 0 to 3R with
         // nothing fetched it is 0 to R.
         if (fetched == null) {
            return new DateSpan(
               pending.getStart(), 
               Math.min(pending.getEnd(), pending.getStart() + REQUEST_SIZE));
         }
         else if (pending.getStart() < fetched.getStart()) {
            // Time missing before the fetched span is filled backwards one block at a time, each
            // chunk ending at the fetched start; with fetched R to 2R and requested 0 to 2R the
            // chunk is 0 to R.
            long start = Math.max(pending.getStart(), fetched.getStart() - REQUEST_SIZE);
            
            return new DateSpan(
               start, 
               Math.min(fetched.getStart(), start + REQUEST_SIZE));
         }
         // Time after the fetched end comes in one chunk that reaches the requested end, or one
         // block past the fetched end if that is later; with fetched 0 to R and requested 0 to 3R
         // it is R to 3R. Each chunk widens the cache's span, so fetchEvents stops once it covers
         // the request.
         return new DateSpan(
            fetched.getEnd(), 
            Math.max(fetched.getEnd() + REQUEST_SIZE, pending.getEnd()));
      }
   }      

   //
   // Methods for dealing with repeating events
   //

   /**
    * Delete all the recurses of master event.
    */
   void deleteRecurringEvents(CachedEvent master) {
      synchronized (this) {
         // Only the generated copies are removed from the map and cache; the master's array is
         // left as it is, and null slots are skipped.
         CachedEvent[] recurrences = master.getRecurrences();
         if (recurrences == null) return;
         for (int i=0; i<recurrences.length; i++) {
            if (recurrences[i] == null) continue;
            _idMap.remove(new EventCacheKey(recurrences[i]));
            _cache.remove(recurrences[i]);
         }
      }
   }

   /**
    * Update all the recurses of master event.
    */
   void updateRecurringEvents(CachedEvent master) {  
      if (!_generateRecurrences) return;  
      synchronized (this) {
         VEvent event = master.getVEvent();
         ArrayList<RecurrenceRule> rules = event.getRecurrenceRules();
         if (rules == null) return;

         // Master duration, reused as each copy's length because occurrence times carry only a
         // start.
         long   length = event.getEndTime().getTime() - event.getStartTime().getTime();
         // Occurrences run from the master's start to the end of the requested span at this
         // moment; later ones are not generated by this call.
         DateTime[] times = event.getOccurDateTimes(event.getStartTime(), new DateTime(_cachedDateSpan.getEnd()));
         // When no times come back, the earlier copies stay as they were.
         if (times != null) {
            CachedEvent[] recurrences = master.getRecurrences();

            // Every previous copy is removed and announced as deleted (type 0) before the new set
            // is built, so no copy keeps an outdated date.
            if (recurrences != null) {
               for (int i=0; i<recurrences.length; i++) {
                  if (recurrences[i] != null) {
                     _idMap.remove(new EventCacheKey(recurrences[i]));
                     _cache.remove(recurrences[i]);
                     fireEventModelEvent(recurrences[i], 0);
                  }
               }
            }

            // Sized to all times but filled from index 1, so the last slot stays null: three times
            // give copies in slots 0 and 1 and null in slot 2, which is why readers of this array
            // skip nulls.
            recurrences = new CachedEvent[times.length];
            int count = 0;

            for (int i=1; i< times.length; i ++) {
               DateTime time = times[i];    
               VEvent clone = (VEvent) event.clone();
               //
               // VEvent occur only stores start time.  We create the end time
               // be adding the duration from the master.
               //
               clone.setStartTime(time);
               clone.setEndTime(new DateTime(time.getTime() + length));
               // The recurrence time gives each copy a key distinct from the master's, whose time
               // part is 0.
               clone.setRecurrenceID(time);

               CachedEvent cevent = new CachedEvent(this, clone);
               cevent.setMaster(master);

               recurrences[count++] = cevent;

               // Copies outside the requested span stay in the master's array but are neither
               // cached nor announced.
               if (_cachedDateSpan.contains(time.getTime())) {
                  _idMap.put(new EventCacheKey(cevent), cevent);
                  _cache.add(cevent);
                  fireEventModelEvent(cevent, 2);
               }
            }

            master.setRecurrences(recurrences);
         }
      }
   }

   /**
    * Update all the recurring events.
    */
   void updatePendingRecurringEvents() {
      if (!_generateRecurrences) return;
      // Not synchronized itself; each updateRecurringEvents call takes the lock. The list is
      // replaced after the loop rather than cleared.
      for (CachedEvent event : _toUpdate) {
         updateRecurringEvents(event);
      }
      _toUpdate = new ArrayList<CachedEvent>();
   }

   /**
    * Notify all listeners that all the events have changed.
    */
   void fireChangedAll() {
      // Type 3 with no event tells listeners that everything may have changed.
      fireEventModelEvent((Event)null, 3);      
   }

   /**
    * Fetch the pending date span from the server chunk by chunk.
    */
   void fetchEvents() {
      // With a filter set, the whole requested span becomes the query's range and a single query
      // replaces chunked fetching.
      if (_filter != null) {
         _filter.setStartTime(new DateTime(_cachedDateSpan.getStart()));
         _filter.setEndTime(new DateTime(_cachedDateSpan.getEnd()));
         filter();
         return;
      }

      try {
         DateSpan toFetch;
         
         // Store requests run outside the lock, and only the map and cache updates below hold it,
         // so getEvents can serve the cache meanwhile.
         while ((toFetch = getFetchChunk()) != null) {         
            List<CalendarItem> events = _calendar.fetchCalendarItems(
               new DateTime(toFetch.getStart()), 
               new DateTime(toFetch.getEnd()), 
               2);

            if (events != null) {
               ArrayList<CachedEvent> gevents = new ArrayList<CachedEvent>(events.size());

               synchronized (this) {
                  for (CalendarItem event : events) {
                     VEvent vevent = (VEvent)event;
               
                     // Keys already mapped are not replaced: a recurring one is queued again for
                     // expansion, anything else is only logged as a duplicate.
                     _eventCacheKey.set(vevent);
                     if (!_idMap.containsKey(_eventCacheKey)) {
                        CachedEvent gevent = new CachedEvent(this, vevent);
                        _idMap.put(new EventCacheKey(gevent), gevent);
                     
                        gevents.add(gevent);
                        if (vevent.isRecurring()) {
                           _toUpdate.add(gevent);
                        }
                     }
                     else {
                        if (vevent.isRecurring()) {
                           CachedEvent gevent = _idMap.get(_eventCacheKey);
                           _toUpdate.add(gevent);
                        }
                        else {

                           CalendarController.getCalendarController().log(
                              "Fetching: " + toFetch + " event already exists" +
                              " " + event.getSummary() +
                              " " + event.getStartTime() + " " + event.getEndTime());
                        }
                     }
                  }


                  // The chunk span is added even when every item was a duplicate; widening the
                  // cache span is what moves getFetchChunk on.
                  _cache.add(toFetch, gevents);
                  _listenerHelper.firePropertyChange("cachedDateSpan", null, null);
               }
            }
            else {
               synchronized (this) {
                  // A null answer still marks the chunk as fetched, otherwise getFetchChunk would
                  // return the same chunk again.
                  _cache.add(toFetch, null);
                  _listenerHelper.firePropertyChange("cachedDateSpan", null, null);
               }
            }
         }

         // Expansion runs once after the loop, not after each chunk.
         if (_generateRecurrences) updatePendingRecurringEvents();

         fireChangedAll();
      }
      catch (ServiceException se) {
         // A store error ends the loop; chunks fetched before it stay cached.
         CalendarController.getCalendarController().log("Exception fetching",  se);
      }   
   }

   private void filter() {
      if (null == _filter) return;

      try {
         List<CalendarItem> events = _calendar.fetchCalendarItems(_filter);

         if (events != null) {
            ArrayList<CachedEvent> gevents = new ArrayList<CachedEvent>(events.size());

            synchronized (this) {
               // A non-null result replaces the map, the pending list and the cache outright, so
               // the cache then holds only matching events and its span is the query's range.
               _idMap.clear();
               _toUpdate.clear();
               for (CalendarItem event : events) {
                  VEvent vevent = (VEvent)event;
            
                  _eventCacheKey.set(vevent);
                  CachedEvent gevent = new CachedEvent(this, vevent);
                  gevents.add(gevent);
                  _idMap.put(new EventCacheKey(gevent), gevent);
                     
                  if (vevent.isRecurring()) {
                     _toUpdate.add(gevent);
                  }
               }

               _cache = new CalendarItemCache();
               _cache.add(new DateSpan(
                  _filter.getStartTime().getTime(), 
                  _filter.getEndTime().getTime()),
                  gevents);

               _listenerHelper.firePropertyChange("cachedDateSpan", null, null);
            }
         }
         else {
            synchronized (this) {
               // A null result keeps the old cache and only widens its span by the query range.
               _cache.add(new DateSpan(
                  _filter.getStartTime().getTime(), 
                  _filter.getEndTime().getTime()),
                  null);

               _listenerHelper.firePropertyChange("cachedDateSpan", null, null);
            }
         }

         if (_generateRecurrences) updatePendingRecurringEvents();

         fireChangedAll();
      }
      catch (ServiceException se) {
         CalendarController.getCalendarController().log("Exception fetching",  se);
      }   
   }   

   /**
    * Save the event to the server.
    */
   public void save(CachedEvent event) {
      // Returns at once for a generated occurrence, which has a master; nothing is queued or
      // announced for it.
      if (event.getMaster() != null) return;

      VEvent vevent = event.getVEvent();

      // A recurring master is re-expanded first so its copies follow the edited rule.
      if (_generateRecurrences && vevent.isRecurring()) {
         updateRecurringEvents(event);
      }

      // An event that now starts outside the requested span leaves the map and cache, but is still
      // saved and announced.
      if (!_cachedDateSpan.contains(vevent.getStartTime().getTime())) {
         synchronized (this) {
            _eventCacheKey.set(vevent);
            _idMap.remove(_eventCacheKey);
            _cache.remove(event);
         }
      }
      // Work code 100 carries a clone plus the new flag read before it is cleared, so only the
      // first save of an event is sent as new.
      _queue.add(new CalendarWork(100, event.getVEvent().clone(), 
         Boolean.valueOf(event.isNew())));                                
      event.setIsNew(false);
      fireEventModelEvent(event, 2);
   }

   /**
    * Save the vEvent onto gEvent.
    */
   public void save(CachedEvent gEvent, VEvent vEvent) {
      // The new VEvent is attached even to a generated occurrence, which then returns without any
      // store write.
      gEvent.setVEvent(vEvent);
      if (gEvent.getMaster() != null) return;

      if (_generateRecurrences && gEvent.getVEvent().isRecurring()) {
         updateRecurringEvents(gEvent);
      }

      if (!_cachedDateSpan.contains(vEvent.getStartTime().getTime())) {
         synchronized (this) {
            _eventCacheKey.set(vEvent);
            _idMap.remove(_eventCacheKey);
            _cache.remove(gEvent);
         }
      }
      // As in save(CachedEvent): a clone is queued with the new flag, then the flag is cleared.
      _queue.add(new CalendarWork(100,
         vEvent.clone(),
         Boolean.valueOf(gEvent.isNew())));            
      gEvent.setIsNew(false);
      fireEventModelEvent(gEvent, 2);
   }

   /**
    * Save an event to the server.
    */
   public void save(CachedEvent gEvent, VEvent vEvent, RecurrenceRule.ModifyRange range) {
      // The old VEvent is kept because an occurrence's original start is needed for its exception
      // date.
      VEvent oldVEvent = gEvent.getVEvent();
      gEvent.setVEvent(vEvent);
      boolean split = false;
      // Four cases: generated occurrence or not, crossed with whether this class expands
      // recurrences.
      if (gEvent.getMaster() != null) {
         if (_generateRecurrences) {
            // Editing one generated occurrence splits it off: the master gets an exception date at
            // the occurrence's old start, is re-expanded and queued for saving over all instances,
            // and the edited copy becomes a standalone event.
            if (range == RecurrenceRule.ModifyRange.THIS_INSTANCE) {
               VEvent  event = gEvent.getMaster().getVEvent();
               DateTime exdate = oldVEvent.getStartTime();
               event.addExceptionDate(exdate);
               updateRecurringEvents(gEvent.getMaster());
               _queue.add(new CalendarWork(100, 
                  event.clone(),
                  Boolean.valueOf(false),
                  RecurrenceRule.ModifyRange.THIS_AND_ALL, 
                  Boolean.valueOf(false)));
               fireEventModelEvent(gEvent.getMaster(), 2);

               // Recurrence ID, rules and exception dates are cleared and one fresh UUID goes to
               // both forms, so the split copy is keyed and stored as its own single event; split
               // makes _save add it rather than modify.
               vEvent.setRecurrenceID(null);
               String uid = generateID();
               vEvent.setID(uid);
               vEvent.setRecurrenceRules(null);
               vEvent.setExceptionDates(null);
               gEvent.setID(uid);


               if (_cachedDateSpan.contains(vEvent.getStartTime().getTime())) {
                  synchronized (this) {
                     _idMap.put(new EventCacheKey(gEvent), gEvent);
                     _cache.add(gEvent);
                  }
               }
               split = true;
            }
            else if (range == RecurrenceRule.ModifyRange.THIS_AND_ALL) {
               // Editing all instances from an occurrence moves the edit onto the master: a clone
               // is passed to ICalendar.adjustToMaster with the master's VEvent, becomes the
               // master's VEvent, and the master is re-expanded. gEvent is the master from here
               // on.
               gEvent = gEvent.getMaster();
               VEvent clone = (VEvent) vEvent.clone();
               VEvent master = gEvent.getVEvent();
               ICalendar.adjustToMaster(clone, master);
               gEvent.setVEvent(clone);
               updateRecurringEvents(gEvent);
            }
         }
      }
      else {
         if (!_generateRecurrences) {
            if (range == RecurrenceRule.ModifyRange.THIS_AND_ALL) {
               EventCacheKey key = new EventCacheKey(gEvent);
               // Time 0 is the key form of an event without recurrence ID, so this finds an entry
               // with the same ID and no recurrence time; if none is mapped, the given event is
               // saved as it is.
               key.setTime(0);
               CachedEvent master = _idMap.get(key);
               if (master != null) {
                  gEvent = master;
                  vEvent = master.getVEvent();
               }
            }
            else if (range == RecurrenceRule.ModifyRange.THIS_INSTANCE) {
               // After setVEvent above this is the new VEvent; if it recurs, its own start becomes
               // an exception date, it is queued for saving over all instances, and split makes
               // the final save add it as a new item.
               VEvent event = gEvent.getVEvent();
               if (event.isRecurring()) {
                  event.addExceptionDate(event.getStartTime());
                  _queue.add(new CalendarWork(100, 
                     event.clone(),
                     Boolean.valueOf(false),
                     RecurrenceRule.ModifyRange.THIS_AND_ALL, 
                     Boolean.valueOf(false)));    
                  fireEventModelEvent(gEvent, 2);
                  split = true;
               }
            }
         }
         else {
            if (vEvent.isRecurring()) {
               // When a recurring master's start moves, each exception date takes the new start's
               // hour, minute and second so it still falls on an occurrence: moving the start to
               // 10:30:00 turns an exception at 09:00:00 into 10:30:00 on the same day.
               DateTime dtStart = vEvent.getStartTime();
               if (!dtStart.equals(oldVEvent.getStartTime())) {         
                  ArrayList<DateTime> exdates = vEvent.getExceptionDates();
                  if (exdates != null) {
                     for (int i=0; i< exdates.size(); i++) {
                        DateTime exdate = (DateTime) exdates.get(i);
                        exdate = exdate.getSettedDateTime(Calendar.HOUR_OF_DAY, dtStart.get(Calendar.HOUR_OF_DAY));
                        exdate = exdate.getSettedDateTime(Calendar.MINUTE, dtStart.get(Calendar.MINUTE));
                        exdate = exdate.getSettedDateTime(Calendar.SECOND, dtStart.get(Calendar.SECOND));
                        exdates.set(i, exdate);
                     }
                     vEvent.setExceptionDates(exdates);
                  }
               }
               updateRecurringEvents(gEvent);
            }
         }
      }

      // Whatever gEvent and vEvent now refer to, an event outside the requested span leaves the
      // cache before the save is queued with its range and split flag.
      if (!_cachedDateSpan.contains(vEvent.getStartTime().getTime())) {
         synchronized (this) {
            _eventCacheKey.set(vEvent);
            _idMap.remove(_eventCacheKey);
            _cache.remove(gEvent);
         }
      }
      _queue.add(new CalendarWork(100,
         vEvent.clone(),
         Boolean.valueOf(gEvent.isNew()),
         range, 
         Boolean.valueOf(split)));
      gEvent.setIsNew(false);
      fireEventModelEvent(gEvent, 2);
   }

   /**
    * Fetch new events that have been added to the server.
    */
   void _fetchNewEvents(long _lastTime) {
      CalendarController.getCalendarController().log(Level.FINE, "Fetching new items since : " + new Date(_lastTime), null);
      // The whole refresh, store request included, runs under the lock, so getEvents waits until
      // it finishes.
      synchronized (this) {
         // A calendar not loaded yet has nothing to refresh; its first fetch brings every item.
         if (_cachedDateSpan == null) {
            return;
         }
         try {  
            // Items modified since the given time; only those starting inside the requested span
            // and not already keyed are added, so edits to events already cached are not applied
            // here.
            List<CalendarItem> items = _calendar.fetchCalItemsByLastMod(new DateTime(_lastTime), 2);
            if (items != null) {
            
               CalendarController.getCalendarController().log(Level.FINE, "Fetched " + items.size() + " new events", null);
            
               for (CalendarItem obj : items) {
                  VEvent vevent = (VEvent) obj;
                  _eventCacheKey.set(vevent);
                  if (_cachedDateSpan.contains(vevent.getStartTime().getTime()) &&
                      !_idMap.containsKey(_eventCacheKey)) {
                     CachedEvent gevent = new CachedEvent(this, vevent);
                     _idMap.put(new EventCacheKey(gevent), gevent);
                     _cache.add(gevent);
                     if (vevent.isRecurring()) {
                        _toUpdate.add(gevent);
                     }
                  }
               }
               if (_generateRecurrences) updatePendingRecurringEvents();
               fireEventModelEvent(new EventModelEvent(this, null), 3);
            }
         }
         catch (Exception e) {
            // Any exception, not only ServiceException, is logged and not passed on.
            CalendarController.getCalendarController().log("Exception while trying to fetch new events from server", e);
         }
      }
      CalendarController.getCalendarController().log(Level.FINE, "Finished updating events", null);
   }

   public List<Event> searchEvents(CalendarQuery query) {
      // Queues work code 250 with the query and returns null; callers get no results from this
      // call.
      _queue.add(new CalendarWork(250, query));
      return null;
   }

   void _searchEvents(CalendarQuery calendarQuery) {
   }

   CalendarItem getEventByID(String uid) {
      CalendarItem result = null;
      try {
         // Returns null when the store throws; the argument 2 matches the one used for fetches.
         result =  _calendar.fetchCalendarItem(new IDCalendarItem(uid, 2));
      }
      catch (ServiceException se) {
      }
      return result;
   }

   /**
    * Holds events sorted by start in _events, where each element is either one CachedEvent or an
    * OverlappingEvents group; events that overlap on insertion are merged into a group so
    * top-level elements do not overlap. _span is the union of every span and event added, and is
    * what isCached and getFetchChunk read.
    */
   private static class CalendarItemCache {
      /**
       * Both comparators are DateComparator objects and compare tells them apart by identity, so
       * they must stay distinct instances. Binary searches use START_COMPARATOR with a Long start
       * as key.
       */
      private static Comparator START_COMPARATOR = new DateComparator();
      private static Comparator END_COMPARATOR = new DateComparator();
      private DateSpan _span;
      private ArrayList _events = new ArrayList();

      public CalendarItemCache() {};

      public List<Event> getEvents(DateSpan span, List results) {
         // A null results list is allowed; a new one is created and returned.
         if (results == null) {
            results = new ArrayList<Event>();
         }

         if (_events.size() == 0 ||
             _span == null || !_span.intersects(span)) {
            return results;
         }

         long start = span.getStart();
         long end = span.getEnd();
         
         // A miss gives the insertion point: with elements 10-20, 30-40 and 50-60, searching 35
         // gives index 2, and since 30-40 ends after 35 the scan starts at 1, collecting 30-40 and
         // 50-60 for span 35-55.
         int index = Collections.binarySearch(_events, Long.valueOf(span.getStart()), START_COMPARATOR);

         int max = _events.size();
         int counter;

         if (index < 0) {
            index = -1 - index;

            // Past the end, only the last element can still reach into the span.
            if (index == max) {
               if (start >= getEnd(index-1)) {
                  return results;
               }
               else {
                  index = index - 1;
               }
            }
            else if (index > 0) {
               if (start < getEnd(index-1)) index = index - 1;
            }
         }

         // The scan ends at the first top-level element that misses the span; later elements start
         // no earlier.
         for (counter=index; counter<max; counter++) {
            if (!getEvents(span, results, counter)) {
               return results;
            }
         }
         
         return results;
      }

      private long getStart(int index) {
         Object event = _events.get(index);
         if (event instanceof CachedEvent) {
            return ((CachedEvent) event).getStart();
         }
         return ((OverlappingEvents) event).getStart();
      }

      private long getEnd(int index) {
         Object event = _events.get(index);
         if (event instanceof CachedEvent) {
            return ((CachedEvent) event).getEnd();
         }
         return ((OverlappingEvents) event).getEnd();
      }      

      private boolean getEvents(DateSpan span, List results, int index) {
         Object event = _events.get(index);
         if (event instanceof CachedEvent) {
            // A single event only counts when it intersects the span itself.
            if (span.intersects(((CachedEvent) event).getStart(), ((CachedEvent) event).getEnd())) {
               results.add(event);
               return true;
            }
            return false;
         }
         // A group reports true when its overall range intersects, even if no member does, so the
         // scan continues past it.
         return ((OverlappingEvents) event).getEvents(span, results);
      }
      
      public void add(DateSpan span, List<CachedEvent> items) {
         if (_span == null) {
            _span = span;
         }
         else {
            // The span grows even when items is null, which is how an empty chunk counts as
            // fetched.
            _span = span.add(_span);
         }
         if (items != null) {
            for (CachedEvent event : items) {
               _add(event);
            }
         }
      }


      /**
       * The span is widened only when the event reaches outside it.
       */
      public void add(CachedEvent event) {
         _add(event);
         if (_span == null) {
            _span = new DateSpan(event.getStart(), event.getEnd());
         }
         else if (!_span.contains(event.getStart(), event.getEnd())) {
            _span = _span.add(event.getStart(), event.getEnd());
         }
      }
      
      private void _add(CachedEvent event) {
         int size = _events.size();
         if (size == 0) {
            _events.add(event);
            return;
         }
         
         long start = event.getStart();
         long end = event.getEnd();

         // Inserting 15-25 next to 10-20 gives insertion point 1; since 10-20 ends after 15, both
         // are merged into one group at index 0.
         int index = Collections.binarySearch(_events, Long.valueOf(start), START_COMPARATOR);
         if (index < 0) {
            index = -1 - index;
            // The earlier neighbour is checked first, then the following one; only when neither
            // overlaps is the event inserted plainly.
            if ((index > 0) && (start < getEnd(index - 1))) {
               addOverlapping(event, index - 1);
            }
            else if ((index < size) && (end > getStart(index))) {
               addOverlapping(event, index);
            }
            else {
               _events.add(index, event);
            }
         }
         else {
            addOverlapping(event, index);
         }
      }      
      
      private void addOverlapping(CachedEvent event, int index) {
         Object element = _events.get(index);
         // The merged end is taken before any following elements are absorbed.
         long end = Math.max(event.getEnd(), getEnd(index));         
         OverlappingEvents oe;

         if (element instanceof CachedEvent) {
            oe = new OverlappingEvents((CachedEvent) element, event);
            _events.remove(index);
            _events.add(index, oe);
         }
         else {
            oe = (OverlappingEvents) element;
            oe.add(event);
         }         

         index = index + 1;
         int size = _events.size();
         // Following elements that start before that end are pulled into the group, keeping
         // top-level elements from overlapping.
         while ((index < _events.size()) && (getStart(index) < end)) {
            oe.add(_events.remove(index));
         }                  
      }
      
      public void remove(CachedEvent event) {
         // First try removing the event directly from the top-level list.
         if (_events.remove(event)) return;

         
         // Otherwise the event sits in a group; the element with the same start is tried first.
         int index = Collections.binarySearch(_events, Long.valueOf(event.getStart()), START_COMPARATOR);
         boolean removed = false;
         
         if (index >= 0) {
            Object o = _events.get(index);
            if (o instanceof OverlappingEvents) {
               OverlappingEvents oe = (OverlappingEvents) o;
               if( oe.remove(event)) {
                  // A group left with one member is turned back into a plain event at the same
                  // position.
                  if (oe.size() == 1) {
                     _events.remove(index);
                     _events.add(index, oe.get(0));
                  }
                  removed = true;
               }
            }
         }
         
         if (!removed) {
            // Fallback: every group is scanned from the end, since a member's start need not equal
            // its group's start.
            int counter = _events.size() - 1;
            while (counter >=0) {
               if (_events.get(counter) instanceof OverlappingEvents) {
                  OverlappingEvents oe = (OverlappingEvents) _events.get(counter);
                  if (oe.remove(event)) {
                     if (oe.size() == 1) {
                        _events.remove(counter);
                        _events.add(counter, oe.get(0));
                     }
                     return;
                  }
               }
               --counter;
            }
            // The RuntimeException is only logged for its stack trace, not thrown.
            CalendarController.getCalendarController().log("Attempting to remove event that is no longer cached", new RuntimeException());
         }         
      }

      /**
       * Get the date span covered by this cache.
       */
      public DateSpan getDateSpan() {
         return _span;
      }

      /**
       * Check to see if the specified date span has been cached.
       *
       * @param span The DateSpan to check.
       * @return Whether or not the DateSpan has been cached.
       */
      public boolean isCached(DateSpan span) {
         // True only when the fetched span contains the whole given span; an empty cache gives
         // false.
         if ((_span != null) && (_span.contains(span))) {
            return true;
         }
         return false;
      }

      private void dump() {
         System.out.println("MemoryCachedCalendar: " + _span.getStart() + " " + _span.getEnd());
         System.out.println("----------------------------");
         for (Object e : _events) {
            if (e instanceof Event) {
               System.out.println("\tEvent: " + ((Event) e).getStart() + "-" + ((Event) e).getEnd());
            }
            else {
               ((OverlappingEvents) e).dump();
            }
         }
         System.out.println("----------------------------");
      }
      
      /**
       * Group of overlapping events, created with two members, whose _start and _end are the
       * smallest start and largest end of its members.
       */
      private static class OverlappingEvents {
         private ArrayList<CachedEvent> _events = new ArrayList<CachedEvent>(2);
         private long _start;
         private long _end;

         OverlappingEvents(CachedEvent first, CachedEvent second) {
            _events.add(first);
            _events.add(second);
            _start = Math.min(first.getStart(), second.getStart());
            _end = Math.max(first.getEnd(), second.getEnd());
         }

         public boolean getEvents(DateSpan span, List results) {
            // Returns false only when the whole group misses the span; members that intersect are
            // added individually.
            if (!span.intersects(_start, _end)) {
                  return false;
            }
            for (CachedEvent event : _events) {
               if (span.intersects(event.getStart(), event.getEnd())) {
                  results.add(event);
               }
            }
            return true;
         }

         public boolean remove(CachedEvent event) {
            return _events.remove(event);
         }

         public void add(Object e) {
            // A single event widens the bounds directly; a group hands over its members and the
            // bounds are recomputed.
            if (e instanceof CachedEvent) {
               CachedEvent ge = (CachedEvent) e;
               _events.add(ge);
               _start = Math.min(_start, ge.getStart());
               _end = Math.max(_end, ge.getEnd());
            }
            else if (e instanceof OverlappingEvents) {
               ((OverlappingEvents) e).addTo(_events);
               updateSpan();
               return;
            }            
         }

         private void addTo(List<CachedEvent> events) {
            events.addAll(_events);
         }

         private void updateSpan() {
            // Requires at least one member.
            _start = _events.get(0).getStart();
            _end = _events.get(0).getEnd();

            for (CachedEvent event : _events) {
               _start = Math.min(_start, event.getStart());
               _end = Math.max(_end, event.getEnd());               
            }
         }
         
         public long getStart() {
            return _start;
         }

         public long getEnd() {
            return _end;
         }

         public int size() {
            return _events.size();
         }

         public CachedEvent get(int index) {
            return _events.get(index);
         }

         private void dump() {
            System.out.println("\tOverlappingEvent: " + _start + "-" + _end);
            for (CachedEvent event : _events) {
               System.out.println("\t\t" + event.getStart() + "-" + event.getEnd());
            }
         }         
      }
      
      private static class DateComparator implements Comparator {

         /**
          * Only the sign of the long difference is returned, so a large difference is never cut
          * down to an int.
          */
         public int compare(Object o1, Object o2) {
            long delta;

            if (this == START_COMPARATOR) {
               delta = getStart(o1) - getStart(o2);
            }
            else {
               delta = getEnd(o1) - getEnd(o2);
            }

            if (delta == 0) {
               return 0;
            }
            else if (delta < 0) {
               return -1;
            }
            else {
               return 1;
            }                
         }

         private long getStart(Object o) {
            if (o instanceof Long) {
               return ((Long) o).longValue();
            }
            if (o instanceof CachedEvent) {
               return ((CachedEvent) o).getStart();
            }
            if (o instanceof OverlappingEvents) {
               return ((OverlappingEvents) o).getStart();
            }

            // Anything other than a Long, CachedEvent or OverlappingEvents fails here.
            throw new ClassCastException("Unexpected object: " + o);
         }
         
         private long getEnd(Object o) {
            if (o instanceof CachedEvent) {
               return ((CachedEvent) o).getEnd();
            }
            if (o instanceof OverlappingEvents) {
               return ((OverlappingEvents) o).getEnd();
            }
            throw new ClassCastException("Unexpected object: " + o);
         }
      }
   }
   /**
    * Map key made of an ID and a recurrence time, 0 when there is no recurrence ID, so a master
    * and each of its generated copies get distinct keys.
    */
   private static class EventCacheKey {
      private String _id;
      private long _time;

      EventCacheKey() {}

      EventCacheKey(VEvent event) {
         set(event);
      }

      EventCacheKey(CachedEvent event) {
         set(event);
      }

      void set(CachedEvent event) {
         // Takes the wrapper's ID but the VEvent's recurrence time; it matches set(VEvent) only
         // while both IDs agree.
         _id = event.getID();
         DateTime rID = event.getVEvent().getRecurrenceID();
         if (rID != null) {
            _time = rID.getTime();
         }
         else {
            _time = 0;
         }
      }

      void set(VEvent event) {
         _id = event.getID();
         DateTime rID = event.getRecurrenceID();
         if (rID != null) {
            _time = rID.getTime();
         }
         else {
            _time = 0;
         }
      }

      void     setTime(long time) {
         _time = time;
      }

      public boolean equals(Object o) {
         if (o == this) return true;

         if (o instanceof EventCacheKey) {
            EventCacheKey oKey = (EventCacheKey) o;
            // Requires a non-null _id.
            return ((_id.equals(oKey._id)) && (_time == oKey._time));
         }
         return false;
      }

      public int hashCode() {
         int result = 17;
         result = 37 * result + _id.hashCode();
         // The compound assignment narrows the sum to int, so only the low bits of _time affect
         // the hash; equal keys still hash equally.
         result += _time;
         return result;
      }
   }
}
