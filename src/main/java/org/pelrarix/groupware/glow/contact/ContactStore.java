package org.pelrarix.groupware.glow.contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.Store;

/**
 * Maps the generic Store folder and session calls onto the contact-specific abstract methods that
 * subclasses implement.
 */
public abstract class ContactStore implements Store {
	
	protected String[] supportedField; // an array contains all the field names that the implementation does support
	
	protected ContactStore() {
		
	}

	/** Get all the fields the current data storage supported. */
	public abstract String[] getSupportedFields();
	
	/** Add specific field(s) */
	public abstract void addSupportedField(String[] field);
	public abstract void addSupportedField(String field);
	
	/** Ended up all the field(s) have been added.
	 *  prepare all the field name together
	 */
	public void update() {
		
	}
	
	/** Return a handle to the session */
	public abstract ContactSession getContactSession();
	
	/** Return the contact session as a generic Session. */
	public Session getSession() {
		return getContactSession();
	}
	
	/** Get the default folder of the contact store */
	public Folder getFolder() throws ServiceException {
		return getContactFolder();
	}
	
	/** Get a contact folder by path. */
	public Folder getFolder(String path, boolean createIfMissing)
	throws ServiceException {
		ContactFolder f=null;
		
		f=getContactFolder(path);
		if(f==null) {
			if(createIfMissing) {
				f=createContactFolder(path);
			}
		}
		// The folder is looked up again even after creation, so the result always comes from
		// getContactFolder. It is null when that lookup finds nothing.
		f=getContactFolder(path);
		return f;
	}
	
	/** Returns the default ContactFolder of the store. */
	public ContactFolder getContactFolder()  throws ServiceException {
		String folderID;
		
		folderID=getDefaultContactFolderID();
		
		// The default folder is resolved by ID through the subclass hook.
		return getContactFolder(folderID);
	}
	
	/** Get a contact folder by it's ID. */
	public abstract ContactFolder getContactFolder(String folderID)
		throws ServiceException;
	
	/** Get the contact folders under rootPath as Folders. */
	public List<Folder> getFolders(String rootPath, boolean isRecursively) throws ServiceException {
		// The list is copied because a List<ContactFolder> cannot be returned as a List<Folder>.
		return new ArrayList<Folder>(getContactFolders(rootPath, isRecursively));
	}
	
	/** Same as getContactFolders("/", true). */
	public List<ContactFolder> getContactFolders() throws ServiceException {
		return getContactFolders("/", true);
	}
	
	/** Get a list of all contact folders. */
	public abstract List<ContactFolder> getContactFolders(String rootPath, boolean isRecursively)
	throws ServiceException;
	
	/** Get default contact folder ID. */
	protected abstract String getDefaultContactFolderID()
		throws ServiceException;
	
	public Folder createFolder(String path) throws ServiceException {
		return createContactFolder(path);
	}
	
	/** Create a new folder. */
	public abstract ContactFolder createContactFolder(String path)
	throws ServiceException;
	
	/** Create a new folder. */
	public abstract ContactFolder createContactFolder(String path, Properties props)
	throws ServiceException;
	
	public void deleteFolder(Folder folder) throws ServiceException {
		// The folder ID is passed where a path is expected, so implementations must accept either.
		deleteContactFolder(folder.getID());
	}
	
	public void deleteFolder(String path) throws ServiceException {
		deleteContactFolder(path);
	}
	
	/** Delete a contact folder. */
	public abstract void deleteContactFolder(String path)
	throws ServiceException;
}
