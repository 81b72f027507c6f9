/*
 * Represents a journal component that only reports its item type and wraps the inherited
 * CalendarItem properties in VJOURNAL markers when serialised.
 */
package org.pelrarix.groupware.glow.calendar;

public class VJournal extends CalendarItem {
    public static final String RFC2445_TAG = "VJOURNAL";

    /*================= Element-specific Implementation Methods ================*/

    public int getItemType() { return CalendarItem.VJOURNAL; }

    public void toRFC2445(RFC2445Stream stream) {
        stream.beginComponent(VJournal.RFC2445_TAG);
        super.toRFC2445(stream);
        stream.endComponent();
    }
}
