package org.pelrarix.groupware.glow.calendar.connector.local;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.util.ParserUtil;

/* 
 * The local store keeps all calendars in the glow directory
 */
public class LocalCalendarStore extends CalendarStore {
	/**
	 * Set by open and cleared by close; nothing is loaded or released when it changes.
	 */
	private boolean _opened = false;
	private CalendarSession _session;
	private LocalCalendarSettings _settings;
	/**
	 * Keyed by the cid returned from LocalUtils.getLocalCid, so ids that normalize alike share one
	 * object. Entries are removed only by deleteCalendar.
	 */
	private HashMap<String,LocalCalendar> _calendars = new HashMap<String, LocalCalendar>();
	
	public LocalCalendarStore(CalendarSession session) {
		_session = session; 
		_settings = new LocalCalendarSettings(session);
	}

	/**
	 * Returns null instead of throwing when the store is closed or the calendar has no
	 * Calendar.ics; otherwise returns the id the calendar object reports.
	 */
	public String verifyCalendarId(String cid){
		try {
			ensureStoreOpen();
			ICalendar cal = getCalendar(cid);
			if (cal == null)
				return null;
			return cal.getCalID();
		} catch (ServiceException se) {
			return null;
		}
	}

	public String getDefaultCalendarId() {
		return CalendarController.getCalendarController().getResourceAsString("calendar.defaultLocalName");
	}	
	
	public LocalCalendar getCalendar(String cid) {
		cid = LocalUtils.getLocalCid(cid);
		// On a cache hit the object is returned without looking at the disk; the file check runs
		// only on a miss.
		if (_calendars.get(cid) != null)
			return _calendars.get(cid);
		String fileName = _settings.getFileName(cid);
		File icsFile = new File(fileName);
		// No object is cached for a missing file, so a later call finds the calendar once the file
		// exists.
		if(!icsFile.exists())
		{
			return null;
		}
		LocalCalendar cal = new LocalCalendar(this, cid);
		_calendars.put(cid, cal);
		return cal;
	}

	public  LocalCalendar subscribeCalendar(String cid)
	{
		return null;
	}
	public void unsubscribeCalendar(String cid) throws ServiceException
	{
	}
	public LocalCalendar createCalendar(String cid) throws ServiceException
	{
		try {
			// Any exception in this block, including the closed-store code 1 and the duplicate
			// code 102, is rethrown as code 7 with the original message appended.
			cid = LocalUtils.getLocalCid(cid);
			ensureStoreOpen();
			LocalUtils.ensureGlowDir(_settings);
			// check the directory
			File file = new File(_settings.getDirectory(cid));
			// An existing directory counts as a duplicate even when it has no Calendar.ics.
			if( file.exists())
			{
				throw new ServiceException("Calendar " + cid + " is already there", 102);
			}
			file.mkdirs();
			LocalCalendar ical = new LocalCalendar(this,cid);
			ical.setGlowSettings();
			ical.store();
			// The calendar is cached only after store() returns, so a failed write leaves no cache
			// entry.
			_calendars.put(cid, ical);
			return ical;	
		} catch (Exception e)
		{			
			throw new ServiceException("create calendar failed due to " + e.getMessage(), 7);
		}
	}
	
	public LocalCalendar createCalendar(String cid, Properties props) throws ServiceException
	{
		return createCalendar(cid);
	}
	
	public void deleteCalendar(String cid) throws ServiceException
	{
		try
		{
			ensureStoreOpen();
			cid = LocalUtils.getLocalCid(cid);
			File file = new File(_settings.getDirectory(cid));
			if( !file.exists() )
			{
				throw new ServiceException("Local Calendar " + cid + " does not exist,\n" + "please check the directory of "+ file.getAbsolutePath(), 100);
			}
			// The cache entries, also those of the sub calendars whose folders went with it, are
			// dropped only after the directory has been removed. Every failure, including
			// not-found (100), surfaces as code 110.
			if(! LocalUtils.deleteDir(file))
			{
				throw new ServiceException("Calendar " + cid + " has not been deleted.", 7);
			}
			for (Iterator<String> ids = _calendars.keySet().iterator(); ids.hasNext();)
			{
				String id = ids.next();
				// Matching on the cid plus "/" also drops sub calendars such as "Work/Team" when
				// "Work" is deleted, but leaves a sibling such as "Workshop".
				if (id.equals(cid) || id.startsWith(cid + "/"))
					ids.remove();
			}
		}
		catch(Exception e)
		{
			throw new ServiceException(e.getMessage(), 110);
		}
	}
	
