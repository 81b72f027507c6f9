/*
 * Maps contact folders onto directories under the local contact directory and each folder's
 * contacts onto a contact.vcf file inside it. Lookups and listings build LocalContactFolder
 * objects and load their lists through initializeContactList, which parses with VCardParser;
 * update(Folder) serializes a list with VCardWriter and overwrites the file. Creating, deleting
 * and renaming folders act on directories directly. getContactFolders(String, boolean) requires
 * open() first, while the Folder overload does not check.
 */
package org.pelrarix.groupware.glow.contact.connector.local;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactFolder;
import org.pelrarix.groupware.glow.contact.ContactItem;
import org.pelrarix.groupware.glow.contact.ContactSession;
import org.pelrarix.groupware.glow.contact.ContactStore;
import org.pelrarix.groupware.glow.contact.util.VCardParser;
import org.pelrarix.groupware.glow.contact.util.VCardWriter;

public class LocalContactStore extends ContactStore {
	private boolean _opened = false;
	private LocalContactSession _session = null;
	/**
	 * Built from the same session, so its path properties override the home-directory defaults.
	 */
	private LocalContactSettings _settings = null;

	public LocalContactStore(LocalContactSession session) {
		super();
		_session = session;

		_settings = new LocalContactSettings(session);

	}

	/**
	 * Keeps no field list: returns null, and both add methods ignore their argument.
	 */
	@Override
	public String[] getSupportedFields() {
		return null;
	}

	@Override
	public void addSupportedField(String[] field) {

	}

	@Override
	public void addSupportedField(String field) {

	}

	@Override
	public ContactSession getContactSession() {
		return this._session;
	}

	@Override
	public ContactFolder getContactFolder(String cid)
			throws ServiceException {
		// An existing directory gives a folder named "root" with no parent, loaded from its file.
		// Failing that, only the default id "/" succeeds: the glow directory is ensured and the
		// folder starts with an empty list. Any other id throws.
		String path = _settings.getAbsoluteDiretory(cid);
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			LocalContactFolder folder = new LocalContactFolder(cid,
					LocalContactSettings.ROOT_FOLDER_NAME, this, null);
			
			// The list is read from contact.vcf in that directory, or is empty if there is none.
			folder.initializeContactList();

			return folder;
		} else if (cid
				.equalsIgnoreCase(getDefaultContactFolderID())) {
			LocalUtils.ensureGlowDir(this._settings);
			LocalContactFolder folder = new LocalContactFolder(cid,
					LocalContactSettings.ROOT_FOLDER_NAME, this, null);
			folder.initializeContactList();
			return folder;
		}

