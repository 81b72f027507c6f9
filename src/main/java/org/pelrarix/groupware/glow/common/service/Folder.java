package org.pelrarix.groupware.glow.common.service;

import java.util.List;

/**
 * The <code>Folder</code> interface defines the hierarchical data structure to
 * hold and organize PIM items.
 */
public interface Folder extends Item {
	/** None folder id */
	public static final int TYPE_NONE = 0;
	/** Folder folder id */
	public static final int TYPE_FOLDER = 1;
	/** Calendar Event folder id */
	public static final int TYPE_EVENT = 2;
	/** Calendar ToDo folder id */
	public static final int TYPE_TODO = 4;
	/** Calendar Journal folder id */
	public static final int TYPE_JOURNAL = 8;
	/** Contact folder id */
	public static final int TYPE_CONTACT = 16;
	/** Mail folder id */
	public static final int TYPE_MAIL = 32;
	/** Note folder id */
	public static final int TYPE_NOTE = 64;

	/**
	 * Returns the full path of this folder.
	 * @return The full path of this folder.
	 */
	String getFolderPath();

	/**
	 * Returns the UI name of this folder.
	 * @return The UI name of this folder.
	 */
	String getDisplayName();
	
	/**
	 * Sets the UI name of this folder to a new one.
	 * @param name The new UI name of this folder.
	 */
	void setDisplayName(String name) throws ServiceException;

	/**
	 * Initialize the folder and makes it accessible.
	 * @throws ServiceException
	 */
	void open() throws ServiceException;

	/**
	 * Returns true if the folder is subscribed.
	 * @return True folder is subscribed.
	 */
	boolean isSubscribed();

	/**
	 * Cleans up the resources of the folder.
	 * @throws ServiceException
	 */
	void close() throws ServiceException;

	/**
	 * Returns the store that this folder belongs to.
	 * @return The store that this folder belongs to.
	 */
	Store getStore();

	/**
	 * Creates a new item without adding it to this folder.
	 * @return the newly created item object.
	 * @throws ServiceException
	 */
	Item createItem(int type) throws ServiceException;

	/**
	 * Creates a new item from the given data without adding it to this folder.
	 * @param type
	 *            The type of the item.
	 * @param itemData
	 *            The data of the item.
	 * @return the newly created item object.
	 * @throws ServiceException
	 */
	Item createItem(int type, String itemData) throws ServiceException;

	/**
	 * Returns all subfolders of this folder.
	 * @param deep
	 *            true - return all subfolders. false - return only the first
	 *            level subfolders.
	 * @return The subfolders of this folder.
	 * @throws ServiceException
	 */
    List<Folder> getSubFolders(boolean deep) throws ServiceException;
	
	/**
	 * Return the sub-folder of this folder.
	 * @param folderId
	 * 		  This parameter can be a name or a path of a subfolder.
	 * @param create
	 * 		  If it is true, then creates and returns the named new 
	 * 		  subfolder if it does not exist.
	 * @return A subfolder or null if not found.
	 * @throws ServiceException
	 */
	Folder getSubFolder(String folderId, boolean create) throws ServiceException;
	
	
	/** Returns the items in this folder. */
	List<Item> getItems() throws ServiceException;
	
	/**
	 * Adds a new item to this folder.
	 * @param item New PIM item to be added in this Folder.
	 * @return The PIM item added in this Folder.
	 * @throws ServiceException
	 */
	Item addItem(Item item) throws ServiceException;

	/**
	 * Updates an <code>Item</code> that has been added to this folder by
	 * addItem(), and returns the PIM item modified.
	 * @param item Folder item to be modified.
	 * @return The PIM item after the modification.
	 * @throws ServiceException
	 */
	Item modifyItem(Item item) throws ServiceException;
	
	/**
	 * Deletes an item that is currently in this folder.
	 * @param item Folder item to be deleted.
	 * @throws ServiceException
	 */
	void deleteItem(Item item) throws ServiceException;

	/**
	 * Returns ACEs in an array on this object which has been added to access
	 * control list.
	 */
	ACE[] getPermissions() throws ServiceException;

	/**
	 * Updates access control list of this object with new ACE entries.
	 */
	void setPermissions(ACE[] aces) throws ServiceException;
	
	/**
	 * Obtains the type of the items in this folder.
	 */
	int getFolderType();
}
