package org.pelrarix.groupware.glow.contact.util;

import java.util.ArrayList;

import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactItem;

/**
 * VCardWriter Generates the Rfc2426 String according to the contactItem input
 * 
 */

public class VCardWriter {

	/**
	 * Lines of 76 chars or more are cut into chunks of this size by folding.
	 */
	private static int RFC_LINE_MAXLENGTH = 76;
	private VCardStream _stream;

	public VCardWriter() {
		_stream = new VCardStream();
	}

	/**
	 * generate the Rfc2426 string representing the given ContactItem
	 * 
	 * @param contactItem ContactItem to be converted
	 * @return Rfc2426 string
	 * @throws ServiceException if not support the specified character encoding   
	 * 
	 */
	public String contactItemToRFCString( ContactItem contactItem) throws ServiceException {
		// The stream belongs to the instance and is cleared for each card, so one writer must not
		// serve two calls at once.
		_stream.clear();
		addBeginPart();
		addVersionPart();
		addNamePart(contactItem);
		// addFullnamePart writes NICKNAME and addNicknamePart writes FN, so NICKNAME comes before
		// FN in the output.
		addFullnamePart(contactItem);
		addNicknamePart(contactItem);
		addOrganizationPart(contactItem);
		addTitlePart(contactItem);
		addPhonePart(contactItem);
		addAddressPart(contactItem);
		addLabelPart(contactItem);
		addURLPart(contactItem);
		addEMailPart(contactItem);
		addBirthdayPart(contactItem);
		addUIDPart(contactItem);
		addEndPart();
		// Folding runs on the finished card, after every property has been escaped and encoded.
		return folding(_stream.toString());
	}

	/**
	 * generate the Rfc2426 string representing the given list of ContactItems
	 * 
	 * @param listContact  list of ContactItem to be converted
	 * @return Rfc2426 string
	 * @throws ServiceException if not support the specified character encoding   
	 * 
	 */
	public String contactListToRFCString( ArrayList<ContactItem> listContact) throws ServiceException {
		StringBuffer sb = new StringBuffer();
		// Each card is folded on its own and the results are concatenated; an empty list gives an
		// empty string.
		for (ContactItem contactItem : listContact){
			
			sb.append(contactItemToRFCString(contactItem));			
		}
		return sb.toString();
	}

	/**
	 * add web page URL part to inner vcardstream
	 * 
	 * @param contactItem
	 * 
	 */
	private void addURLPart(ContactItem contactItem) {
		String key = mergeComplexKey(new String[] { "URL", "WORK" });
		String value = transEscapeChar(contactItem.getURL("Business"));
		_stream.addProperty(key, value);
		
		key = mergeComplexKey(new String[] { "URL", "HOME" });
		value = transEscapeChar(contactItem.getURL("Home"));
		_stream.addProperty(key, value);

	}
	
	/**
	 * add eMail part to inner vcardstream
	 * 
	 * @param contactItem
	 * 
	 */
	private void addEMailPart(ContactItem contactItem) {
		String key = mergeComplexKey(new String[] { "EMAIL", "PREF" });
		// The default address is marked PREF and the second is written without a type; both come
		// from the business entries.
		String value = transEscapeChar(contactItem.getDefaultEmail("Business"));
		_stream.addProperty(key, value);
		
		key = mergeComplexKey(new String[] { "EMAIL" });
		value = transEscapeChar(contactItem.getSecondEmail("Business"));
		_stream.addProperty(key, value);
		
	}
	
	/**
	 * add birthday part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addBirthdayPart(ContactItem contactItem) {
		_stream.addProperty("BDAY", transEscapeChar((String)(contactItem.getProperty("Birthday"))));
	}
	
	/**
	 * add end part
	 * 
	 */
	private void addEndPart() {
		_stream.endComponent();
	}
	
	/**
	 * add UID
	 * 
	 * @param contactItem
	 * 
	 */
	private void addUIDPart(ContactItem contactItem) {
		_stream.addProperty("UID", transEscapeChar(contactItem.getID()));
	}
	
