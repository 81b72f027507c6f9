package org.pelrarix.groupware.glow.calendar.connector.socs;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.TimeZone;

import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * SOCSSession extends CalendarSession 
 *
 */
public class SOCSSession extends CalendarSession {

    /**
     * Get the SOCSCalendarStore associated with this session
     *
     * @return SOCSCalendarStore associated with this session
     */
    SOCSCalendarStore getSOCSStore() {
	return _socsStore;
    }

    /**
     * Get the CalendarStore associated with this session
     *
     * @return CalendarStore associated with this session
     */
    @Override
    public CalendarStore getCalStore() {
        return _socsStore;
    }


    /**
     * Constructor for a SOCSSession.  Sets SOCS specific preferences
     *
     */
    public SOCSSession(Properties props) {
        super(props);
        // These are set after the base constructor has taken props, so a SOCS session always
        // starts with compressed and recurring set to "true".
        setProperty(COMPRESSED, "true");
        setProperty(RECURRING, "true");
    }
    
    /**
     * Connect to the resource based on the service level properties
     * set for this session, log in and set up the calendar store.
     *
     */

    public void connect() throws ServiceException {

        // A store only exists after a successful login, so connect does nothing until disconnect
        // clears it.
        if (_socsStore != null) return;

        String protocol =  getProperty("protocol","http");
        getProperty("user","");
        String pwd      =  getProperty("password","");
        String host     =  getProperty("host");
        // A blank port falls back to 80 like a missing one. Non-numeric text fails with
        // ServiceException code 1.
        String port_str =  getProperty("port","80");
        int port;
        if ("".equals(port_str.trim())) port_str="80";

        try {
            port = Integer.parseInt(port_str);
        } catch (NumberFormatException nfe) {
            throw new ServiceException("Invalid port number", 1);
        }

        // Zero or negative ports become -1 before the URL spec is built.
        if (port<=0) {
            port = -1;
        }

	String encoded_pwd = null;
	try {
	    // Encode the password. If a space character is present in the
	    // password, it gets changed to a plus character in the process.
	    encoded_pwd = URLEncoder.encode(pwd, "UTF-8");
	}
	catch (Exception e)
	{
	    // If exception occurs this approach will be taken.
	    encoded_pwd = pwd;
	}

	try {
	    // Create URL object
	    String spec = protocol + "://" + host + ":" + port;
	    _serverURL = new URL(spec);
	} catch (MalformedURLException mue) {
	    mue.printStackTrace();
	    throw new ServiceException(mue.getMessage(), 1);
	}

        // isConnected makes a server round trip when a session id is held, so login is skipped
        // only while the server still confirms that id.
        if ( ! isConnected() ) {
            _login();
        }

        // Fall back to the server's timezone preference when none is set
        TimeZone tz = getTimeZone();
        // A timezone already set on the session is kept. Otherwise the server preference decides:
        // absent leaves it unset, and an empty value means the JVM default.
        if (tz == null) {
            String tzid = getSOCSStore().getPreference("X-NSCP-WCAP-PREF-icsTimezone");
            if (tzid != null) {
                if (tzid.length() > 0) {
                    setTimeZone(TimeZone.getTimeZone(tzid));
                } else {
                    setTimeZone(TimeZone.getDefault());
                }
            }
        }
    }


    /**
     * Validate this session.
     *
     */
    void validate() throws ServiceException {
        SOCSICSRequest request = new SOCSICSRequest(this);
        String username = props.getProperty("user");
        String password = props.getProperty("password");
        // Submit the request
        VCalendar theCalendar = request.login(username, password);
        _sessionID = theCalendar.getXProperty("X-NSCP-WCAP-SESSION-ID");
    }

    /**
     *
     * Get the CAL_ID property for this user and create the calendar store
     * with it. Also gets the X-NSCP-WCAP-SESSION-ID and user id for the
     * current session and stores them in the session, then refreshes the
     * store's preferences.
     *
     */
    private void _login() throws ServiceException {
        SOCSICSRequest request = new SOCSICSRequest(this);
        String username = props.getProperty("user");
        String password = props.getProperty("password");

        // Submit the request
        VCalendar theCalendar = request.login(username, password);

        // Get the CAL_ID then set it on the CalendarStore

        String calendarID = theCalendar.getXProperty("X-NSCP-WCAP-CALENDAR-ID");
        // The store is created before the ids are read, but refreshPrefs runs only after the
        // session and user ids are stored.
        _socsStore = new SOCSCalendarStore(this, calendarID);

        _sessionID = theCalendar.getXProperty("X-NSCP-WCAP-SESSION-ID");
        _returnedUserID = theCalendar.getXProperty("X-NSCP-WCAP-USER-ID");

	_socsStore.refreshPrefs();
    }

    /**
     * 
     * Terminate this session on server, and close any existing store. 
     * 
     */
    public void disconnect() {
        _logout();
        // Clearing the URL makes the next connect rebuild it from the current properties.
        _serverURL = null;
    }

    /**
     * Logout of the session
     * 
     */
    private void _logout() {
        // The store is closed before the logout request. A ServiceException from either step ends
        // logout quietly, but the finally block still clears store and ids.
        try {
            if (_socsStore != null) {
                _socsStore.close();
            }
            SOCSICSRequest request = new SOCSICSRequest(this);
            request.logout();
        } catch (ServiceException se) {
            return;
        } finally {
            _socsStore = null;
            _returnedUserID = null;
            _sessionID = null;
        }
    }

    /**
     * Determine if this session is still connected to the 
     * resource.
     *
     */
    public boolean isConnected() {
        return _isValid();
    }

    /**
     * Determine if current session is still valid. 
     *
     */
    private boolean _isValid() {
        // Without a session id no request is sent; validity is only checked on the server for a
        // held id.
        if (_sessionID == null) {
            return false;
        } else {
            SOCSICSRequest request = new SOCSICSRequest(this);
            VCalendar theCalendar;
            try {
                theCalendar = request.isSOCSSessionValid();
            } catch (ServiceException e) {
                return false;
            }
            String check_id = null;
            check_id = theCalendar.getXProperty("X-NSCP-WCAP-CHECK-ID");
            if (check_id==null) return false;

            // Only the exact value "1" counts as valid; a missing or any other value reports the
            // session invalid.
            if (check_id.equals("1")) {
                return true;
            } else {
                return false;
            }
        }
    }



    /**
     * Get the session ID
     * @return string form of the session id
     **/    
    public String getID() {
        return _sessionID;
    }
    
    /** 
     * Get the return user name.
     * @return the user name
     **/
    String getUserName() {
        return _returnedUserID;
    }
    
    /**
     * Get the server URL
     * @return the server URL
     **/
    URL getServerURL() {
        return _serverURL;
    }

    /**
     * @return a string representation of this session
     **/
    @Override
    public String toString() {
        return "SOCSSession[sessionID=" + _sessionID + " userID=" + _returnedUserID + "]";
    }

    /**
     * Session property names
     */
    public static final String COMPRESSED = "cal.socs.compressed";
    public static final String RECURRING = "cal.socs.recurring";

    private SOCSCalendarStore _socsStore;
    private String _sessionID;
    private String _returnedUserID;
    private URL   _serverURL;

}
