package org.pelrarix.groupware.glow.common.service;

/**
 * The <code>Item</code> interface defines the basic behavior of all
 * containable data entities, such as folder, pim items.
 */
public interface Item {
	
	/**
	 * Sets the unique identity to this item.
	 * @param id
	 */
	void setID(String id);

	/**
	 * Returns the unique ID of this item.
	 * @return The unique ID of this item.
	 */
	String getID();

	/**
	 * Returns the parent folder that contains this item.
	 * @return The parent folder.
	 * @throws ServiceException
	 */
	Folder getParentFolder() throws ServiceException;

	/**
	 * Determines if this item is a folder. Folder and Item are two separated
	 * entities.
	 * @return True if the item is a folder. False is the item is not a folder.
	 */
	boolean isFolder();

	/**
	 * Returns the type of this item.
	 * @return The type of this item.
	 */
	int getItemType();
	
}
