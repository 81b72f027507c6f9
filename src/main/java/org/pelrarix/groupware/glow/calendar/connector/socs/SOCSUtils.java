package org.pelrarix.groupware.glow.calendar.connector.socs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.util.CalendarUtility;
import org.pelrarix.groupware.glow.common.service.ACE;

/**
 * This class contains some general purpose utility functions.  All
 * members of this class are static.
 *
 */

class SOCSUtils {
    static final String ACCESS_CONTROL_ENTRY = "ACCESS-CONTROL-ENTRY";
    static BitSet dontEncode = new BitSet(256);
    /**
     * Equals 32; subtracting it turns the lowercase hex digits from Character.forDigit into
     * uppercase.
     */
    static final int caseDiff = ('a' - 'A');

    static {
        /**
         * a-z
         */
        for (int i = 'a'; i <= 'z'; i++) {
            dontEncode.set(i);
        }

        /**
         * A-Z
         */
        for (int i = 'A'; i <= 'Z'; i++) {
            dontEncode.set(i);
        }

        /**
         * 0-9
         */
        for (int i = '0'; i <= '9'; i++) {
            dontEncode.set(i);
        }

        // special chars that are not encoded
        dontEncode.set(' '); /* encoding a space to a + is done in URLEncodeField() */
        dontEncode.set('-');
        dontEncode.set('_');
        dontEncode.set('.');
        dontEncode.set('*');
    }

    /**
     * URL Encodes a String.
     *
     * @param  stringToEncode  the string to encode
     * @return the ecoded String
     */
    static String urlEncode(String stringToEncode) {
        String urlEncodedString = null;
	// Null comes back as null, and if the charset is unsupported the input comes back unencoded.
	if (stringToEncode==null) return stringToEncode;
        try {
            urlEncodedString = URLEncodeField(stringToEncode, "UTF-8");
        }
        catch (UnsupportedEncodingException ue) {

            return stringToEncode;
        }
        return urlEncodedString;
    }

    /**
     * Check whether the owner of the item's calendar is its organizer
     * @return is organizer boolean
     **/
     static boolean isUserOrganizer(CalendarItem item) {
        Organizer organizer = item.getOrganizer();

	// It's possible for no organizer property to be present.
	// This should be treated as if the organizer === owner of calendar.
	if (organizer==null) return true;

        // The organizer value is trimmed but the calendar id is not, and the comparison is
        // case-sensitive. A calendar without an id counts as organized by its owner.
        String orgValue = organizer.getValue().trim();

        // Check to see if the organizer of this item is the user
        String calId = item.getCalendar().getCalID();

	if (calId==null) return true;

        return calId.equals(orgValue);
    }

     /**
      * bitLocation is a mask, not a position: isBitSet(6, 4) is true, isBitSet(6, 1) is false.
      */
     static boolean isBitSet(int flags, int bitLocation) {
	return 0 != (flags & bitLocation);
     }

    /**
     * Translate a status string into its equivalent
     * SOCs status constant
     *
     * @param status a Calendar Item status string
     *
     * @return the SOCs equivalent status constant
     **/
    static int getSOCSStatus(String status) {
        // Matching ignores case. Unknown statuses map to 0, the same as CONFIRMED, and a null
        // status throws NullPointerException.
        status=status.toUpperCase();
        if (status.equals("CONFIRMED")){
            return 0;
        }
        else if (status.equals("CANCELLED")) {
            return 1;
        }
        else if (status.equals("TENTATIVE")) {
            return 2;
        }
        else if (status.equals("NEEDS-ACTION")) {
            return 3;
        }
        else if (status.equals("COMPLETED")) {
            return 4;
        }
        else if (status.equals("IN-PROCESS")) {
            return 5;
        }
        else if (status.equals("DRAFT")) {
            return 6;
        }
        else if (status.equals("FINAL")) {
            return 7;
        }
        return 0;
    }


    private final static String contextString = "acp";
    /**
     * contextString, permString and operationString are parallel to these arrays: the character at
     * index i stands for entry i. Keep each pair the same length and order.
     */
    private final static SOCSACE.Context[] contexts =
        new SOCSACE.Context[] {
            SOCSACE.Context.ENTIRE_FOLDER,
            SOCSACE.Context.ITEMS,
            SOCSACE.Context.PROPERTIES
        };

