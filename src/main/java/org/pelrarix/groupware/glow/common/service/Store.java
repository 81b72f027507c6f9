package org.pelrarix.groupware.glow.common.service;

import java.util.List;

/**
 * The <code>Store</code> interface defines a data store that hosts 
 * the PIM items, such as contacts, calendar, etc.
 */
public interface Store
{
    /**
     * Returns the network session that this store opened from.
     * @return The network session that this store opened from.
     */
    Session getSession();
	
    /**
     * Returns the path separator that separates folder path.
     * @return The path separator that separates folder path.
     */
    String getPathSeparator();
    
    /**
     * initializes the store and make accessible folders ready.
     * @throws ServiceException
     */
	void open() throws ServiceException;
	
	/** Cleans up the resource of this store. */
	void close() throws ServiceException;
	
	/**
	 * Returns the root folder of this store.
     * @return The root folder.
     * @throws ServiceException
     */
	Folder getFolder() throws ServiceException;
	
	/**
	 * Returns the named folder from this store.
	 * @param folderPath
	 * 		  This parameter can be a name or a full path of a folder.
	 * The path name is relative to the path separator (see getPathSeparator()).
	 * @param create
	 * 		  If it is true, then creates and returns the named new folder 
	 * 		  if it does not exist.
	 * @return A folder
	 * @throws ServiceException
	 */
	Folder getFolder(String folderPath, boolean create) throws ServiceException;
	
	/**
	 * Returns all subfolders under the named folder.
	 * @param folderPath
     *        This parameter can be a name or a full path of a folder. 
     *  The path name is relative to the path separator (see getPathSeparator()).
	 * @param deep
	 *        True will iterate the folder to the leaf, that is, until no child
	 * folders are available. False will return only immediate subfolders.
	 * @return A list of named folder and its descendants.
	 * @throws ServiceException
	 */
	List<Folder> getFolders(String folderPath, boolean deep) throws ServiceException;
	
	/**
	 * Returns all subscribed folders under the named folder.
	 * @param folderPath This parameter can be a name or a full path of a folder. 
     * The path name is relative to the path separator 
     * (see getPathSeparator()).
	 * @param deep Recursive flag. true will iterate the folder to the leaf, 
	 * that is, until no child
	 * folders are available. False will return only immediate subfolders.
	 * @return A list of subscribed named folder and its descendants.
	 * @throws ServiceException
	 */
	List<Folder> getSubscribedFolders(String folderPath, boolean deep) throws ServiceException;
	
	/**
	 * Makes the folder with the specified path subscribed.
	 * @param folderPath This parameter can be a name or a full path of a folder. 
     * The path name is relative to the path separator 
     * (see getPathSeparator()).
	 */
	Folder subscribeFolder(String folderPath) throws ServiceException;
	
	/**
	 * Removes the folder with the specified path from the subscribed folders list.
	 * @param folderPath This parameter can be a name or a full path of a folder. 
     * The path name is relative to the path separator 
     * (see getPathSeparator()).
	 */
	void unsubscribeFolder(String folderPath) throws ServiceException;
	
	/**
	 * Removes the folder from the subscribed folders list.
	 * @param folder The folder returned by getFolder() or createFolder().
	 */
	void unsubscribeFolder(Folder folder) throws ServiceException;
	
	/**
	 * Creates a folder with the specified path name.
	 * @param folderPath This parameter can be a name or a full path 
     * of a folder. The path name is relative to the path separator 
     * (see getPathSeparator()).
     * @return The created new folder.
     * @throws ServiceException
	 */
	Folder createFolder(String folderPath) throws ServiceException;
	
	/**
	 * Deletes the named folder along with its descendants from the store.
	 * @param folderPath 	This parameter can be a name or a full path 
     * of a folder. The path name is relative to the path separator 
     * (see getPathSeparator()).
	 * @throws ServiceException
	 */
	void deleteFolder(String folderPath) throws ServiceException;

    /**
     * Deletes the folder along with its descendants from the store.
     * @param folder The folder object to be delete.
     * @throws ServiceException
     */
    void deleteFolder(Folder folder) throws ServiceException;
}
