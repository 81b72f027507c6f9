/*
 * Represents an alarm component tied to a containing event or to-do, whose start or end time
 * anchors any relative trigger. getTriggerTimes reads the TRIGGER, REPEAT and DURATION properties
 * inherited from CalendarItem and expands them into the list of firing times. Serialisation wraps
 * the inherited properties in VALARM component markers.
 */
package org.pelrarix.groupware.glow.calendar;

public class VAlarm extends CalendarItem {
    public static final String RFC2445_TAG = "VALARM";
    /**
     * Must be set, through the one-argument constructor or setContainer, before getTriggerTimes is
     * called on a relative trigger, because that method dereferences it.
     */
    private CalendarItem container;

    public VAlarm() {
        super();
    }

    public VAlarm(CalendarItem container) {
        // Only events and to-dos are accepted as containers; any other known type, or an unknown
        // type, throws.
        switch (container.getItemType()) {
            case CalendarItem.VCALENDAR:
            case CalendarItem.VJOURNAL:
            case CalendarItem.VFREEBUSY:
            case CalendarItem.VTIMEZONE:
            case CalendarItem.VALARM:
                throw new IllegalArgumentException(
                    "VJournal and VFreeBusy can not contain VAlarms");
            case CalendarItem.VEVENT:
                this.container = container;
                break;
            case CalendarItem.VTODO:
                this.container = container;
                break;
            default:
                throw new IllegalArgumentException(
                    "Unknown VAlarm container");
        }
    }

    public DateTime[] getTriggerTimes() {
        Trigger trigger = getTrigger();
        if (trigger == null) {
            return null;
        }
        // A negative repeat count yields only the first time. Otherwise the count is repeat plus
        // one: repeat 2 gives 3 times, T, T+delay and T+2*delay.
        int size = getRepeat() < 0 ? 1 : getRepeat() + 1;
        DateTime [] triggerDateTimes = new DateTime[size];
        if (trigger.isRelated()) {
            triggerDateTimes[0] = trigger.isRelatedToStart() ?
                container.getStartTime().adjust(trigger.getRelatedOffset()) :
                container.getEndTime().adjust(trigger.getRelatedOffset());
        } else {
            triggerDateTimes[0] = trigger.getAbsTime();
        }
        // Without a DURATION, the step between repeats falls back to Duration(0, 1).
        Duration delay = getDuration() == null ?
            new Duration(0, 1) :
            this.getDuration();
        for (int i=1; i < size; i++) {
            triggerDateTimes[i] = triggerDateTimes[i-1].adjust(delay);
        }
        return triggerDateTimes;
    }

    /** Set the CalendarItem of this alarm. The container is not written
     * as a property of the alarm, yet it is accessed by this alarm to compute
     * its trigger times.
     */
    public void setContainer(CalendarItem calItem) {
        container = calItem;
    }

    public CalendarItem getContainer() {
        return container;
    }

    /**
     * Return the item type of this CalendarItem
     */
    public int getItemType() {
        return VALARM;
    }

    public void toRFC2445(RFC2445Stream stream) {
        stream.beginComponent(VAlarm.RFC2445_TAG);
        super.toRFC2445(stream);
        stream.endComponent();
    }
}
