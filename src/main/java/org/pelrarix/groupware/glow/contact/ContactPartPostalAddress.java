package org.pelrarix.groupware.glow.contact;

/**
 * Holds the six parts of one postal address. getPostalAddress joins them into one string and
 * setPostalAddress splits such a string back into the parts.
 */
public class ContactPartPostalAddress {
	
	private String _country;
	private String _state;
	private String _city;
	private String _street;
	private String _building;
	private String _postCode;

	
	public ContactPartPostalAddress() {
	}
	
	public String getCountry() {
		return _country;
	}
	
	public void setCountry(String country) {
		_country = country;
	}

	public String getState() {
		return _state;
	}
	
	public void setState(String state) {
		_state = state;
	}
	
	public String getCity() {
		return _city;
	}
	
	public void setCity(String city) {
		_city = city;
	}
	
	public String getStreet() {
		return _street;
	}
	
	public void setStreet(String street) {
		_street = street;
	}
	
	public String getBuilding() {
		return _building;
	}
	
	public void setBuilding(String building) {
		_building = building;
	}
	
	public String getPostCode() {
		return _postCode;
	}
	
	public void setPostCode(String postCode) {
		_postCode = postCode;;
	}
	
	/** Return the postal address as its non-empty parts joined by ", ".
	 * The order is: building, street, city, state, postcode, country
	 */
	public String getPostalAddress() {
		/* building, street, city, state, postcode, country */
		String path = "";
		// Unset (null) fields are skipped like empty ones; setPostalAddress assigns all six. Example: "1",
		// "Main St", "Springfield", "IL", "12345", "USA" gives "1, Main St, Springfield, IL,
		// 12345, USA".
		if (_building != null && _building.length() > 0) {
			path += _building;
		}
		if (_street != null && _street.length() > 0) {
			path += ", ";
			path += _street;
		}
		if (_city != null && _city.length() > 0) {
			path += ", ";
			path += _city;
		}
		if (_state != null && _state.length() > 0) {
			path += ", ";
			path += _state;
		}
		if (_postCode != null && _postCode.length() > 0) {
			path += ", ";
			path += _postCode;
		}
		if (_country != null && _country.length() > 0) {
			path += ", ";
			path += _country;
		}
		return path;
	}
	
	/** Parse an address into building, street, city, state, post code and country fields.
	 *  The city ends at a line break, or at a comma where there is none; all other fields end at a comma.
	 */
	public void setPostalAddress(String path) {
		// Example: "1, Main St, Springfield\nIL, 12345, USA" yields building "1", street "Main
		// St", city "Springfield", state "IL", postcode "12345" and country "USA". path must be
		// non-null.
		int start = 0;
		final String _delimater = ",";
		final String _delimater1 = "\n";
		//building, street, city, state, postcode, country 
		start = 0;
		int end = path.indexOf(_delimater, start);
		// indexOf gives -1 when no comma follows. A comma exactly at start, meaning an empty
		// field, also counts as no delimiter, so the whole remainder goes into this field.
		if(end <= start) { //no further delimiter: the rest is this field, the following fields stay empty
			_building = path.substring(start, path.length());
			_building = _building.trim();
			_street = "";
			_city = "";
			_state = "";
			_postCode = "";
			_country = "";
			return;
		} else {
			_building = path.substring(start,end);
			_building = _building.trim();
		}
		
		start = end + 1; //skip the delimiter just found
		end = path.indexOf(_delimater, start);
		if(end <= start) { //no further delimiter: the rest is this field, the following fields stay empty
			_street = path.substring(start, path.length());
			_street = _street.trim();
			_city = "";
			_state = "";
			_postCode = "";
			_country = "";
			return;
		} else {
			_street = path.substring(start,end);
			_street = _street.trim();
		}
		
		start = end + 1; //skip the delimiter just found
		// The city ends at a line break, so commas between street and city text are not split
		// here; without one it ends at a comma, as getPostalAddress writes it.
		end = path.indexOf(_delimater1, start);
		if(end < 0) end = path.indexOf(_delimater, start);
		if(end <= start) { //no further delimiter: the rest is this field, the following fields stay empty
			_city = path.substring(start, path.length());
			_city = _city.trim();
			_state = "";
			_postCode = "";
			_country = "";
			return;
		} else {
			_city = path.substring(start,end);
			_city = _city.trim();
		}
		
		start = end + 1; //skip the delimiter just found
		end = path.indexOf(_delimater, start);
		if(end <= start) { //no further delimiter: the rest is this field, the following fields stay empty
			_state = path.substring(start, path.length());
			_state = _state.trim();
			_postCode = "";
			_country = "";
			return;
		} else {
			_state = path.substring(start,end);
			_state = _state.trim();
		}
		
		start = end + 1; //skip the delimiter just found
		end = path.indexOf(_delimater, start);
		if(end <= start) { //no further delimiter: the rest is this field, the following fields stay empty
			_postCode = path.substring(start, path.length());
			_postCode = _postCode.trim();
			_country = "";
			return;
		} else {
			_postCode = path.substring(start,end);
			_postCode = _postCode.trim();
		}
		
		start = end + 1; //skip the delimiter just found
		// Text after a sixth comma is dropped.
		end = path.indexOf(_delimater, start);
		if(end <= start) { //no further delimiter: the rest is the country
			_country = path.substring(start, path.length());
			_country = _country.trim();
			return;
		} else {
			_country = path.substring(start,end);
			_country = _country.trim();
		}
	}
}
