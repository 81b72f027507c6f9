package org.pelrarix.groupware.glow.contact;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.Item;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Store;

/**
 * Abstract base for contact folders. It routes the generic Folder item calls to the
 * contact-specific abstract methods. It supplies fixed answers for item type, folder type,
 * permissions and subscription.
 */
public abstract class ContactFolder implements Folder {

    protected String                 folderId;
    protected String                 displayName;

    public static final int          EXACT_MATCH    = 0;
    public static final int          INCLUDE        = 1;
    public static final int          BEGIN_WITH     = 2;
    public static final int          END_WITH       = 3;

    public static final int          ONE_LEVEL      = 1;
    public static final int          SUB_TREE       = 2;

    public static final String       VCARD          = "VCARD";
    public static final String       MOZILLA        = "CSV";

    /**
     * Create a new contact folder.
     */
    protected ContactFolder(String folderId, String displayName)
    {
        this.folderId    = folderId;
        this.displayName = displayName;
    }

    /**
     * get the StoreProvider
     */
    public Store getStore() {
        // The ContactStore is returned as the Store, so subclasses only have to supply
        // getContactStore.
        return getContactStore();
    }

    /**
     * get the ContactStoreProvider
     */
    public abstract ContactStore getContactStore();

    /**
     * Returns the same value as getID; both read folderId.
     */
    public String getContactFolderID()
    {
        return folderId;
    }

    /**
     * Return specific folder's id.
     *
     * @return the folder id.
     */
    public String getID() 
    {
        return folderId;
    }
    
    /**
     * Check if this object is folder or not.
     *
     * @return boolean true: this object is folder.
     */
    public boolean isFolder()
    {
        return true;
    }    
    
    /**
     * Delegates to createContact(type, id) and follows its type rule.
     */
    public Item createItem(int type, String id) throws ServiceException
    {
        return createContact(type,id);
    }
    
    /**
     * Returns null for any type other than ContactItem.ITEM or ContactItem.GROUP.
     */
    public Item createItem(int type) throws ServiceException
    {
        return createContact(type);
    }
    
    public ContactItem createContact(int type, String id) throws ServiceException
    {
        ContactItem item = createContact(type);
        // The id is applied after the factory returns, so it replaces any id the subclass
        // assigned. When type is neither ITEM nor GROUP, item is null here and this call throws
        // NullPointerException.
        item.setID(id);
        
        return item;
    }

    /**
     * Maps the shared numbering onto the two abstract factories: ITEM (0) gives a contact and
     * GROUP (1) gives a group. FOLDER (2) and every other value return null.
     */
    public ContactItem createContact(int type) throws ServiceException
    {
        if (type == ContactItem.ITEM)
        {
            return createContact();
        }
        else if (type == ContactItem.GROUP)
        {
            return createContactGroup();
        }
        else
        {
            return null;
        }
    }

    /**
     * Create a single contact.
     *
     * @return ContactItem the new contact
     */
    public abstract ContactItem createContact() throws ServiceException;

    /**
     * Create a group of contacts.
     *
     * @return ContactGroup a group of contacts
     */
    public abstract ContactGroup createContactGroup() throws ServiceException;

    /**
     * Create a contactfolder.
     *
     * @return ContactFolder a new subfolder
     */
    public abstract ContactFolder createContactFolder() throws ServiceException;

    /**
     * Anything that is not a ContactItem is not added, and the call returns null. instanceof is
     * false for null, so a null item also returns null instead of throwing.
     */
    public Item addItem(Item item) throws ServiceException
    {
        if (item instanceof ContactItem)
        {
            return addContact((ContactItem)item);
        }
        else
        {
            return null;
        }
    }

    /**
     * Add the contact item to the contact folder.
     *
     * @param contact the contact being added
     * @return the contact added
     */
    public abstract ContactItem addContact(ContactItem contact) throws ServiceException;
              
    /**
     * Follows the same rule as addItem: anything that is not a ContactItem, null included, returns
     * null and nothing is modified.
     */
    public Item modifyItem(Item item) throws ServiceException
    {
        if (item instanceof ContactItem)
        {
            return modifyContact((ContactItem)item);
        }
        else
        {
            return null;
        }
    }

