/*
 * Turns vCard text into ContactItem objects. A VCardTokenizer feeds tokens to a loop that sorts
 * each one into vKey or vValue by asking isLastTokenKey(). Once the tokenizer reports that a line
 * has finished, the loop dispatches the collected line on its first key to a parse helper, which
 * writes into the current ContactItem. BEGIN stores the item being built and starts a new one, and
 * the item still open when the tokens run out is stored at the end. The tokenizer sits in the
 * field _vt, so each call to the Reader method replaces it and one instance must not parse two
 * inputs at the same time.
 */
package org.pelrarix.groupware.glow.contact.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactItem;

public class VCardParser extends AbstractParser {

	/**
	 * Set afresh by each parseToContactItemList(Reader) call and read only by the private loop
	 * that follows it.
	 */
	private VCardTokenizer _vt;

	public VCardParser() {
		_vt = null;
	}

	@Override
	public ArrayList<ContactItem> parseToContactItemList(Reader reader) throws ServiceException {
		_vt = new VCardTokenizer(reader);
		ArrayList<ContactItem> res = parseToMultipleContactItems();
		try {
			// The reader is closed only after all items are built. A failure to close discards the
			// parsed list and raises ServiceException(110).
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceException(110);
		}
		return res;
	}

	private ArrayList<ContactItem> parseToMultipleContactItems() throws ServiceException {
		ArrayList<ContactItem> itemList = new ArrayList<ContactItem>();
		ContactItem contactItem = null;
		ParserValueList vKey = new ParserValueList();
		ParserValueList vValue = new ParserValueList();

		while (_vt.hasMoreTokens()) {
			// This must be read before nextToken(). The flag says the tokens gathered so far form
			// a complete line, and the new token becomes the first token of the next line.
			boolean bLine = _vt.isLineFinished();
			String token = _vt.nextToken();
			if (bLine) {
				// A line with value tokens but no key tokens is dropped without being dispatched.
				if (vKey.size() > 0) {
					String sKey = vKey.get(0);
					if (sKey.equalsIgnoreCase(VCardTag.BEGIN)) {
						prt("VCard Begin");
						// END stores nothing; an item is stored here when the next BEGIN arrives,
						// or after the loop. Property lines must follow a BEGIN, because until
						// then contactItem is null and the helpers write into it.
						if (contactItem != null) {
							itemList.add(contactItem);
						}
						contactItem = new ContactItem();
					} else if (sKey.equalsIgnoreCase(VCardTag.END)) {
						prt("VCard End");
					} else if (sKey.equalsIgnoreCase(VCardTag.VERSION)) {
						// Each helper that reads vValue.get(0) needs at least one value token; a
						// line with none throws IndexOutOfBoundsException.
						prt("VCard Version : " + vValue.get(0));
					} else if (sKey.equalsIgnoreCase(VCardTag.REV)) {
						parseRevisionInfo(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.NAME)) {
						parseName(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.FORMATTED_NAME)) {
						parseFormattedName(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.NICKNAME)) {
						parseNickName(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.URL)) {
						parseURL(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.EMAIL)) {
						parseEmail(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.TEL)) {
						parseTelephone(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.BIRTHDAY)) {
						parseBirthday(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.ORG)) {
						parseOrganization(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.TITLE)) {
						parseOrgTitle(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.ADDRESS)) {
						parseAddress(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.LABEL)) {
						parseLabel(vKey, vValue, contactItem);
					} else if (sKey.equalsIgnoreCase(VCardTag.UID)) {
						parseUID(vKey, vValue, contactItem);
					}
				}
				// The lists are cleared before the new token is added, so that token becomes the
				// first entry of the next line.
				vKey.clear();
				vValue.clear();
			}
			// vKey.get(0) is matched against property names, and later entries against parameters
			// such as HOME. A line's key tokens therefore hold the name first and its parameters
			// after it.
			if (_vt.isLastTokenKey()) {
				vKey.add(token);
			} else {
				vValue.add(token);
			}
		}

		// The line collected last is never dispatched after the loop. For the usual closing END
		// this changes nothing, since END is only traced.
		if (contactItem != null) {
			itemList.add(contactItem);
		}

		return itemList;
	}

