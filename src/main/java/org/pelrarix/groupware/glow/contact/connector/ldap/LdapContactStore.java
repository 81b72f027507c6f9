/*
 * Presents an LDAP directory as a contact store with a single folder, an LdapContactFolder rooted
 * at the session's search DN. The folder is created lazily by open or any getContactFolder call
 * and then reused. Every folder lookup returns it, whatever ID or path is requested. Creating,
 * deleting, renaming or subscribing to folders throws ServiceException with code 8. LDIF import
 * and export and the supported field list are passed straight to the shared LdapUtils.
 */
package org.pelrarix.groupware.glow.contact.connector.ldap;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactFolder;
import org.pelrarix.groupware.glow.contact.ContactSession;
import org.pelrarix.groupware.glow.contact.ContactStore;

public class LdapContactStore extends ContactStore {

	private LdapContactSession _session;
	private LdapUtils _ldap;
	private String _defaultFolderID;
	private LdapContactFolder _folder;
	private static final String PATH_SEPARATOR = "/";
	
	public LdapContactStore(LdapContactSession session, LdapUtils ldap) {
		_session = session;
		_ldap = ldap;
		// Captured once at construction. A later setSearchDN on the session changes neither this
		// ID nor a folder already created.
		_defaultFolderID = session.getSearchDN();
	}
	
	public ContactSession getContactSession() {
		return _session;
	}

	public LdapContactSession getLdapSession() {
		return _session;
	}

	/**
	 * Both overloads ignore their input; the field list comes only from
	 * LdapUtils.getSupportedAttributes.
	 */
	public void addSupportedField(String[] field) {

	}
	
	public void addSupportedField(String field) {

	}

	public String[] getSupportedFields() {
		return _ldap.getSupportedAttributes();
	}
	
	public void open() throws ServiceException {
		if(_folder == null) {
			_folder = new LdapContactFolder(this, _defaultFolderID, _ldap);
		}
	}

	/**
	 * getContactFolder creates the folder if open was never called, so close works without a prior
	 * open.
	 */
	public void close() throws ServiceException {
		ContactFolder folder = getContactFolder();
		folder.close();	
	}
	
	public void closeContactFolder(ContactFolder folder) throws ServiceException{
		// Only an LDAP folder whose ID equals the default folder ID is closed; any other folder is
		// left untouched.
		if((folder instanceof LdapContactFolder) && (0 == _defaultFolderID.compareTo(folder.getContactFolderID()))) {
			folder.close();
		}
	}
	
	/**
	 * Returns a one-element list holding the single folder.
	 */
	public List<ContactFolder> getContactFolders() throws ServiceException {
		List<ContactFolder> folders = new ArrayList<ContactFolder>(1);
		ContactFolder folder = getContactFolder();
		folders.add(folder);
		return folders;
	}

	protected String getDefaultContactFolderID() throws ServiceException {
		// If the constructor stored null, the first call falls back to the current search DN in
		// LdapUtils. open and getContactFolder(String) read the field directly, so a folder built
		// before this method runs keeps the constructor's value.
		if(_defaultFolderID != null) {
			return _defaultFolderID;
		}
		_defaultFolderID = _ldap.getSearchDN();
		return _defaultFolderID;
	}

	public ContactFolder getContactFolder(String folderid)
			throws ServiceException {
		// folderid is ignored; the one cached folder is always returned.
		if(_folder == null) {
			_folder = new LdapContactFolder(this, _defaultFolderID, _ldap);
		}
		return _folder;
	}

	public List<ContactFolder> getContactFolders(String rootPath, boolean isRecursively)
			throws ServiceException {
		List<ContactFolder> folders = new ArrayList<ContactFolder>(1);
		ContactFolder folder = getContactFolder();
		folders.add(folder);
		return folders;
	}
	
	public void importLDIF(int type, Reader in) throws ServiceException {
		_ldap.importFromLDIF(type, in);
	}
	
	public void exportLDIF(String dn, int type, Writer writer) throws ServiceException {
		_ldap.exportToLDIF(dn, type, writer);
	}
	
	public String getPathSeparator() {
		return PATH_SEPARATOR;
	}

	public List<Folder> getSubscribedFolders(String rootPath, boolean isRecursively)
			throws ServiceException {
		throw new ServiceException("LDAP service does not support subscribe operation", 8);
	}

	public Folder subscribeFolder(String path) throws ServiceException {
		throw new ServiceException("LDAP service does not support subscribe operation", 8);
	}

	public void unsubscribeFolder(String path) throws ServiceException {
		throw new ServiceException("LDAP service does not support unsubscribe operation", 8);		
	}

	public void unsubscribeFolder(Folder folder) throws ServiceException {
		throw new ServiceException("LDAP service does not support unsubscribe operation", 8);		
	}

	public ContactFolder createContactFolder(String path)
			throws ServiceException {
		throw new ServiceException("LDAP service does not support folder creation", 8);
	}

	public ContactFolder createContactFolder(String path, Properties props)
			throws ServiceException {
		throw new ServiceException("LDAP service does not support folder creation", 8);
	}

	public void deleteContactFolder(String path) throws ServiceException {
		throw new ServiceException("LDAP service does not support folder delete", 8);
	}
	
	public void renameContactFolder(String path, String newName) throws ServiceException {
		throw new ServiceException("LDAP service does not support folder delete", 8);
	}

}
