/*
 * Builds WCAP commands for a calendar server, sends them over HTTP for one session and turns the
 * replies into VCalendar objects. Most commands collect "key=value" strings in an ArrayList and
 * pass them to request or requestMultiple. Those methods add the output format, fetch the URL
 * through a parser and, if the server reports error 1, revalidate the session and retry once; each
 * caller then reads X-NSCP-WCAP-ERRNO and throws a ServiceException for codes it does not accept.
 * Import and export use POST instead: postRequest opens the connection, a MIME helper writes the
 * multipart body, _sendPostCommand reads the reply and _obtainWCAPError scans its start before the
 * reader is rewound. The server URL, session id and flags such as compression and recurrence all
 * come from the shared SOCSSession.
 */
package org.pelrarix.groupware.glow.calendar.connector.socs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.util.ICSParser;
import org.pelrarix.groupware.glow.calendar.util.Parser;
import org.pelrarix.groupware.glow.calendar.util.ParserFactory;
import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * The <code>SOCSICSRequest</code> class is
 * used by {@link org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendarStore SOCSCalendarStore}
 * to send a WCAP request to a SOCS Server.
 *
 * <i>Note:</i> POST request is used for import and export functionality
 */
class SOCSICSRequest {

    /**
     * Base URL that every command name is resolved against with new URL(context, spec), so
     * "login.wcap?..." becomes a sibling path of this URL.
     */
    private URL _serviceURL;
    /**
     * Supplies the session id added as "id=" to most commands, the configuration properties read
     * by name, the store that reports the WCAP version, and validate(), which request calls before
     * a retry.
     */
    private SOCSSession _session;
	private static String EVENT = "event";
	private static String TODO = "todo";
	private static String ALL = "all";
    /**
     * Markers that _obtainWCAPError looks for at the start of a reply line, one for each of the
     * three reply formats it recognises: iCalendar property, XML element and JavaScript
     * assignment.
     */
    private static String WCAP_ERROR_ICAL_FORMAT = "X-NSCP-WCAP-ERRNO:";
    private static String WCAP_ERROR_XML_FORMAT_START_TAG = "<X-NSCP-WCAP-ERRNO>";
    private static String WCAP_ERROR_HTMLJS_FORMAT = "var errno=";    
    private static String WCAP_ERROR_XML_FORMAT_END_TAG = "</X-NSCP-WCAP-ERRNO>";
	/**
	 * The same boundary string has to appear in the Content-type header and in the body
	 * delimiters, so both MIME helpers use this single constant.
	 */
	private static String BOUNDARY = "---------------------------jcapiset001";

    /**
     * _obtainWCAPError marks the reader with this limit and resets to the mark after scanning. The
     * 500-character scan threshold below is set lower than this limit so the rewind can usually
     * succeed.
     */
    private static int READ_AHEAD_LIMIT = 700;
	/**
	 * Once the line lengths read add up to more than this, the scan stops and a missing error
	 * marker counts as success (0).
	 */
	private static int MAXIMUM_BYTES_TO_CHECK_FOR_ERROR = 500;
	
    /**
     * Constructor
     */
    SOCSICSRequest(SOCSCalendarStore store) {
        // Delegates to the session constructor, which in turn takes the server URL from that
        // session.
        this(store.getSOCSSession());
    }

    SOCSICSRequest(SOCSSession session) {
        this(session.getServerURL(), session);
    }

    /**
     * Only the URL is checked here. Almost every command method calls _session.getID(), so a null
     * session fails later with a NullPointerException.
     */
    SOCSICSRequest(URL serviceURL, SOCSSession session) {
        if (serviceURL == null) {
            throw new IllegalArgumentException("Null URL");
        }
        _serviceURL = serviceURL;
        _session = session;
    }

    /*
     * To send a WCAP request command that supports POST method,
     * Make a post request and returns the connection object.
     */
    HttpURLConnection postRequest(String command, ArrayList args)
        throws ServiceException {

        HttpURLConnection conn = null;
        StringBuffer urlargs = new StringBuffer(256);

        // The query is built as "?a&b&" and the last character is then removed. For args
        // ["id=abc","calid=x"] this gives "?id=abc&calid=x"; for null or empty args the "?" itself
        // is removed and only the command is sent.
        urlargs.append("?");
        if (null != args) {
            for (int i = 0; i < args.size(); i++) {
                urlargs.append((String)args.get(i) + "&");
            }
        }
        urlargs = urlargs.deleteCharAt(urlargs.length()-1);

	try {
        	// Returns an unconnected POST connection. The caller still has to set headers and
        	// write the body before any bytes are sent.
        	conn = _makePostRequest(_serviceURL, command + urlargs);
		if (conn == null) 
            return conn;

	} catch(MalformedURLException mue) {
		throw new ServiceException(mue.getMessage(), 1);
	} catch(IOException io) {
		throw new ServiceException(io.getMessage(), 7);
	}
       
       return conn; 
    }    

    /* 
     *  Set Content type for mime headers for export functionality 
     */
    private HttpURLConnection _setExportMIMEHeaders(HttpURLConnection conn)
    throws ServiceException 
    {
	    // HttpURLConnection rejects request properties once the connection is open, and
	    // getOutputStream opens it, so the header has to be set before the stream is taken.
	    conn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream outStream = null;

        try {
            outStream = new DataOutputStream(conn.getOutputStream());
            // The export body is only the opening boundary line; there is no part header, no data
            // and no closing boundary.
            outStream.writeBytes("--" +BOUNDARY+"\r\n");
	    } catch(IOException io) {
		throw new ServiceException(io.getMessage(), 7);
	}

        return conn; 
    }

    /* 
     *  Set 1) Content type for mime headers , 2) Files to be put into the mime header 
     */
    private HttpURLConnection _setImportMIMEHeadersAndData(HttpURLConnection conn,
							   String contentFormat, Reader reader)
    throws ServiceException 
    {
	    // The same ordering rule applies as for export: the header goes first, and after that
	    // getOutputStream commits the connection.
	    conn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + BOUNDARY);

