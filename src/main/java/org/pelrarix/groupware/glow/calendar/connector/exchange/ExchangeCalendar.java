/*
 * Maps calendar operations onto WebDAV calls against one server folder. Reads run _search, which
 * returns href and last-modified per resource, then _get, which parses the resource and stamps
 * each item with its URL, this calendar and the server time. Writes run _find, then _put of the
 * whole VCALENDAR text, then a read-back through fetchCalendarItem. Folder data such as the
 * display name and the security descriptor is read by PROPFIND and changed by PROPPATCH through
 * the store's ExchangeUtil. Access rights and sub-folder lookups are answered by the owning store.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.util.Base64;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeDataType;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeProperty;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeSecurityDescriptor;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeUtil;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.NameSpaces;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.SimpleXmlParse;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.WhereClauseGenerator;
import org.pelrarix.groupware.glow.calendar.util.ICSParser;
import org.pelrarix.groupware.glow.calendar.util.ParserFactory;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * An appointment or task folder on an Exchange server reached over WebDAV. The calendar ID is the
 * folder URL. Every item is one resource in the folder holding a single-item VCALENDAR (the master
 * and any changed instances); the server indexes it for SEARCH.
 */
public class ExchangeCalendar extends ICalendar {

    /**
     * Property names used both in SELECT lists and in WHERE clauses; the local parts must match
     * the literals compared in _search and verifyCalendarItems, such as "getlastmodified" and
     * "uid".
     */
    private static final ExchangeProperty UID = new ExchangeProperty(NameSpaces.CALENDAR, "uid");
    private static final ExchangeProperty DTSTART = new ExchangeProperty(NameSpaces.CALENDAR, "dtstart");
    private static final ExchangeProperty DTEND = new ExchangeProperty(NameSpaces.CALENDAR, "dtend");
    private static final ExchangeProperty LASTMOD = new ExchangeProperty(NameSpaces.DAV, "getlastmodified");
    private static final ExchangeProperty CONTENTCLASS = new ExchangeProperty(NameSpaces.DAV, "contentclass");
    private static final ExchangeProperty DISPLAYNAME = new ExchangeProperty(NameSpaces.DAV, "displayname");
    /** Binary security descriptor (bin.base64) and the SID to display name table of the folder. */
    private static final ExchangeProperty NTSD = new ExchangeProperty(NameSpaces.SECURITY, "ntsd");
    private static final ExchangeProperty SIDNAMES = new ExchangeProperty(NameSpaces.SECURITY, "sidnames");

    /**
     * Supplies the ExchangeUtil for every server call and answers folder rights and sub-calendar
     * lookups; set once by the constructors.
     */
    private ExchangeCalendarStore _store;
    /**
     * Held locally: setCalProps merges into it, and nothing in this class sends it to the server.
     */
    private Properties _calProps = new Properties();

    ExchangeCalendar(String url, String displayName, ExchangeCalendarStore store) {
        super(url, displayName);
        _store = store;
    }

    /**
     * folderType goes to ICalendar; fetchFreeBusys builds short-lived instances with type 2 for
     * the calendars of other mailboxes.
     */
    ExchangeCalendar(String url, String displayName, int folderType, ExchangeCalendarStore store) {
        super(url, displayName, folderType);
        _store = store;
    }

    /**
     * Every WebDAV call goes through the store's ExchangeUtil, so all calendars of one store share
     * its connection settings and server URI.
     */
    ExchangeUtil getUtil() {
        return _store.getUtil();
    }

    @Override
    public CalendarStore getCalStore() {
        return _store;
    }

    @Override
    public Properties getCalProps() {
        return _calProps;
    }

    /**
     * Kept locally; the folder class is fixed when the folder is created.
     */
    @Override
    public void setCalProps(Properties calProps) {
        // A null argument is ignored, and keys missing from calProps are kept, so this merges
        // rather than replaces.
        if (calProps != null)
            _calProps.putAll(calProps);
    }

    /**
     * Base for resource URLs and searches; it guarantees exactly one trailing slash, so
     * ".../Calendar" and ".../Calendar/" both give ".../Calendar/".
     */
    private String _folderURL() {
        return calId.endsWith("/") ? calId : calId + "/";
    }