    /**
     * Modify the contact item in the contact folder.
     *
     * @param contact the contact to be modified
     * @return the contact modified
     */
    public abstract ContactItem modifyContact(ContactItem contact) throws ServiceException;
	
	/**
     * Modify the contact item with contact item in the contact folder.
     *
     * @param oldcontact the contact to be modified
     * @param newcontact the modified contact
     */
    public abstract void modifyContact(ContactItem oldcontact, ContactItem newcontact) throws ServiceException;	
              
    /**
     * Items that are not ContactItem instances, and null, are ignored without error.
     */
    public void deleteItem(Item item) throws ServiceException
    {
        if (item instanceof ContactItem)
        {
            deleteContact((ContactItem)item);
        }
    }

    /**
     * Delete the contact item in the contact folder.
     *
     * @param contact the contact to be deleted
     */
    public abstract void deleteContact(ContactItem contact) throws ServiceException;
        
    /**
     * Return specific folder's DisplayName.
     *
     * @return the folder's DisplayName.
     */
    public String getDisplayName()
    {
        return this.displayName;
    }
    

    /**
     * setDisplayName
     *
     * @exception ServiceException if set display name error
     */
    public void setDisplayName(String displayName) throws ServiceException
    {
        // Only changes the in-memory field. Nothing is sent to the store and no ServiceException
        // is raised here.
        this.displayName = displayName;
    }
    
    /**
     * Gets the item list of this folder.
     *
     * @return List A list of folders and items.
     */
    public List<Item> getItems() throws ServiceException
    {
        // The copy turns a List<ContactItem> into a List<Item>, which generics do not allow by
        // plain assignment. Adding to or removing from the returned list does not change the list
        // the subclass returned.
        return new ArrayList<Item>(getContactItems());
    }

    /**
     * Get contact item.
     *
     * @param contactid the contact id
     * @return the contact item
     */
    public abstract ContactItem getContactItem(String contactid)  throws ServiceException;
    /**
     * Get all contact items in the contact folder.
     *
     * @return the contact items
     */
    public abstract List<ContactItem> getContactItems()  throws ServiceException;

    /**
     * Get an iterator of all contact items in the contact folder.
     *
     * @return an iterator of contact items
     */
    public abstract Iterator getContactList()  throws ServiceException;

    public abstract Properties getContactFolderProps() throws ServiceException;
    
    public abstract void setContactFolderProps(Properties props) throws ServiceException;
    
    /**
     * Does nothing here. Changes made through setDisplayName stay in memory unless a subclass
     * overrides this.
     */
    public void update() throws ServiceException
    {
    }

    public abstract Enumeration simpleSearch(String query, int order) 
        throws ServiceException;
    
    public abstract Enumeration searchContacts(String query) 
        throws ServiceException;

    public abstract Enumeration searchContacts(String query, int option,
                                               int order) 
        throws ServiceException;
    
    public abstract void exportContact(String format, String charset,
                                       Writer writer)  throws ServiceException;
    
    public abstract void importContact(String format, String charset, 
                                       Reader reader) throws ServiceException;
    
    public int getItemType()
    {
        // FOLDER (2) shares one numbering with ITEM (0) and GROUP (1), so a single int tells the
        // three kinds apart.
        return ContactItem.FOLDER;
    }
    
    /**
     * Get the access control list for this folder.
     *
     * @return the ACE Array.
     */
    public ACE[] getPermissions() throws ServiceException 
    {
        // null means no access-control list is available; callers must test for it before
        // iterating.
        return null;
    }
    
    /**
     * Set the access control list.
     *
     * @param permissions the ACE array.
     */
    public void setPermissions(ACE[] permissions) throws ServiceException
    {
    }
    
    public boolean isSubscribed()
    {
        // Contact folders always report themselves as subscribed.
        return true;
    }

    /**
     * Declared abstract so every concrete folder has to provide its own toString instead of
     * inheriting Object's.
     */
    public abstract String toString();
    
	public int getFolderType() {
		// Fixed at 16. setFolderType ignores its argument, so this value never changes.
		return 16;
	}
	
	public void setFolderType(int type) {
	}
}
