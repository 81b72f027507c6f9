package org.pelrarix.groupware.glow.contact;

/**
 * Holds the name parts of a contact: full name, given name, family name and nick name.
 */
public class ContactPartName {

	private String _fullName;
	private String _givenName;
	private String _familyName;
	private String _nickName;

	public ContactPartName() {
	}

	public String getFullName() {
		return _fullName;
	}

	public void setFullName(String fullName) {
		_fullName = fullName;
	}

	public String getGivenName() {
		return _givenName;
	}

	public void setGivenName(String givenName) {
		_givenName = givenName;
	}

	public String getFamilyName() {
		return _familyName;
	}

	public void setFamilyName(String familyName) {
		_familyName = familyName;
	}

	public String getNickName() {
		return _nickName;
	}

	public void setNickName(String nickName) {
		_nickName = nickName;
	}
}