        try {
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            // Writes the part header (content type, then a disposition with a fixed filename),
            // then the empty line that separates the headers from the data. The server reads the
            // uploaded file from this part.
            outStream.writeBytes("--" +BOUNDARY + "\r\n");
	        outStream.writeBytes("Content-type: " + contentFormat +"; ");
            outStream.writeBytes("\r\n");
            outStream.writeBytes("Content-disposition: form-data; ");
            outStream.writeBytes("filename=\"jcapi-import\" ");
            outStream.writeBytes("\r\n");
	    
            outStream.writeBytes("\r\n");
            
            // Read the ICS file and write to stream
            BufferedReader lineReader = new BufferedReader(reader);
            String buffer = null;

            // readLine strips line terminators, so each line is written back with CRLF, whatever
            // line endings the reader had. writeBytes writes only the low eight bits of each char.
            while ((buffer = lineReader.readLine()) != null) {
                outStream.writeBytes(buffer + "\r\n");
            }
            
            // The closing delimiter is the boundary followed by "--". It ends the multipart body,
            // and the server parses the body only up to this point.
            outStream.writeBytes("\r\n--"+BOUNDARY+"--"+"\r\n");

        } catch(IOException ioe) {
            throw new ServiceException (ioe.getMessage(), 7);
        }   
        return conn; 
    }     
        
    private int _obtainWCAPError(BufferedReader response)
        throws IOException {
        String buf = null;
        int wcapError = -1;
        // Counts only the characters returned by readLine, so line terminators are not counted
        // toward the 500-character threshold.
        int bytesRead = 0;
        
        // Since we are not sure about the SOCS response (iCal, xml  or HTML) format.
        // We are supposing that, if there is an error,   
        // WCAP error number is within 500 bytes or read-ahead limit 
        response.mark(READ_AHEAD_LIMIT);
        
        // Returns the first error number found, 0 if more than 500 characters pass with no marker,
        // or -1 if the reply ends before that with no marker. Callers treat -1 as a failure.
        try {
        
            while((buf = response.readLine()) != null) {
                bytesRead += buf.length();
                
                
                if (bytesRead > MAXIMUM_BYTES_TO_CHECK_FOR_ERROR) {
                    // assuming no errors,  if traversed more than 500 bytes
                    if (wcapError == -1) {  
                        wcapError = 0;
                    }

                    break;
                }
                
                // For the iCalendar form, "X-NSCP-WCAP-ERRNO:0" parses to 0. The text after the
                // colon has to be a bare integer, or parseInt throws NumberFormatException, which
                // is not caught here.
                if (buf.startsWith(WCAP_ERROR_ICAL_FORMAT)) {	
                    // iCal
                    wcapError = Integer.parseInt(buf.substring(WCAP_ERROR_ICAL_FORMAT.length()));
                    break;
                
                } else if (buf.startsWith(WCAP_ERROR_XML_FORMAT_START_TAG)) { 
                    // XML 
                    String wcapErrCodeTag = 
                        buf.substring(WCAP_ERROR_XML_FORMAT_START_TAG.length());
                        
                    // For the XML form, "<X-NSCP-WCAP-ERRNO>3</X-NSCP-WCAP-ERRNO>" becomes
                    // "3</X-NSCP-WCAP-ERRNO>" once the start tag is cut off, then "3" up to the
                    // end tag, which parses to 3.
                    wcapError = Integer.parseInt(wcapErrCodeTag.substring(0, wcapErrCodeTag.indexOf(WCAP_ERROR_XML_FORMAT_END_TAG)));
                    break;
                
                } else if (buf.startsWith(WCAP_ERROR_HTMLJS_FORMAT)) {
                    // For the JavaScript form, "var errno=3" parses to 3. Anything after the
                    // digits on the same line makes parseInt throw.
                    wcapError = Integer.parseInt(buf.substring(WCAP_ERROR_HTMLJS_FORMAT.length()));
                    break;
                }
                
                
                
            }
            
            // POSITION THE READER BACK TO THE BEGINNING
            response.reset();
            // Rewinding to the mark lets the caller receive the whole reply from its first
            // character, even though the scan above has already read some of it.
            return wcapError;

        } catch (IOException ex) {
        
            throw ex;
        }

    }

    /*
     *	Helper method. Makes the connection and keeps it open 
     *  This function doesn't do actual POST operation. 
     */
    private HttpURLConnection _makePostRequest(URL serviceURL, String params)
        throws MalformedURLException, IOException {
        URL urltoConnect = null;
        HttpURLConnection connection = null;

	try {
        	// params is resolved relative to the service URL, so a command with no leading slash
        	// replaces the last path segment of the base URL.
        	urltoConnect = new URL(serviceURL, params);
        	connection = (HttpURLConnection)urltoConnect.openConnection();
		
		// Output has to be enabled before getOutputStream can be used to write the multipart body.
		// POST is chosen explicitly instead of relying on the method that enabling output implies.
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");

	} catch(MalformedURLException mue) {
        	throw mue;
	} catch (IOException ioe) {
		
		throw ioe;
	}
       return connection;
    }

    /*
     *	Helper method. Sends a WCAP POST command, and get the response.
     *
     */
    private BufferedReader _sendPostCommand(HttpURLConnection connection)
        throws IOException {
        
        BufferedReader response = null;

        if ( connection != null) {		
	    	try {
    			// getInputStream sends the written body and reads the status. An HTTP error status
    			// surfaces as an IOException, which the caller wraps.
    			connection.connect();
             	// InputStreamReader is built without a charset, so the reply is decoded with the
             	// platform default encoding.
             	response = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			     	
	    	} catch (IOException ioe) {

		    	throw ioe;
		    } 
        }

	// A null connection gives a null reader, which both callers report with code 110.
	return response;
    }
   /*
    * To send a WCAP request command.
    * Make a request and returns the VCalendar in the response,
    * if it's there.
    */
    VCalendar request(String command, ArrayList args)
        throws ServiceException {

	VCalendar theCalendar = null;
	StringBuffer urlargs = new StringBuffer(256);

	// Unlike postRequest, the trailing "&" is kept and "fmt-out=text/calendar" is appended after
	// it. For args ["id=abc"] this gives "?id=abc&fmt-out=text/calendar", and for null args
	// "?fmt-out=text/calendar".
	urlargs.append("?");
	if (null != args) {
	    for (int i = 0; i < args.size(); i++) {
		urlargs.append((String)args.get(i) + "&");
	    }
	}
	urlargs.append("fmt-out=text/calendar");

        // parseToCalendarItem fetches the URL itself, so this parser performs the network round
        // trip, and its result is cast to VCalendar.
        Parser parser = ParserFactory.getParser();
        try {
            URL url = new URL(_serviceURL, command + urlargs);
            CalendarItem item = parser.parseToCalendarItem(url);
            theCalendar = (VCalendar)item;
	    // the login URL carries the password
	    if (!"login.wcap".equals(command)) {
	        // Logging theCalendar.toString() also happens inside the try, so a null parse result
	        // becomes a NullPointerException there and is reported by the generic catch as code 7.
	        SOCSUtils.log(url.toString());
	    }
	    SOCSUtils.log(theCalendar.toString());
        } catch (java.net.ConnectException ce) {
	    throw new ServiceException("Invalid Calendar Server name or port", 1);
	} catch (java.net.UnknownHostException uhe) {
	    throw new ServiceException("Invalid Calendar Server name or port", 1);
        } catch (Exception e) {
	    // the login URL carries the password
	    if ("login.wcap".equals(command)) {
	        throw new ServiceException("SOCS request failed: " + command + ": " + e.getClass().getName(), 7);
	    }
            e.printStackTrace();
	    // For commands other than login, the full query is included in the failure message.
	    throw new ServiceException("SOCS request failed: " + command + urlargs + ": " + e, 7);
        }

	// reauthenticate and retry
	if ("login.wcap".equals(command)) {
	    // A login reply is returned without the retry check; login() examines its error number
	    // itself.
	    return theCalendar;
	}
        // Only error 1 starts the retry below. Any other code, including 0, is returned unchanged
        // for the caller to judge.
        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo == 1) {
	    // validate() runs before the arguments are rebuilt, so the session id read below is the
	    // one validate() leaves behind.
	    _session.validate();
	    try {
		urlargs = new StringBuffer(256);
		urlargs.append("?");
		if (null != args) {
		    for (int i = 0; i < args.size(); i++) {
			String arg = (String)args.get(i);
			// Any "id=" argument is replaced with the current session id, and all other arguments
			// are copied unchanged. For args ["id=old","calid=x"] the retry sends
			// "?id=NEW&calid=x&fmt-out=text/calendar".
			if (arg.startsWith("id=")) {
			    arg = "id=" + _session.getID();
			}
			urlargs.append(arg + "&");
		    }
		}
		urlargs.append("fmt-out=text/calendar");

	        URL url = new URL(_serviceURL, command + urlargs);
		// The retry runs only once. Its reply is not checked for error 1 again; the caller's own
		// ERRNO check handles whatever comes back.
		CalendarItem item = parser.parseToCalendarItem(url);
		theCalendar = (VCalendar)item;
	    SOCSUtils.log(url.toString());
	    SOCSUtils.log(theCalendar.toString());
	    } catch (Exception e) {
        	e.printStackTrace();
		throw new ServiceException("SOCS request's retry failed: " + command + urlargs + ": " + e, 7);
	    }
        }

        return theCalendar;
    }

   /*
    * To send a WCAP request command.
    * Make a request and returns an array of VCalendar in the response,
    * if it's there.
    */
    VCalendar[] requestMultiple(String command, ArrayList args)
        throws ServiceException {

	// Starts as an empty array so that, if nothing parses, the error check below is skipped and an
	// empty result is returned.
	VCalendar[] theCalendars = new VCalendar[0];
	StringBuffer urlargs = new StringBuffer(256);

	urlargs.append("?");
	if (null != args) {
	    for (int i = 0; i < args.size(); i++) {
		urlargs.append((String)args.get(i) + "&");
	    }
	}
	urlargs.append("fmt-out=text/calendar");

        // Asks the factory for the "ics" parser by name, because only it is used here to split one
        // reply into several calendars.
        Parser parser = (ICSParser)ParserFactory.getParser("ics");
        try {
            URL url = new URL(_serviceURL, command + urlargs);
            CalendarItem [] items = parser.parseToMultipleCalendarItem(url);
	        SOCSUtils.log(url.toString());
    		theCalendars = new VCalendar[items.length];
	    	for (int i = 0; i < items.length; i++) {
                VCalendar cal = (VCalendar)items[i];
                theCalendars[i] = cal;
	    	    SOCSUtils.log(cal.toString());
	    	}
		
        } catch (java.net.ConnectException ce) {
	    throw new ServiceException("Invalid Calendar Server name or port", 1);
	} catch (java.net.UnknownHostException uhe) {
	    throw new ServiceException("Invalid Calendar Server name or port", 1);
        } catch (Exception e) {
            e.printStackTrace();
	    throw new ServiceException("SOCS request failed: " + command + urlargs + ": " + e, 7);
        }

	// reauthenticate and retry
        int errorNo = 0;
	// Only the first calendar's ERRNO is read, both for the retry decision here and by
	// searchCalendars afterwards.
	if (theCalendars.length > 0) {
        	errorNo = SOCSError.ParseErrorNo(theCalendars[0].getXProperty("X-NSCP-WCAP-ERRNO"));
	}
        if (errorNo == 1) {
	    _session.validate();
	    try {
		urlargs = new StringBuffer(256);
		urlargs.append("?");
		if (null != args) {
		    for (int i = 0; i < args.size(); i++) {
			String arg = (String)args.get(i);
			if (arg.startsWith("id=")) {
			    arg = "id=" + _session.getID();
			}
			urlargs.append(arg + "&");
		    }
		}
		urlargs.append("fmt-out=text/calendar");

	        URL url = new URL(_serviceURL, command + urlargs);
		// The retry rebuilds the query the same way as request, and its calendars are not logged.
		CalendarItem [] items = parser.parseToMultipleCalendarItem(url);
		theCalendars = new VCalendar[items.length];
		for (int i = 0; i < items.length; i++) {
		    VCalendar cal = (VCalendar)items[i];
		    theCalendars[i] = cal;
		}
	    } catch (Exception e) {
        	e.printStackTrace();
	        throw new ServiceException("SOCS request's retry failed: " + command + urlargs + ": " + e, 7);
	    }
        }

        return theCalendars;
    }

    /*
     * wcap - login
     */
    VCalendar login(String username, String password)
    throws ServiceException {

    	VCalendar theCalendar = null;

        if (username == null) {
            throw new ServiceException("null username", 7);
        }
        
        ArrayList args = new ArrayList(2);
        // The username is URL-encoded before it goes into the query.
        args.add("user=" + SOCSUtils.urlEncode(username));
        
        if (password != null) {
        	String depwd;
        	try {
        		// The password may arrive already URL-encoded, so it is decoded once and encoded
        		// again. This keeps "a%20b" from being double-encoded into "a%2520b".
        		depwd = URLDecoder.decode(password, "UTF-8");
        	} catch (UnsupportedEncodingException e) {
        		// can't do anything, just use the password whatever it is
        		depwd = password;
        	}
			args.add("password=" + SOCSUtils.urlEncode(depwd));
		}

	    	// request does not write the login URL to the log, and its retry path is skipped for
	    	// this command name.
	    	theCalendar = request("login.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        
        // Both 0 and 2 count as a successful login here; any other code is mapped through
        // SOCSNoToServiceNo.
        if ((errorNo != 0) && (errorNo != 2)) {
            throw new ServiceException(" login.wcap failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - logout
     */
    VCalendar logout()
    throws ServiceException {

    	VCalendar theCalendar = null;

	// Every session-bound command below refuses to run without an id and throws code 7 before any
	// network call.
	if (_session.getID() == null) {
            throw new ServiceException("null session.getID()", 7);
        }

    	ArrayList args = new ArrayList(1);
        args.add("id=" + _session.getID());
    	theCalendar = request("logout.wcap", args);

	int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
	// Logout accepts -1 as well as 0.
	if ((errorNo != 0) && (errorNo != -1)) {
            throw new ServiceException("logout.wcap failed: " + errorNo,
            SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - check_id
     */
    VCalendar isSOCSSessionValid()
    throws ServiceException {

    	VCalendar theCalendar = null;

        if (_session.getID() == null) {
            throw new ServiceException("null session.getID()", 7);
        }

        ArrayList args = new ArrayList(1);
        args.add("id=" + _session.getID());
        theCalendar = request("check_id.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("check_id.wcap failed:"+errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - version
     */
    VCalendar getWCAPVersion()
    throws ServiceException {

    	VCalendar theCalendar = null;

    	if (_session.getID() == null) {
            throw new ServiceException("null session.getID()", 7);
        }

    	// The session id is required, but no arguments are passed, so the query sent is just
    	// "?fmt-out=text/calendar".
    	theCalendar = request("version.wcap", null);

    	int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
    	if (errorNo != 0) {
            throw new ServiceException("version.wcap failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - get user prefs
     */
    VCalendar getUserPrefs()
    throws ServiceException {

    	VCalendar theCalendar = null;

    	if (_session.getID() == null) {
            throw new ServiceException("null session.getID()", 7);
        }

        ArrayList args = new ArrayList(1);
        args.add("id=" + _session.getID());
        theCalendar = request("get_userprefs.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("get_userprefs.wcap failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - set user prefs
     */
    VCalendar setUserPrefs(Properties props)
    throws ServiceException {

        VCalendar theCalendar = null;

        if (_session.getID() == null) {
            throw new ServiceException("null session.getID()", 7);
        }

        ArrayList args = new ArrayList(1);
        args.add("id=" + _session.getID());
	if (null != props) {
	    Enumeration e = props.propertyNames();
	    while (e.hasMoreElements()) {
		String key = (String)e.nextElement();
		args.add(key + "=" + SOCSUtils.urlEncode(props.getProperty(key)));
	    }
        }
        theCalendar = request("set_userprefs.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("set_userprefs.wcap failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - get calprops
     */
    VCalendar getCalProps(String calid)
    throws ServiceException {

	    VCalendar theCalendar = null;
        ArrayList args = new ArrayList(2);

        // Fails only when both values are missing. Otherwise either one, or both, is sent.
        if (_session.getID() == null && calid == null) {
            throw new ServiceException("null session.getID() & calid", 7);
        }

        // Either session id or calendar id have been passed as arguments. For SOCS servers.
    	if (_session.getID() != null) {
            args.add("id=" + _session.getID());
    	 }

    	if(calid != null) {
            args.add("calid=" + calid);
        }

    	theCalendar = request("get_calprops.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("get_calprops.wcap failed :" + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - set calprops
     */
    VCalendar setCalProps(String calid, Properties props)
    throws ServiceException {

        VCalendar theCalendar = null;

        // Both the session id and calid are required here, unlike getCalProps, which accepts
        // either one.
        if (_session.getID() == null) {
            throw new ServiceException("null session.getID()", 7);
        }
        if (null == calid) {
            throw new ServiceException("null calid", 7);
        }

        ArrayList args = new ArrayList();
        args.add("id=" + _session.getID());
        args.add("calid=" + calid);
	// Each property is sent as its own key=value pair with an encoded value. The keys go into the
	// query without encoding.
	if (null != props) {
	    Enumeration e = props.propertyNames();
	    while (e.hasMoreElements()) {
		String key = (String)e.nextElement();
		args.add(key + "=" + SOCSUtils.urlEncode(props.getProperty(key)));
	    }
        }
        theCalendar = request("set_calprops.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("set_calprops.wcap failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * wcap - get timezones
     */
    VCalendar getAllTimezones()
    throws ServiceException {

    	VCalendar theCalendar = null;

    	if (_session.getID() == null) {
            throw new ServiceException("null session.getID()", 7);
        }

        ArrayList args = new ArrayList(1);
        if (_session.getID() != null) 
    	    args.add("id=" + _session.getID());
        theCalendar = request("get_all_timezones.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("get_all_timezones.wcap failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*********************************************************************/
    /*            WCAP FUNCTIONS FOR FETCH AND SEARCH                    */
    /*********************************************************************/

    /*
     * fetchcomponents_by_range.wcap / fetchcomponents_by_lastmod.wcap
     */
    VCalendar fetchCalendarItems(SOCSCalendar cal,
                                 DateTime dtstart,
                                 DateTime dtend,
                                 int compTypes,
                                 boolean rangeOrLastmod)
    throws ServiceException {

    	VCalendar theCalendar = null;

        if(null == cal) {
            throw new ServiceException("null calid", 100);
        }
        String calid = cal.getCalID();
    	ArrayList args = new ArrayList();
        if(null != _session.getID()) {
            args.add("id=" + _session.getID());
        }
    	if(null != calid) {
            args.add("calid=" + SOCSUtils.urlEncode(calid));
    	}
        if(null != dtstart) {
            args.add("dtstart=" + dtstart.toISO8601());
        } else {
            args.add("dtstart=0");
        }
        if(null != dtend) {
            args.add("dtend=" + dtend.toISO8601());
        } else {
            args.add("dtend=0");
        }

        if (SOCSUtils.isBitSet(compTypes, 2) &&
           SOCSUtils.isBitSet(compTypes, 4)) {

           args.add("component-type=" + ALL);

        } else if (SOCSUtils.isBitSet(compTypes, 2)) {

           args.add("component-type=" + EVENT);

        } else if (SOCSUtils.isBitSet(compTypes, 4)) {

           args.add("component-type=" + TODO);

        } else {
           throw new ServiceException(": requested fetch component types \"" +
                                       compTypes + "\" found to be invalid. " +
                                      "-- Not a mask of ICalendar.VEVENT or " +
                                   "ICalendar.VTODO or both", 7);
        }

        // The flag is on unless the property is present and is something other than "true",
        // case-insensitively. So "TRUE" or an unset property sends compressed=1, while "false" or
        // "no" sends nothing.
        String isCompressed = _session.getProperty("cal.socs.compressed");
        if (isCompressed == null || isCompressed.equalsIgnoreCase("true")) {
            // Default to true
            args.add("compressed=1");
        }

	int primaryWcapVersion = _session.getSOCSStore().getPrimaryWCAPVersion();

	// recurring and relativealarm are sent only when the store reports a primary WCAP version of 3
	// or higher.
	if (primaryWcapVersion >= 3) {

            String isRecurring = _session.getProperty("cal.socs.recurring");
            if (isRecurring == null || isRecurring.equalsIgnoreCase("true")) {
		// Default to true
                args.add("recurring=1");
            }

	    args.add("relativealarm=4");
        }

    	// true selects the by-range command and false the by-lastmod command. Both use the same
    	// arguments, including dtstart and dtend, which are sent as 0 when null.
    	String wcapCmd =
            rangeOrLastmod ? "fetchcomponents_by_range.wcap"
                : "fetchcomponents_by_lastmod.wcap";

    	theCalendar = request(wcapCmd, args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException(wcapCmd + " failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * fetchevents_by_id.wcap / fetchtodos_by_id.wcap
     */
    VCalendar fetchCalendarItems(SOCSCalendar cal, String uid, String rid, RecurrenceRule.ModifyRange modifier, boolean isVEVENT)
    throws ServiceException {
        VCalendar theCalendar = null;

        if(null == cal) {
            throw new ServiceException("null calid", 100);
        }
        if(null == uid) {
            throw new ServiceException("null uid", 100);
        }

        String calid = cal.getCalID();

        ArrayList args = new ArrayList();
        if(null != _session.getID()) {
            args.add("id=" + _session.getID());
        }
        if(null != calid) {
            args.add("calid=" + calid);
        }
        if(null != uid) {
            args.add("uid=" + uid);
        }
       if(null != rid) {
            args.add("rid=" + rid);
        }
        // modifier is optional here and "mod=" is left out when it is null. The store and delete
        // methods call modifier.getValue() without such a check.
        if (null != modifier) {
            args.add("mod=" + modifier.getValue());
        }

        String isCompressed = _session.getProperty("cal.socs.compressed");
        if (isCompressed == null || isCompressed.equalsIgnoreCase("true")) {
            // Default to true
            args.add("compressed=1");
        }


	    // recurring is sent only for a master fetch (rid null or "0"), while relativealarm=4 is
	    // sent for every fetch on version 3 or higher.
	    int primaryWcapVersion = _session.getSOCSStore().getPrimaryWCAPVersion();

	    if (primaryWcapVersion >= 3) {

            // WCAP3 options
            if (rid == null || rid.equals("0")) {
                // Only when master event is fetched should this option be sent.
                String isRecurring = _session.getProperty("cal.socs.recurring");
                if (isRecurring == null || isRecurring.equalsIgnoreCase("true")) {
                // Default to true
                    args.add("recurring=1");
                }
            }

	        args.add("relativealarm=4");
        }


        String wcapCmd = isVEVENT ? "fetchevents_by_id.wcap"
            : "fetchtodos_by_id.wcap";
        theCalendar = request(wcapCmd, args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException(wcapCmd+ " failed: " + errorNo,
                                     SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * fetchevents_by_id.wcap / fetchtodos_by_id.wcap
     */
    VCalendar fetchCalendarItems(SOCSCalendar cal, String uid, boolean isVEVENT)
    throws ServiceException {
        // Leaves rid and modifier null, which fetches the master item: no rid or mod argument is
        // sent, and recurring may be added.
        return fetchCalendarItems(cal, uid, null, null, isVEVENT);
    }

    /*
     * get_freebusy.wcap
     */
    VCalendar fetchFreeBusy(String calid, DateTime dtstart, DateTime dtend)
    throws ServiceException {

        VCalendar theCalendar = null;
        if (null == dtstart || null == dtend) {
            throw new ServiceException("null time range", 7);
        }

        if(null == calid) {
            throw new ServiceException("null calid", 100);
        }

    	ArrayList args = new ArrayList();
        if (null != _session.getID()) {
            args.add("id=" + _session.getID());
        }
    	if(null != calid) {
            args.add("calid=" + SOCSUtils.urlEncode(calid));
    	}
        args.add("dtstart=" + dtstart.toISO8601());
        args.add("dtend=" + dtend.toISO8601());

        // Unlike the compressed and recurring flags, busyonly is off unless the property equals
        // "true", and an explicit 0 is sent otherwise.
        String busyOnly = _session.getProperty("cal.socs.busyonly");
        if (busyOnly != null && busyOnly.equalsIgnoreCase("true")) {
            // Default to false
            args.add("busyonly=1");
        } else {
           args.add("busyonly=0");
        }

	    theCalendar = request("get_freebusy.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("get_freebusy.wcap failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * verifyevents_by_ids.wcap -  ITIP Message
     * verifytodos_by_ids.wcap  -  ITIP Message
     */
    VCalendar verifyCalendarItems(SOCSCalendar cal,
                                  IDCalendarItem[] idItems,
                                  int itemType)
    throws ServiceException {

    	VCalendar theCalendar = null;

        if (cal == null) {
            throw new ServiceException("null calid", 100);
        }

        if (idItems == null) {
            throw new ServiceException("null calendar items", 100);
        }

        String calid = cal.getCalID();
        String wcapCmd;
        // Only item types 2 and 4 have a verify command; any other value throws code 7 before
        // arguments are built.
        switch (itemType) {
            case 2:
                wcapCmd = "verifyevents_by_ids.wcap";
                break;
            case 4:
                wcapCmd = "verifytodos_by_ids.wcap";
                break;
            default:
              throw new ServiceException("Can't verify this type of items", 7);
        }

        ArrayList args = new ArrayList();
        //if SOCS need this parameter
        if (_session.getID() != null) {
            args.add("id=" + _session.getID());
            }
        args.add("calid=" + SOCSUtils.urlEncode(calid));
        StringBuffer uidBuf = new StringBuffer();
        StringBuffer ridBuf = new StringBuffer();
        // Null entries are skipped, and each remaining item adds its UID and RID with a leading
        // ';'. Items (a, 0) and (b, r1) give "uid=a;b" and "rid=0;r1", so the two lists stay
        // aligned by position.
        for (int i = 0; i < idItems.length; i++) {
            if (idItems[i] != null) {
                uidBuf.append(';' + idItems[i].getUID());

                ridBuf.append(';' + idItems[i].getRID());

            }
        }
        // drop the leading separator
        if (uidBuf.length() > 0) {
            // Both buffers gain a separator for the same items, so uidBuf having content means
            // ridBuf has one too.
            uidBuf.deleteCharAt(0);
            ridBuf.deleteCharAt(0);
        }

        if (uidBuf.length() > 0) {
            args.add("uid=" + uidBuf.toString());
            args.add("rid=" + ridBuf.toString());

            theCalendar = request(wcapCmd, args);

            int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
            if (errorNo != 0) {
                throw new ServiceException(wcapCmd + " failed:" + errorNo, SOCSError.SOCSNoToServiceNo(errorNo));
            }
            return theCalendar;
        }
        // An array that is empty or holds only nulls returns null without contacting the server,
        // so callers have to handle a null result.
        return null;
    }

    /*
     * export.wcap
     */
    Reader exportCalendar(String calid, DateTime dtstart, DateTime dtend, String contentFormat)
    throws ServiceException {

	    if (calid == null) {
            throw new ServiceException("null calid", 100);
        }

        int wcapErrNum = -1;
        BufferedReader response = null;


        ArrayList args = new ArrayList();
	    if(_session.getID() != null) {
            args.add("id="+_session.getID());
	    }

	    // The session id is optional for export and import, while calid is required and is
	    // URL-encoded.
	    args.add("calid="+ SOCSUtils.urlEncode(calid));

        if(dtstart == null) {
            args.add("dtstart=0");
        } else {
            args.add("dtstart=" + dtstart.toISO8601());
        }
        if(dtend == null) {
            args.add("dtend=0");
        } else {
            args.add("dtend=" + dtend.toISO8601());
        }

        // The requested format is sent as a query argument here, and import sends its format both
        // as an argument and in the part header.
        args.add("content-out=" + contentFormat);

        // The steps have to run in order: postRequest opens the connection, the header helper
        // writes the body, _sendPostCommand sends it and opens the reply, and the error scan then
        // reads the start of that reply.
        HttpURLConnection conn = null;

        // Get connection
        conn = postRequest("export.wcap", args);

        // Set MIME Content type headers for post request
        conn = _setExportMIMEHeaders(conn);

        try {
            response = _sendPostCommand(conn);
        } catch(IOException ioe){
            throw new ServiceException("Input/Output Error: " + ioe.getMessage(), 7);
        } catch(Exception e){
            throw new ServiceException("SOCS request failed: " + e.getMessage(),	7);

        }

        if (response == null) {
            throw new ServiceException("Could not export calendar ", 110);
        }

        try {
            // The scan reads ahead and rewinds the reader, so the caller still receives the reply
            // from its first line.
            wcapErrNum = _obtainWCAPError(response);

        } catch(IOException ioe) {
            throw new ServiceException (ioe.getMessage(), 7);
        }
        // A -1 result (short reply with no marker) also fails the export here, not just a real
        // error number.
        if (wcapErrNum != 0) {
            throw new ServiceException(" Failed to export calendar :" + wcapErrNum, SOCSError.SOCSNoToServiceNo(wcapErrNum));
        }

        if (response == null) {
            throw new ServiceException(" Failed to export calendar " + calid, 110);
        }

        // The caller receives the open reader and is responsible for consuming and closing it.
        return response;
    }

    /*
     * import.wcap
     */
    void importCalendar(String calid, DateTime dtstart, DateTime dtend,
                           String contentFormat, Reader reader)
    throws ServiceException {

        if (calid == null) {
            throw new ServiceException("null calid", 100);
        }

        int wcapErrNum = -1;
        BufferedReader response = null;
        ArrayList args = new ArrayList();

        if(_session.getID() != null) {
            args.add("id="+_session.getID());
        }

        args.add("calid="+ SOCSUtils.urlEncode(calid));

        if(dtstart == null) {
            args.add("dtstart=0");
        } else {
            args.add("dtstart=" + dtstart.toISO8601());
        }
        if(dtend == null) {
            args.add("dtend=0");
        } else {
            args.add("dtend=" + dtend.toISO8601());
        }

        args.add("content-in=" + contentFormat);

        HttpURLConnection conn = null;

        // Get connection
        conn = postRequest("import.wcap", args);

        // Set MIME Content type and content headers in the mime part
        conn = _setImportMIMEHeadersAndData(conn, contentFormat, reader);

        // The body, including every line of the caller's reader, was already written before this
        // call. getInputStream then sends it and returns the reply.
        try {
            response= _sendPostCommand(conn);
        } catch (IOException ie) {
            throw new ServiceException("Input/Output Error: " + ie.getMessage(), 7);
        } catch (Exception e) {
            throw new ServiceException("SOCS request failed. ", 7);
        }

        if (response == null) {
            throw new ServiceException("Could not Import calendar ", 110);
        }

        try {
            wcapErrNum = _obtainWCAPError(response);
        } catch(IOException ioe) {
            throw new ServiceException (ioe.getMessage(), 7);
        }

        // A reply under 500 characters with no marker gives -1, and that also fails the import.
        if (wcapErrNum != 0) {
            throw new ServiceException(" Failed to Import calendar :" + wcapErrNum,SOCSError.SOCSNoToServiceNo(wcapErrNum));
        }

        if (response == null) {
            throw new ServiceException(" Failed to Import calendar to " + calid, 110);
        }

        return;

    }

    /*
     * storeevents.wcap
     * storetodos.wcap
     */
    VCalendar storeCalendarItem(SOCSCalendar cal,
                                CalendarItem calItem,
                                RecurrenceRule.ModifyRange modifier,
                                int method,
                                boolean notify)
    throws ServiceException {

	VCalendar theCalendar = null;

        if (cal == null) {
            throw new ServiceException("null calid", 100);
        }

        if (calItem == null) {
            throw new ServiceException("null calendar item", 100);
        }

        String calid = cal.getCalID();
        String wcapCmd;
        switch (calItem.getItemType()) {
            case 2:
                wcapCmd = "storeevents.wcap";
                break;
            case 4:
                wcapCmd = "storetodos.wcap";
                break;
            default:
                throw new ServiceException("This kind of calendar item" +
                                           " can not be stored to the server" +
                                           " directly in SOCS", 7);
        }

        ArrayList args = new ArrayList();
        if (_session.getID() != null) {
            args.add("id=" + _session.getID());
        }

        args.add("calid=" + calid);
        // modifier must not be null, because getValue() is called without a check.
        args.add("mod=" + modifier.getValue());
        args.add("method=" + method);
        // replace=1 is always sent, and the item's fields come from one argument string built by
        // WCAPCommandBuilder from the calendar and item.
        args.add("replace=1");
        args.add(WCAPCommandBuilder.calItemToWCAPCmd(cal, calItem));

        if (notify) {
            args.add("notify=1");
        }

        theCalendar = request(wcapCmd, args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException(wcapCmd + " failed: " + errorNo, SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * deleteevents_by_id.wcap
     * deletetodos_by_id.wcap
     */
    VCalendar deleteCalendarItems(SOCSCalendar cal,
                                  CalendarItem calendarItem,
                                  RecurrenceRule.ModifyRange modifier,
                                  boolean notify)
    throws ServiceException {

        // Reduces the full item to its identifying fields and delegates to the IDCalendarItem
        // overload, which builds the request.
        IDCalendarItem idItem = new IDCalendarItem(calendarItem);
        return deleteCalendarItems(cal, idItem, modifier, notify);
    }

    /*
     * deleteevents_by_id.wcap
     * deletetodos_by_id.wcap
     */
    VCalendar deleteCalendarItems(SOCSCalendar cal,
                                  IDCalendarItem idItem,
                                  RecurrenceRule.ModifyRange modifier,
                                  boolean notify)
    throws ServiceException {

        if (idItem == null) {
            throw new ServiceException("null calendar item", 100);
        }

        // cal is not null-checked in this overload, so a null calendar fails here. modifier must
        // also be non-null for the "mod=" argument.
        String calid = cal.getCalID();

        ArrayList args = new ArrayList(6);
        if (_session.getID() != null) {
            args.add("id=" + _session.getID());
            }
        args.add("calid=" + calid);
        args.add("uid=" + idItem.getID());
        args.add("rid=" + idItem.getRID());
        args.add("mod=" + modifier.getValue());
        if (notify) {
            args.add("notify=1");
        }

        String wcapCmd;
        // The arguments are built before the type is checked, but an unsupported type still throws
        // before any request is sent.
        switch (idItem.getItemType()) {
            case 2:
                wcapCmd = "deleteevents_by_id.wcap";
                break;
            case 4:
                wcapCmd = "deletetodos_by_id.wcap";
                break;
            default:
                throw new ServiceException("Can't delete such type of calendar item", 7);
        }

        VCalendar theCalendar = request(wcapCmd, args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        // Besides 0, error 59 is also accepted as a successful delete.
        if (errorNo != 0 && errorNo != 59) {
            throw new ServiceException(wcapCmd+" failed: "+errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * search_calprops.wcap
     */
    VCalendar[] searchCalendars(String searchString,
                                int searchOption,
                                int maxResults)
    throws ServiceException {

    	VCalendar[] theCalendars  = null;
    	ArrayList args = new ArrayList();

        if (_session.getID() != null) {
            args.add("id=" + _session.getID());
	    }

	    args.add("search-string=" + SOCSUtils.urlEncode(searchString));
        // searchOpts and maxResults are sent only when positive, so 0 or a negative value leaves
        // the server default in place.
        if (searchOption > 0) {
            args.add("searchOpts=" + Integer.toString(searchOption));
        }
        if (maxResults > 0) {
            args.add("maxResults=" + Integer.toString(maxResults));
        }

        // The reply may hold several calendars, so requestMultiple is used. Only the first is
        // checked for an error, and an empty array is returned as is.
        theCalendars = requestMultiple("search_calprops.wcap", args);

	if (theCalendars.length > 0) {
	    int errorNo = SOCSError.ParseErrorNo(theCalendars[0].getXProperty("X-NSCP-WCAP-ERRNO"));
	    if (errorNo != 0) {
                throw new ServiceException("searchcalendar.wcap failed: " + errorNo,
                    SOCSError.SOCSNoToServiceNo(errorNo));
	    }
        }

        return theCalendars;
    }

    /****************************************************************/
    /*             WCAP COMMANDS TO MANIPULATE CALENDAR             */
    /****************************************************************/

    /*
     * createcalendar.wcap
     */
    VCalendar createCalendar(String cid, Properties props)
    throws ServiceException {

    	VCalendar theCalendar = null;

        ArrayList args = new ArrayList();
        if (_session.getID() != null) {
            args.add("id=" + _session.getID());
	    }
        args.add("calid=" + SOCSUtils.urlEncode(cid));
        // subscribe=1 is always sent. set_calprops=1 and the property pairs are added only when
        // props holds at least one entry.
        args.add("subscribe=1");
	    if (props != null && !props.isEmpty()) {
	        args.add("set_calprops=1");
	        Enumeration e = props.propertyNames();
	        while (e.hasMoreElements()) {
		        String key = (String)e.nextElement();
		        args.add(key + "=" + SOCSUtils.urlEncode(props.getProperty(key)));
               }
	    }
        theCalendar = request("createcalendar.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException("createcalendar.wcap failed: " + errorNo, SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * deletecalendar.wcap
     */
    VCalendar deleteCalendar(String cid)
    throws ServiceException {

    	VCalendar theCalendar = null;

        ArrayList args = new ArrayList();
        if (_session.getID() != null) {
            args.add("id=" + _session.getID());
        }
        args.add("calid="+ SOCSUtils.urlEncode(cid));

	    theCalendar = request("deletecalendar.wcap", args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException(" deletecalendar.wcap failed: " + errorNo, SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    // Get Server time
    DateTime getServerDateTime() {

        if (_session.getID() == null) {
            return null;
        }

        try {
            // openConnection() does not contact the server; connect() does, and throws when it
            // cannot. getDate() returns the Date response header in milliseconds, or 0 when no
            // answer or no such header came. Any failure, or a missing session id, gives null.
            URL url = new URL(_serviceURL.toString());
            URLConnection urlCon = url.openConnection();
            urlCon.connect();
            long date = urlCon.getDate();

            return date == 0 ? null : new DateTime(date);

        } catch(Exception e) {
            return null;
        }
    }

    /*
     * deletecomponents_by_range.wcap
     */
    VCalendar deleteCalendarItems(SOCSCalendar cal,
				  DateTime dtstart,
				  DateTime dtend,
				  int compTypes)
    throws ServiceException {

    	VCalendar theCalendar = null;

        if(null == cal) {
            throw new ServiceException("null calid", 100);
        }
        String calid = cal.getCalID();

    	ArrayList args = new ArrayList();
        if(null != _session.getID()) {
            args.add("id=" + _session.getID());
        }
    	if(null != calid) {
            args.add("calid=" + SOCSUtils.urlEncode(calid));
    	}
        // Unlike fetchCalendarItems, a null dtstart is left out entirely, while a null dtend is
        // still sent as 0.
        if(null != dtstart) {
            args.add("dtstart=" + dtstart.toISO8601());
        }
        if(null != dtend) {
            args.add("dtend=" + dtend.toISO8601());
        } else {
            args.add("dtend=0");
        }

	String wcapCmd = null;

        if (SOCSUtils.isBitSet(compTypes, 2) &&
           SOCSUtils.isBitSet(compTypes, 4)) {

           wcapCmd = "deletecomponents_by_range.wcap";
        } else if (SOCSUtils.isBitSet(compTypes, 2)) {

           wcapCmd = "deleteevents_by_range.wcap";
        } else if (SOCSUtils.isBitSet(compTypes, 4)) {

           wcapCmd = "deletetodos_by_range.wcap";
        } else {
           throw new ServiceException(": requested delete component types \"" +
                                       compTypes + "\" found to be invalid. " +
                                      "-- Not a mask of ICalendar.VEVENT or " +
                                   "ICalendar.VTODO or both", 7);
        }

    	theCalendar = request(wcapCmd, args);

        int errorNo = SOCSError.ParseErrorNo(theCalendar.getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException(wcapCmd + " failed: " + errorNo,
                SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }

    /*
     * fetch_deletedcomponents.wcap
     */
    VCalendar fetchDeletedCalItems(SOCSCalendar cal,
                                   DateTime dtstart,
                                   DateTime dtend,
                                   int compTypes)
    throws ServiceException {

        VCalendar theCalendar = null;

        if(null == cal) {
            throw new ServiceException("null calid", 100);
        }
        String calid = cal.getCalID();

        ArrayList args = new ArrayList();
        if(null != _session.getID()) {
            args.add("id=" + _session.getID());
        }
        if(null != calid) {
            args.add("calid=" + SOCSUtils.urlEncode(calid));
        }
        if(null != dtstart) {
            args.add("dtstart=" + dtstart.toISO8601());
        }
        if(null != dtend) {
            args.add("dtend=" + dtend.toISO8601());
        } else {
            args.add("dtend=0");
        }

	// Only recurring depends on the version here; relativealarm is not sent for deleted
	// components.
	int primaryWcapVersion = _session.getSOCSStore().getPrimaryWCAPVersion();

	if (primaryWcapVersion >= 3) {

            String isRecurring =
                _session.getProperty("cal.socs.recurring");

            if (isRecurring == null || isRecurring.equalsIgnoreCase("true")) {
                // Default to true

                args.add("recurring=1");
            }
        }

        // The same mask rules as the range fetch apply: both bits give "all", one bit gives its
        // type, neither throws.
        if (SOCSUtils.isBitSet(compTypes, 2) &&
           SOCSUtils.isBitSet(compTypes, 4)) {

           args.add("component-type=" + ALL);

        } else if (SOCSUtils.isBitSet(compTypes, 2)) {

           args.add("component-type=" + EVENT);

        } else if (SOCSUtils.isBitSet(compTypes, 4)) {

           args.add("component-type=" + TODO);

        } else {
           throw new ServiceException(": requested fetch component types \"" +
                                       compTypes + "\" found to be invalid. " +
                                      "-- Not a mask of ICalendar.VEVENT or " +
                                   "ICalendar.VTODO or both", 7);
        }

        // One command serves every mask, and the component type travels as an argument.
        String wcapCmd = "fetch_deletedcomponents.wcap";
        theCalendar = request(wcapCmd, args);

        int errorNo =
            SOCSError.ParseErrorNo(theCalendar.
                                   getXProperty("X-NSCP-WCAP-ERRNO"));
        if (errorNo != 0) {
            throw new ServiceException(wcapCmd + " failed: " + errorNo,
				SOCSError.SOCSNoToServiceNo(errorNo));
        }

        return theCalendar;
    }
}