		throw new ServiceException("None such folder exist");

	}

	/**
	 * Folders come back with a null parent and no loaded list. A root of "/" becomes "", so a
	 * child "work" gets id "/work". A failure on one entry is printed and that entry is skipped.
	 */
	@Override
	public List<ContactFolder> getContactFolders(String rootPath,
			boolean isRecursively) throws ServiceException {
		ensureOpen();

		String path = rootPath;
		if (path.equalsIgnoreCase("/"))
			path = "";
		ArrayList<ContactFolder> list = new ArrayList<ContactFolder>();
		File dir = new File( this._settings.getLocalContactDir() + getPathSeparator() + path);
		// File.list gives null when the path is not a readable directory, which yields an empty
		// result.
		String[] children = dir.list();
		if (children != null) {
			for (String child : children) {
				try {
					String fid = path + getPathSeparator() + child;
					if (!new File(dir, child).isDirectory())
						continue;
					LocalContactFolder folder = new LocalContactFolder(fid, 
							_settings.getDisplayNameByFolderId(fid),
							this, null);
					list.add(folder);

					if (isRecursively) {
						List<Folder> subRes = getFolders(path + getPathSeparator() + child,
								isRecursively);
						for (Folder res : subRes)
							list.add((ContactFolder) res);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return list;
	}

	/**
	 * Unlike the String overload, this one skips ensureOpen, loads each folder's list and sets
	 * parentFolder as the parent. Children appear right after their parent, in whatever order
	 * File.list returns.
	 */
	public List<ContactFolder> getContactFolders(Folder parentFolder,
			boolean isRecursively) throws ServiceException {
		String path = parentFolder.getFolderPath();
		if (path.equalsIgnoreCase("/"))
			path = "";
		ArrayList<ContactFolder> list = new ArrayList<ContactFolder>();
		File dir = new File(_settings.getAbsoluteDiretory(path));
		String[] children = dir.list();
		if (children != null) {

			for (String child : children) {
				try {
					String fid = path + getPathSeparator() + child;
					String displayName = _settings.getDisplayNameByFolderId(fid);
					// Since fid starts with the separator, getAbsoluteDiretory appends it
					// unchanged to the local directory.
					File fileTmp = new File(_settings.getAbsoluteDiretory(fid));
					if (fileTmp.isDirectory()) {
						System.out.println(fid);
						LocalContactFolder folder = new LocalContactFolder(fid,
								displayName, this, parentFolder);
						folder.initializeContactList();
						list.add(folder);

						if (isRecursively) {
							List<ContactFolder> subRes = getContactFolders(folder,
									isRecursively);
							for (ContactFolder res : subRes)
								list.add((ContactFolder) res);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * getAbsoluteDiretory resolves "/" to the local contact directory itself.
	 */
	@Override
	protected String getDefaultContactFolderID()
			throws ServiceException {
		return "/";
	}

	/**
	 * mkdir makes only the last level, so the parent directory must exist. On success null is
	 * returned, leaving callers to build the folder object.
	 */
	@Override
	public ContactFolder createContactFolder(String cid)
			throws ServiceException {
		String path = _settings.getAbsoluteDiretory(cid);
		File file = new File(path);
		if (!file.exists()) {
			if (file.mkdir()) {
				LocalContactFolder folder = null;
				return folder;
			} else
				throw new ServiceException("Folder Create Failed");

		} else
			throw new ServiceException("Folder already exists");
	}

	@SuppressWarnings("deprecation")
	@Override
	public ContactFolder createContactFolder(String cid, Properties props)
			throws ServiceException {
		throw new UnsupportedOperationException(
				"Method getSubscribedFolders() not supported.");
	}

	@Override
	public void deleteContactFolder(String cid) throws ServiceException {
		String path = _settings.getAbsoluteDiretory(cid);
		File file = new File(path);
		// Only an existing directory is removed; anything else throws.
		if (file.exists() && file.isDirectory()) {
			LocalUtils.deleteDir(file);
		} else
			throw new ServiceException("Folder no exists");
	}

	/**
	 * Folder ids are joined with the platform separator, so they match file paths directly.
	 */
	public String getPathSeparator() {
		return File.separator;
	}

	/**
	 * The flag set here is only read by ensureOpen.
	 */
	public void open() throws ServiceException {
		this._opened = true;
	}

	public void close() throws ServiceException {
		this._opened = false;
	}

	public boolean isOpened() {
		return this._opened;
	}

	@SuppressWarnings("deprecation")
	public List<Folder> getSubscribedFolders(String rootPath,
			boolean isRecursively) throws ServiceException {

		// For the __local__ connector, there's not consept of "subscriptions".
		throw new UnsupportedOperationException(
				"Method getSubscribedFolders() not supported.");

	}

	@SuppressWarnings("deprecation")
	public Folder subscribeFolder(String path) throws ServiceException {
		// For the __local__ connector, there's not consept of "subscriptions".
		throw new UnsupportedOperationException(
				"Method subscribeFolder() not supported.");
	}

	@SuppressWarnings("deprecation")
	public void unsubscribeFolder(String path) throws ServiceException {

		// For the __local__ connector, there's not consept of "subscriptions".
		throw new UnsupportedOperationException(
				"Method unsubscribeFolder() not supported.");
	}

	@SuppressWarnings("deprecation")
	public void unsubscribeFolder(Folder folder) throws ServiceException {
		throw new UnsupportedOperationException(
				"Method unsubscribeFolder() not supported.");

	}

	/**
	 * The folder must be a LocalContactFolder. A missing contact throws, while a format other than
	 * VCARD returns null instead of throwing.
	 */
	@SuppressWarnings("deprecation")
	BufferedReader exportContact(Folder folder, String cid,
			String contentFormat) throws ServiceException {
		if (contentFormat.equalsIgnoreCase("VCARD")) {
			LocalContactFolder fld = (LocalContactFolder) folder;
			ContactItem item = fld.getContactItem(cid);
			if (item == null) {
				throw new ServiceException("No found such item");
			}

			VCardWriter _writer = new VCardWriter();
			String sVcard = _writer.contactItemToRFCString(item);
			BufferedReader bReader = new BufferedReader(new StringReader(sVcard));

			return bReader;
		}

		return null;
	}

	private void ensureOpen() throws ServiceException {
		if (!_opened)
			throw new ServiceException(
					"Store is not _opened, try call open() before operation!");
	}

	/**
	 * Tries "default", then "default 1", "default 2" and so on; if "default" and "default 1" exist
	 * under the parent's directory, the result is "default 2".
	 */
	String getSubFolderDefaultName(Folder parentFolder) {
		String defaultName = LocalContactSettings.DEFAULT_FOLDER_NAME;

		File file = new File(_settings.getAbsoluteDiretory(parentFolder.getID())  + getPathSeparator() + defaultName);
		int i = 1;

		while (file.exists()) {
			defaultName = LocalContactSettings.DEFAULT_FOLDER_NAME + " " + i++;
			file = new File(_settings.getAbsoluteDiretory(parentFolder.getID())  + getPathSeparator() + defaultName);
		}
		return defaultName;

	}

	/**
	 * The target is the display name resolved from the local contact directory; an existing target
	 * throws ServiceException with code 102, and a missing source throws it with code 100.
	 */
	public void rename(Folder folder, String displayName) throws ServiceException {
		String oldPath = _settings.getAbsoluteDiretory(folder.getID());
		File file = new File(oldPath);
		if (file.exists()) {
			String newPath = oldPath.substring(0,oldPath.lastIndexOf(getPathSeparator())) + displayName;
			File fileRem = new File(_settings.getAbsoluteDiretory(displayName));
			if(fileRem.exists()){
				throw new ServiceException(102);
			}
			file.renameTo(fileRem);
		} else
			throw new ServiceException(100);

	}

	/**
	 * No-op; writes happen per folder in update(Folder).
	 */
	@Override
	public void update() {
	}
	
	/**
	 * The folder must be a LocalContactFolder. The file is created if absent, which needs its
	 * directory to exist, and is then overwritten with the serialized list. I/O errors are
	 * printed, not rethrown, so callers see no failure.
	 */
	void update(Folder folder) throws ServiceException {
		String fileName = this._settings.getAbsoluteFileName(folder.getID());
		String sVCard = (new VCardWriter()).contactListToRFCString(((LocalContactFolder)folder).getContactVector());
		
		try{
			File fileExist = new File(fileName);
			if(!fileExist.exists()){
				fileExist.createNewFile();
			}
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
			out.write(sVCard);
			out.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A missing file gives an empty list, as does a parser result of null; a ServiceException from
	 * the parser is printed and null is returned.
	 */
	ArrayList<ContactItem> initializeContactList(Folder folder){
		String fileName = this._settings.getAbsoluteFileName(folder.getID());
		File fileExist = new File(fileName);
		ArrayList<ContactItem> listContact = null;
		if(fileExist.exists()){
			try {
				VCardParser parser = new VCardParser();
				listContact = parser.parseToContactItemList(fileExist);
				if(listContact == null){
					listContact = new ArrayList<ContactItem>();
				}
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
		else{
			listContact = new ArrayList<ContactItem>();
		}
		
		return listContact;
	}
	
	/**
	 * Deletes contact.vcf only; the folder's in-memory list is untouched, and a later
	 * initializeContactList gives an empty list.
	 */
	void clear(Folder folder) throws ServiceException{
		String fileName = _settings.getAbsoluteFileName(folder.getID());
		File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
	}
	
}