	/**
	 * add Title part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addTitlePart(ContactItem contactItem) {
		_stream.addProperty("TITLE", transEscapeChar((String)(contactItem.getProperty("Job Title"))));
	}
	
	/**
	 * add organization part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addOrganizationPart(ContactItem contactItem) {
		
		_stream.addProperty("ORG", mergeComplexValue(new String[]{
				(String)(contactItem.getProperty("Organization Name")),
				(String)(contactItem.getProperty("Organization Unit1 Name")),
				(String)(contactItem.getProperty("Organization Unit2 Name"))}));
	}
	
	/**
	 * add formatted name (FN) part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addNicknamePart(ContactItem contactItem) {
		_stream.addProperty("FN", transEscapeChar(contactItem.getFullName()));
	}
	
	/**
	 * add nickname part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addFullnamePart(ContactItem contactItem) {
		_stream.addProperty("NICKNAME", transEscapeChar(contactItem.getNickName()));
	}
	
	/**
	 * add name part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addNamePart(ContactItem contactItem) {
		
		_stream.addProperty("N", mergeComplexValue(new String[]{
						contactItem.getLastName(),
						contactItem.getFirstName(),
						(String)(contactItem.getProperty("Additional Name")),
						(String)(contactItem.getProperty("Prefix Name")),
						(String)(contactItem.getProperty("Suffix Name"))
		}));
	}
	
	/**
	 * add Version part
	 * 
	 */
	private void addVersionPart() {
		_stream.addProperty("VERSION", "2.1");
	}
	
	/**
	 * add begin part
	 * 
	 */
	private void addBeginPart() {
		_stream.beginComponent("VCARD");
	}
	
	/**
	 * add Address part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addAddressPart(ContactItem contactItem) throws ServiceException {
		String qualifer = null;
		String postbox = (String)(contactItem.getProperty("home post office box"));
		String building = contactItem.getBuilding("Home");
		String street = contactItem.getStreet("Home");
		String city = contactItem.getCity("Home");
		String state = contactItem.getState("Home");
		String postCode = contactItem.getPostCode("Home");
		String country = contactItem.getCountry("Home");


		// Only a street containing a line break is quoted-printable encoded, and only then is the
		// ENCODING parameter added; the other fields stay plain.
		if (street!=null&&street.contains("\n")){
			//multi-line
			try {
				// Encoding happens before mergeComplexValue, so a ';' in the encoded text is still
				// escaped afterwards.
				street = DecodeFactory.getDecodeUtil("ENCODING=QUOTED-PRINTABLE").encode(street);
			} catch (Exception e) {
				//should not come here
				throw new ServiceException("UnSupported Encode Method");
			}
			qualifer = mergeComplexKey(new String[]{"ADR","HOME", "ENCODING=QUOTED-PRINTABLE"});
		} else {
			qualifer = mergeComplexKey(new String[]{"ADR","HOME"});
		}
		
		String value = mergeComplexValue(new String[]{postbox, building, street, city, state, postCode, country});
		_stream.addProperty(qualifer, value);
		//business part
		 postbox = (String)(contactItem.getProperty("work post office box"));
		 building = contactItem.getBuilding("Business");
		 street = contactItem.getStreet("Business");
		 city = contactItem.getCity("Business");
		 state = contactItem.getState("Business");
		 postCode = contactItem.getPostCode("Business");
		 country = contactItem.getCountry("Business");

		qualifer = null;
		if (street!=null&&street.contains("\n")){
			//multi-line
			try {
				street = DecodeFactory.getDecodeUtil("ENCODING=QUOTED-PRINTABLE").encode(street);
			} catch (Exception e) {
				//should not come here
				throw new ServiceException("UnSupported Encode Method");
			}
			qualifer = mergeComplexKey(new String[]{"ADR","WORK", "ENCODING=QUOTED-PRINTABLE"});
		} else {
			qualifer = mergeComplexKey(new String[]{"ADR","WORK"});
		}
		value = mergeComplexValue(new String[]{postbox, building, street, city, state, postCode, country});
		_stream.addProperty(qualifer, value);
	}
	
	/**
	 * add Label part
	 * 
	 * @param contactItem
	 * 
	 * @throws ServiceException if unsupported Encode method (should never) 
	 * 
	 */
	private void addLabelPart(ContactItem contactItem) throws ServiceException {
		DecodeUtil decodeUtil = null;
		try {
			decodeUtil = DecodeFactory.getDecodeUtil("ENCODING=QUOTED-PRINTABLE");
		} catch (Exception e) {
			throw new ServiceException("Encode not supportted");
		}
		String qualifer = mergeComplexKey(new String[]{"LABEL","HOME","ENCODING=QUOTED-PRINTABLE"});
		// Labels are always encoded, whether or not they contain line breaks, and ';' is escaped
		// before encoding.
		String value = decodeUtil.encode(transEscapeChar(contactItem.getPostalAddress("Home")));
		_stream.addProperty(qualifer, value);
		
		qualifer = mergeComplexKey(new String[]{"LABEL","WORK","ENCODING=QUOTED-PRINTABLE"});
		value = decodeUtil.encode(transEscapeChar(contactItem.getPostalAddress("Business")));
		_stream.addProperty(qualifer, value);
	}

