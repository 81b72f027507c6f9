package org.pelrarix.groupware.glow.calendar;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.Store;

/** 
 * This is the abstract class representation of 
 * container that holds calendar items or children 
 * of type <code>CalendarStore</code>. 
 */
public abstract class CalendarStore implements Store
{
    protected CalendarStore() {}

    public abstract CalendarSession getCalSession();
    public Session getSession() { return getCalSession(); }
    
    public Folder getFolder() throws ServiceException {
        return getCalendar();
    }

    /**
     * Gets the current user's default calendar.
     *
     * @return the default Calendar
     */
    public ICalendar getCalendar() throws ServiceException {
        // The default calendar is created when it is missing.
        String defaultCalendarID = getDefaultCalendarId();
        return getCalendar(defaultCalendarID, true);
    }
 
    /**
     * Gets the child calendar specified by the fully qualified <code>cid</code>
     * If that calendar doesn't exist it returns null.
     * <code>cid</code> the name of the calendar to get
     * 
     * @return the corresponding ICalendar
     * @throws ServiceException
     */
    public abstract ICalendar getCalendar(String cid) throws ServiceException;

    /**
     * Gets the child calendar with the specified <code>name</code>
     * If that child doesn't exist and <code>createIfMissing</code> is
     * true then it is created.
     * <code>cid</code> the name of the calendar to get
     * 
     * @return the corresponding ICalendar
     * @throws ServiceException
     */
    public ICalendar getCalendar(String cid, boolean createIfMissing) 
                                                throws ServiceException {
        // The result is a fresh lookup made after any creation, not the object createCalendar
        // returned, so it reflects what the store now holds. With createIfMissing false, a missing
        // calendar gives null.
        ICalendar cal = getCalendar(cid);
        if ((cal == null) && createIfMissing)
            cal = createCalendar(cid);
        return getCalendar(cid);
    }

    public Folder getFolder(String path, boolean createIfMissing)
                                        throws ServiceException {
        return getCalendar(path, createIfMissing);
    }

    /**
     * Gets the calendars below <code>rootPath</code>. Also you can choose 
     * whether to get the subordinate calendars recursively as well 
     * by specifying the value of property <code>isRecursively</code>.
     *
     * @return A <code>List</code> containing <code>Calendar</code> objects.
     * @throws ServiceException
     */
    public List<Folder> getFolders(String rootPath, boolean isRecursively)
                                        throws ServiceException {
        // Copying into a new list types the result as Folder and keeps it independent of the list
        // getCalendars returned.
        List<Folder> folders = new ArrayList<Folder>(
                                    getCalendars(rootPath, isRecursively));
        return folders;
    }

    /**
     * Gets all the calendars.
     *
     * @return A <code>List</code> containing <code>ICalendar</code> objects.
     * @throws ServiceException
     */
    public List<ICalendar> getCalendars() throws ServiceException {
        // "/" with recursion covers every calendar under the root.
        return getCalendars("/", true);
    }

    /**
     * Gets the calendars letting you pick a <code>pattern</code>, if null 
     * all calendars are returned. Also you can choose whether to get the 
     * subordinate calendars recursively as well 
     * by specifying the value of property <code>isRecursively</code> 
     *
     * @return A <code>List</code> containing <code>Calendar</code> objects.
     * @throws ServiceException
     */
    public abstract List<ICalendar> getCalendars(String pattern, 
                        boolean isRecursively) throws ServiceException;

    /**
     * Gets the child subscribed calendars below <code>rootPath</code>.
     * Also you can choose whether to get 
     * the subordinate calendars recursively 
     * as well by specifying the value of property <code>isRecursively</code> 
     *
     * @return List containing <code>ICalendar</code> objects.
     * @throws ServiceException
     */
    public List<Folder> getSubscribedFolders(String rootPath, boolean isRecursively)
                                        throws ServiceException {
        // Copied for the same reason as in getFolders.
        List<Folder> folders = new ArrayList<Folder>(
                                    getSubscribedCalendars(rootPath, isRecursively));
        return folders;
    }

    /**
     * Gets the child subscribed calendars letting you pick a <code>pattern</code>,
     * if null all calendars are returned. Also you can choose whether to get 
     * the subordinate calendars recursively 
     * as well by specifying the value of property <code>isRecursively</code> 
     *
     * @return List containing <code>ICalendar</code> objects.
     * @throws ServiceException
     */
    public abstract List<ICalendar> getSubscribedCalendars(String pattern,
                            boolean isRecursively) throws ServiceException;

    /**
     * Verifies the validity of a CalendarId <code>cid</code>
     * Checking whether the specified Calendar ID's characters are all valid.
     *
     * @param cid the Calendar ID to verify
     * @return the ID if valid
     * @throws ServiceException if unable to perform the request.
     */
    public abstract String verifyCalendarId(String cid) throws ServiceException;
    
    public abstract String getDefaultCalendarId() throws ServiceException;

    /**
     * Subscribes the folder <code>path</code>
     * 
     * @return the Folder being subscribed
     * @throws ServiceException
     */
    public Folder subscribeFolder(String path) throws ServiceException {
        // Folder paths are passed straight through as calendar IDs throughout these Folder
        // adapters.
        return subscribeCalendar(path);
    }

    /**
     * Subscribes the folder <code>cid</code>
     * 
     * @return the Folder being subscribed
     * @throws ServiceException
     */
    public abstract ICalendar subscribeCalendar(String cid) 
                                                throws ServiceException;

    /**
     * UnSubscribes the folder <code>path</code>
     * 
     * @throws ServiceException
     */
    public void unsubscribeFolder(String path) throws ServiceException {
        unsubscribeCalendar(path);
    }