	public void exportCalendar(String cid, DateTime start, DateTime end, Writer writer) throws ServiceException 
	{
		try {
			ensureStoreOpen();			
			cid = LocalUtils.getLocalCid(cid);
			LocalCalendar cal = existingCalendar(cid);
			String outString = ParserUtil.folding(cal.toString());
			// The full folded calendar is written only when both bounds are null. With either
			// bound set, a new VCalendar copies the header fields, display name and default time
			// zone and receives just the items that fetchCalendarItems returns.
			if (start ==null && end ==null) {
				writer.write(outString);
			}else {
				VCalendar vcal = new VCalendar();
		
				vcal.setCalID(cal.getCalID());
				vcal.setCalScale(cal.getCalScale());
				vcal.setProductID(cal.getProductID());
				vcal.setMethod(cal.getMethod());
				vcal.setXProperty(LocalCalendarSettings.DISPLAY_NAME,cal.getDisplayName());
				vcal.setXProperty(LocalCalendarSettings.DEFAULT_TZID,cal.getVTimeZone().getTZID());
				
				List<CalendarItem> items = 
					cal.fetchCalendarItems(start, end, 22);
				for (int i = 0; i < items.size(); i++)
					vcal.addCalendarItem(items.get(i));
				writer.write(vcal.toString());
			}
			// The writer is closed after a successful write; an IOException becomes code 7.
			writer.close();
		} 
		catch (IOException e)
		{
			throw new ServiceException("export failed due to IO exception", 7);
		}
	}
	public void importCalendar(String cid, DateTime start, DateTime end,
			Reader reader) throws ServiceException{
		ensureStoreOpen();
		// Both overloads check that the store is open and the calendar exists, then delegate to
		// that LocalCalendar.
		existingCalendar(cid).importCalendar(start, end, reader);
	}
	
	public void importCalendar(String cid, DateTime start, DateTime end,
			CalendarItem calItem) throws ServiceException{
		ensureStoreOpen();
		existingCalendar(cid).importCalendar(start, end, calItem);
	}

	// The calendar of cid; a missing one is reported as code 100.
	private LocalCalendar existingCalendar(String cid) throws ServiceException {
		LocalCalendar cal = getCalendar(cid);
		if (cal == null)
			throw new ServiceException("Local Calendar " + cid + " does not exist", 100);
		return cal;
	}
	
	public String getPathSeparator() {
		return File.separator;
	}
	
	public void open() {
		_opened = true;
	}
		
	public void close() {
		_opened = false;
	}
	
	public boolean isAutoOpenEnabled() {
		return false;
	}
	
	public boolean setAutoOpenEnabled(boolean isAutoOpenEnabled) {
		return false;
	}
	
	/**
	 * Looks up the calendar whose folder path matches, optionally creating it.
	 * @param path Calendar ID
	 */
	public Folder getFolder(String path, boolean createIfMissing) throws ServiceException {
		List<ICalendar> cals = getCalendars();
		for(int i = 0; i < cals.size(); i++) {
			ICalendar cal = cals.get(i);
			// Folder paths are compared case-insensitively and the first match wins; the cast
			// relies on each listed calendar also being a Folder.
			if (cal.getFolderPath().equalsIgnoreCase(path))
				return (Folder)cal;
		}
		if (createIfMissing) {
			// The first character is dropped because path is expected to begin with "/", so
			// "/Work" becomes the cid "Work".
			return (Folder)createCalendar(path.substring(1));
		}
		return null;
	}
	
	public List<ICalendar> getCalendars(String rootPath, final boolean isRecursively) throws ServiceException
	{
		ensureStoreOpen();
		// Only the root "/" lists the top-level directories. Any other path must name an existing
		// calendar (code 100 otherwise), and that calendar's sub calendars are returned.
		if(rootPath.equalsIgnoreCase("/"))
		{
			List<ICalendar> list = new ArrayList<ICalendar>();
			// get all from the directory
			File dir = new File(_settings.getLocalCalendarDir());
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return dir.isDirectory();
				}
			};
			String[] children = dir.list(filter);
			// A missing local directory yields an empty list rather than an error.
			if (children == null) {
				// Either dir does not exist or dir is not a directory
			} else {
				for (String child : children) {
					// The session.prop file shares this directory with the calendar folders. Other
					// names without a Calendar.ics come back null from getCalendar and are left
					// out.
					if(child.equalsIgnoreCase("session.prop"))
						continue;					
					try {
						ICalendar cal = (ICalendar) getCalendar(child);
						if( cal != null )
						{
							list.add(cal);
							// Sub calendars are appended right after their parent.
							if(isRecursively)
							{
								List<ICalendar> subcals = cal.getSubCalendars(true);
								list.addAll(subcals);
							}
						}
					} catch (Exception e){
						// The first failure aborts the whole listing with code 7.
						throw new ServiceException("getCalendar failed due to " + e.getMessage(), 7);
					} 
				}
			}
			return list;
		}
		else
		{
			ICalendar ical = existingCalendar(rootPath);
			List<ICalendar> subCals = ical.getSubCalendars(isRecursively);
			return subCals;
		}
	}
	
	public List<ICalendar> getSubscribedCalendars(String rootPath, boolean isRecursively) throws ServiceException 
	{
		return getCalendars(rootPath, isRecursively);
	}
	
	public CalendarSession getCalSession() {
		return _session;
	}

	private void ensureStoreOpen() throws ServiceException
	{
		// getCalendar does not call this check, so plain lookups also work on a closed store.
		if (! _opened)
			throw new ServiceException("Store is not opened, try call open() before operation!", 1);
	}

	public DateTime getStoreDateTime(){
		return new DateTime();
	}
}
