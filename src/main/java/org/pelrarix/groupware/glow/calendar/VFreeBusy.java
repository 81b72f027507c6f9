/*
 * Represents a free/busy component. It classifies itself as a request, response or publish from
 * its attendees and free/busy periods, and lists its busy periods in sorted order.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VFreeBusy extends CalendarItem {
    public static final String RFC2445_TAG = "VFREEBUSY";

    /*================= Element-specific Implementation Methods ================*/

    public int getItemType() { return CalendarItem.VFREEBUSY; }

    public void toRFC2445(RFC2445Stream stream) {
        stream.beginComponent(VFreeBusy.RFC2445_TAG);
        super.toRFC2445(stream);
        stream.endComponent();
    }

    /*=========================== Computed Properties ==========================*/

    public static int REQUEST           = 0;
    public static int RESPONSE          = 1;    
    public static int PUBLISH           = 2;

    /**
     * No attendees gives PUBLISH whatever the periods are; attendees without periods give REQUEST;
     * attendees with periods give RESPONSE.
     */
    public int getVFreeBusyType() {
        return getAttendees() == null
            ? VFreeBusy.PUBLISH : // no attendees
            getFreeBusys() == null
                ? VFreeBusy.REQUEST // attendees, but no free/busy
                : VFreeBusy.RESPONSE; // attendees and free/busy
    }

    /**
     * Keeps every period whose type is not FREE and sorts them with FreeBusyComparator; a missing
     * period list gives an empty list rather than null.
     */
    public List<FreeBusy> getBusyTimes() {
        ArrayList fbs = getFreeBusys();
        if (fbs == null)
            return new ArrayList<FreeBusy>(0);

        List<FreeBusy> result = new ArrayList<FreeBusy>();
        for (int i = 0; i < fbs.size(); i++) {
            FreeBusy fb = (FreeBusy) fbs.get(i);
            if (fb.getType() != FreeBusy.FBType.FREE)
                result.add(fb);
        }
        Collections.sort(result, new FreeBusy.FreeBusyComparator());
        return result;
    }
}
