package org.pelrarix.groupware.glow.contact.connector.ldap;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.directory.SearchControls;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactFolder;
import org.pelrarix.groupware.glow.contact.ContactGroup;
import org.pelrarix.groupware.glow.contact.ContactItem;
import org.pelrarix.groupware.glow.contact.ContactStore;
import org.pelrarix.groupware.glow.contact.util.VCardParser;
import org.pelrarix.groupware.glow.contact.util.VCardWriter;

/**
 * The single folder an LDAP store exposes. It is rooted at the search DN held by LdapUtils.
 * Sub-folders are not supported.
 */
public class LdapContactFolder extends ContactFolder {

	private LdapContactStore _store;
	private LdapUtils _ldap;
	 
	public LdapContactFolder(LdapContactStore store, String folderId, LdapUtils ldap) {
		// The folder ID also serves as the display name.
		super(folderId, folderId);
		_store = store;
		_ldap = ldap;
	}
	
	protected LdapContactFolder(LdapContactStore store, String folderId, LdapUtils ldap, String displayName) {
		super(folderId, displayName);
		_store = store;
		_ldap = ldap;
	}
	
	public LdapContactStore getLdapStore() {
		return _store;
	}

	public ContactStore getContactStore() {
		return _store;
	}
	
	public List<Folder> getSubFolders(boolean isRecursively) throws ServiceException {
		throw new ServiceException("LDAP service does not support sub-folder operation", 8);
	}
	
	public Folder getSubFolder(String relativePath, boolean createIfMissing)
			throws ServiceException {
		throw new ServiceException("LDAP service don't support sub-folder operation", 8);
	}
	
	/** Export the contact item with the given ID into the writer. */
	public void exportContact(String itemID, String contentFormat, Writer writer) throws ServiceException {
		// The comparison is case-sensitive, so "vcard" is rejected. A null format throws
		// NullPointerException.
		if(0 != contentFormat.compareTo("VCARD")) {
			throw new ServiceException("Currently only VCARD export supportted.", 7);
		}
		try {
		   VCardWriter vWriter = new VCardWriter();
		   ContactItem item = this.getContactItem(itemID);
		   writer.write(vWriter.contactItemToRFCString(item));	
		} catch(IOException e) {
			ServiceException exception = new ServiceException("LDAP contact export failed", 7);
			// The IOException is kept as the cause so the original failure stays visible.
			exception.initCause(e);
			throw exception;
		}
	}
	
	/**
	 * Import the contact content speicified in the reader, using the itemID as
	 * its ID
	 */
	public void importContact(String itemID, String contentFormat, Reader in) throws ServiceException {
		if(0 != contentFormat.compareTo("VCARD")) {
			throw new ServiceException("Currently only VCARD import supportted.", 7);
		}
		try {
			VCardParser parser = new VCardParser();
			ContactItem item = parser.parseToContactItem(in);
			// The caller's ID replaces any ID the parser produced.
			item.setID(itemID);
			item.setContactFolder(this);
			this.addContact(item);
		} catch(Exception e) {
			ServiceException exception = new ServiceException("LDAP contact export failed", 7);
			exception.initCause(e);
			throw exception;
		}
	}
	
	/** Create a new, empty contact item. */
	public ContactItem createContact() throws ServiceException {
		throw new ServiceException("LDAP service does not support empty contact entry creation", 8);
	}
	
	public ContactGroup createContactGroup() throws ServiceException {
		throw new ServiceException("LDAP service does not support empty contact entry creation", 8);
	}

	public ContactFolder createContactFolder() throws ServiceException {
		throw new ServiceException("Method createContactFolder() not yet implemented.", 8);
	}
	
	/** Add a new contact item to this folder; returns null when not connected. */
	public ContactItem addContact(ContactItem contactItem)
			throws ServiceException {
		if(_store.getSession().isConnected()) {
			// The entry is written under the current search DN.
			_ldap.addEntry(_ldap.getSearchDN(), contactItem);
			return contactItem;
		}
		return null;
	}

	
    /**
     * Delete a contact by its ContactItem object
     * @param contactItem - The LdapContactItem object which represents an LDAP item
     * @throws ServiceException if an error occurs during this operation
     */
	public void deleteContact(ContactItem contactItem)
			throws ServiceException {
		_ldap.deleteEntry(contactItem);
	}
	
    /**
     * Modify a contact
     * @param oldItem - The LDAP entry's original value, which represents as a LdapContactItem object
     * @param newItem - The new LDAP entry's value, which represents as a LdapContactItem object
     * @throws ServiceException if an error occurs during this operation
     */
	public void modifyContact(ContactItem oldItem, ContactItem newItem)	throws ServiceException {
		_ldap.modifyEntry(oldItem, newItem);
	}
	
    /**
     * Modify a contact
     * @param newItem - The LdapContactItem object which represents an new LDAP entry
     * @throws ServiceException if an error occurs during this operation
     * @return the LdapContactItem object which represents the new LDAP entry
     */	
	public ContactItem modifyContact(ContactItem newItem) throws ServiceException {
		_ldap.modifyEntry(newItem);
		return newItem;
	}