	/**
	 * add phone part
	 * 
	 * @param contactItem
	 * 
	 */
	private void addPhonePart(ContactItem contactItem) {
		_stream.addProperty(mergeComplexKey(new String[] { "TEL", "HOME",
				"VOICE" }), transEscapeChar(contactItem
				.getPhoneNumber("Home")));
		_stream.addProperty(mergeComplexKey(new String[] { "TEL", "HOME",
				"FAX" }), transEscapeChar(contactItem
				.getFaxNumber("Home")));
		_stream.addProperty(mergeComplexKey(new String[] { "TEL", "WORK",
				"VOICE" }), transEscapeChar(contactItem
				.getPhoneNumber("Business")));
		_stream.addProperty(mergeComplexKey(new String[] { "TEL", "WORK",
				"FAX" }), transEscapeChar(contactItem
				.getFaxNumber("Business")));
		// Cell and pager numbers are read from the home entries only.
		_stream.addProperty(mergeComplexKey(new String[] { "TEL",
				"CELL" }), transEscapeChar(contactItem
				.getMobile("Home")));
		_stream.addProperty(mergeComplexKey(new String[] { "TEL",
				"PAGER" }), transEscapeChar(contactItem
				.getPager("Home")));
	}


	/**
	 * aggregate a complex value string[] separated by ';' as Rfc2426 value string 
	 * 
	 * @param value
	 * @return mergedValue such as "abc;def;ghi", or null if all parts are null.
	 * 
	 */
	private String mergeComplexValue(String[] value) {
		// All-null input returns null, so no value is built from empty fields.
		boolean valid = false;
		for (String s : value) {
			if (s != null) {
				valid = true;
			}
		}
		if (!valid) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();

		// Null parts become empty fields so that positions are kept. Each part is escaped here, so
		// callers pass raw values. Example: {"Doe", "John", null, null, null} builds
		// "Doe;John;;;".
		for (int i = 0; i < value.length; i++) {
			if (value[i] != null) {
				buffer.append(transEscapeChar(value[i]));
			} else {
				buffer.append("");
			}
			if (i != value.length - 1) {
				buffer.append(';');
			}
		}

		// Only one trailing ';' is removed, so the example above returns "Doe;John;;".
		if (buffer.charAt(buffer.length() - 1) == ';') {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		return buffer.toString();
	}

	/**
	 * aggregate several parts for a complex key string as Rfc2426 key string
	 * 
	 * @param qualifer
	 * @return mergedKey such as "TEL;HOME;VOICE"
	 * 
	 */
	private String mergeComplexKey(String[] qualifer) {
		// Parts are joined whole and unescaped, so a parameter such as ENCODING=QUOTED-PRINTABLE
		// is passed in as one part.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < qualifer.length; i++) {
			buffer.append(qualifer[i]);
			if (i != qualifer.length - 1) {
				buffer.append(';');
			}
		}
		return buffer.toString();
	}
	
	/**
	 * preprocess the special char in the string field before constructing a property
	 * 
	 * to escape the char ';' 
	 * 
	 * @param src string to be processed
	 * 
	 * @return processed string
	 * 
	 */
	private String transEscapeChar(String src) {
		if (src!=null) {
			// Only ';' is escaped, matching VCardTokenizer, which unescapes only "\;"; commas and
			// backslashes pass through unchanged.
			return src.replace(";", "\\;");
		} 
		return null;
	}
	
	/**
	 * transform the Rfc2426 string into valid string stream according to the defined folding scurity of Rfc2426
	 * 
	 * @param rfc the returning string in Rfc2426 format, which is separated by CRLF
	 * 
	 * @return String valid string stream
	 * 
	 */
	private static String folding(String rfc) {
		StringBuffer buffer = new StringBuffer();
		// split drops trailing empty strings, and every kept line is written back with CRLF.
		String[] lines = rfc.split("\r\n");
		for (String s : lines) {
			if (s.length() < RFC_LINE_MAXLENGTH) {
				buffer.append(s + "\r\n");
			} else {
				char[] nextFoldingLine = s.toCharArray();
				// Example: a 200-char line gives 200 / 76 + 1 = 3 chunks of 76, 76 and 48 chars.
				// Every chunk after the first starts with a blank, which VCardTokenizer drops when
				// it rejoins the line.
				int mutlines = nextFoldingLine.length / RFC_LINE_MAXLENGTH + 1;
				for (int i = 0; i < mutlines; i++) {
					if (i != 0) {
						buffer.append(' ');// begin by CHAR_BLANK
					}
					if (i != mutlines - 1) {
						buffer.append(nextFoldingLine, 0+RFC_LINE_MAXLENGTH*i,
								RFC_LINE_MAXLENGTH);
						buffer.append("\r\n");
					} else {
						buffer.append(nextFoldingLine, 0+RFC_LINE_MAXLENGTH*i,
								nextFoldingLine.length - RFC_LINE_MAXLENGTH * i);
						buffer.append("\r\n");
					}
				}
			}
		}
		return buffer.toString();
	}
	
}