    /**
     * Strips the server URI prefix, matched case-insensitively: with server S, the calId S +
     * "/exchange/u/Calendar" gives "/exchange/u/Calendar". An id on another server is returned
     * whole.
     */
    public String getFolderPath() {
        String serverURI = getUtil().getServerURI();
        if (calId.toLowerCase().startsWith(serverURI.toLowerCase()))
            return calId.substring(serverURI.length());
        return calId;
    }

    @Override
    public String getDisplayName() {
        if (displayName != null)
            return displayName;
        // Without a stored name the last path segment is used, ignoring one trailing slash, so
        // ".../Work/" gives "Work".
        String path = calId.endsWith("/") ? calId.substring(0, calId.length() - 1) : calId;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The local name changes only after the PROPPATCH succeeds, so a failed call leaves
     * displayName as it was.
     */
    public void setDisplayName(String name) throws ServiceException {
        ExchangeProperty.PropValuePair[] v = { new ExchangeProperty.PropValuePair(DISPLAYNAME, name) };
        try {
            getUtil().patchPath(calId, v);
        } catch (IOException e) {
            throw new ServiceException("Set display name failed", 7);
        }
        displayName = name;
    }

    @Override
    public boolean isUserTheOwner(String user) {
        // Ownership is decided by URL: the calendar must lie under this user's mailbox path on the
        // server, compared case-insensitively. A null user is never the owner.
        if (user == null)
            return false;
        String userURL = getUtil().getServerURI() + getUtil().getUserPath(user);
        return calId.toLowerCase().startsWith(userURL.toLowerCase());
    }

    @Override
    public boolean canRead() {
        // Owners can always read; other users need bit 0x2 of the folder right reported by the
        // store.
        return isUserTheOwner() || (_rights() & 0x2) != 0;
    }

    @Override
    public boolean canWrite() {
        if (isUserTheOwner())
            return true;
        int rights = _rights();
        // A non-owner needs bit 0x1 and at least one of bits 0x40 and 0x80. For example, a right
        // of 0x41 allows writing, but 0x01 or 0x40 alone does not.
        return (rights & 0x1) != 0 && (rights & 0xC0) != 0;
    }

    private int _rights() {
        // Any failure to read the right counts as no rights at all, so canRead and canWrite then
        // depend on ownership alone.
        try {
            return _store.getFolderRight(calId);
        } catch (ServiceException se) {
            return 0;
        }
    }

    @Override
    public String getRelatedEMailAddress() {
        return getUtil().getEmail();
    }

    @Override
    public VTimeZone getVTimeZone() {
        // Each Exchange calendar reports the default time zone, and none of its own are kept; see
        // addVTimeZone.
        return VTimeZoneManager.getDefaultVTimeZone();
    }

    @Override
    public List<VTimeZone> getVTimeZones() {
        // A new empty list on every call, so changes a caller makes to it have no effect here.
        return new ArrayList<VTimeZone>();
    }

    @Override
    public void addVTimeZone(VTimeZone vTimeZone) throws ServiceException {
        // Code 8 marks an unsupported feature, as in fetchDeletedItems.
        throw new ServiceException("Exchange calendar doesn't support customized VTimeZone!", 8);
    }

    //======================== items ==========================================

    /**
     * "yyyy-MM-ddTHH:mm:ssZ" as a dateTime.tz cast, as the server's SQL expects.
     */
    private static String _cast(DateTime dt) {
        return ExchangeUtil.castDate(dt);
    }

    /**
     * Builds the content-class filter from the type bits. It gives null when neither VEVENT nor
     * VTODO is set, which callers must check. With both bits set, the two equalities are joined by
     * OR.
     */
    private String _typeClause(int itemTypes) {
        String where = null;
        if ((itemTypes & VEVENT) != 0)
            where = WhereClauseGenerator.equal(CONTENTCLASS, "'urn:content-classes:appointment'");
        if ((itemTypes & VTODO) != 0)
            where = WhereClauseGenerator.or(where,
                    WhereClauseGenerator.equal(CONTENTCLASS, "'urn:content-classes:task'"));
        return where;
    }

    /**
     * Searches this folder and returns each matching item resource as {href, last-modified}.
     */
    private List<String[]> _search(String where) throws ServiceException {
        // Only uid and last-modified are requested; the href comes from each response itself.
        ExchangeProperty[] select = { UID, LASTMOD };
        List<String[]> result = new ArrayList<String[]>();
        try {
            Enumeration response = getUtil().searchPath(_folderURL(), select,
                    ExchangeUtil.SCOPE_SHALLOW, where);
            // A null enumeration counts as no hits. lastmod stays null when the property is
            // absent, and _get then keeps the item's own time.
            while (response != null && response.hasMoreElements()) {
                XMLResponseMethodBase.Response r = (XMLResponseMethodBase.Response) response.nextElement();
                String lastmod = null;
                Enumeration e = r.getProperties();
                while (e.hasMoreElements()) {
                    Property p = (Property) e.nextElement();
                    if (p.getLocalName().equals("getlastmodified"))
                        lastmod = p.getPropertyAsString();
                }
                result.add(new String[] { r.getHref(), lastmod });
            }
        } catch (IOException e) {
            // An IOException is rethrown with code 1, so callers never receive a partial list.
            throw new ServiceException("Exchange search failed", 1);
        }
        return result;
    }

    /**
     * GETs an item resource and parses it. The server's last-modified time is the one that counts,
     * so it replaces whatever the stored text carries.
     */
    private VCalendar _get(String href, String lastmod) throws ServiceException {
        String body;
        try {
            body = getUtil().fetchPath(href);
        } catch (IOException e) {
            throw new ServiceException("Exchange fetch failed", 1);
        }
        // A null body yields null, and every caller skips such a hit.
        if (body == null)
            return null;
        VCalendar vcal;
        try {
            // Any parser failure, including a ClassCastException when the result is not a
            // VCalendar, is reported with code 7.
            ICSParser parser = (ICSParser) ParserFactory.getParser();
            vcal = (VCalendar) parser.parseToCalendarItem(new StringReader(body));
        } catch (Exception e) {
            throw new ServiceException("Parser failed", 7);
        }
        DateTime dtLastMod = null;
        // The server value carries milliseconds and a trailing Z, as in 12:30:00.000Z after the
        // date, and is read as GMT. A value in any other form is ignored and the stored time is
        // kept.
        if (lastmod != null && lastmod.length() > 0) {
            try {
                dtLastMod = new DateTime(lastmod, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        VTimeZoneManager.GMTVTimeZone);
            } catch (IllegalArgumentException iae) {
                dtLastMod = null;
            }
        }
        // Every event and task in the resource, masters and instances alike, gets the href, so
        // later updates and deletes reach the same resource.
        List<CalendarItem> items = vcal.fetchCalendarItems(VEVENT | VTODO);
        for (CalendarItem item : items) {
            item.setUrl(href);
            item.setCalendar(this);
            if (dtLastMod != null)
                item.setDtLastModified(dtLastMod);
        }
        return vcal;
    }

    /**
     * Runs one search, then one GET and parse per hit. itemTypes is masked so only events and
     * tasks come back; with byRange false, every parsed item passes.
     */
    private List<CalendarItem> _fetch(String where, int itemTypes, DateTime start, DateTime end,
            boolean byRange) throws ServiceException {
        List<CalendarItem> result = new ArrayList<CalendarItem>();
        for (String[] hit : _search(where)) {
            VCalendar vcal = _get(hit[0], hit[1]);
            if (vcal == null)
                continue;
            for (CalendarItem item : vcal.fetchCalendarItems(itemTypes & (VEVENT | VTODO))) {
                if (!byRange || item.isInRange(start, end))
                    result.add(item);
            }
        }
        return result;
    }

    /**
     * Appointments are preselected by the server on their indexed start and end; tasks may lack
     * both, so every task is fetched. Both are then checked against the range here.
     */
    @Override
    public List<CalendarItem> fetchCalendarItems(DateTime start, DateTime end, int itemTypes)
            throws ServiceException {
        List<CalendarItem> result = new ArrayList<CalendarItem>();
        // The server filter is an overlap test: the start must come before the range end and the
        // end after the range start. An open bound adds no clause, and isInRange in _fetch still
        // decides for each parsed item.
        if ((itemTypes & VEVENT) != 0) {
            String where = _typeClause(VEVENT);
            if (end != null)
                where = WhereClauseGenerator.and(where, WhereClauseGenerator.smaller(DTSTART, _cast(end)));
            if (start != null)
                where = WhereClauseGenerator.and(where, WhereClauseGenerator.larger(DTEND, _cast(start)));
            result.addAll(_fetch(where, VEVENT, start, end, true));
        }
        if ((itemTypes & VTODO) != 0)
            result.addAll(_fetch(_typeClause(VTODO), VTODO, start, end, true));
        // Free/busy is appended as one more item, built from this folder's events over the same
        // range.
        if ((itemTypes & VFREEBUSY) != 0)
            result.add(fetchFreeBusy(start, end));
        return result;
    }

    @Override
    public List<CalendarItem> fetchCalItemsByLastMod(DateTime start, DateTime end, int itemTypes)
            throws ServiceException {
        // Filters on the server's last-modified time instead of item dates. With no event or task
        // bit set, it returns an empty list without calling the server.
        String where = _typeClause(itemTypes);
        if (where == null)
            return new ArrayList<CalendarItem>();
        if (start != null)
            where = WhereClauseGenerator.and(where, WhereClauseGenerator.larger(LASTMOD, _cast(start)));
        if (end != null)
            where = WhereClauseGenerator.and(where, WhereClauseGenerator.smaller(LASTMOD, _cast(end)));
        // There is no range check, so every item in a changed resource is returned, including
        // other instances of the same series.
        return _fetch(where, itemTypes, null, null, false);
    }

    /**
     * Finds the resource holding the item with this UID, or null.
     */
    private String[] _find(String uid) throws ServiceException {
        // Single quotes are doubled, so the UID a'b becomes the SQL literal 'a''b'. If several
        // resources share a UID, only the first hit is used.
        List<String[]> hits = _search(WhereClauseGenerator.equal(UID, "'" + uid.replaceAll("'", "''") + "'"));
        return hits.size() > 0 ? hits.get(0) : null;
    }

    @Override
    public CalendarItem fetchCalendarItem(IDCalendarItem idItem) throws ServiceException {
        String[] hit = _find(idItem.getUID());
        if (hit == null)
            return null;
        VCalendar vcal = _get(hit[0], hit[1]);
        if (vcal == null)
            return null;
        // The master is looked up by UID and type alone. A request with a recurrence id falls back
        // to the master when no stored instance matches.
        CalendarItem master = vcal.fetchCalendarItem(new IDCalendarItem(idItem.getUID(), idItem.getItemType()));
        if (idItem.getRid() == null)
            return master;
        CalendarItem instance = vcal.fetchCalendarItem(idItem);
        return instance != null ? instance : master;
    }

    /**
     * The server keeps no record of deleted items.
     */
    @Override
    public List<CalendarItem> fetchDeletedItems(DateTime start, DateTime end, int itemTypes)
            throws ServiceException {
        throw new ServiceException(8);
    }

    @Override
    public VFreeBusy fetchFreeBusy(DateTime start, DateTime end) throws ServiceException {
        return _freeBusy(this, getRelatedEMailAddress(), start, end);
    }

    /**
     * Each address is taken as the mailbox named by its local part; its default calendar gives
     * the busy times. An address whose calendar cannot be read gives null.
     */
    @Override
    public List<VFreeBusy> fetchFreeBusys(List<String> calIds, DateTime start, DateTime end) {
        // The result is positional: entry i belongs to calIds.get(i) and is null when nothing
        // could be read, so callers can match by index.
        List<VFreeBusy> fbs = new ArrayList<VFreeBusy>(calIds.size());
        for (String address : calIds) {
            try {
                // The user name is the text before the first @, so "u@d" gives "u". An @ at index
                // 0 is not taken as a separator, and the whole address is used.
                String user = address.indexOf('@') > 0 ? address.substring(0, address.indexOf('@')) : address;
                ExchangeProperty[] select = { new ExchangeProperty(NameSpaces.HTTPMAIL, ExchangeUtil.MNCanlendar) };
                // The calendar URL is read from the HTTPMAIL property on the mailbox's non-IPM
                // subtree at depth 0; if it appears more than once, the last value wins.
                Enumeration response = getUtil().findPath(getUtil().getUserPath(user) + "NON_IPM_SUBTREE/",
                        select, null, 0);
                String calURL = null;
                while (response != null && response.hasMoreElements()) {
                    Enumeration e = ((XMLResponseMethodBase.Response) response.nextElement()).getProperties();
                    while (e.hasMoreElements()) {
                        Property p = (Property) e.nextElement();
                        if (p.getLocalName().equals(ExchangeUtil.MNCanlendar))
                            calURL = p.getPropertyAsString();
                    }
                }
                // The other mailbox's calendar is wrapped in a temporary ExchangeCalendar sharing
                // this store, so the same search and range logic applies. Any exception adds null
                // instead of failing the whole list.
                fbs.add(calURL == null ? null
                        : _freeBusy(new ExchangeCalendar(calURL, null, 2, _store), address, start, end));
            } catch (Exception e) {
                fbs.add(null);
            }
        }
        return fbs;
    }

    /**
     * Busy blocks are the occurrences of each non-transparent event within the range, each lasting
     * the master's start-to-end span. For example, a one-hour weekly event over two weeks adds two
     * one-hour blocks. Events without a start or end are skipped.
     */
    private static VFreeBusy _freeBusy(ExchangeCalendar cal, String address, DateTime start, DateTime end)
            throws ServiceException {
        VFreeBusy vfb = new VFreeBusy();
        vfb.setStartTime(start);
        vfb.setEndTime(end);
        for (CalendarItem item : cal.fetchCalendarItems(start, end, VEVENT)) {
            if (item.isTransparent() || item.getStartTime() == null || item.getEndTime() == null)
                continue;
            DateTime[] dts = item.getOccurDateTimes(start, end);
            for (int j = 0; dts != null && j < dts.length; j++) {
                DateTime dtEnd = dts[j].adjust(new Duration(item.getStartTime(), item.getEndTime()));
                vfb.addFreeBusy(new FreeBusy(dts[j], dtEnd));
            }
        }
        return vfb;
    }

    @Override
    public boolean verifyCalendarItem(IDCalendarItem item) throws ServiceException {
        // Delegates to the batch check. For one item, the result is empty or null exactly when the
        // item was found.
        List<IDCalendarItem> items = new ArrayList<IDCalendarItem>(1);
        items.add(item);
        List<IDCalendarItem> invalid = verifyCalendarItems(items);
        return invalid == null || invalid.size() == 0;
    }

    /**
     * Searches the folder for the UIDs of all the items at once and returns the items whose
     * resource is missing.
     */
    @Override
    public List<IDCalendarItem> verifyCalendarItems(List<IDCalendarItem> items) throws ServiceException {
        // Null or empty input gives null, not an empty list; verifyCalendarItem treats both as
        // valid.
        if (items == null || items.size() == 0)
            return null;
        // All UIDs are joined by OR into one WHERE clause, so a single SEARCH covers the whole
        // batch.
        String where = null;
        for (IDCalendarItem item : items)
            where = WhereClauseGenerator.or(where,
                    WhereClauseGenerator.equal(UID, "'" + item.getUID().replaceAll("'", "''") + "'"));
        List<String> found = new ArrayList<String>();
        try {
            ExchangeProperty[] select = { UID };
            Enumeration response = getUtil().searchPath(_folderURL(), select,
                    ExchangeUtil.SCOPE_SHALLOW, where);
            // Unlike in _search, a null response is an error here, since treating it as no hits
            // would report every item as missing.
            if (response == null)
                throw new ServiceException("Exchange verify failed", 1);
            while (response.hasMoreElements()) {
                Enumeration e = ((XMLResponseMethodBase.Response) response.nextElement()).getProperties();
                while (e.hasMoreElements()) {
                    Property p = (Property) e.nextElement();
                    // Empty uid values are skipped. Matching uses exact strings, so a UID that
                    // differs only in case counts as missing.
                    if (p.getLocalName().equals("uid") && p.getPropertyAsString().length() > 0)
                        found.add(p.getPropertyAsString());
                }
            }
        } catch (IOException e) {
            throw new ServiceException("Exchange verify failed", 1);
        }
        List<IDCalendarItem> invalid = new ArrayList<IDCalendarItem>();
        for (IDCalendarItem item : items) {
            if (!found.contains(item.getUID()))
                invalid.add(item);
        }
        return invalid;
    }

    /**
     * Resource name for a UID: characters that are not safe in a URL become '_', and "0x" is
     * split because the client's response filter rewrites it.
     */
    private static String _name(String uid) {
        // For example, "a b@c" becomes "a_b_c.EML" and "0x1F" becomes "0_x1F.EML".
        return uid.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("0x", "0_x") + ".EML";
    }

    /**
     * Writes the whole VCALENDAR as the resource body, replacing what was there, with a UTF-8
     * iCalendar content type.
     */
    private void _put(String href, VCalendar vcal) throws ServiceException {
        vcal.ensureTimeZone();
        Header[] headers = { new Header("Content-Type", "text/calendar; charset=utf-8") };
        try {
            getUtil().putPath(href, vcal.toRFC2445(), headers);
        } catch (IOException e) {
            throw new ServiceException("Exchange store failed", 1);
        }
    }

    @Override
    public CalendarItem addCalendarItem(CalendarItem calItem) throws ServiceException {
        // A new instance is stored beside its master; anything else is written as a whole series.
        return modifyCalendarItem(calItem, calItem.isInstance() ?
                RecurrenceRule.ModifyRange.THIS_INSTANCE : RecurrenceRule.ModifyRange.THIS_AND_ALL);
    }

    /**
     * The whole series is replaced by the item, unless a single changed instance is stored: then
     * it is put beside the master it belongs to. The stored item is read back and returned.
     */
    @Override
    public CalendarItem modifyCalendarItem(CalendarItem calItem, RecurrenceRule.ModifyRange modifier)
            throws ServiceException {
        int type = calItem.getItemType();
        // Types other than events and tasks are rejected with code 7 before any server call.
        if (type != VEVENT && type != VTODO)
            throw new ServiceException("Exchange calendar stores only events and tasks", 7);
        // An item without a UID gets a random one, which also names its new resource.
        if (calItem.getID() == null)
            calItem.setID(UUID.randomUUID().toString());
        String[] hit = _find(calItem.getID());
        // An existing item keeps its href; a new one is named from its UID under this folder.
        String href = hit != null ? hit[0] : _folderURL() + _name(calItem.getID());
        VCalendar vcal = null;
        // Only an instance-only change reads the resource first, so the master and other instances
        // are kept. In every other case the code starts from an empty VCALENDAR, so the PUT drops
        // whatever else the resource held.
        if (hit != null && calItem.isInstance() && modifier == RecurrenceRule.ModifyRange.THIS_INSTANCE)
            vcal = _get(href, null);
        if (vcal == null)
            vcal = new VCalendar();
        vcal.addCalendarItem(calItem);
        _put(href, vcal);
        calItem.setUrl(href);

        // Read back so the caller gets the server's href and last-modified time. If nothing is
        // found after the PUT, the call fails with code 7.
        CalendarItem stored = fetchCalendarItem(new IDCalendarItem(calItem));
        if (stored == null)
            throw new ServiceException("Exchange store failed", 7);
        return stored;
    }

    /**
     * A single instance is removed by an exception date on its master; anything else removes the
     * whole resource.
     */
    @Override
    public void deleteCalendarItem(IDCalendarItem item, RecurrenceRule.ModifyRange modifier)
            throws ServiceException {
        String[] hit = _find(item.getUID());
        // An unknown UID fails with code 100 before anything is changed.
        if (hit == null)
            throw new ServiceException("No such item", 100);
        // Deleting one instance rewrites the resource: any stored override is removed and its
        // recurrence id becomes an exception date on the master. When the master is missing, or is
        // not a master, the code falls through and deletes the whole resource.
        if (item.getRid() != null && modifier == RecurrenceRule.ModifyRange.THIS_INSTANCE) {
            VCalendar vcal = _get(hit[0], null);
            CalendarItem master = vcal == null ? null
                    : vcal.fetchCalendarItem(new IDCalendarItem(item.getUID(), item.getItemType()));
            if (master != null && master.isMaster()) {
                vcal.deleteCalendarItem(item);
                master.addExceptionDate(item.getRid());
                _put(hit[0], vcal);
                return;
            }
        }
        boolean deleted;
        try {
            // A false result from deletePath becomes code 7, and an I/O failure becomes code 1.
            deleted = getUtil().deletePath(hit[0]);
        } catch (IOException e) {
            throw new ServiceException("Exchange delete failed", 1);
        }
        if (!deleted)
            throw new ServiceException("Exchange delete failed", 7);
    }

    //======================== folders ========================================

    @Override
    public List<ICalendar> getSubCalendars(boolean isRecursively) throws ServiceException {
        // The store lists the sub folders from this folder's URL.
        return _store.getCalendars(calId, isRecursively);
    }

    @Override
    public ICalendar getSubCalendar(String name, boolean create) throws ServiceException {
        // The sub folder's URL is this folder's URL plus the name. A created folder copies this
        // folder's kind: tasks for a task folder, appointments otherwise.
        String cid = _folderURL() + name;
        ICalendar cal = _store.getCalendar(cid);
        if (cal == null && create) {
            Properties props = new Properties();
            props.setProperty("FolderType", String.valueOf(folderType == VTODO ? VTODO : VEVENT));
            cal = _store.createCalendar(cid, props);
        }
        return cal;
    }

    public void setID(String identifier) {
        // The id is the folder URL and is fixed for the life of the object.
        throw new UnsupportedOperationException("can't setID in ExchangeCalendar.");
    }

    public Folder getParentFolder() {
        return null;
    }

    public int getItemType() {
        return 1;
    }

    public void open() {
    }

    public void close() {
    }

    /**
     * A folder of another mailbox can only be in use by subscription.
     */
    public boolean isSubscribed() {
        // So the user's own folders are never reported as subscribed.
        return !isUserTheOwner();
    }

    @Override
    public int getCapability() {
        return SUPPORT_ALL;
    }

    @Override
    public int getCalendarType() {
        return EXCHANGE_CALENDAR;
    }

    //======================== permissions ====================================

    /**
     * Reads the folder's security descriptor and turns it into entries in the order
     * ExchangeSecurityDescriptor gives them: Default first, the users, Anonymous, then Owner and
     * Group.
     */
    public ACE[] getPermissions() throws ServiceException {
        // Both properties are read by one PROPFIND at depth 0 on the folder itself.
        ExchangeProperty[] select = { NTSD, SIDNAMES };
        String ntsd = null;
        String sidnames = null;
        try {
            Enumeration response = getUtil().findPath(calId, select, null, 0);
            while (response != null && response.hasMoreElements()) {
                Enumeration e = ((XMLResponseMethodBase.Response) response.nextElement()).getProperties();
                while (e.hasMoreElements()) {
                    Property p = (Property) e.nextElement();
                    if (p.getLocalName().equals(NTSD.getLocalName()))
                        ntsd = p.getPropertyAsString();
                    else if (p.getLocalName().equals(SIDNAMES.getLocalName()))
                        sidnames = p.getPropertyAsString();
                }
            }
        } catch (IOException e) {
            throw new ServiceException("Exchange permission reading failed", 1);
        }
        // A folder whose descriptor is absent or empty fails with code 2.
        if (ntsd == null || ntsd.length() == 0)
            throw new ServiceException("No permissions on " + calId, 2);
        // Without sidnames the table stays empty. The parse result is read through a static getter
        // right after construction, so the parse and the read must stay together.
        Hashtable names = new Hashtable();
        if (sidnames != null && sidnames.length() > 0) {
            new SimpleXmlParse(sidnames);
            names = SimpleXmlParse.getResult();
        }
        // Whitespace such as line breaks in the base64 text is removed before decoding.
        byte[] sd = Base64.decode(ntsd.replaceAll("\\s", "").getBytes());
        ExchangeSecurityDescriptor desc = getUtil().ExchangeSecDescFromString(sd);
        List aceList = new ArrayList();
        desc.get_AceList(aceList, names);
        ACE[] aces = new ACE[aceList.size()];
        aceList.toArray(aces);
        return aces;
    }

    public void setPermissions(ACE[] aces) throws ServiceException {
        // The whole descriptor is rebuilt from the given entries alone and written over the
        // folder's current one as bin.base64.
        byte[] sd = getUtil().ExchangeSecDescToString(new ArrayList(Arrays.asList(aces)));
        ExchangeProperty.PropValuePair[] v = {
                new ExchangeProperty.PropValuePair(NTSD, new String(Base64.encode(sd)), ExchangeDataType.BIN_BASE64) };
        try {
            getUtil().patchPath(calId, v);
        } catch (IOException e) {
            throw new ServiceException("Exchange permission saving failed", 1);
        }
    }
}
