/*
 * Copies calendar items between the two calendars of a CalSyncPair, and sync picks one of three
 * modes. The overwhelming mode replaces the target's items in the scope's range with an export of
 * the source. The gentle mode pushes source changes since the last sync and then replays deletions
 * one item at a time. The two-way mode runs the gentle mode once in each direction. Item writes
 * use searchMatchItem to find the target's counterpart, and the pair's scope query is changed in
 * place during a gentle pass.
 */
package org.pelrarix.groupware.glow.calendar;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.pelrarix.groupware.glow.common.service.ServiceException;

public class CalSyncEngine {
    
    /**
     * OVERWHELMING_SINGLE_DIR wipes and reimports the target range, GENTLE_SINGLE_DIR applies
     * single changes from A to B, and BINARY_DIR runs the gentle pass A to B, then B to A.
     */
    public static enum SyncType {
        OVERWHELMING_SINGLE_DIR,
        GENTLE_SINGLE_DIR,
        BINARY_DIR,
    };
    
    /**
     * SOURCE_FIRST always writes the source item to the target. LASTMOD_FIRST adds the item when
     * no match is found, and otherwise overwrites only when the source was modified later.
     */
    public static enum SyncStrategy {
        SOURCE_FIRST,
        LASTMOD_FIRST,
    };
    
    
    /**
     * MATCH_BY_ID looks the target item up by the source's ID, while MATCH_BY_CONTENT compares
     * start, end and summary.
     */
    public static enum MatchType {
        MATCH_BY_ID,
        MATCH_BY_CONTENT,
    };

    private CalSyncEngine() {
    }
    
    /**
     * Returns false when either calendar is null. Otherwise it returns the mode's result, and the
     * overwhelming mode always reports true once it has run.
     */
    public static boolean 
    sync(CalSyncPair calSyncPair) throws ServiceException {
        ICalendar calA = calSyncPair.getCalA();
        ICalendar calB = calSyncPair.getCalB();
        if (null == calA || null == calB) {
            return false;
        }
        
        SyncType syncType = calSyncPair.getSyncType();
        switch (syncType) {
        case OVERWHELMING_SINGLE_DIR:
            overwhelmingSingleDirSync(calSyncPair);
            return true;
        case GENTLE_SINGLE_DIR:
            return gentleSingleDirSync(calSyncPair);
        case BINARY_DIR:
            return binaryDirSync(calSyncPair);
        default:
            System.err.println("Unkonwn synchronization type!");
            return false;
        }
    }
    
    /**
     * NO_MATCH is a shared instance with a null item, so callers check matchDegree before touching
     * calItem.
     */
    private static class MatchCalItem {
        public CalendarItem calItem;
        public int matchDegree;
        
        public static final MatchCalItem NO_MATCH = new MatchCalItem();
        
        public static final int NONE_MATCH = 0;
        public static final int PARTIAL_MATCH = 1;
        public static final int PERFECT_MATCH = 2;
        
        public MatchCalItem() {
            this(null, NONE_MATCH);
        }
        
        public MatchCalItem(CalendarItem calItem, int matchDegree) {
            this.calItem = calItem;
            this.matchDegree = matchDegree;
        }
    }
    
