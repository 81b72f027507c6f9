package org.pelrarix.groupware.glow.calendar.connector.exchange;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.httpclient.HttpException;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.RFC2445Stream;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeProperty;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeUtil;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.NameSpaces;
import org.pelrarix.groupware.glow.calendar.util.ICSParser;
import org.pelrarix.groupware.glow.calendar.util.ParserFactory;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class ExchangeCalendarStore extends CalendarStore {
	String serverURI;

	String owaPath;

	ExchangeSession session;

	ExchangeUtil util;

	/**
	 * Cache of ExchangeCalendar objects keyed by full folder URL. It is filled by lookups,
	 * listings, creation and export, and re-keyed on rename.
	 */
	private Hashtable folders = new Hashtable();

	public ExchangeCalendarStore(ExchangeSession session, ExchangeUtil util) {
		this.session = session;
		this.util = util;
	}

	ExchangeUtil getUtil() {
		return util;
	}

	public CalendarSession getCalSession() {
		return session;
	}

	/**
	 * Verifies that a calendar Id is valid for this calendar store.
	 * 
	 * @return calendar's ID string as required by back end after validity
	 *         checking
	 */

	public String verifyCalendarId(String cid) throws ServiceException {
		if ((cid == null) || (cid.equals(""))) {
			throw new ServiceException("Illegal Argument: null cid", 7);
		}
		String path = null;
		// Three cid forms are accepted, matched case-insensitively but kept in their own case. A
		// full URL is used as is, a path under the user path gets the server URI prefixed, and
		// anything else is taken as relative to the root path.
		if (cid.toLowerCase().startsWith(getUtil().getServerURI().toLowerCase()))
			path = cid;
		else if (cid.toLowerCase().startsWith(
				getUtil().getUserPath().toLowerCase()))
			path = getUtil().getServerURI() + cid;
		else
			path = getUtil().getRootPath() + cid;
		// a space in a name typed by the user is escaped as it enters the URL
		path = path.replace(" ", "%20");
		boolean res = false;
		try {
			res = (util.fetchPath(path)) != null;
		} catch (HttpException httpex) {
			throw new ServiceException("Http service failed", 1);
		} catch (IOException ioex) {
			throw new ServiceException("IO failed", 1);
		}
		// A path that does not exist yields null, not an exception. Only transport failures throw,
		// with code 1.
		return res ? path : null;
	}

	/**
	 * Get the default calendar ID used when adding items.
	 * 
	 * @return the default calendar ID string used to add calendar items.
	 * @exception ServiceException
	 *                exception thrown by back end when the default calendar ID
	 *                can't be confirmed
	 */
	public String getDefaultCalendarId() throws ServiceException {
		try {
			return util.getDefaultFolder("calendar");
		} catch (HttpException httpexp) {
			throw new ServiceException("Get default calendar failed", 1);
		} catch (IOException exp) {
			throw new ServiceException("Get default calendar failed", 1);
		}
	}

	/**
	 * Obtains a physical CalendarPeer reference by cid.
	 * 
	 * @param cid
	 *            Calendar ID
	 * @return calendar reference
	 * @exception ServiceException
	 *                exception thrown by back end when the calendar identified
	 *                by cid can't be located
	 */
	public ICalendar getCalendar(String cid) throws ServiceException {
		if (cid == null) {
			ExchangeUtil.getLogger().info("Cannot get calendar by null cid.");
			throw new ServiceException("Unexpected null cid");
		}
		return _getFolderFromCID(cid);
	}

	/**
	 * Obtains a shared folder if available.
	 * 
	 * @param cid
	 *            Calendar ID
	 * @return calendar reference
	 * @exception ServiceException
	 *                exception thrown by back end when the calendar identified
	 *                by cid can't be located
	 */
	public ICalendar subscribeCalendar(String cid) throws ServiceException {
		ExchangeCalendar calendar = null;
		if ((cid == null) || (cid.equals(""))) {
			throw new ServiceException("Illegal Argument: null cid", 7);
		}

		// Unlike the other methods, this always prefixes the server URI, so cid must be a
		// server-relative path and not a full URL.
		calendar = _getFolderFromCID(getUtil().getServerURI() + cid);

		return calendar;
	}

	/**
	 * Unsubscribing is not supported by this connector.
	 * 
	 * @param cid
	 *            Calendar ID
	 * @exception ServiceException
	 *                always thrown as the operation is unsupported
	 */
	public void unsubscribeCalendar(String cid) throws ServiceException {
		// Code 8 marks unsupported operations, here and in getSubscribedCalendars. Argument and
		// operation failures use 7, and transport failures in verifyCalendarId and
		// getDefaultCalendarId use 1.
		throw new ServiceException("Exchange connector unsupported method", 8);
	}

	/**
	 * Creates a calendar for the given Calendar ID via default properties.
	 * 
	 * @param cid
	 *            Calendar ID
	 * @return calendar reference
	 * @exception ServiceException
	 *                exception thrown by back end when the calendar identified
	 *                by cid can't be created
	 */
	public ICalendar createCalendar(String cid) throws ServiceException {
		if ((cid == null) || (cid.equals(""))) {
			throw new ServiceException("Illegal Argument: null cid", 7);
		}
		Properties props = new Properties();
		// FolderType must hold an integer string, because the overload below parses it back from
		// props.
		props.setProperty("FolderType", String.valueOf(2));
		return createCalendar(cid, props);

	}

	/**
	 * Creates a calendar for the given Calendar ID via given properties.
	 * 
	 * @param cid
	 *            Calendar ID
	 * @param props
	 *            Properties to be used for calendar creation
	 * @return calendar reference
	 * @exception ServiceException
	 *                exception thrown by back end when the calendar identified
	 *                by cid can't be created
	 */
	public ICalendar createCalendar(String cid, Properties props)
			throws ServiceException {
		ExchangeUtil.getLogger().info("Create calendar " + cid);
		if ((cid == null) || (cid.equals(""))) {
			throw new ServiceException("Illegal Argument: null cid", 7);
		}
		// No properties (the cache layer passes null) means the default ones.
		if (props == null)
			return createCalendar(cid);
		String path;
		if (cid.toLowerCase().startsWith(getUtil().getServerURI().toLowerCase()))
			path = cid;
		else if (cid.toLowerCase().startsWith(
				getUtil().getUserPath().toLowerCase()))
			path = getUtil().getServerURI() + cid;
		else
			path = getUtil().getRootPath() + cid;
		// a space in a name typed by the user is escaped as it enters the URL
		path = path.replace(" ", "%20");

		int type;
		String foldertype = null;
		try {
			// A missing FolderType makes getProperty return null, which Integer rejects with
			// NumberFormatException, so it also ends as "Wrong folder type".
			type = new Integer(props.getProperty("FolderType")).intValue();
		} catch (NumberFormatException e) {
			throw new ServiceException("Wrong folder type", 7);
		}
		// only appointment or task folders can be created
		if ((type & 6) == 0)
			return null;
		// Reached only when type has bit 2 or 4 set. Values 2, 4 and 6 pass, while 1 or 8 returned
		// null above without contacting the server.
		foldertype = ExchangeUtil.ExchangeFolderType.getFolderType(type).getIPFName();
		ExchangeProperty.PropValuePair[] prop = { new ExchangeProperty.PropValuePair((new ExchangeProperty(
				NameSpaces.EXCHANGE, "outlookfolderclass")), foldertype) };
		boolean res = false;
		try {
			res = util.createFolder(path, prop);
		} catch (HttpException httpex) {
			throw new ServiceException("Exchange calendar creating failed", 7);
		} catch (IOException ioex) {
			throw new ServiceException("Exchange calendar creating failed", 7);
		}
		String displayname;
		if (!res) {
			throw new ServiceException("Exchange calendar creating failed", 7);
		} else {
			if (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			// The trailing slash is dropped first so the cache key has none and the display name
			// is the last segment: ".../Team/" gives key ".../Team" and name "Team". A path with
			// no slash after index 0 becomes its own name.
			displayname = (path.lastIndexOf("/") > 0) ? path.substring(path
					.lastIndexOf("/") + 1) : path;
			ExchangeCalendar calendar = new ExchangeCalendar(path, displayname,
					type, this);
			calendar.setCalProps(props);
			folders.put(path, calendar);
			return calendar;
		}
	}

	/**
	 * Renames a calendar reference.
	 * 
	 * @param calendar
	 *            Calendar to rename
	 * @param destname
	 *            New calendar ID
	 * @exception ServiceException
	 *                exception thrown by back end when the calendar rename can't
	 *                be done
	 */
	public void renameCalendar(ICalendar calendar, String destname)
			throws ServiceException {
		ExchangeUtil.getLogger().info("Rename calendar to" + destname);
		if ((destname == null) || (destname.equals("")))
			throw new ServiceException("Illegal Argument: null destname", 7);
		ExchangeUtil util = getUtil();
		String folderPath = calendar.getFolderPath();
		boolean res = false;
		try {
			res = util.renamePath(folderPath, destname);
		} catch (HttpException httpex) {
			throw new ServiceException("Exchange rename failed ", 7);
		} catch (IOException ioex) {
			throw new ServiceException("Exchange rename failed ", 7);
		}
		if (!res) {
			throw new ServiceException("Exchange rename failed ", 7);
		} else {
			// Cache keys here are server URI plus folder path. An existing entry is moved under
			// the new name; otherwise the passed calendar is stored there.
			if (folders.containsKey(getUtil().getServerURI() + folderPath))
				folders.put(getUtil().getServerURI() + destname, folders
						.remove(getUtil().getServerURI() + folderPath));
			else
				folders.put(getUtil().getServerURI() + destname, calendar);
		}
	}

	/**
	 * Deletes a calendar view for the given Calendar ID
	 * 
	 * @param cid
	 *            Calendar ID
	 * @exception ServiceException
	 *                exception thrown by back end when the deletion is failed
	 */
	public void deleteCalendar(String cid) throws ServiceException {
		ExchangeUtil.getLogger().info("Delete calendar " + cid);
		if ((cid == null) || (cid.equals("")))
			throw new ServiceException("Illegal Argument: null cid", 7);
		String path;
		if (cid.toLowerCase().startsWith(getUtil().getServerURI().toLowerCase()))
			path = cid;
		else if (cid.toLowerCase().startsWith(getUtil().getUserPath().toLowerCase()))
			path = getUtil().getServerURI() + cid;
		else
			path = getUtil().getRootPath() + cid;
		// The default folder is refused before any request reaches the server.
		if (util.isDefaultFolder(path))
			throw new ServiceException("Can not delete defaut folder", 7);
		boolean res = false;
		try {
			res = util.deletePath(path);
		} catch (HttpException httpex) {
			throw new ServiceException("Calendar deleting failed", 7);
		} catch (IOException ioex) {
			throw new ServiceException("Calendar deleting failed", 7);
		}
		if (!res)
			throw new ServiceException("Calendar deleting failed", 7);
		else
			folders.remove(getUtil().getServerURI() + cid);
		return;
	}

	/**
	 * Exports calendar to a Writer.
	 * 
	 * @param cid
	 *            Calendar Id
	 * @param start
	 *            Start range
	 * @param end
	 *            End range
	 * @param writer
	 *            The stream to write calendar items.
	 * @exception ServiceException
	 *                exception thrown by back end when the calendar can't be
	 *                exported
	 */
	public void exportCalendar(String cid, DateTime start, DateTime end,
			Writer writer) throws ServiceException {
		if ((cid == null) || (cid.equals("")))
			throw new ServiceException("Illegal Argument: null cid", 7);
		String path;
		if (cid.toLowerCase().startsWith(getUtil().getServerURI().toLowerCase()))
			path = cid;
		else if (cid.toLowerCase().startsWith(getUtil().getUserPath().toLowerCase()))
			path = getUtil().getServerURI() + cid;
		else
			path = getUtil().getRootPath() + cid;

		ExchangeCalendar folder = null;
		RFC2445Stream stream;
		// Reuses the cached folder if there is one; otherwise one is created without a display
		// name and cached under the resolved path.
		folder = (ExchangeCalendar) folders.get(path);
		if (folder == null) {
			folder = new ExchangeCalendar(path, null, this);
			folders.put(path, folder);
		}
		List items = folder.fetchCalendarItems(start, end, 6);
		// When the range holds no items, nothing is written, not even an empty calendar.
		if (items == null || items.size() == 0)
			return;
		VCalendar vcal = new VCalendar();
		stream = new RFC2445Stream();
		for (int i = 0; i < items.size(); i++) {
			vcal.addCalendarItem((CalendarItem) items.get(i));
		}
		vcal.toRFC2445(stream);
		try {
			// The whole calendar is built as one string and written in a single call. The writer
			// is neither flushed nor closed here.
			writer.write(stream.toString());
		} catch (Exception e) {
			throw new ServiceException("Output stream is written failed ", 7);
		}

	}

	/**
	 * Imports calendar to a calendar view from a Reader with a given range
	 * during a given Date range.
	 * 
	 * @param cid
	 *            Calendar Id to import calendar items.
	 * @param start
	 *            Start range or null with end range set - indicate open ended
	 *            from begining.
	 * @param end
	 *            End range or null with start range set - indicate open ended
	 *            on ending.
	 * @param reader
	 *            The stream to input calendar items.
	 * @exception ServiceException
	 *                exception thrown by back end when the calendar can't be
	 *                imported
	 */
	public void importCalendar(String cid, DateTime start, DateTime end,
			Reader reader) throws ServiceException {
		if ((cid == null) || (cid.equals("")))
			throw new ServiceException("Illegal Argument: null cid", 7);
		CalendarItem item = null;
		VCalendar cal = null;
		String path;
		if (cid.toLowerCase().startsWith(getUtil().getServerURI().toLowerCase()))
			path = cid;
		else if (cid.toLowerCase().startsWith(getUtil().getUserPath().toLowerCase()))
			path = getUtil().getServerURI() + cid;
		else
			path = getUtil().getRootPath() + cid;
		try {
			ICSParser parser = (ICSParser) ParserFactory.getParser();
			item = parser.parseToCalendarItem(reader);
			// This throw happens inside the try, so it surfaces through the catch with the same
			// "Parser failed" message as any other parse error.
			if (item.getItemType() != 1)
				throw new ServiceException("Parser failed", 7);
			cal = ((VCalendar) item).getPostProcessedVCal();
		} catch (Exception e) {
			throw new ServiceException("Parser failed", 7);
		}
		ExchangeCalendar calendar = _getFolderFromCID(path);
		if (calendar == null) {
			throw new ServiceException("Folder isn't available", 7);
		}
		int foldertype = calendar.getFolderType();
		Collection items = null;
		if (ExchangeUtil.ExchangeFolderType.TASKS.getTypeID() == foldertype)
			items = cal.getTodos();
		else // the folder is a calendar
			items = cal.getEvents();
		for (Iterator i = items.iterator(); i.hasNext();) {
			CalendarItem calItem = (CalendarItem) i.next();
			boolean inRange = true;
			// Both bounds are exclusive, so an item starting exactly at start or end is not
			// imported. With both bounds null, every item is imported.
			if (start != null)
				inRange = calItem.getStartTime().after(start);
			if (end != null)
				inRange = inRange && calItem.getStartTime().before(end);
			if (inRange) {
				calendar.addCalendarItem(calItem);
			}
		}

	}

	/**
	 * Gets the path separator for this database.
	 * 
	 * @return The path separator.
	 */
	public String getPathSeparator() {
		return "/";
	}

	/**
	 * The "open" action allows back ends to reconnect if needed
	 * 
	 * @exception ServiceException
	 *                exception thrown by back end when open can't be done
	 */
	public void open() throws ServiceException {

	}

	/**
	 * The "close" action allows back ends to disconnect if needed
	 * 
	 * @exception ServiceException
	 *                exception thrown by back end when close can't be done
	 */
	public void close() throws ServiceException {

	}

	/**
	 * Gets all the calendars under rootPath, built a List object with
	 * ICalendar, own calendar is included.
	 * 
	 * @param rootPath
	 *            to get calendars
	 * @param isRecursively
	 *            to search subfolders or not
	 * @return calendar list
	 * @exception ServiceException
	 *                exception thrown by back end when getCalendars failed
	 */
	public List<ICalendar> getCalendars(String rootPath, boolean isRecursively)
			throws ServiceException {
		// This local list shadows the folders cache field; the cache itself is filled inside
		// getSubFolders.
		ArrayList folders;
		// "/" stands for the user's own folder tree. A recursive listing also appends the public
		// folder tree.
		if (rootPath.equals("/")) {
			folders = getSubFolders(util.getUserPath(), isRecursively);
			if (isRecursively) { // more to public folders
				ArrayList folders2 = getSubFolders(util.getPublicFolderPath(),
						isRecursively);
				folders.addAll(folders2);
			}
		} else
			folders = getSubFolders(rootPath, isRecursively);
		return folders;
	}

	/**
	 * With a named user only that user's tree is listed; public folders are never added here.
	 */
	public List<ICalendar> getCalendars(String user, String rootPath,
			boolean isRecursively) throws ServiceException {
		ArrayList folders;
		if (rootPath.equals("/"))
			folders = getSubFolders(util.getUserPath(user), isRecursively);
		else
			folders = getSubFolders(rootPath, isRecursively);
		return folders;
	}

	/**
	 * Get all the calendar and task subfolders.
	 * 
	 * @param rootPath
	 * @param isRecursively
	 * @return all subfolders under rootPath with corresponding folder type.
	 * @throws ServiceException
	 */
	private ArrayList getSubFolders(String rootPath, boolean isRecursively)
			throws ServiceException {
		if (rootPath == null || rootPath.equals(""))
			return null;

		ExchangeProperty[] select = {
				new ExchangeProperty(NameSpaces.EXCHANGE, "outlookfolderclass"),
				new ExchangeProperty(NameSpaces.HTTPMAIL, "unreadcount"),
				new ExchangeProperty(NameSpaces.DAV, "isfolder"),
				new ExchangeProperty(NameSpaces.DAV, "contentclass"),
				new ExchangeProperty(NameSpaces.DAV, "displayname"),
				new ExchangeProperty(NameSpaces.DAV, "hassubs") };
		// Hidden folders are excluded by the server-side search itself.
		String where = "\"DAV:ishidden\" = False";
		try {
			Enumeration response = util.searchPath(rootPath, select,
					3, where);
			ArrayList l = new ArrayList();
			while (response.hasMoreElements()) {
				XMLResponseMethodBase.Response r = (XMLResponseMethodBase.Response) response.nextElement();
				Enumeration e = r.getProperties();
				String foldertype = null;
				ExchangeUtil.ExchangeFolderType type = null;
				String display = null;
				boolean hassubs = false;
				while (e.hasMoreElements()) {
					Property p = (Property) e.nextElement();
					String localname = p.getLocalName();
					String value = p.getPropertyAsString();
					// hassubs counts only when its value is exactly "1". The content class has its
					// "urn:content-classes:" prefix stripped before it is looked up with
					// getFolderType.
					if (localname.equals("displayname"))
						display = p.getPropertyAsString();
					else if (localname.equals("hassubs") && value.equals("1"))
						hassubs = true;
					else if (localname.equals("contentclass"))
						foldertype = value.replaceAll("urn:content-classes:",
								"");
					localname = null;
					value = null;
				}
				if (foldertype != null) {
					type = ExchangeUtil.ExchangeFolderType
							.getFolderType(foldertype);
					if (type != null && isCalendarFolder(type)) {
						// Cached instances are reused by href, so repeated listings return the
						// same ExchangeCalendar objects.
						ExchangeCalendar cal = (ExchangeCalendar) folders
								.get(r.getHref());
						if (cal == null) {
							cal = new ExchangeCalendar(r.getHref(), display, type.getTypeID(),
									this);
							folders.put(r.getHref(), cal);
						}
						l.add(cal);
					}
				}
				// Recursion follows any folder with subfolders, calendar or not, so calendars
				// nested under other folders are still found.
				if (isRecursively && hassubs) {
					String path = r.getHref();
					if (path != null)
						l.addAll(getSubFolders(path, true));
				}
			}
			return l;
		} catch (Exception e) {
			// Any failure, including a ServiceException from a recursive call, is printed and
			// reported as a ServiceException rather than a partial list.
			e.printStackTrace();
		}
		throw new ServiceException("Get folders failed", 7);
	}

	/**
	 * Returns 0 for an empty cid, no response, a missing property or any failure. The property
	 * value is parsed as a decimal int.
	 */
	public int getFolderRight(String cid) throws ServiceException {
		if (cid == null || cid.equals(""))
			return 0;

		ExchangeProperty[] prop = {
				new ExchangeProperty(NameSpaces.MAPIPROPTAG, "x0ff40003")
						};
		int right = 0;
		try {
			Enumeration response = util.findPath(cid, prop, null,
					0);
			if (response == null)
				return 0;
			ExchangeCalendar cal = null;
			if (response.hasMoreElements()) {
				XMLResponseMethodBase.Response r = (XMLResponseMethodBase.Response) response.nextElement();
				Enumeration e = r.getProperties();
				while (e.hasMoreElements()) {
					Property p = (Property) e.nextElement();
					if (p.getLocalName().equals("x0ff40003"))
						right = Integer.parseInt(p.getPropertyAsString());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return right;
	}

	/**
	 * Unlike getSubFolders, this always builds a new ExchangeCalendar and replaces any cached one
	 * under the returned href. It returns null when the folder is not an appointment or tasks
	 * folder, its class is unknown, or the lookup fails.
	 */
	private ExchangeCalendar _getFolderFromCID(String cid)
			throws ServiceException {
		if (cid == null || cid.equals(""))
			return null;
		ExchangeProperty[] select = {
				new ExchangeProperty(NameSpaces.DAV, "isfolder"),
				new ExchangeProperty(NameSpaces.DAV, "contentclass"),
				new ExchangeProperty(NameSpaces.DAV, "displayname") };
		try {
			Enumeration response = util.findPath(cid, select, null,
					0);
			ExchangeCalendar cal = null;
			if (response.hasMoreElements()) {
				XMLResponseMethodBase.Response r = (XMLResponseMethodBase.Response) response.nextElement();
				Enumeration e = r.getProperties();
				String foldertype = null;
				String display = null;
				ExchangeUtil.ExchangeFolderType type = null;
				while (e.hasMoreElements()) {
					Property p = (Property) e.nextElement();
					if (p.getLocalName().equals("displayname"))
						display = p.getPropertyAsString();
					else if (p.getLocalName().equals("contentclass"))
						foldertype = p.getPropertyAsString().replaceAll(
								"urn:content-classes:", "");
				}
				if (foldertype != null) {
					type = ExchangeUtil.ExchangeFolderType
							.getFolderType(foldertype);
					if (type != null && isCalendarFolder(type)) {
						cal = new ExchangeCalendar(r.getHref(), display, type.getTypeID(),
								this);
						folders.put(r.getHref(), cal);
						return cal;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets all the subscribed calendars under rootPath, built a List object with
	 * ICalendar
	 * 
	 * @param rootPath
	 *            Path that needs enumeration
	 * @return calendar list
	 * @exception ServiceException
	 *                exception thrown by back end when getSubscribedCalendars failed
	 */
	public List<ICalendar> getSubscribedCalendars(String rootPath, boolean isRecursively) throws ServiceException {
		throw new ServiceException("Unsupported method", 8);
	}
	
    /**
     * Retrieve the current date time the calendar store (system time).
     * @return DateTime representing the current date / time of the store.
     */
    public DateTime getStoreDateTime()
    {
        DateTime dt = null;
        try
        {
            // An IO failure gives null instead of an exception, so callers must handle a null
            // time.
            dt = util.getServerDateTime();
        }
        catch (IOException e)
        {
            dt = null;
        }
        return dt;
    }
	
	/**
	 * Only appointment and tasks folders count as calendars; every other folder class is skipped
	 * in listings and lookups.
	 */
	private static boolean isCalendarFolder(ExchangeUtil.ExchangeFolderType foldertype) {
		return (foldertype.equals(ExchangeUtil.ExchangeFolderType.APPOINTMENT) || (foldertype.equals(ExchangeUtil.ExchangeFolderType.TASKS))) ? true : false;
	}
}
