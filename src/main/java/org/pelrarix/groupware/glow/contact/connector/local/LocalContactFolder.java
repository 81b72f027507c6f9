/*
 * Keeps one contact folder's contacts as an in-memory list that the store fills from the folder's
 * contact.vcf file and that update() writes back. Adding, modifying and deleting contacts change
 * only the list, so nothing reaches disk until update() or clear() runs. Creating, listing,
 * renaming and deleting sub-folders are passed to LocalContactStore, which works on directories
 * named by folder ids. The list starts null, so initializeContactList, or createContactFolder for
 * a new child, must fill it before any list method runs.
 */
package org.pelrarix.groupware.glow.contact.connector.local;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.Item;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactFolder;
import org.pelrarix.groupware.glow.contact.ContactGroup;
import org.pelrarix.groupware.glow.contact.ContactItem;
import org.pelrarix.groupware.glow.contact.ContactStore;
import org.pelrarix.groupware.glow.contact.util.VCardParser;
import org.pelrarix.groupware.glow.contact.util.VCardWriter;

public class LocalContactFolder extends ContactFolder {

	private LocalContactStore _store = null;
	private boolean _bOpen = false;
	private Folder _parentFolder = null;
	/**
	 * Null until filled; the list methods throw NullPointerException before then.
	 */
	private ArrayList<ContactItem> _listContact = null;

	public LocalContactFolder(String folderId, String displayName,
			LocalContactStore store, Folder parentFolder) {
		super(folderId, displayName);

		_store = store;
		_parentFolder = parentFolder;
	}

	public ContactStore getContactStore() {
		return _store;
	}

	public ContactItem createContact() throws ServiceException {
		return new ContactItem(LocalUtils.generateContactID(), this);
	}
	
	@Override
	public ContactGroup createContactGroup() throws ServiceException {
		return new ContactGroup(LocalUtils.generateContactID(), this);
	}

	public ContactFolder createContactFolder() throws ServiceException {
		// The store picks "default", "default 1" and so on, whichever is free; for id "work" and
		// separator "/" the new id becomes "work/default".
		String displayName = _store.getSubFolderDefaultName(this);

		String folderId = getID() + _store.getPathSeparator() + displayName;

		// If the directory exists or mkdir fails, the store throws and no folder is built.
		_store.createContactFolder(folderId);

		LocalContactFolder folder = new LocalContactFolder(folderId,
				displayName, _store, this);

		folder._listContact = new ArrayList<ContactItem>();

		return folder;
	}

	/**
	 * There is no id check, so duplicates can coexist, and modify or delete then act on the first
	 * match.
	 */
	public synchronized ContactItem addContact(ContactItem contactItem)
			throws ServiceException {
		_listContact.add(contactItem);
		return contactItem;
	}

	/**
	 * Puts the new item at the index of the first contact with an equal id, so [a, b, c] with a
	 * new b gives [a, b', c]. Returning right after the change keeps the iterator from running
	 * over a modified list; no match throws ServiceException.
	 */
	public synchronized ContactItem modifyContact(ContactItem newItem) // modify
			// a
			// contact
			throws ServiceException {
		Iterator<ContactItem> iter = _listContact.iterator();
		int i = 0;
		while (iter.hasNext()) {
			ContactItem tmpItem = (ContactItem) iter.next();
			if (tmpItem.getID().equals(newItem.getID())) {
				_listContact.remove(tmpItem);
				_listContact.add(i, newItem);
				return newItem;
			}
			i++;
		}

		throw new ServiceException(100);
	}

	@Override
	public synchronized void modifyContact(ContactItem oldItem, ContactItem newItem)
			throws ServiceException {
		throw new ServiceException(8);
	}

	public synchronized void deleteContact(ContactItem contactItem)
			throws ServiceException {
		// Returns straight after removing, so the for-each loop never continues on the changed
		// list.
		for(ContactItem tmpItem : _listContact) {
			if(tmpItem.getID().equals(contactItem.getID())) {
				_listContact.remove(tmpItem);
				return;
			}
		}
		throw new ServiceException(100);
	}

	/**
	 * Returns the folder's own list, not a copy.
	 */
	public List<ContactItem> getContactItems() throws ServiceException {
		return _listContact;
	}

