/*
 * Represents an event component. Its all-day state is read from, and applied to, the start and end
 * times inherited from CalendarItem. Serialisation wraps the inherited properties in VEVENT
 * markers.
 */
package org.pelrarix.groupware.glow.calendar;

public class VEvent extends CalendarItem {
    public static final String RFC2445_TAG = "VEVENT";

    /*============================ Accessor Methods ============================*/

    public boolean isAllDay() {
        DateTime dtStart = getStartTime();
        return dtStart == null ? false : dtStart.isAllDay();
    }

    /**
     * Turning all-day on converts whichever of start and end exist. Turning it off expands an
     * all-day start to the start of its day and an all-day end to the end of its day, and leaves
     * timed values alone.
     */
    public void setAllDay(boolean allDay) {
        DateTime dtStart = getStartTime();
        DateTime dtEnd = getEndTime();
        if (allDay) {
            if (dtStart != null)
                setStartTime(dtStart.getAllDay());
            if (dtEnd != null)
                setEndTime(dtEnd.getAllDay());
        } else {
            if ((dtStart != null) && dtStart.isAllDay())
                setStartTime(dtStart.startOfTheDay());
            if ((dtEnd != null) && dtEnd.isAllDay())
                setEndTime(dtEnd.endOfTheDay());
        }
    }

    /*================= Element-specific Implementation Methods ================*/

    public int getItemType() { return CalendarItem.VEVENT; }

    public void toRFC2445(RFC2445Stream stream) {
        stream.beginComponent(VEvent.RFC2445_TAG);
        super.toRFC2445(stream);
        stream.endComponent();
    }
}
