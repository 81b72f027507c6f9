package org.pelrarix.groupware.glow.calendar.connector.local;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.pelrarix.groupware.glow.calendar.CalendarSession;

public class LocalCalendarSettings {
	public static final String PRODUCTID = "Glow calendar";
	public static final String VERSION = "1.0";
	public static final String METHOD = "publish";
	public static final String CALSCALE = "GREGORIAN";

	public static final String GLOW_DIRECTORY = ".glow";
	public static final String CALENDAR_DIR = "calendar";
	public static final String LOCAL_CAL_DIR = "local";
	public static final String LOCAL_CACHE_DIR = "localcache";
	public static final String DEFAULT_CALENDAR = "/Local Calendar";
	public static final String DEFAULT_TZID = "X-GLOW-DEFAULT-TZID";
	public static final String DISPLAY_NAME = "X-GLOW-DISPLAY-NAME";
	public static final String CALENDAR_READ_PERMISSION = "X-GLOW-CALENDAR-READ-PERMISSION";
	public static final String CALENDAR_WRITE_PERMISSION = "X-GLOW-CALENDAR-WRITE-PERMISSION";
	public static final String CALENDAR_SYNC_PERFORMING="X-GLOW-CALENDAR-SYNC-PERFORMING";
	
	
	/**
	 * May be null, in which case getOwner and getRootDir use their defaults; getSessionDir and
	 * getSessionKey call it directly.
	 */
	private CalendarSession _session= null;
	
	public LocalCalendarSettings(CalendarSession session) {
		_session = session;
	}
	
	/* get calendar owner
	 * */
	public String getOwner() {
		if ( _session != null && _session.getProperty("cal.owner") != null)
			return _session.getProperty("cal.owner");
		else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("MAILTO:");
			buffer.append( System.getProperty("user.name"));
			buffer.append("@host.com");
			return buffer.toString();
		}
	}

	/* get root dir for the glow
	 * */	
	public String getRootDir() {
		// "Glow.path" replaces the whole root. Otherwise a user.home of "/home/ann" gives
		// "/home/ann/.glow", and getCalendarDir and getLocalCalendarDir then append "calendar" and
		// "local" to it.
		if ( _session != null && _session.getProperty("Glow.path") != null ) {
			return _session.getProperty("Glow.path");
		}
		else {
			StringBuffer buffer = new StringBuffer();
			buffer.append( System.getProperty("user.home"));
			buffer.append(File.separator + GLOW_DIRECTORY);
			return buffer.toString();
		}
	}

	public String getCalendarDir() {
		StringBuffer buffer = new StringBuffer();
		buffer.append( getRootDir());
		buffer.append(File.separator + CALENDAR_DIR);
		return buffer.toString();
	}

	public String getLocalCalendarDir() {
		StringBuffer buffer = new StringBuffer();
		buffer.append( getCalendarDir());
		buffer.append(File.separator + LOCAL_CAL_DIR);		
		return buffer.toString();
	}
	
	public String getLocalCacheDir()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(getCalendarDir());
		buffer.append(File.separator + LOCAL_CACHE_DIR);
		return buffer.toString();
	}
	
	public String getSessionDir()
	{
		StringBuffer buffer = new StringBuffer();
		// A cached session gets its own folder under localcache for each server login. For
		// example, user ann, host mail and port 143 give "ann@mail#143", so different accounts
		// keep separate files.
		if (_session.isCachedSession())
		{
			buffer.append(getLocalCacheDir());
			buffer.append(File.separator);
			buffer.append(getSessionKey());
		}
		else
			buffer.append(getLocalCalendarDir());
		return buffer.toString();
	}
	public String getDirectory(String cid) {
		cid = LocalUtils.getLocalCid(cid);
		StringBuffer buffer = new StringBuffer();
		buffer.append(getSessionDir());
		buffer.append(File.separator);
		// Leading slashes are stripped so the cid is appended as a path relative to the session
		// directory.
		while (cid.startsWith("/")) {
			cid = cid.substring(1);
		}
		String path = cid.replace("://", "#").replaceAll("[:*?<>|]",
			"%");
		path = path.replace('/', File.separatorChar);
		buffer.append(path);
		return buffer.toString();
	}

	private String getSessionKey()
	{
		StringBuffer sbuf = new StringBuffer();
		// A missing property is appended as the text "null".
		sbuf.append(_session.getProperty("user"));
		sbuf.append('@');
		sbuf.append(_session.getProperty("host"));
		sbuf.append('#');
		sbuf.append(_session.getProperty("port"));
		return sbuf.toString();
	}
	
	/* return the file name of the ICS file */
	public String getFileName(String cid) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getDirectory(cid));
		buffer.append( File.separator + "Calendar.ics");
		return buffer.toString();
	}

	/* return the file name of the ICS file holding modified items */
	public String getModifiedFileName(String cid) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getDirectory(cid));
		buffer.append(File.separator + "modified.ics");
		return buffer.toString();
	}

	/* return the file name of the ICS file holding deleted items */
	public String getDeletedFileName(String cid) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getDirectory(cid));
		buffer.append(File.separator + "deleted.ics");
		return buffer.toString();
	}
	
	public String getSessionPropFile()
	{
		return getSessionDir() + File.separator + "session.prop";
	}
	// encode calid
	public static String encodeCalid(String calid) {
		try {
			// URLEncoder turns "/" into "%2F" and spaces into "+", so "/Local Calendar" becomes
			// "%2FLocal+Calendar". If encoding throws, the input is returned unchanged.
			return URLEncoder.encode(calid, "UTF-8");
		} catch (Exception e) {
			return calid;
		}
	}

	// decode calid
	public static String decodeCalid(String toDecode) {
		try {
			// Reverses encodeCalid. If the input has a malformed escape, the decoder throws and
			// the input is returned as it is.
			return URLDecoder.decode(toDecode, "UTF-8");
		} catch (Exception e) {
			return toDecode;
		}
	}

}