	private void parseOrgTitle(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException
	{
		prt("Organization Title : " + vValue.get(0));
		// The title is stored as a generic property under "Job Title".
		contactItem.setProperty("Job Title", vValue.get(0));
	}

	private void parseUID(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException
	{
		prt("UID : " + vValue.get(0));
		contactItem.setID(vValue.get(0));
	}

	/**
	 * LABEL is only traced; nothing is written to the item.
	 */
	private void parseLabel(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		prt("Label : " + vValue.get(0));
	}

	private void parseFormattedName(ParserValueList vKey,
			ParserValueList vValue, ContactItem contactItem) throws ServiceException {
		prt("Formatted Name : " + vValue.get(0));
		contactItem.setFullName(vValue.get(0));
	}

	private void parseNickName(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		prt("Nick Name : " + vValue.get(0));
		contactItem.setNickName(vValue.get(0));
	}

	private void parseOrganization(ParserValueList vKey,
			ParserValueList vValue, ContactItem contactItem) throws ServiceException {
		// Components are mapped by position and only the first three are used. Extra components
		// are ignored, and missing ones leave their properties unset.
		for (int i = 0; i < vValue.size(); i++) {
			String sValue = vValue.get(i);
			switch (i) {
			case 0:
				prt("Organization Name : " + sValue);
				contactItem.setProperty("Organization Name", sValue);
				break;
			case 1:
				prt("Organization Unit1 Name : " + sValue);
				contactItem.setProperty("Organization Unit1 Name", sValue);
				break;
			case 2:
				prt("Organization Unit2 Name : " + sValue);
				contactItem.setProperty("Organization Unit2 Name", sValue);
				break;
			}
		}
	}

	private void parseRevisionInfo(ParserValueList vKey,
			ParserValueList vValue, ContactItem contactItem) throws ServiceException {
		prt("Revision Date : " + vValue.get(0));
		contactItem.setProperty("Revision Date", vValue.get(0));
	}

	private void parseName(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		// Components are mapped by position. For example, the values ["Doe","John","","Mr."] set
		// last name Doe and first name John, store "" as Additional Name, store "Mr." as Prefix,
		// and leave Suffix unset. Empty components are stored as "".
		for (int i = 0; i < vValue.size(); i++) {
			String sValue = vValue.get(i);
			switch (i) {
			case 0:
				prt("Last Name : " + sValue);
				contactItem.setLastName(sValue);
				break;
			case 1:
				prt("First Name : " + sValue);
				contactItem.setFirstName(sValue);
				break;
			case 2:
				prt("Additional Name : " + sValue);
				contactItem.setProperty("Additional Name", sValue);
				break;
			case 3:
				prt("Prefix Name : " + sValue);
				contactItem.setProperty("Prefix Name", sValue);
				break;
			case 4:
				prt("Suffix Name : " + sValue);
				contactItem.setProperty("Suffix Name", sValue);
				break;
			}
		}
	}

	/**
	 * Without a parameter, the value is skipped. With both HOME and WORK, the value is
	 * stored twice.
	 */
	private void parseURL(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		if (vKey.size() > 1) {
			String sElement = vKey.get(1);
			if (vKey.hasValue(VCardTag.HOME)) {
				// A parameter other than HOME or WORK passes the size check but stores nothing.
				prt("Home URL : " + vValue.get(0));
				contactItem.setURL("Home", vValue.get(0));
			}

			if (vKey.hasValue(VCardTag.WORK)) {
				prt("Work URL : " + vValue.get(0));
				contactItem.setURL("Business", vValue.get(0));
			}

		} else {
			prt("URL without type skipped : " + vValue.get(0));
		}
	}

	private void parseBirthday(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		String sValue = vValue.get(0);
		prt("Birthday : " + sValue);
		// The date is kept as the raw text; it is not parsed or checked.
		contactItem.setProperty("Birthday", sValue);
	}

	/**
	 * Without a parameter, the number is skipped. HOME or WORK without VOICE or FAX stores nothing. CELL and PAGER always
	 * go under "Home", and several flags can apply at once.
	 */
	private void parseTelephone(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		String sValue = vValue.get(0);
		// Flags are tested one by one and case-insensitively. For example, the keys TEL, work, FAX
		// and VOICE store the number both as the Business phone and as the Business fax.
		if (vKey.size() > 1) {
			if (vKey.hasValue(VCardTag.HOME)) {
				if (vKey.hasValue(VCardTag.VOICE)) {
					prt("Home Voice : " + sValue);
					contactItem.setPhoneNumber("Home", sValue);
				}
				if (vKey.hasValue(VCardTag.FAX)) {
					prt("Home Fax : " + sValue);
					contactItem.setFaxNumber("Home", sValue);
				}
			}
			if (vKey.hasValue(VCardTag.WORK)) {
				if (vKey.hasValue(VCardTag.VOICE)) {
					prt("Work Voice : " + sValue);
					contactItem.setPhoneNumber("Business", sValue);
				}
				if (vKey.hasValue(VCardTag.FAX)) {
					prt("Work Fax : " + sValue);
					contactItem.setFaxNumber("Business", sValue);
				}
			}
			if (vKey.hasValue(VCardTag.CELL)) {
				prt("Cell Phone : " + sValue);
				contactItem.setMobile("Home", sValue);
			}
			if (vKey.hasValue(VCardTag.PAGER)) {
				prt("Pager : " + sValue);
				contactItem.setPager("Home", sValue);
			}

		} else {
			prt("Telephone without type skipped : " + sValue);
		}
	}

	private void parseEmail(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		String sEmail = null;
		// PREF counts anywhere among the key tokens. Every address goes to the Business slot:
		// either as the default address or as the second address.
		if (vKey.hasValue(VCardTag.PREF)) {
			prt("Default Email Address : " + vValue.get(0));
			contactItem.setDefaultEmail("Business", vValue.get(0));
		} else {
			prt("Other Email Address : " + vValue.get(0));
			contactItem.setSecondEmail("Business", vValue.get(0));
		}
	}

	/**
	 * Without a parameter, the address is skipped. The full "ENCODING=QUOTED-PRINTABLE" token or a bare QUOTED-PRINTABLE
	 * token selects the decoder, which each component goes through.
	 */
	private void parseAddress(ParserValueList vKey, ParserValueList vValue,
			ContactItem contactItem) throws ServiceException {
		if (vKey.size() > 1) {
			DecodeUtil decodeUtil = null;
			try {
				// The decoder is chosen once per line and shared by the HOME and WORK loops.
				if (vKey.hasValue(VCardTag.ENCODEING_QUOTED) || vKey.hasValue(VCardTag.ENCODEING_QUOTED_SUB)) {
					decodeUtil = DecodeFactory.getDecodeUtil(VCardTag.ENCODEING_QUOTED);
				}
			} catch (Exception e) {
				// Any lookup or instantiation failure from DecodeFactory is reported under this
				// single message.
				throw new ServiceException("Encode method not supported");
			}
			String sValue;
			if (vKey.hasValue(VCardTag.HOME)) {
				// Components are mapped by position from 0 to 6, and any beyond 6 are ignored. For
				// example, ["","","1 Main St","Springfield","","12345","USA"] sets the street,
				// city, postcode and country, and stores "" for the box, building and state.
				for (int i = 0; i < vValue.size(); i++) {
					sValue = vValue.get(i);
					if (decodeUtil != null) {
						// Decoding writes to a local variable and leaves vValue unchanged. With
						// both HOME and WORK present, each loop therefore decodes the original
						// text once rather than decoding already-decoded text.
						sValue = decodeUtil.decode(sValue);
					}
					switch (i) {
					case 0:
						prt("post office box -- home : " + sValue);
						contactItem.setProperty("home post office box", sValue);
						break;
					case 1:
						prt("the extended address -- home : " + sValue);
						contactItem.setBuilding("Home", sValue);
						break;
					case 2:
						prt("the street address -- home : " + sValue);
						contactItem.setStreet("Home", sValue);
						break;
					case 3:
						prt("the locality (e.g., city) -- home : " + sValue);
						contactItem.setCity("Home", sValue);
						break;
					case 4:
						prt("the region (e.g., state or province) -- home : " + sValue);
						contactItem.setState("Home", sValue);
						break;
					case 5:
						prt("the postal code -- home : " + sValue);
						contactItem.setPostCode("Home", sValue);
						break;
					case 6:
						prt("the country name -- home : " + sValue);
						contactItem.setCountry("Home", sValue);
						break;
					}
				}
			}
			if (vKey.hasValue(VCardTag.WORK)) {
				for (int i = 0; i < vValue.size(); i++) {
					sValue = vValue.get(i);
					if (decodeUtil != null) {
						sValue = decodeUtil.decode(sValue);
					}
					switch (i) {
					case 0:
						prt("post office box -- work : " + sValue);
						contactItem.setProperty("work post office box", sValue);
						break;
					case 1:
						prt("the extended address -- work : " + sValue);
						contactItem.setBuilding("Business", sValue);
						break;
					case 2:
						prt("the street address -- work : " + sValue);
						contactItem.setStreet("Business", sValue);
						break;
					case 3:
						prt("the locality (e.g., city) -- work : " + sValue);
						contactItem.setCity("Business", sValue);
						break;
					case 4:
						prt("the region (e.g., state or province) -- work : " + sValue);
						contactItem.setState("Business", sValue);
						break;
					case 5:
						prt("the postal code -- work : " + sValue);
						contactItem.setPostCode("Business", sValue);
						break;
					case 6:
						prt("the country name -- work : " + sValue);
						contactItem.setCountry("Business", sValue);
						break;
					}
				}
			}
		} else {
			prt("Address without type skipped : " + vValue.get(0));
		}
	}

	// Debug trace hook; output is disabled.
	static void prt(String s) {
	}

}
