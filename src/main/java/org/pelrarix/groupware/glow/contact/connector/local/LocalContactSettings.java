/*
 * Works out where local contact data lives on disk. Each directory getter takes its session
 * property when set and otherwise extends the level above: user home plus .glow, then contact,
 * then local. Folder ids map to subdirectories of the local directory, each holding its contacts
 * in contact.vcf.
 */
package org.pelrarix.groupware.glow.contact.connector.local;

import java.io.File;

import org.pelrarix.groupware.glow.contact.ContactSession;

public class LocalContactSettings {
	/**
	 * May be null; every getter then falls back to the defaults.
	 */
	private ContactSession _session = null;

	public LocalContactSettings(ContactSession ses) {
		super();
		this._session = ses;
	}

	public static final String PRODUCTID = "Glow calendar";
	public static final String VERSION = "1.0";
	public static final String METHOD = "publish";
	public static final String CALSCALE = "GREGORIAN";

	public static final String GLOW_DIRECTORY = ".glow";
	public static final String GLOW_TEMP_DIRECTORY = ".glow_tmp";

	public static final String GLOW_PATH = System.getProperty("user.home")
			+ File.separator + GLOW_DIRECTORY;
	public static final String GLOW_TMP_PATH = System.getProperty("user.home")
			+ File.separator + GLOW_TEMP_DIRECTORY;
	public static final String DEFAULT_CONTACT = "default";

	public static final String ROOT_FOLDER_ID = "/";
	public static final String ROOT_FOLDER_NAME = "root";
	public static final String DEFAULT_FOLDER_NAME = "default";

	public String getRootDir() {
		if ( this._session != null &&
				this._session.getProperty("Glow.path")!= null )
			return this._session.getProperty("Glow.path");
		else{
			StringBuffer buffer = new StringBuffer();
			buffer.append(System.getProperty("user.home"));
			buffer.append(File.separator + GLOW_DIRECTORY);
			return buffer.toString();
		}
	}

	public String getContactDir() {
		if ( this._session != null &&
				this._session.getProperty("Contact.path")!= null )
			return this._session.getProperty("Contact.path");
		else{
			StringBuffer buffer = new StringBuffer();
			buffer.append(getRootDir());
			buffer.append(File.separator + "contact");
			return buffer.toString();
		}
	}

	public String getLocalContactDir() {
		if ( this._session != null &&
				this._session.getProperty("LocalContact.path")!= null )
			return this._session.getProperty("LocalContact.path");
		else{
			StringBuffer buffer = new StringBuffer();
			buffer.append(getContactDir());
			buffer.append(File.separator + "local");
			return buffer.toString();
		}
	}
	
	/**
	 * The literal "/" maps to the local directory itself; other ids get one separator unless they
	 * already start with it, so with separator "/", both "work" and "/work" give the local
	 * directory plus "/work".
	 */
	public String getAbsoluteDiretory(String cid){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getLocalContactDir());
		if ( !cid.equalsIgnoreCase("/") )
			if ( cid.startsWith(File.separator) )
				buffer.append(cid);
			else
				buffer.append(File.separator + cid);
		return  buffer.toString();
	}
	
	/**
	 * For "/" this is the local directory plus "/contact.vcf".
	 */
	public String getAbsoluteFileName(String cid){
		StringBuffer buffer = new StringBuffer();
		buffer.append(getAbsoluteDiretory(cid));
		buffer.append(File.separator + "contact.vcf");
		return  buffer.toString();
	}
	
	/**
	 * Returns the text after the last separator: "a/b" gives "b", and an id without one is
	 * returned whole, since lastIndexOf gives -1.
	 */
	public String getDisplayNameByFolderId(String fid){
		return fid.substring(fid.lastIndexOf(File.separator)+1);
	}
}
