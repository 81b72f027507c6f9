/*
 * Shared table of XML namespaces. Each entry pairs a URI with a distinct prefix and a distinct id
 * from 1 to 22. Fields in an interface are implicitly public static final, so every class that
 * implements or references this interface sees the same NameSpace objects. Those objects can still
 * change: NameSpace.setBrief on one of them alters its prefix, and thus its bindingDeclare output,
 * for every user.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

public interface NameSpaces {

	// additional name space DAV: used to method PROPFIND
	public static final int DAV_ID = 1;
    /**
     * bindingDeclare on this entry yields xmlns:dav=DAV:.
     */
    public static final NameSpace DAV = new NameSpace("DAV:", "dav", DAV_ID);

    public static final int EXCHANGE_ID = 2;
    public static final NameSpace EXCHANGE = new NameSpace("http://schemas.microsoft.com/exchange/", "exchange", EXCHANGE_ID);

    public static final int EVENT_ID = 3;
    public static final NameSpace EVENT = new NameSpace("http://schemas.microsoft.com/exchange/events/", "events", EVENT_ID);

    public static final int SECURITY_ID = 4;
    public static final NameSpace SECURITY = new NameSpace("http://schemas.microsoft.com/exchange/security/", "security", SECURITY_ID);

    // MAPI related
    public static final int ID_MAPI = 5;
    public static final NameSpace MAPI = new NameSpace("http://schemas.microsoft.com/mapi/", "mapi", ID_MAPI); 

    public static final int MAPI_ID_ID = 6;
    /**
     * Its URI is the MAPI URI plus id/, and MAPI_0046 extends this one again. The three share a
     * common start but keep separate prefixes.
     */
    public static final NameSpace MAPIID = new NameSpace("http://schemas.microsoft.com/mapi/id/", "mapiid", MAPI_ID_ID); 

    public static final int MAPIPROPTAG_ID = 7;
    public static final NameSpace MAPIPROPTAG = new NameSpace("http://schemas.microsoft.com/mapi/proptag/", "mapiproptag", MAPIPROPTAG_ID); 

    public static final int MAPISTRING_ID = 8;
    public static final NameSpace MAPI_STRING = new NameSpace("http://schemas.microsoft.com/mapi/string/", "mapistring", MAPISTRING_ID); 

    public static final int CALENDAR_ID = 9;
    public static final NameSpace CALENDAR = new NameSpace("urn:schemas:calendar:", "calendar", CALENDAR_ID);

    public static final int CONTACTS_ID = 10;
    public static final NameSpace CONTACTS = new NameSpace("urn:schemas:contacts:", "contacts", CONTACTS_ID);

   public static final int HTTPMAIL_ID = 11;
    public static final NameSpace HTTPMAIL = new NameSpace("urn:schemas:httpmail:", "httpmail", HTTPMAIL_ID);

    public static final int MAILREADER_ID = 12;
    public static final NameSpace MAILREADER = new NameSpace("urn:schemas:mailheader:", "mailheader", MAILREADER_ID);

    public static final int DATATYPES_ID = 13;
    /**
     * Distinct from DATATYPE: it has a different URI, and the prefix datatypes against dt.
     */
    public static final NameSpace DATATYPES = new NameSpace("urn:schemas-microsoft-com:datatypes", "datatypes", DATATYPES_ID);

    public static final int EXCH_DATA_ID = 14;
    public static final NameSpace EXCH_DATA = new NameSpace("urn:schemas-microsoft-com:exch-data:", "exch-data", EXCH_DATA_ID);
                                        
    public static final int FULLTEXTQUERYINFO_ID = 15;
    public static final NameSpace FULLTEXTQUERYINFO = new NameSpace("urn:schemas.microsoft.com:fulltextqueryinfo:", "fulltextqueryinfo", FULLTEXTQUERYINFO_ID);

    public static final int FORMS_ID = 16;
    public static final NameSpace FORMS = new NameSpace("urn:schemas-microsoft-com:office:forms", "forms", FORMS_ID);
                                   
    public static final int OFFICE_ID = 17;
    public static final NameSpace OFFICE = new NameSpace("urn:schemas-microsoft-com:office:office", "office", OFFICE_ID);

    public static final int XML_DATA_ID = 18;
    public static final NameSpace XML_DATA = new NameSpace("urn:schemas-microsoft-com:xml-data", "xml-data", XML_DATA_ID);

    public static final int CONTENT_CLASS_ID = 19;
    public static final NameSpace CONTENT_CLASS = new NameSpace("urn:content-classes:", "content", CONTENT_CLASS_ID);

    public static final int DATATYPE_ID = 20;
    public static final NameSpace DATATYPE = new NameSpace("urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/", "dt", DATATYPE_ID);

    public static final int MAPI_0046_ID = 21;
    /**
     * Prefix m46; its URI is the MAPIID URI plus one braced segment and a trailing slash.
     */
    public static final NameSpace MAPI_0046 = new NameSpace("http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/", "m46", MAPI_0046_ID);
	
	public static final int XML_ID = 22;
	/**
	 * Prefix x, with the highest id. Ids and prefixes are distinct only because of how they are
	 * written here, so a new entry needs the next unused id and a prefix not taken above.
	 */
	public static final NameSpace XML = new NameSpace("xml:", "x", XML_ID);
}
