/*
 * Holds the vCard property and parameter names used by the parser and the writer. The parser
 * compares them case-insensitively against key tokens, and the writer uses BEGIN and END as
 * component markers. ENCODEING_QUOTED also serves as the DecodeFactory key.
 */
package org.pelrarix.groupware.glow.contact.util;

public final class VCardTag {

    public static final String VCARD = "VCARD";

    /**
     * Also written by VCardStream as the opening marker.
     */
    public static final String BEGIN = "BEGIN";

    public static final String END = "END";

    public static final String VERSION = "VERSION";

    public static final String REV = "REV";

    public static final String NAME = "N";

    public static final String FORMATTED_NAME = "FN";

    public static final String NICKNAME = "NICKNAME";

    public static final String URL = "URL";

    public static final String TEL = "TEL";

    public static final String ADDRESS = "ADR";

    public static final String LABEL = "LABEL";

    public static final String BIRTHDAY = "BDAY";

    public static final String EMAIL = "EMAIL";

    /**
     * Parameter that decides whether an email becomes the default address.
     */
    public static final String PREF = "PREF";

    public static final String INTERNET = "INTERNET";

    public static final String HOME = "HOME";

    public static final String WORK = "WORK";

    public static final String VOICE = "VOICE";

    public static final String FAX = "FAX";

    public static final String CELL = "CELL";

    public static final String PAGER = "PAGER";

    public static final String ORG = "ORG";

    public static final String TITLE = "TITLE";

    public static final String UID = "UID";

    /**
     * The full parameter form; it is also the only key registered in DecodeFactory.
     */
    public static final String ENCODEING_QUOTED = "ENCODING=QUOTED-PRINTABLE";

    /**
     * The bare form is accepted by parseAddress, but it still looks up the decoder under the full
     * ENCODEING_QUOTED key.
     */
    public static final String ENCODEING_QUOTED_SUB = "QUOTED-PRINTABLE";

    private VCardTag() {}
}