    private final static String permString = "rwdfs";
    private final static int[] perms =
        new int[] {
	    1,
	    2,
	    4,
	    8,
	    16
        };
    private final static String operationString = "gd";
    private final static SOCSACE.Operation[] operations =
        new SOCSACE.Operation[] {
            SOCSACE.Operation.GRANT,
            SOCSACE.Operation.DENY
        };

    /**
     * 
     * Translate from a SOCSACE to the string format which SOCS expects.
     * 
     * @param ace the SOCS ACE to be translated
     * @return the SOCS specific string format
     */
    static String ACEtoSOCSString(SOCSACE ace) {
        // Output is name^context^permissions^operation, e.g. all users, ENTIRE_FOLDER, permission
        // 3, GRANT gives "@^a^rw^g". Permission letters always come out in rwdfs order, and bits
        // other than 1..16 are dropped.
        StringBuffer sbuf = new StringBuffer();
        if (ace.getUserType() == ACE.UserType.ALL_USERS) {
            sbuf.append("@^");
        }
        else
        {
            sbuf.append(ace.getUserName() + '^');
        }

        SOCSACE.Context context = ace.getContext();
        int idx = CalendarUtility.indexOf(contexts, context);
        sbuf.append(contextString.charAt(idx));
        sbuf.append('^');
        for (int i = 0; i < perms.length; i++) {
            if ((ace.getPermission() & perms[i])!=0) {
                sbuf.append(permString.charAt(i));
            }
        }
        sbuf.append('^');
        SOCSACE.Operation operation = ace.getOperation();
        idx = CalendarUtility.indexOf(operations, operation);
        sbuf.append(operationString.charAt(idx));

        return sbuf.toString();
    }

    /**
     * 
     * Convert from a SOCS specific string format to an SOCSACE.
     * 
     * @param aceString a SOCS specific ACE string.  A valid ace string
     * should be of the form @^a^rwdfs^g or user^a^r^d 
     * 
     * @return a SOCSACE instance
     */
    static SOCSACE SOCSStringToACE(String aceString) {
        StringTokenizer st = new StringTokenizer(aceString, "^");
        SOCSACE ace = null;
  
        // StringTokenizer drops empty tokens, so "@^^r^g" has three tokens and is rejected.
        // Exactly four non-empty fields are required.
        if (st.countTokens() != 4) {
            throw new IllegalArgumentException(
                "Invalid ace string " + aceString);
        }

        ace = new SOCSACE();
        String userName = st.nextToken();
        ace.setUserName(userName);
        // The name "@" marks all users; it is also kept as the user name.
        if (ace.getUserName().equals("@")) 
        	ace.setUserType(ACE.UserType.ALL_USERS); 

 

        String context = st.nextToken();
        if (context.length() > 1) {
            throw new IllegalArgumentException(
                "Invalid ace string " + aceString);
        }
        context = context.toLowerCase();
        int idx = contextString.indexOf(context);
        // An unknown context letter leaves the context unset instead of failing, unlike an unknown
        // operation, which throws.
        if (idx >= 0 && idx < contexts.length) {
            ace.setContext(contexts[idx]);
        }

        String permission = st.nextToken().toLowerCase();
        int perm = 0;
        // Letters are case-insensitive and unknown letters are skipped, e.g. "user^p^RD^d" gives
        // PROPERTIES, permission 1+4=5, DENY.
        for (int i = 0; i < permission.length(); i++) {
            char ch = permission.charAt(i);
            idx = permString.indexOf(ch);
            if (idx >= 0 && idx < perms.length) {
                perm += perms[idx];
            }
        }
        ace.setPermission(perm);

        String operation = st.nextToken();
        if (operation.length() > 1) {
            throw new IllegalArgumentException(
                "Invalid ace string " + aceString);
        }
        operation = operation.toLowerCase();
        idx = operationString.indexOf(operation);
        if (idx >= 0) {
            ace.setOperation(operations[idx]);
        }
        else {
            throw new IllegalArgumentException(
                "Invalid ace string " + aceString);
        }
        
        return ace;
    }

    /**
     * Notes: For an all day event.  It is very possible that the 
     * End Time field in UI-domain will be blank.  The end time represents
     * the start of the next day! This is analogous to the ide of a range.  In 
     * mathematics, a range is still a range when the endpoints are the same.
     * Yet in socs, a range in which the endpoints are the same, is not a range
     * but a single day event
     * @param calItem the event to determine if it is an allday event
     **/
    static void dealWithAllDay(CalendarItem calItem) {
        // item type 2 is an event
        if (calItem.getItemType() == 2) {
            // Item type 2 is the only one cast to VEvent; other types pass through untouched.
            dealWithAllDay((VEvent)calItem);
        }
    }
    