	public void open() throws ServiceException {
		
	}


	public void close() throws ServiceException {
		
	}
	

	
	public String getFolderPath() {
		return _ldap.getSearchDN();
	}

	public void setID(String identifier){
		
	}
	
	public Folder getParentFolder(){
		return null;
	}
	
	public void setContactFolderProps(Properties props) throws ServiceException {
		
	}
	
	public Properties getContactFolderProps() throws ServiceException{
		return null;
	}
	
	/** Escape the characters that have a meaning in an LDAP search filter value. */
	static String escapeFilterValue(String value) {
		if(value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
			   case '\\': sb.append("\\5c"); break;
			   case '*': sb.append("\\2a"); break;
			   case '(': sb.append("\\28"); break;
			   case ')': sb.append("\\29"); break;
			   case '\0': sb.append("\\00"); break;
			   default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Search a LDAP entry by the attributes of CN, mail, telephoneNumber and sn
	 * @param searchFilter      The search string
	 * @param searchOption      The search option, 1: match any; 2: match starting; 3: match ending; other: match exact
	 * @return The enumeration of the LDAP entry(s) found
	 * @throws ServiceException
	 */
	public Enumeration simpleSearch(String searchFilter, int searchOption) throws ServiceException {
		String filter = "";
		// The value is escaped before the filter is built, so user text cannot add wildcards or
		// filter terms. The only '*' in the filter are the ones added below.
		searchFilter = escapeFilterValue(searchFilter);
		
		switch(searchOption){
		   case 1:
			   // Example for "ann": (|(cn=*ann*)(mail=*ann*)(telephoneNumber=*ann*)(sn=*ann*)).
			   // Option 2 uses "ann*" and option 3 uses "*ann".
			   filter = "(|(cn=*" + searchFilter + "*)(mail=*" + searchFilter + "*)(telephoneNumber=*" + searchFilter + "*)(sn=*" + searchFilter + "*))";
		      break;
		   case 2:
			   filter = "(|(cn=" + searchFilter + "*)(mail=" + searchFilter + "*)(telephoneNumber=" + searchFilter + "*)(sn=" + searchFilter + "*))";
			   break;
		   case 3:
			   filter = "(|(cn=*" + searchFilter + ")(mail=*" + searchFilter + ")(telephoneNumber=*" + searchFilter + ")(sn=*" + searchFilter + "))";
			   break;
		   default:
			   filter = "(|(cn=" + searchFilter + ")(mail=" + searchFilter + ")(telephoneNumber=" + searchFilter + ")(sn=" + searchFilter + "))";
		}
		return _ldap.search(filter, null, SearchControls.SUBTREE_SCOPE);
	}
	
	/**
	 * Unlike simpleSearch, searchFilter is used unescaped as a complete LDAP filter. Here option 1
	 * means one level and option 2 means subtree.
	 */
	public Enumeration searchContacts(String searchFilter, int searchOption, int maxResults) throws ServiceException {
		LdapContactSession session = null;
		
		session = (LdapContactSession)this.getStore().getSession();
		// The limit is stored on the session and forwarded to LdapUtils, so it stays in force for
		// later searches.
		session.setSearchLimit(maxResults);
		
		switch(searchOption){
		   case 1:  //search current level
			   return _ldap.search(searchFilter, null, SearchControls.ONELEVEL_SCOPE);
		   case 2:  //search sub-tree
			   return _ldap.search(searchFilter, null, SearchControls.SUBTREE_SCOPE);
		   default:
			  throw new ServiceException("search option error", 7);
		}
	}
	
    /**
     * Searches for contacts in the folder which attributes contains the search 
     * string.
     * @param searchFilter - The search string
     * @return The enumeration of the LDAP entry(s) found
     * @throws ServiceException if an error occurs during this operation
     */
	public Enumeration searchContacts(String searchFilter) throws ServiceException {
		// The filter is passed unescaped and always searches the whole subtree.
		return _ldap.search(searchFilter, null, SearchControls.SUBTREE_SCOPE);
	}
	
	    /**
     * Returns an iterator with all contacts in this folder.
     * @return An iterator with all contacts in this folder
     * @throws ServiceException if an error occurs during this operation
     */
	public Iterator getContactList() throws ServiceException {
		throw new ServiceException("Method getContactList() not yet implemented.", 8);
	}
	
	public List<ContactItem> getContactItems() {
		// Callers get null, not an empty list.
		return null;
	}
	
    /**
     * Check if the contact folder is read-only
     * @return The anonymous flag, if the LDAP sever open for the anonymous users.  
     */
    public boolean isReadOnly() {
    	// The folder counts as read-only exactly when the connection is anonymous.
    	return _ldap.isAnonymous();
    }
    
    /**
     * Get the contact item by the given item ID 
     * @return The LdapContactItem, which represents an LDAP entry
     */
    public ContactItem getContactItem(String itemID) throws ServiceException {
    	return this._ldap.getItem(itemID);
    }
	
	@Override
	public String toString() {
		return "LdapContactFolder[" + _ldap.getSearchDN() + "]";
	}
	
}
