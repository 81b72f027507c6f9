/*
 * Holds the settings for one sync run: the two calendars, the mode, strategy and match type, the
 * scope query, and each side's last sync time. The shorter constructors chain to the full one,
 * with defaults of BINARY_DIR, LASTMOD_FIRST, MATCH_BY_ID and a new CalendarQuery. CalSyncEngine
 * reads these through the getters and changes the scope object in place.
 */
package org.pelrarix.groupware.glow.calendar;

import org.pelrarix.groupware.glow.calendar.CalSyncEngine.MatchType;
import org.pelrarix.groupware.glow.calendar.CalSyncEngine.SyncStrategy;
import org.pelrarix.groupware.glow.calendar.CalSyncEngine.SyncType;

public class CalSyncPair {
    private SyncType _syncType;
    private SyncStrategy _syncStrategy;
    private MatchType _matchType;
    private ICalendar _calA;
    private ICalendar _calB;
    /**
     * When the scope has neither start nor end, gentle passes overwrite its start time and byRange
     * flag, so reusing the pair carries those changes.
     */
    private CalendarQuery _syncScope;
    /**
     * A gentle pass fetches A's changes and deletions from this time.
     */
    private DateTime _lastSyncTimeA;
    private DateTime _lastSyncTimeB;
    
    /**
     * Both calendars stay null and have no setter, so sync returns false for this pair.
     */
    public CalSyncPair() {
        this(null, null);
    }
    
    public CalSyncPair(ICalendar calA, ICalendar calB) {
        this(calA, calB, null, null);
    }
    
    /**
     * Uses the same last sync time for both sides.
     */
    public CalSyncPair(ICalendar calA, ICalendar calB, DateTime lastSyncTime) {
        this(calA, calB, lastSyncTime, lastSyncTime);
    }
    
    public CalSyncPair(ICalendar calA, ICalendar calB, 
                       DateTime lastSyncTimeA, DateTime lastSyncTimeB) {
        this(SyncType.BINARY_DIR, calA, calB, lastSyncTimeA, lastSyncTimeB);
    }
    
    public CalSyncPair(SyncType syncType, ICalendar calA, ICalendar calB,
                       DateTime lastSyncTimeA, DateTime lastSyncTimeB) {
        this(syncType, SyncStrategy.LASTMOD_FIRST, calA, calB, 
             lastSyncTimeA, lastSyncTimeB);
    }
    
    /**
     * Defaults to ID matching and an empty scope query.
     */
    public CalSyncPair(SyncType syncType, SyncStrategy syncStrategy,
                       ICalendar calA, ICalendar calB,
                       DateTime lastSyncTimeA, DateTime lastSyncTimeB) {
        this(syncType, syncStrategy, MatchType.MATCH_BY_ID, calA, calB,
             new CalendarQuery(), lastSyncTimeA, lastSyncTimeB);
    }
    
    public CalSyncPair(SyncType syncType, SyncStrategy syncStrategy,
                       MatchType matchType, ICalendar calA, ICalendar calB,
                       CalendarQuery scope, DateTime lastSyncTimeA, 
                       DateTime lastSyncTimeB) {
        _syncType = syncType;
        _syncStrategy = syncStrategy;
        _matchType = matchType;
        _calA = calA;
        _calB = calB;
        _syncScope = scope;
        _lastSyncTimeA = lastSyncTimeA;
        _lastSyncTimeB = lastSyncTimeB;
    }
    
    public SyncType getSyncType() {
        return _syncType;
    }
    
    public SyncStrategy getSyncStrategy() {
        return _syncStrategy;
    }
    
    public void setSyncStrategy(SyncStrategy syncStrategy) {
        _syncStrategy = syncStrategy;
    }
    
    public MatchType getMatchType() {
        return _matchType;
    }
    
    public ICalendar getCalA() {
        return _calA;
    }
    
    public ICalendar getCalB() {
        return _calB;
    }
    
    public CalendarQuery getScope() {
        return _syncScope;
    }
    
    public void setScope(CalendarQuery scope) {
        _syncScope = scope;
    }
    
    public DateTime getLastSyncTimeA() {
        return _lastSyncTimeA;
    }
    
    public DateTime getLastSyncTimeB(){
        return _lastSyncTimeB;
    }
}