    /**
     * Sets a missing end time of an all day event to its start time.
     *
     *@param event the event to determine if it is an allday event
     **/
    static void dealWithAllDay(VEvent event) {
        // Only all-day events without an end get one; an existing end time is left as is, and the
        // end then equals the start.
        if (event.getEndTime()== null && event.isAllDay()) {
            event.setEndTime(event.getStartTime());
        }
    }    


    /**
     * Applies the all day handling to every item in the list.
     *
     *@param calItems the items to determine if they are allday events
     **/
    static void dealWithAllDayItems(List<CalendarItem> calItems) {
        Iterator it = calItems.iterator();
        while(it.hasNext()) {
            CalendarItem calItem = (CalendarItem) it.next();
            dealWithAllDay(calItem);
        }
    }    

    static void dealWithAllDayEvents(Collection<VEvent> events) {
        Iterator it = events.iterator();
        while(it.hasNext()) {
            VEvent vevent = (VEvent)it.next();
            dealWithAllDay(vevent);
        }
    }

    /**
     * Encodes the bytes of the encoded form, so one non-ASCII character yields several escapes,
     * e.g. "a b/é" with UTF-8 gives "a+b%2F%C3%A9".
     */
    static String URLEncodeField(String input, String enc) 
        throws UnsupportedEncodingException 
    {
        int inputLen = input.length();
	byte[] byteOut = input.getBytes(enc);
        StringBuffer result = new StringBuffer(inputLen*4);

        for (int i = 0; i < byteOut.length; i++) {

            /**
             * byte values are in 2's complement so convert them to an int
             * which is the equivalent int value
             */
            int c = byteOut[i]&0xff; 
            // The mask turns signed bytes into 0..255, e.g. byte -61 becomes 195, written as %C3.
            if (dontEncode.get(c)) {
                if (c == ' ') {
                    c = '+';
                }
                result.append((char)c);
            }
            else {
                result.append('%');

                /**
                 * get the uppercase hex char directly to avoid case checks
                 */
                char ch = Character.forDigit((c >> 4) & 0xF, 16);
                if ('a' <= ch && ch <= 'f') {
                    ch -= caseDiff;
                }
                result.append(ch);
                ch = Character.forDigit(c & 0xF, 16);
                if ('a' <= ch && ch <= 'f') {
                    ch -= caseDiff;
                }
                result.append(ch);
            }
        }
        return result.toString();
    }


    ////////////////////////////////////////////
    // Logging utilities
    ///////////////////////////////////////////
    private static Logger _logger = null;

    /**
     * This private function does one-time initialization of the package
     * logger.
     **/
    private static Logger _getLogger() {
        // The logger starts at Level.OFF, so log() writes nothing until enableLog(true).
        if (_logger == null) {
            _logger = Logger.getLogger("org.pelrarix.groupware.glow.calendar.connector.socs");
            _logger.setLevel(Level.OFF);
        }
        return _logger;
    }


    /**
     * This routine just enables/disables logging output. All output is
     * based on Level.INFO
     **/
    static void enableLog(boolean enabled) {
        if (_logger == null) _getLogger();
        if (enabled) {
            _logger.setLevel(Level.INFO);
        }
        else {
            _logger.setLevel(Level.OFF);
        }
    }

    /**
     * This routine sets the logging output to a file. It is a convenience
     * function that replaces the existing handlers with:
     *		new FileHandler(filename)
     *
     **/
    static void setLogFile(String filename) {
        // Without append, an existing file is overwritten.
        setLogFile(filename, false);
    }

    static void setLogFile(String filename, boolean append) {
        if (_logger == null) _getLogger();
        // Must remove the old handlers
        Handler[] handlers = _logger.getHandlers();
        for (Handler h: handlers) {
            _logger.removeHandler(h);
            h.close();
        }

        try {
            FileHandler handler = new FileHandler(filename,append);
            _logger.addHandler(handler);
        } catch (IOException e) {
            // muffle the exception
        }
    }

    /**
     * Logs info using the package Logger
     **/
    static void log(String message) {
        // Each message is followed by a separator line of asterisks.
        _getLogger().info(message+"\n**********************\n");
    }
}
