/*
 * Turns a WCAP error value into a number and maps that number to a smaller set of service error
 * codes.
 */
package org.pelrarix.groupware.glow.calendar.connector.socs;

class SOCSError {
    static final String WCAP_ERRORNO = "X-NSCP-WCAP-ERRNO";
    /**
     * LOGIN_FAILED and SESSION_TIMED_OUT share the value 1, which SOCSNoToServiceNo maps to 7 like
     * any unlisted number.
     */
    static final int UNKNOWN_ERROR = -2;
    static final int LOGOUT = -1;
    static final int OK = 0;
    static final int LOGIN_FAILED = 1;
    static final int SESSION_TIMED_OUT = 1;
    static final int LOGIN_OK_DEFAULT_CALENDAR_NOT_FOUND = 2;
    static final int CREATECALENDAR_ALREADY_EXISTS_FAILED = 25;
    static final int ACCESS_DENIED_TO_CALENDAR = 28;
    static final int CALENDAR_DOES_NOT_EXIST = 29;
    static final int MUSTBEOWNER_OPERATION = 47;
    static final int COMPONENT_NOT_FOUND = 59;
    static final int ANONYMOUS_NOT_ALLOWED = 75;
    static final int ACCESS_DENIED = 76;

    /**
     * Reads the number before the first ';', so "29;x" gives 29. Null gives 0, the OK value, and
     * text that is not a whole number gives UNKNOWN_ERROR.
     */
    static int ParseErrorNo(String errString) {
        if (errString == null) {
            return 0;
        }
        int idx = errString.indexOf(';');
        if (idx >= 0) {
            errString = errString.substring(0, idx);
        }

        int errNo;
        try {
            errNo = Integer.parseInt(errString);
        } catch (Exception e) {
            errNo = UNKNOWN_ERROR;
        }

        return errNo;
    }
        
    /**
     * The literal cases equal the constants above; for example, 29 gives 100, 76 gives 2, and 2
     * gives 7.
     */
    static int SOCSNoToServiceNo(int SOCSNo) {
        switch (SOCSNo) {
        case UNKNOWN_ERROR:
            return 110;
        case LOGOUT:
        case OK:
            return 0;
        case 25:
            return 102;
        case 28:
        case 47:
        case 75:
        case 76:
            return 2;
        case CALENDAR_DOES_NOT_EXIST:
        case COMPONENT_NOT_FOUND:
            return 100;
        default:
            return 7;
        }
    }
}