    /**
     * The export into memory happens before the delete, so an IOException during export leaves B
     * untouched. IOExceptions are printed, not rethrown.
     */
    private static void
    overwhelmingSingleDirSync(CalSyncPair calSyncPair) throws ServiceException {
        ICalendar calA = calSyncPair.getCalA();
        ICalendar calB = calSyncPair.getCalB();
        CalendarQuery scope = calSyncPair.getScope();
        
        try {
            DateTime start = scope.getStartTime();
            DateTime end = scope.getEndTime();
            int itemTypes = scope.getItemTypes();
            
            StringWriter writer = new StringWriter();
            calA.exportCalendar(start, end, writer);
            writer.close();
            calB.deleteCalendarItems(start, end, itemTypes);
            StringReader reader = new StringReader(writer.toString());
            calB.importCalendar(reader);
            reader.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Returns false without writing when A is unreadable or B unwritable. ServiceExceptions from
     * single items are skipped, so the result is true whenever any source item or deletion was
     * fetched, even if every write failed.
     */
    private static boolean 
    gentleSingleDirSync(CalSyncPair calSyncPair) throws ServiceException {
        ICalendar calA = calSyncPair.getCalA();
        ICalendar calB = calSyncPair.getCalB();
        CalendarQuery scope = calSyncPair.getScope();
        DateTime lastSyncTimeA = calSyncPair.getLastSyncTimeA();

        // nothing to do unless the source is readable and the target writable
        if (!calA.canRead() || !calB.canWrite()) {
            return false;
        }
        
        
        List<CalendarItem> srcItems = null;
        // With no range set, the scope is rewritten in place to start at A's last sync time with
        // byRange false, so only changes since then are fetched.
        if (scope.getStartTime() == null && scope.getEndTime() == null) {
            // no explicit range: fetch what changed since the last sync
            scope.setStartTime(lastSyncTimeA);
            scope.setByRange(false);
            srcItems = calA.fetchCalendarItems(scope);
        } else {
            srcItems = calA.fetchCalendarItems(scope);
            
        }

        boolean retVal = srcItems.size() > 0;
        for (CalendarItem srcItem : srcItems) {
            if (srcItem instanceof VFreeBusy) {
                // VFreeBusy objects are not synchronized
                continue;
            }
            
            try {
                syncModifiedCalItem(calSyncPair, srcItem);
            } catch (ServiceException se) {
                continue;
            }
        }
        
        // Deletions are fetched from A's last sync time and the scope's item types, ignoring the
        // scope's range.
        List<CalendarItem> delItems;
        try {
            delItems = calA.fetchDeletedItems(lastSyncTimeA, scope.getItemTypes());
        } catch (ServiceException se) {
            // Error code 8 ends the pass with the result so far. Any other code is rethrown after
            // modifications were already applied.
            if (se.getErrorCode() == 8) {
                return retVal;
            }
            
            throw se;
        }
        
        for (CalendarItem delItem : delItems) {
            try {
                syncDeletedCalItem(calSyncPair, delItem);
            } catch (ServiceException se) {
                continue;
            }
        }
        
        retVal = retVal || delItems.size() > 0;
        return retVal;
    }
    
    private static void 
    syncModifiedCalItem(CalSyncPair syncPair, CalendarItem srcItem) 
        throws ServiceException {
        ICalendar calA = syncPair.getCalA();
        ICalendar calB = syncPair.getCalB();
        SyncStrategy syncStrategy = syncPair.getSyncStrategy();
        MatchType matchType = syncPair.getMatchType();
        
        // Fetch mode 0 applies the change with THIS_AND_ALL, and any other mode with
        // THIS_INSTANCE.
        RecurrenceRule.ModifyRange modifier = calA.getFetchMode() == 0 ?
                RecurrenceRule.ModifyRange.THIS_AND_ALL : RecurrenceRule.ModifyRange.THIS_INSTANCE;
        
        switch (syncStrategy) {
        case SOURCE_FIRST:
            calB.modifyCalendarItem(srcItem, modifier);
            break;
        // Example: the source was modified at 10:05 and the match at 10:00, so the source
        // overwrites the match. If either timestamp is null, or the target is as new or newer,
        // nothing is written.
        case LASTMOD_FIRST:
            MatchCalItem matchItem = searchMatchItem(calB, srcItem, matchType);
            switch (matchItem.matchDegree) {
            case MatchCalItem.NONE_MATCH:
                calB.addCalendarItem(srcItem);
                return;
            case MatchCalItem.PARTIAL_MATCH:
            case MatchCalItem.PERFECT_MATCH:
                DateTime srcItemDt = srcItem.getDtLastModified();
                DateTime matchItemDt = matchItem.calItem.getDtLastModified();
                if (srcItemDt != null && matchItemDt != null 
                        && srcItemDt.after(matchItemDt)) {
                    // Taking the target's identifiers makes modifyCalendarItem address the
                    // existing target item even when the match was found by content.
                    srcItem.setID(matchItem.calItem.getID());
                    srcItem.setRecurrenceID(matchItem.calItem.getRecurrenceID());
                    calB.modifyCalendarItem(srcItem, modifier);
                }
                return;
            default:
                return;
            }
        default:
            throw new IllegalArgumentException("Unknown sync-strategy!");
        }
    }

    private static void 
    syncDeletedCalItem(CalSyncPair syncPair, CalendarItem delItem)
        throws ServiceException {
        ICalendar calA = syncPair.getCalA();
        ICalendar calB = syncPair.getCalB();
        MatchType matchType = syncPair.getMatchType();
        
        RecurrenceRule.ModifyRange modifier = calA.getFetchMode() == 0 ?
                RecurrenceRule.ModifyRange.THIS_AND_ALL : RecurrenceRule.ModifyRange.THIS_INSTANCE;
        
        switch (matchType) {
        case MATCH_BY_ID:
            // skip the deletion when the target's item differs in being recurring
            if (!_isFooDelItem(delItem, calB)) {
                calB.deleteCalendarItem(delItem, modifier);
            }
            break;
        case MATCH_BY_CONTENT:
            // A content match deletes the matched target item itself, and no match deletes
            // nothing.
            MatchCalItem matchItem = searchMatchItem(calB, delItem, matchType);
            switch (matchItem.matchDegree) {
            case MatchCalItem.NONE_MATCH:
                return;
            case MatchCalItem.PARTIAL_MATCH:
            case MatchCalItem.PERFECT_MATCH:
                calB.deleteCalendarItem(matchItem.calItem, modifier);
                return;
            default:
                return;
            }
        }
    }
    
    /**
     * For MATCH_BY_ID, a null result or a ServiceException counts as no match, so under
     * LASTMOD_FIRST a failed lookup leads to adding the item.
     */
    private static MatchCalItem
    searchMatchItem(ICalendar cal, CalendarItem item,
            MatchType matchType) {
        switch (matchType) {
        case MATCH_BY_ID:
            try {
                IDCalendarItem idItem = new IDCalendarItem(item);
                CalendarItem calItem = cal.fetchCalendarItem(idItem);
                if (null == calItem) {
                    return MatchCalItem.NO_MATCH;
                }
                return new MatchCalItem(calItem, MatchCalItem.PERFECT_MATCH);
            } catch (ServiceException se) {
                return MatchCalItem.NO_MATCH;
            }
            
        case MATCH_BY_CONTENT:
            return matchByContent(cal, item);
        default:
            return null;
        }
    }
    
    /**
     * Searches from the item's start adjusted by adjust(12, -1) to adjust(12, 1), and returns the
     * first item with equal start and end ignoring time zone and a summary equal ignoring case.
     * Two null summaries count as equal. Only types 2, 4 and 16 are searched, and a fetch error
     * gives no match.
     */
    private static MatchCalItem
    matchByContent(ICalendar cal, CalendarItem item) {
        DateTime start = item.getStartTime().adjust(12, -1);
        DateTime end = item.getStartTime().adjust(12, 1);
        
        int itemType = item.getItemType();
        switch (itemType) {
        case 2:
        case 4:
        case 16:
            try {
                List<CalendarItem> existItems = 
                    cal.fetchCalendarItems(start, end, itemType);
                for (CalendarItem existItem : existItems) {
                    if (existItem.getStartTime().equalsIgnoreTimeZone(item.getStartTime()) &&
                        existItem.getEndTime().equalsIgnoreTimeZone(item.getEndTime()) &&
                        (existItem.getSummary() == null ? item.getSummary() == null
                            : existItem.getSummary().equalsIgnoreCase(item.getSummary()))) {
                        return new MatchCalItem(existItem, MatchCalItem.PERFECT_MATCH);
                    }
                }
                return MatchCalItem.NO_MATCH;
            } catch (ServiceException se) {
                return MatchCalItem.NO_MATCH;
            }
        default:
            // Any other item type gives no match.
            return MatchCalItem.NO_MATCH;
        }
    }
    
    /**
     * Runs the gentle pass, then a second one on a new pair with the calendars and sync times
     * swapped. The second pass always runs because it is evaluated before the ||.
     */
    private static boolean
    binaryDirSync(CalSyncPair calSyncPair) throws ServiceException {
        SyncStrategy syncStrategy = calSyncPair.getSyncStrategy();
        MatchType matchType = calSyncPair.getMatchType();
        ICalendar calA = calSyncPair.getCalA();
        ICalendar calB = calSyncPair.getCalB();
        CalendarQuery scope = calSyncPair.getScope();
        DateTime lastSyncTimeA = calSyncPair.getLastSyncTimeA();
        DateTime lastSyncTimeB = calSyncPair.getLastSyncTimeB();
        
        // Noted before the first pass changes the scope, so its start time can be cleared and the
        // reverse pass again fetches changes since B's last sync time.
        boolean backupScope = scope.getStartTime() == null 
            && scope.getEndTime() == null;   
        boolean retVal = gentleSingleDirSync(calSyncPair);
        
        if (backupScope) {
            scope.setStartTime(null);
        }
        calSyncPair = new CalSyncPair(SyncType.BINARY_DIR, syncStrategy,
                                      matchType, calB, calA, scope,
                                      lastSyncTimeB, lastSyncTimeA);
        retVal = gentleSingleDirSync(calSyncPair) || retVal;
        
        return retVal;
    }
    
    /**
     * True only when cal holds an item with delItem's ID whose isRecurring differs from delItem's.
     * A missing item or a ServiceException gives false, so the deletion goes ahead.
     */
    private static boolean
    _isFooDelItem(CalendarItem delItem, ICalendar cal) {
        try {
            CalendarItem calDelItem = 
                cal.fetchCalendarItem(new IDCalendarItem(delItem));
            return calDelItem != null && 
                calDelItem.isRecurring() != delItem.isRecurring();
        } catch (ServiceException se) {
            return false;
        }
    }
}
