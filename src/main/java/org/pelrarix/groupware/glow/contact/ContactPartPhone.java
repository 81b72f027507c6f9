package org.pelrarix.groupware.glow.contact;

/**
 * Holds the numbers of one phone type (business, home or others): phone number, mobile, fax and
 * pager.
 */
public class ContactPartPhone {

	private String _phoneNumber;
	private String _mobile;
	private String _faxNumber;
	private String _pager;

	public ContactPartPhone() {
	}

	public String getPhoneNumber() {
		return _phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		_phoneNumber = phoneNumber;
	}

	public String getMobile() {
		return _mobile;
	}

	public void setMobile(String mobile) {
		_mobile = mobile;
	}

	public String getFaxNumber() {
		return _faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		_faxNumber = faxNumber;
	}

	public String getPager() {
		return _pager;
	}

	public void setPager(String pager) {
		_pager = pager;
	}
}
