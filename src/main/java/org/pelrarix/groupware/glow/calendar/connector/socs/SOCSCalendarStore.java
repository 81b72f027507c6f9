/*
 * Keeps a user's calendars on a WCAP calendar server, and every server call goes through a fresh
 * SOCSICSRequest built from the store, its session, or a host and port. The subscription list is
 * the preference X-NSCP-WCAP-PREF-icsSubscribed, a comma-separated list of
 * "calendarID$displayName" entries read from _userPrefs. Only refreshPrefs fills _userPrefs, so
 * before that call every subscription list is empty. Subscribing and unsubscribing rewrite the
 * whole list on the server in two steps, then reload the preferences: a set_attrs request holds
 * just the default calendar, and an add_attrs request holds the rest. Time zones and the WCAP
 * version are cached after the first successful fetch.
 */
package org.pelrarix.groupware.glow.calendar.connector.socs;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class SOCSCalendarStore extends CalendarStore {
    /**
     * Search modes for searchCalendars. CONTAINS and BEGINS_WITH reach the server as given, while
     * ENDS_WITH and EXACT are done by filtering a CONTAINS search in this class.
     */
    public static final int CONTAINS = 0;
    public static final int BEGINS_WITH = 1;
    public static final int ENDS_WITH = 2;
    public static final int EXACT = 3;
    /**
     * Content types that export and import accept, compared without regard to case; the iCalendar
     * type is used when no format is given.
     */
    public static String ICAL_FORMAT_TYPE = "text/calendar";
    public static String XML_FORMAT_TYPE = "text/xml";
    private SOCSSession _socsSession;
    private String _defaultCalID;
    /**
     * X-properties of the last user preference answer; null until refreshPrefs has run, and read
     * by the subscription methods and getPreference.
     */
    private Properties _userPrefs;
    /**
     * Set of VTimeZone objects loaded by the first successful getVTimeZones call and not reloaded
     * after that.
     */
    private HashSet _timezones = null;
    /**
     * Version string cached by getWCAPVersion; it stays null after a failed fetch, so the next
     * call asks the server again.
     */
    private String _WCAPVersion = null;
    private static final String PATH_SEPARATOR = "/";

    SOCSCalendarStore(SOCSSession socsSession, String defaultCalID) {
        this._socsSession = socsSession;
        this._defaultCalID = defaultCalID;
    }

    SOCSSession getSOCSSession() {
        return this._socsSession;
    }

    @Override
    public CalendarSession getCalSession() {
        return this._socsSession;
    }

    /**
     * Only the root path "/" is served; any other path gives null, not an empty list, and
     * isRecursively is ignored.
     */
    @Override
    public List<ICalendar> getSubscribedCalendars(String rootPath, boolean isRecursively) {
        if (!(rootPath.equals(PATH_SEPARATOR)))
            return null;
        return new ArrayList<ICalendar>(_getSubscribedCalendars());
    }

    /**
     * Parses the subscription preference. Each comma-separated entry is split on '$' into an ID
     * and an optional display name, so "joe$Joe,joe:work" yields "joe" named "Joe" and "joe:work"
     * with no name. Each ID is checked with an exact server search; an ID the server does not
     * return is unsubscribed and skipped, while a search that throws keeps the ID unchecked. The
     * tokenizer works on the string read before the loop, so an unsubscribe mid-loop, which
     * reloads _userPrefs, does not change which entries are visited.
     */
    private List<SOCSCalendar> _getSubscribedCalendars() {
        if (_userPrefs == null) {
            return new ArrayList<SOCSCalendar>(0);
        }
        List<SOCSCalendar> calendars = new ArrayList<SOCSCalendar>();
        String calListStr = _userPrefs.getProperty("X-NSCP-WCAP-PREF-icsSubscribed");
        if (calListStr == null) {
            return new ArrayList<SOCSCalendar>(0);
        }
        StringTokenizer strtok = new StringTokenizer(calListStr.trim(), ",");
        while (strtok.hasMoreTokens()) {
            SOCSCalendar cal = null;
            String calname = strtok.nextToken();
            StringTokenizer stTok = new StringTokenizer(calname, "$");
            String displayName = null;
            if (stTok.hasMoreTokens()) {
                // validCalId starts as the listed ID so that a failed server check leaves that ID
                // in place.
                String calId, validCalId = calId = stTok.nextToken();
                try {
                    validCalId = verifyCalendarIdInServer(calId);
                    if (validCalId == null) {
                        unsubscribeCalendar(calId);
                        continue;
                    }
                } catch (ServiceException se) {
                    // Just ignore
                }

                if (stTok.hasMoreTokens())
                    displayName = stTok.nextToken();
                cal = new SOCSCalendar(this, validCalId, displayName);
                calendars.add(cal);
            }
        }

        return calendars;
    }

    /**
     * Keeps only the subscribed calendars under the default calendar: the default ID itself, or
     * IDs that start with it plus ":". With default "joe", "joe" and "joe:work" are kept, while
     * "joeb" and "ann:work" are dropped. As in getSubscribedCalendars, only "/" is served.
     */
    @Override
    public List<ICalendar> getCalendars(String rootPath, boolean isRecursively) throws ServiceException{
        if (!(rootPath.equals(PATH_SEPARATOR)))
            return null;

        List<ICalendar> userCalList = new ArrayList<ICalendar>();
        String defaultCalId = getDefaultCalendarId();
        String trimDefaultID = defaultCalId.trim();

        List<SOCSCalendar> calendars = _getSubscribedCalendars();
        for (SOCSCalendar cal : calendars) {	
            // The trimmed prefix test only narrows the list; a kept entry must match the untrimmed
            // default ID exactly or with ":" after it.
            if (cal.getCalID().startsWith(trimDefaultID)) {	
                if (cal.getCalID().equals(defaultCalId)) {	
                    userCalList.add(cal);
                }
                else if(cal.getCalID().startsWith(defaultCalId+":")) {	
                    userCalList.add(cal);	
                }	
            }
        }
        return userCalList;

    }

    /**
     * Each call rebuilds the list through _getSubscribedCalendars, so it costs one server search
     * per subscribed entry.
     */
    List<String> getSubscribedCalIDs() throws ServiceException {
        List<SOCSCalendar> calendars = _getSubscribedCalendars();
        List<String> calids = new ArrayList<String>();
        for (SOCSCalendar cal : calendars) {
            calids.add(cal.getCalID());
        }
        
        return calids;
    }

    @Override
    public String verifyCalendarId(String cid) throws ServiceException{
        if (cid == null)
            throw new ServiceException("Invalid Calendar ID: null", 100);

        // Only checks the locally known list of subscribed calendars.
        List<String> cids = getSubscribedCalIDs();
        // Membership is an exact, case-sensitive string match against the verified IDs.
        if (cids.contains(cid))
            return cid;

        System.err.println(cid +" is an unsubscribed calendar.");
        return null;
    }

    /**
     * Returns the server's relative ID of the first exact match, or null when there is none. The
     * match is only looked for among the first 200 CONTAINS results the server returns.
     */
    public String verifyCalendarIdInServer(String cid) throws ServiceException{
        if (cid == null)
            throw new ServiceException("Invalid Calendar ID: null", 100);

        ICalendar[] searchedCals = searchCalendars(cid, SOCSCalendarStore.EXACT, 1);
        if (searchedCals.length > 0) {
            return searchedCals[0].getCalID();
        }
        return null;
    }

    @Override
    public String getDefaultCalendarId() throws ServiceException{
        return _defaultCalID;
    }

    /**
     * Returns null for a null or unsubscribed ID; the result carries no display name, unlike
     * calendars built from the subscription list.
     */
    @Override
    public SOCSCalendar getCalendar(String cid) throws ServiceException{
        if (cid == null)
            return null;

        cid = verifyCalendarId(cid);
        if (cid == null)
            return null;
        return new SOCSCalendar(this, cid);
    }

    /////////////////////////////
    // helper functions
    /**
     * Search server for matching calendars
     * Default behaviour is to search using 
     * CONTAINS and maximum of 200 results.
     */
    public SOCSCalendar[] searchCalendars(String searchFilter) throws ServiceException {
        return searchCalendars(searchFilter, CONTAINS, 200);
    }

    /**
     * Search server for matching calendars
     */
    public SOCSCalendar[] searchCalendars(String searchString, int searchOpt, int maxResults) throws ServiceException {
        // For CONTAINS and BEGINS_WITH, the mode and maxResults are passed to the server as given.
        // For ENDS_WITH and EXACT, the server is asked for up to 200 CONTAINS matches, which are
        // then filtered here on X-NSCP-CALPROPS-RELATIVE-CALID. Searching "work" with ENDS_WITH
        // keeps "joe:work" but drops "workshop", and EXACT keeps only "work". Answers without that
        // property are left out, so the array can be shorter than the server's answer.
        SOCSICSRequest request = new SOCSICSRequest(this);
        VCalendar[] theCalendars = new VCalendar[0];
        int tempSearchOpt = searchOpt;
        int tempMaxResults = maxResults;
        if (searchOpt == ENDS_WITH || searchOpt == EXACT) {
            tempSearchOpt = CONTAINS;
            tempMaxResults = 200;
        }
        theCalendars = request.searchCalendars(searchString, tempSearchOpt, tempMaxResults);

        if (searchOpt == ENDS_WITH) {
            ArrayList<VCalendar> callist = new ArrayList<VCalendar>();
            for (int i = 0; i < theCalendars.length; i++) {
                String calid
                        = theCalendars[i].getXProperty("X-NSCP-CALPROPS-RELATIVE-CALID");
                if (calid != null && calid.endsWith(searchString)) {
                    callist.add(theCalendars[i]);
                }
                // The check comes after the add, so the list stops at maxResults. With maxResults
                // of 0 or less, the size never equals it and every match is kept.
                if (callist.size() == maxResults) break;
            }
            theCalendars = callist.toArray(new VCalendar[0]);
        } else if (searchOpt == SOCSCalendarStore.EXACT) {
            ArrayList<VCalendar> callist = new ArrayList<VCalendar>();
            for (int i = 0; i < theCalendars.length; i++) {
                String calid
                        = theCalendars[i].getXProperty("X-NSCP-CALPROPS-RELATIVE-CALID");
                if (calid != null && calid.equals(searchString)) {
                    callist.add(theCalendars[i]);
                }
                if (callist.size() == maxResults) break;
            }
            theCalendars = callist.toArray(new VCalendar[0]);
        }
        ArrayList<SOCSCalendar> result = new ArrayList<SOCSCalendar>();
        for (int i = 0; i < theCalendars.length; i++) {
            VCalendar theCalendar = theCalendars[i];
            String calid
                    = theCalendar.getXProperty("X-NSCP-CALPROPS-RELATIVE-CALID");
            // an answer that found no calendar has no relative ID
            if (calid != null) {
                result.add(new SOCSCalendar(this, calid));
            }
        }
        return result.toArray(new SOCSCalendar[0]);
    }

    void refreshPrefs() throws ServiceException {
        SOCSICSRequest request = new SOCSICSRequest(this);
        VCalendar theCalendar = request.getUserPrefs();
        // Replaces the whole cache, so values absent from the new answer disappear.
        _userPrefs = theCalendar.getXProperties();

        // When the time zone preference is set, its trimmed value becomes the session time zone;
        // TimeZone.getTimeZone gives GMT for an ID it does not know.
        if (getPreference("X-NSCP-WCAP-PREF-icsTimezone") != null) {
            java.util.TimeZone tz =
                    java.util.TimeZone.getTimeZone(getPreference("X-NSCP-WCAP-PREF-icsTimezone").trim());
            getSOCSSession().setTimeZone(tz);
        }
    }

    /**
     * Null both before refreshPrefs has run and when the preference is absent.
     */
    String getPreference(String name) {
        return (_userPrefs == null ? null :
                _userPrefs.getProperty(name));
    }

    /**
     * Returns the cached version or fetches X-NSCP-WCAPVERSION; a ServiceException gives null and
     * nothing is cached.
     */
    String getWCAPVersion() {
        try {
            if (_WCAPVersion != null)
                return _WCAPVersion;
            SOCSSession session = getSOCSSession();
            SOCSICSRequest request = new SOCSICSRequest(session);
            VCalendar theCalendar = null;
            theCalendar = request.getWCAPVersion();
            _WCAPVersion = theCalendar.getXProperty("X-NSCP-WCAPVERSION");
            return _WCAPVersion;
        } catch (ServiceException se) {
            return null;
        }
    }

    /**
     * Takes the digits before the first '.', so "3.0" gives 3. Null, or a version without a '.',
     * gives 2, and a non-numeric prefix such as "x.1" throws NumberFormatException.
     */
    int getPrimaryWCAPVersion() {
        String version = getWCAPVersion();
        if (version == null)
            return 2; // Assuming minimum WCAP
        int pv = 2;
        int idx = version.indexOf('.');
        if (idx >= 0) {
            String stpv = version.substring(0, idx);
            pv = Integer.parseInt(stpv);
        }
        return pv;
    }

    @Override
    public SOCSCalendar createCalendar(String cid) throws ServiceException {
        return createCalendar(cid, null);
    }

    /**
     * A fully qualified ID under the default calendar is sent in relative form, so with default
     * "joe", "joe:work" becomes "work". The new calendar takes the relative ID from the server's
     * answer and is subscribed at once, which also reloads the preferences.
     */
    @Override
    public SOCSCalendar createCalendar(String cid, Properties props) throws ServiceException {
        if (cid == null)
            throw new ServiceException("Invalid Calendar ID: null", 7);
        SOCSICSRequest request = new SOCSICSRequest(this);
        SOCSCalendar newCal = null;
        if (cid.startsWith(_defaultCalID + ":"))
            cid = cid.substring(_defaultCalID.length() + 1);
        VCalendar theCalendar = request.createCalendar(cid, props);
        String calid = theCalendar.getXProperty("X-NSCP-CALPROPS-RELATIVE-CALID");
        newCal = new SOCSCalendar(this, calid);
        subscribeCalendar(calid);
        return newCal;
    }

    @Override
    public void deleteCalendar(String cid) throws ServiceException{
        if (cid == null)
            throw new ServiceException("Invalid Calendar ID: null", 100);

        SOCSICSRequest request = new SOCSICSRequest(this);

        // Relative names are qualified with the default ID, so "work" becomes "joe:work", as
        // createCalendar strips it; the default ID itself is sent as it is.
        if (!cid.equals(_defaultCalID) && !cid.startsWith(_defaultCalID + ":"))
            cid = _defaultCalID + ":" + cid;
        request.deleteCalendar(cid);
        // Only the preferences are reloaded here; no unsubscribe request is sent for the deleted
        // ID.
        refreshPrefs();
    }

    /**
     * Passes host null and port -1, so only the current session, if connected, can serve the
     * export.
     */
    public void exportCalendar(String cid, DateTime start, DateTime end, 
            String contentFormat, Writer writer) throws ServiceException {
        exportCalendar(cid, start, end, contentFormat, null, -1, writer);
    }

    @Override
    public void exportCalendar(String cid, DateTime start, DateTime end, Writer writer) throws ServiceException {
        exportCalendar(cid, start, end, ICAL_FORMAT_TYPE, writer);
    }

    /**
     * Given a host, export can run over an anonymous connection instead of the store's session,
     * which no other operation here can do. Data is copied from the server's reader to the
     * caller's writer.
     */
    public void exportCalendar(String cid, DateTime start, DateTime end, 
            String contentFormat, String host, int port, Writer writer) throws ServiceException {
        SOCSICSRequest request = null;

        if (cid == null)
            throw new ServiceException("Illegal Calendar ID: null ", 100);

        request = _createICSAnonOrSessionReq(host, port);

        if (request == null)
            throw new ServiceException("Unable to export calendar because, either a valid session doesnot exist or could not connect to connector service", 1);

        // A null format means iCalendar; any type other than the two constants is rejected before
        // any data is read.
        if (contentFormat == null)
            contentFormat = ICAL_FORMAT_TYPE;
        else if (!contentFormat.equalsIgnoreCase(ICAL_FORMAT_TYPE) &&
                !contentFormat.equalsIgnoreCase(XML_FORMAT_TYPE))
            throw new ServiceException("Invalid Content Format specified: " + contentFormat, 7);

        Reader reader = request.exportCalendar(cid, start, end, contentFormat);
        try {
            char[] buffer = new char[1024];
            int len;
            // Copies 1024 chars at a time until read returns -1. An IOException is printed and
            // thrown as a ServiceException, so the caller does not take partial output for the
            // export. Neither the reader nor the writer is closed here.
            while ((len = reader.read(buffer)) >= 0) {
                writer.write(buffer, 0, len);
            }
        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
            throw new ServiceException("Input/Output Error: " + ioe.getMessage(), 7);
        }
    }

    /**
     * Unlike export, import needs the current session to be connected and has no anonymous
     * fallback; the format rules match exportCalendar.
     */
    public void importCalendar(String cid, DateTime start, DateTime end, 
            String contentFormat, Reader reader) throws ServiceException {
        if (cid == null)
            throw new ServiceException("Illegal Calendar ID: null ", 100);
        SOCSICSRequest request = null;

        SOCSSession session = getSOCSSession();
        if (session.isConnected()) {
            request = new SOCSICSRequest(session);

            if (contentFormat == null)
                contentFormat = ICAL_FORMAT_TYPE;
            else if (!contentFormat.equalsIgnoreCase(ICAL_FORMAT_TYPE) &&
                    !contentFormat.equalsIgnoreCase(XML_FORMAT_TYPE))
                throw new ServiceException("Invalid Content Format specified: " + contentFormat, 7);

            request.importCalendar(cid, start, end, contentFormat, reader);
        } else
            throw new ServiceException("No Valid Session. Cannot Import data.", 1);
    }

    @Override
    public void importCalendar(String cid, DateTime start, DateTime end, Reader reader) throws ServiceException {
        importCalendar(cid, start, end, ICAL_FORMAT_TYPE, reader);
    }

    // A helper method to help determine which SOCSICSRequest to use - anonymous or one with session.
    private SOCSICSRequest _createICSAnonOrSessionReq(String host, int port) throws ServiceException {
        SOCSSession session = null;
        SOCSSession currentSession = getSOCSSession();
        SOCSICSRequest request = null;
        URL currentServiceURL = null;
        URL newServiceURL = null;

        if (currentSession != null) {
            if (host != null) {
                // A port of 0 or less becomes -1, the value URL.getPort returns when no port was
                // given. So port 0 matches a server URL without an explicit port, but not one that
                // names its port.
                if (port <= 0)
                    port = -1;

                currentServiceURL = currentSession.getServerURL();
                if (currentServiceURL != null &&
                        host.equalsIgnoreCase(currentServiceURL.getHost()) &&
                        port == currentServiceURL.getPort()
                        && currentSession.isConnected()) {
                    session = currentSession;
                    request = new SOCSICSRequest(session);
                }

                // A different server or no connected session:
                // the current session cannot be used, so create an anon conn.
                if (currentServiceURL == null || (session == null && request == null)) {
                    try {
                        // The protocol comes from the session property "protocol", defaulting to
                        // "http", with an empty file part.
                        newServiceURL = new URL(getCalSession().getProperty(
                                "protocol", "http"), host, port, "");
                    } catch (MalformedURLException mue) {
                        throw new ServiceException("Incorrect Service URL", 1);
                    }
                    session = new SOCSSession(null);
                    request = new SOCSICSRequest(newServiceURL, session);
                }
            } else { // host == null. We cannot use anonymous connection
                if (currentSession.isConnected()) {
                    session = getSOCSSession();
                    request = new SOCSICSRequest(session);
                }
            }
        }
        // Reached with no request only when there is no current session, or no host was given and
        // the session is disconnected; the second case throws "Invalid Host: null".
        if (currentSession == null || (request == null && session == null)) // Either no session or not connected.
        {
            if (host == null) {
                throw new ServiceException("Invalid Host: null", 1);
            }
            if (port <= 0)
                port = -1;

            try {
                newServiceURL = new URL(getCalSession().getProperty(
                        "protocol", "http"), host, port, "");
            } catch (MalformedURLException mue) {
                throw new ServiceException("Incorrect Service URL", 1);
            }
            session = new SOCSSession(null);
            request = new SOCSICSRequest(newServiceURL, session);
        }
        return request;
    }

    public String getPathSeparator() {
        return PATH_SEPARATOR;
    }

    public void open() {
    }

    public void close() {
    }

    //add new calendar into the subscribed
    @Override
    public SOCSCalendar subscribeCalendar(String cid) throws ServiceException {
        // Reloads preferences and, when cid is already listed, returns it with its stored display
        // name without sending anything. Otherwise set_attrs leaves only the default calendar, and
        // add_attrs appends every other entry plus cid with an empty name. With default "joe",
        // list "joe$Joe,ann$Ann" and cid "bob:x", the requests carry "icsSubscribed=joe$Joe" and
        // "icsSubscribed=ann$Ann:icsSubscribed=bob^x$". With no preferences or no list, it returns
        // null without subscribing.
        refreshPrefs();
        if (_userPrefs == null) {
            return null;
        }
        String calListStr = _userPrefs.getProperty("X-NSCP-WCAP-PREF-icsSubscribed");
        if (calListStr == null) {
            return null;
        }

        StringTokenizer strtok = new StringTokenizer(calListStr.trim(), ",");
        while (strtok.hasMoreTokens()) {
            String calname = strtok.nextToken();
            StringTokenizer stTok = new StringTokenizer(calname, "$");
            String calId, displayName = null;
            if (stTok.hasMoreTokens()) {
                calId = stTok.nextToken();
                if (cid.equals(calId)) {
                    if (stTok.hasMoreTokens())
                        displayName = stTok.nextToken();
                    SOCSCalendar theCal = new SOCSCalendar(this, calId, displayName);
                    return theCal;
                }
            }
        }

        //
        // Not subscribed already. Subscribe now.
        //

        // restore default calendar if necessary
        SOCSCalendar defaultCal = (SOCSCalendar) getCalendar();
        String subStr = "icsSubscribed=" + defaultCal.getCalID() + "$" + defaultCal.getDisplayName();
        // Colons in IDs and names are written as '^', with convertCalid set to 1, since ':'
        // separates the entries in the add_attrs string.
        subStr = subStr.replace(':', '^');

        Properties props = new Properties();
        props.setProperty("convertCalid", "1");
        props.setProperty("set_attrs", subStr);
        SOCSSession session = this.getSOCSSession();
        SOCSICSRequest request = new SOCSICSRequest(session);
        request.setUserPrefs(props);

        // add all existing calendars
        StringBuffer theBuffer = new StringBuffer();
        strtok = new StringTokenizer(calListStr.trim(), ",");
        while (strtok.hasMoreTokens()) {
            String calname = strtok.nextToken();
            StringTokenizer stTok = new StringTokenizer(calname, "$");
            if (stTok.hasMoreTokens()) {
                String calId = stTok.nextToken();
                if (calId.equals(defaultCal.getCalID()))
                    continue;
                String displayName;
                // An entry without a display name is written with its ID as the name; the default
                // entry is skipped because set_attrs already wrote it.
                if (stTok.hasMoreTokens())
                    displayName = stTok.nextToken();
                else
                    displayName = calId;
                calId = calId.replace(':', '^');
                displayName = displayName.replace(':', '^');
                if (theBuffer.length() == 0)
                    theBuffer.append("icsSubscribed=");
                else
                    theBuffer.append(":icsSubscribed=");
                theBuffer.append(calId);
                theBuffer.append('$');
                theBuffer.append(displayName);
            }
        }

        // add new one
        if (theBuffer.length() == 0)
            theBuffer.append("icsSubscribed=");
        else
            theBuffer.append(":icsSubscribed=");
        String convertedCid = cid.replace(':', '^');
        theBuffer.append(convertedCid);
        theBuffer.append('$');
        subStr = theBuffer.toString();

        props = new Properties();
        props.setProperty("convertCalid", "1");
        props.setProperty("add_attrs", subStr);
        request.setUserPrefs(props);

        SOCSCalendar theCal = new SOCSCalendar(this, cid);
        // Reloaded so _userPrefs holds the new list; the returned calendar carries no display
        // name.
        refreshPrefs();
        return theCal;
    }


    /**
     * Returns without any request when preferences or the list are missing, or cid is not listed.
     * Otherwise set_attrs writes only the default entry, keeping its stored name or falling back
     * to the default ID, and add_attrs restores every entry except the default and cid.
     * Unsubscribing the default ID itself keeps it subscribed, with its name reset to the ID,
     * since the stored name is only read when the default entry is not cid.
     */
    @Override
    public void unsubscribeCalendar(String cid) throws ServiceException {
        // Before changing default display name,
        // lets see if the user has changed it from default.
        // If he has, we will retain it, if not use the cal address. 
        String defaultDisplayName = _defaultCalID;

        refreshPrefs();
        if (_userPrefs == null) {
            return;
        }
        String calListStr = _userPrefs.getProperty("X-NSCP-WCAP-PREF-icsSubscribed");
        if (calListStr == null) {
            return;
        }
        boolean isExists = false;
        StringTokenizer strtok = new StringTokenizer(calListStr.trim(), ",");
        while (strtok.hasMoreTokens()) {
            String calname = strtok.nextToken();
            StringTokenizer stTok = new StringTokenizer(calname, "$");
            String calId = null;
            if (stTok.hasMoreTokens()) {
                calId = stTok.nextToken();
                if (cid.equals(calId)) {
                    isExists = true;
                } else {
                    if (calId.equals(_defaultCalID)) {
                        if (stTok.hasMoreTokens())
                            defaultDisplayName = stTok.nextToken();
                    }
                }
            }
        }
        if (!isExists) {
            return;
        }
        String subStr = "icsSubscribed=" + _defaultCalID + "$" + defaultDisplayName;
        subStr = subStr.replace(':', '^');

        Properties props = new Properties();
        props.setProperty("convertCalid", "1");
        props.setProperty("set_attrs", subStr);
        SOCSSession session = this.getSOCSSession();
        SOCSICSRequest request = new SOCSICSRequest(session);
        request.setUserPrefs(props);

        StringBuffer theBuffer = new StringBuffer();
        strtok = new StringTokenizer(calListStr.trim(), ",");
        while (strtok.hasMoreTokens()) {
            String calname = strtok.nextToken();
            StringTokenizer stTok = new StringTokenizer(calname, "$");
            if (stTok.hasMoreTokens()) {
                String calId = stTok.nextToken();
                if (calId.equals(_defaultCalID))
                    continue;
                if (calId.equals(cid))
                    continue;
                String displayName;
                if (stTok.hasMoreTokens())
                    displayName = stTok.nextToken();
                else
                    displayName = calId;

                calId = calId.replace(':', '^');
                displayName = displayName.replace(':', '^');

                if (theBuffer.length() == 0)
                    theBuffer.append("icsSubscribed=");
                else
                    theBuffer.append(":icsSubscribed=");
                theBuffer.append(calId);
                theBuffer.append('$');
                theBuffer.append(displayName);
            }
        }
        if (theBuffer.length() == 0) { // Only the default calendar remains.
            // set_attrs has already left only the default entry, so the reload is all that
            // remains.
            refreshPrefs();
            return;
        }
        subStr = theBuffer.toString();

        props = new Properties();
        props.setProperty("convertCalid", "1");
        props.setProperty("add_attrs", subStr);
        request.setUserPrefs(props);
        refreshPrefs();
    }

    /**
     * Fetches all time zones once. The HashSet collapses duplicates as VTimeZone.equals defines
     * them, and each call returns a new list in no fixed order.
     */
    List<VTimeZone> getVTimeZones() throws ServiceException {
        if (_timezones == null) {
            SOCSSession session = this.getSOCSSession();
            SOCSICSRequest request = new SOCSICSRequest(session);
            VCalendar theCalendar = null;
            theCalendar = request.getAllTimezones();
            Collection timezones = theCalendar.getTimeZones();
            _timezones = new HashSet(timezones);
        }
        return new ArrayList<VTimeZone>(_timezones);
    }

    /**
     * Loads the cache if needed; a load failure gives false and leaves the cache null, so a later
     * call tries again.
     */
    boolean containsVTimeZone(VTimeZone vtz) {
        try {
            if (_timezones == null) {
                getVTimeZones();
            }
            return _timezones.contains(vtz);
        } catch (ServiceException se) {
            // Time zones could not be loaded
        }
        return false;
    }

    /**
     * Asks the server on every call; nothing is cached.
     */
    @Override
    public DateTime getStoreDateTime() {
        SOCSSession session = getSOCSSession();
        SOCSICSRequest request = new SOCSICSRequest(session);
        DateTime datetime = request.getServerDateTime();
        return datetime;
    }

    /**
     * Built from the cached preference, so this is null before refreshPrefs has run or when no
     * time zone is set.
     */
    VTimeZone getVTimeZone() {
        String tzStr = getPreference("X-NSCP-WCAP-PREF-icsTimezone");
        if (tzStr == null) {
            return null;
        }
        return VTimeZoneManager.getVTimeZone(tzStr.trim());
    }

}