    /**
     * UnSubscribes the folder <code>cid</code>
     * 
     * @throws ServiceException
     */
    public abstract void unsubscribeCalendar(String cid)  
                                                throws ServiceException ;

    public void unsubscribeFolder(Folder folder) throws ServiceException {
        try {
            // Any failure, including a ServiceException or a null folder, is rethrown as a new
            // ServiceException that carries only the message. The original exception and its stack
            // trace are not kept.
            unsubscribeFolder(folder.getID());
        }
        catch(Exception e) {
            throw new ServiceException(e.getMessage());
        }
    }

    public Folder createFolder(String path) throws ServiceException {
        return createCalendar(path);
    }

    /**
     * Creates a child calendar specified by <code>name</code>
     *
     * @return the created ICalendar object
     * @throws ServiceException
     */
    public abstract ICalendar createCalendar(String name) 
                                                throws ServiceException;
    /**
     * Creates a child folder specified by <code>/foo/foo</code>
     * and specified information.
     *
     * @return the created ICalendar object
     * @throws ServiceException
     */
    public abstract ICalendar createCalendar(String name, Properties props)
                                                throws ServiceException;

    /**
     * Deletes the specified folder.
     *
     * @throws ServiceException
     */
    public void deleteFolder(Folder folder) throws ServiceException {
        // The folder's ID is used as the calendar ID, and a null folder throws
        // NullPointerException.
        deleteCalendar(folder.getID());
    }

    public void deleteFolder(String path) throws ServiceException {
        deleteCalendar(path);
    }

    /**
     * Deletes the specified calendar.
     *
     * @throws ServiceException
     */
    public abstract void deleteCalendar(String cid) throws ServiceException;

    /**
     * Exportes the specified calendar to <code>Writer</code>
     *
     * @param cid the calendar to be exported
     * @param writer the iCalendar information exported to
     * @throws ServiceException
     */
    public void exportCalendar(String cid, Writer writer) 
                                            throws ServiceException {
        // Both bounds are passed as null, so the abstract overload must accept a null start and
        // end.
        exportCalendar(cid, null, null, writer);    
    }

    /**
     * Exportes the specified calendar to <code>OutputStream</code>
     *
     * @param cid the calendar to be exported
     * @param os the iCalendar information exported to
     * @throws ServiceException
     */
    public void exportCalendar(String cid, OutputStream os) 
                                            throws ServiceException {
        // Both bounds are passed as null, as in the Writer form.
        exportCalendar(cid, null, null, os);    
    }

    /**
     * Exportes the specified calendar's CalendarItems within the time period
     * to <code>Writer</code>
     *
     * @param cid the calendar to be exported
     * @param writer the iCalendar information exported to
     * @param start CalendarItems after this date to be exported
     * @param end CalendarItems before this date to be exported
     * @throws ServiceException
     */
    public abstract void exportCalendar(String cid, DateTime start, DateTime end, Writer writer) 
                                                throws ServiceException;

    /**
     * Exportes the specified calendar's CalendarItems within the time period
     * to <code>OutputStream</code>
     *
     * @param cid the calendar to be exported
     * @param os the iCalendar information exported to
     * @param start CalendarItems after this date to be exported
     * @param end CalendarItems before this date to be exported
     * @throws ServiceException
     */
    public void exportCalendar(String cid, DateTime start, DateTime end, OutputStream os) 
                                                throws ServiceException {
        // Output is encoded with the platform default charset. The writer is neither flushed nor
        // closed here, and os stays open for the caller. A null os throws NullPointerException.
        Writer writer = new OutputStreamWriter(os);
        exportCalendar(cid, start, end, writer);
    }

    /**
     * Imports the iCalendar information from the <code>reader</code>
     * to the specified calendar.
     *
     * @param cid the calendar to import to
     * @param reader the iCalendar information imported from
     * @throws ServiceException
     */
    public void importCalendar(String cid, Reader reader) 
                                                throws ServiceException {
        // Both bounds are passed as null, so the abstract overload must accept a null start and
        // end.
        importCalendar(cid, null, null, reader);
    }

    /**
     * Imports the iCalendar information from the <code>InputStream</code>
     * to the specified calendar.
     *
     * @param cid the calendar to import to
     * @param is the iCalendar information imported from
     * @throws ServiceException
     */
    public void importCalendar(String cid, InputStream is) 
                                                throws ServiceException {
        importCalendar(cid, null, null, is);
    }

    /**
     * Imports the iCalendar information from the <code>reader</code>
     * to the specified calendar. Only CalendarItem within the time period 
     * <code>start</code> to <code>end</code> are imported.
     *
     * @param cid the calendar to import to
     * @param reader the iCalendar information imported from
     * @param start only CalendarItem after this date will be imported
     * @param end only CalendarItem before this date will be imported
     * @throws ServiceException
     */
    public abstract void importCalendar(String cid, DateTime start, DateTime
                                end, Reader reader) throws ServiceException;

    /**
     * Imports the iCalendar information from the <code>InputStream</code>
     * to the specified calendar. Only CalendarItem within the time period 
     * <code>start</code> to <code>end</code> are imported.
     *
     * @param cid the calendar to import to
     * @param is the iCalendar information imported from
     * @param start only CalendarItem after this date will be imported
     * @param end only CalendarItem before this date will be imported
     * @throws ServiceException
     */
    public void importCalendar(String cid, DateTime start, DateTime
                                end, InputStream is) throws ServiceException {
        // Input is decoded with the platform default charset. Neither the reader nor is is closed
        // here.
        Reader reader = new InputStreamReader(is);
        importCalendar(cid, start, end, reader);
    }

    /**
     * Get the timestamp from server
     */
    public abstract DateTime getStoreDateTime();
}