	public Iterator getContactList() throws ServiceException {
		return _listContact.iterator();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Properties getContactFolderProps() throws ServiceException {
		throw new ServiceException(8);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setContactFolderProps(Properties props) throws ServiceException {
		throw new ServiceException(8);
	}

	@SuppressWarnings("deprecation")
	public Enumeration simpleSearch(String searchFilter, int searchOption)
			throws ServiceException {
		throw new ServiceException(8);
	}

	@SuppressWarnings("deprecation")
	public Enumeration searchContacts(String searchFilter)
			throws ServiceException {
		throw new ServiceException(8);
	}

	@SuppressWarnings("deprecation")
	public Enumeration searchContacts(String searchFilter, int searchOption,
			int maxResults) throws ServiceException {
		throw new ServiceException(8);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void exportContact(String cid, String contentFormat, Writer writer)
			throws ServiceException {
		// The format test ignores case, and so does the id lookup in getContactItem.
		if (contentFormat.equalsIgnoreCase("VCARD")) {
			VCardWriter _writer = new VCardWriter();
			String vcardString = _writer
					.contactItemToRFCString(getContactItem(cid));
			try {
				writer.write(vcardString);
			} catch (IOException e) {
				throw new ServiceException("Can not write to Writter");
			}
		} else
			throw new ServiceException(3);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void importContact(String cid, String contentFormat, Reader in)
			throws ServiceException {
		// The parsed item takes the given cid and this folder and is added in memory only. Parse
		// or add failures are printed and rethrown as ServiceException. Other formats do nothing.
		if (contentFormat.equalsIgnoreCase("VCARD")) {
			try {
				VCardParser parser = new VCardParser();
				ContactItem item = parser.parseToContactItem(in);
				// The parsed id is replaced so the item carries the id the caller passed.
				item.setID(cid);
				item.setContactFolder(this);

				this.addContact(item);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ServiceException("Can not import contact: " + e);
			}
		}
	}

	/**
	 * Returns a display friendly string representing this folder.
	 */
	public String toString() {
		return this.displayName;
	}

	public String getFolderPath() {
		return folderId;
	}

	public void open() throws ServiceException {
		_bOpen = true;
	}

	public void close() throws ServiceException {
		_bOpen = false;

	}

	/**
	 * With isRecursively, deeper folders come flattened, each right after its parent.
	 */
	public List<Folder> getSubFolders(boolean isRecursively)
			throws ServiceException {
		List<ContactFolder> contacts = ((LocalContactStore) getStore())
				.getContactFolders(this, isRecursively);
		return new ArrayList<Folder>(contacts);
	}

	public Folder getSubFolder(String relativePath, boolean createIfMissing)
			throws ServiceException {
		return getStore().getFolder(
				getID() + _store.getPathSeparator() + relativePath,
				createIfMissing);
	}

	/**
	 * Only the field changes; the directory on disk keeps its old name.
	 */
	public void setID(String identifier) {
		this.folderId = identifier;

	}

	public Folder getParentFolder() {
		return _parentFolder;
	}

	/**
	 * The field is set first, so it stays changed when the store throws.
	 */
	public void rename(String displayName) throws ServiceException {
		this.displayName = displayName;
		_store.rename(this, displayName);
	}

	@Override
	public void deleteItem(Item item) throws ServiceException {
		if (item instanceof ContactItem)
			deleteContact((ContactItem) item);
		else if (item instanceof ContactFolder)
			deleteContactFolder((Folder) item);
	}

	public void deleteContactFolder(Folder folder) throws ServiceException {
		((LocalContactStore) this._store).deleteContactFolder(folder.getID());

	}

	/**
	 * Ignores case in ids, unlike modifyContact and deleteContact; a missing id gives null.
	 */
	public ContactItem getContactItem(String cid) {
		for (ContactItem tmpItem : _listContact) {
			if (tmpItem.getID().equalsIgnoreCase(cid))
				return tmpItem;
		}

		return null;
	}
	/**
	 * Replaces the whole contents of this folder's contact.vcf with the serialized list.
	 */
	@Override
	public void update() throws ServiceException {
		this._store.update(this);
	}
	
	ArrayList<ContactItem> getContactVector(){
		return _listContact;
	}
	
	/**
	 * Discards unsaved edits; the new list is empty when the file is missing and null when parsing
	 * it throws.
	 */
	void initializeContactList(){
		this._listContact = this._store.initializeContactList(this);
	}
	
	/**
	 * Leaves the file in place, rewritten from the empty list.
	 */
	void clear() throws ServiceException{
		this._listContact.clear();
		this.update();
	}
	
	@Override
	public void setDisplayName(String displayName) throws ServiceException {
		this.rename(displayName);
	}


}
