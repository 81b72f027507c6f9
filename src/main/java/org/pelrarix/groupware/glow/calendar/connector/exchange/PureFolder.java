/*
 * Holds a folder path and its owning store, and sends subfolder lookups back to that store using
 * paths built under its own path. Item, permission and open/close operations do nothing, returning
 * null, the given item, or nothing. The identifier falls back to the path when no ID has been set,
 * and the display name stays null until setDisplayName is called.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange;

import java.util.List;

import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.Item;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Store;

public class PureFolder implements Folder {

    String path;

    String id;
    String displayName;
    
    /**
     * Receives every subfolder query, so it must be non-null before getSubFolders or getSubFolder
     * is called.
     */
    Store store;

    // Folder type
    int folderType = 1;
    
    
    
    PureFolder(String folderPath,Store store){
        this.path=folderPath;
        this.store=store;
    }
    public String getFolderPath() {
        return path;
    }
    
    public String getDisplayName() {
        return this.displayName;
    }
    public void open() throws ServiceException {
    }

    public boolean isSubscribed() {
        return false;
    }

    public void close() throws ServiceException {
    }

    public Store getStore() {
        return store;
    }

    public List<Folder> getSubFolders(boolean isRecursively) throws ServiceException {
        // Passes this folder's own path to the store, so the listing depends wholly on how the
        // store resolves that path.
        return store.getFolders(path, isRecursively);
    }

    public Folder getSubFolder(String relativePath, boolean createIfMissing) throws ServiceException {
        // Joins the two paths with a single slash. Path "/cal" and relative path "work" ask the
        // store for "/cal/work".
        return store.getFolder(path + "/" + relativePath, createIfMissing);
    }

    public List<Item> getItems() throws ServiceException {
        return null;
    }

    public Item addItem(Item item) throws ServiceException {
        return item;
    }

    public Item modifyItem(Item newItem) throws ServiceException {
        return newItem;
    }

    public void deleteItem(Item itemToDelete) throws ServiceException {
    }

    public ACE[] getPermissions() throws ServiceException {
        return null;
    }

    public void setPermissions(ACE[] acesToSet) throws ServiceException {
    }

    public void setID( String identifier ) {
        this.id = identifier;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getID() {
        // An explicit ID takes precedence. Otherwise the path serves as the identifier, so two
        // folders with the same path report the same ID.
        return id == null ? path : id;
    }
    
    public Folder getParentFolder() {
        return null;
    }

    public boolean isFolder() {
        return true;
    }

    public int getItemType() {
        return 0;
    }
    public Item createItem(int itemType) {
        return null;
    }

    public Item createItem(int itemType, String id) {
        return null;
    }
    
    public int getFolderType() {
        return folderType;
    }
    
    public void setFolderType(int type) {
        this.folderType = type;
    }
}
