/*
 * Turns a calendar item, with its alarms and attendees, into a WCAP request parameter string.
 * calItemToWCAPCmd creates one WCAPArgs buffer, and parseCalItemToWCAP walks the item's properties
 * in a fixed order. Plain values are appended as name=value pairs joined by '&', list values are
 * joined by ';', and attendee qualifiers are joined by '^'. The alarm, attendee and
 * recurrence-rule helpers write into that same buffer. Several choices (organizer parameter name,
 * relative alarm offsets, transparency) depend on the calendar's primary WCAP version, and a
 * missing attendee PARTSTAT or value aborts the whole build with a ServiceException.
 */
package org.pelrarix.groupware.glow.calendar.connector.socs;

import java.util.List;

import org.pelrarix.groupware.glow.calendar.Attachment;
import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.Trigger;
import org.pelrarix.groupware.glow.calendar.VAlarm;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.common.service.ServiceException;

// Builder class that parses Java Objects into WCAP query strings,
// as identified by their Complex property type
class WCAPCommandBuilder {

    /**
     * Only the static methods are used, so no instance is created.
     */
    private WCAPCommandBuilder() {
    }

    /**
     * Accumulates the parameter string; each add ends with '&' so the next parameter can follow
     * directly, and toString drops the final separator.
     */
    public static class WCAPArgs {
        /**
         * Content is only appended, except for the single-character removals in addStrings,
         * addDateTimes and toString.
         */
        private StringBuffer sbuf = new StringBuffer(1024);

        public void add(String param, String value) {
            sbuf.append(param);
            sbuf.append('=');
            sbuf.append(value);
            sbuf.append('&');
        }

        /**
         * Goes through toString, so a Duration or enum is written in whatever form its toString
         * gives; a null value throws NullPointerException here.
         */
        public void add(String param, Object value) {
            add(param, value.toString());
        }

        /**
         * Writes the default ISO 8601 form; callers that need another form pass an already
         * formatted String instead.
         */
        public void add(String param, DateTime value) {
            sbuf.append(param);
            sbuf.append('=');
            sbuf.append(value.toISO8601());
            sbuf.append('&');
        }

        public void add(String param, long value) {
            sbuf.append(param);
            sbuf.append('=');
            sbuf.append(value);
            sbuf.append('&');
        }

        /**
         * Ends with '^' rather than '&', so qualifiers chain into the attendee value appended
         * after them, giving for example PARTSTAT=x^RSVP=FALSE^value.
         */
        public void addQualifier(String param, String value) {
            sbuf.append(param);
            sbuf.append('=');
            sbuf.append(value);
            sbuf.append('^');
        }

        /**
         * Opens a list-valued property; the caller must finish it with endComplexProperty,
         * addStrings, addDateTimes or an explicit '&', or the next parameter is glued onto this
         * one.
         */
        public void beginComplexProperty(String propName) {
            sbuf.append(propName);
            sbuf.append('=');
        }

        /**
         * Writes a list element that is not the last; the ';' separates it from the next one.
         */
        public void addComplexProperty(String value) {
            sbuf.append(value);
            sbuf.append(';');
        }

        /**
         * Writes the last element without a ';' and closes the parameter; a null value still
         * closes it, leaving an empty last element.
         */
        public void endComplexProperty(String value) {
            if (value != null) {
                sbuf.append(value);
            }
            sbuf.append('&');
        }

        public StringBuffer getBuffer() {
            return sbuf;
        }

        private void addStrings(List strings) {
            addStrings(strings, false);
        }

        /**
         * Writes each string URL-encoded, optionally inside double quotes, followed by ';', then
         * swaps the final ';' for '&'; for [a, b] unquoted the output is a;b&.
         */
        private void addStrings(List strings, boolean quoted) {
            // Callers only pass non-empty lists: with zero elements the removal at the end would
            // take the '=' written by beginComplexProperty instead of a ';'.
            if (strings != null) {
                for (int i = 0; i < strings.size(); i++) {
                    if (quoted) {
                        sbuf.append('"');
                    }
                    sbuf.append(SOCSUtils.urlEncode((String) strings.get(i)));
                    if (quoted) {
                        sbuf.append('"');
                    }
                    sbuf.append(';');
                }
                sbuf.deleteCharAt(sbuf.length() - 1); // delete the last ;
                sbuf.append('&');
            }
        }

        /**
         * Same scheme as addStrings, but each element is a DateTime in its default ISO 8601 form
         * and is not URL-encoded; it also needs a non-empty list.
         */
        private void addDateTimes(List datetimes) {
            if (datetimes != null) {
                for (int i = 0; i < datetimes.size(); i++) {
                    DateTime datetime = (DateTime) datetimes.get(i);
                    sbuf.append(datetime.toISO8601());
                    sbuf.append(';');
                }
                sbuf.deleteCharAt(sbuf.length() - 1); // delete the last ;
                sbuf.append('&');
            }
        }

        /**
         * Raw appends let the attendee writer place its own separators.
         */
        public void append(String param) {
            sbuf.append(param);
        }

        public void append(char param) {
            sbuf.append(param);
        }

        @Override
        public String toString() {
            // Only one trailing '&' is removed, and the buffer itself is changed, so anything
            // added later builds on the trimmed content.
            if (sbuf.length() > 0 && sbuf.charAt(sbuf.length() - 1) == '&') {
                sbuf.deleteCharAt(sbuf.length() - 1); // remove extra &
            }
            return sbuf.toString();
        }
    }

    // special case where we don't want the MAILTO: mailtoPrefix
    private static String getWCAPAttendee(Attendee attendee) {
        String attendeeID = attendee.getValue();
        // The prefix test ignores case, and the 7 characters of MAILTO: are cut, so mailto:a@b
        // gives a@b.
        if (attendeeID.toUpperCase().startsWith("MAILTO:")) {
            return attendeeID.substring(7);
        }
        return attendeeID;
    }

    /**
     * Appends the parameters for one alarm; with several alarms each call adds its own, so two
     * alarms with the same action repeat the same parameter name.
     */
    private static void parseAlarmToWCAP(SOCSCalendar cal, VAlarm alarm, WCAPArgs args) {
        int primaryVersion = cal.getPrimaryWCAPVersion();
        // no such thing as a relative alarm to start. First, look if this is
        // a "new" or "old" style alarm to determine offset or start time...
        DateTime absTrigger = alarm.getTriggerTimes()[0];
        Duration offset = null;
        Trigger trigger = alarm.getTrigger();
        // An offset is taken only for a trigger related to the alarm start; end-related or
        // absolute triggers leave it null, so the absolute time is sent.
        if ((trigger != null) && (trigger.isRelated()) && (trigger.isRelatedToStart())) {
            // new style RELATED, get the offset
            offset = trigger.getRelatedOffset();
        }

        if (alarm.getAction() != null) {
            switch (alarm.getAction()) {
            case AUDIO:
                args.add("alarmAudio", absTrigger);
                break;
            case DISPLAY:
                // A WCAP 3 or later calendar gets the Duration through its toString; older
                // versions, or alarms without a start offset, get the first absolute trigger time.
                if (primaryVersion >= 3 && offset != null) {
                    args.add("alarmPopup", offset);
                } else
                    args.add("alarmPopup", absTrigger);
                break;
            case EMAIL:
                // Addresses are sent without the MAILTO: prefix, URL-encoded and separated by ';',
                // the last one closing the parameter.
                List attendees = alarm.getAttendees();
                if (attendees != null && attendees.size() > 0) {
                    args.beginComplexProperty("alarmEmails");
                    int i = 0;
                    for (; i < attendees.size() - 1; i++) {
                        Attendee attendee = (Attendee) attendees.get(i);
                        args.addComplexProperty(SOCSUtils.urlEncode(getWCAPAttendee(attendee)));
                    }
                    Attendee attendee = (Attendee) attendees.get(i);
                    args.endComplexProperty(SOCSUtils.urlEncode(getWCAPAttendee(attendee)));
                }
                if (primaryVersion >= 3 && offset != null) {
                    // in WCAP 3 let alarmStart represent the offset
                    args.add("alarmStart", offset);
                } else {
                    args.add("alarmStart", absTrigger);
                }
                break;
            case PROCEDURE:
                // No break follows, so control falls into default, which only leaves the switch.
                args.add("alarmFlashing", absTrigger);
            default:
                break;
            }
        }
        String temp;
        // The description is sent for every alarm, whether or not it has an action.
        if (null != (temp = alarm.getDescription())) {
            args.add("alarmDescription", SOCSUtils.urlEncode(temp));
        }
    }

    /**
     * Throws a ServiceException when an attendee lacks PARTSTAT or a value, so no partial
     * command is returned.
     */
    public static String calItemToWCAPCmd(SOCSCalendar cal, CalendarItem item)
            throws ServiceException {
        // The buffer is local, so when an attendee check throws, the partly written string is
        // dropped and no partial command is returned.
        WCAPArgs wcapArgs = new WCAPArgs();
        try {
            parseCalItemToWCAP(cal, item, wcapArgs);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            // The message is kept, and the failure is reported as OPERATION_FAILED.
            throw new ServiceException(iae.getMessage(), ServiceException.OPERATION_FAILED);
        }
        // toString removes the trailing '&' left by the last parameter.
        return wcapArgs.toString();
    }

    private static void parseCalItemToWCAP(SOCSCalendar cal, CalendarItem item, WCAPArgs args) throws IllegalArgumentException {
        String temp = null;
        VTimeZone customVTimeZone = null;
        // Stays true when the item has no start time, since it is only recomputed in the
        // start-time block; the end and completed times read it afterwards.
        boolean useCustomTimeZone = true;
        boolean isAllDay = false;
        Object tmpObject;

        if (null != (tmpObject = item.getClassification())) {
            args.add("icsClass", tmpObject);
        }

        if (null != (temp = item.getDescription())) {
            args.add("desc", SOCSUtils.urlEncode(temp));
        }

        if (null != (tmpObject = item.getGeo())) {
            args.add("geo", SOCSUtils.urlEncode(tmpObject.toString())); // FIXME:
            // what
            // is
            // this
            // format?
        }

        if (null != (temp = item.getLocation())) {
            args.add("location", SOCSUtils.urlEncode(temp));
        }

        // The organizer becomes orgEmail when it is a MAILTO: address (prefix cut); otherwise it
        // becomes orgCalid on WCAP 3 or later and orgUID below that.
        if (item.getOrganizer() != null) {
            Organizer organizer = item.getOrganizer();
            if (null != (temp = organizer.getValue())) {
                // Use a Build in "if this is an email address, then use the
                // old attribute"
                if (temp.toUpperCase().startsWith("MAILTO:")) {
                    temp = temp.substring(7);
                    args.add("orgEmail", SOCSUtils.urlEncode(temp));
                } else {
                    int primaryVersion = cal.getPrimaryWCAPVersion();
                    // If the organizer is not a valid email address, then it
                    // could be a uuid or a nativeID or a uid
                    if (primaryVersion >= 3) {
                        args.add("orgCalid", SOCSUtils.urlEncode(temp));
                    } else {
                        args.add("orgUID", SOCSUtils.urlEncode(temp));
                    }
                }
            }
        }

        // The value -1 marks an unset priority, percent or sequence; each is cast to long to reach
        // the numeric add.
        if (item.getPriority() != -1) {
            args.add("priority", (long) item.getPriority());
        }

        if (item.getPercent() != -1) {
            args.add("percent", (long) item.getPercent());
        }

        if (item.getRecurrenceID() != null) {
            args.add("rid", item.getRecurrenceID().toString());
        }

        if (item.getSequenceNumber() != -1) {
            args.add("sequence", (long) item.getSequenceNumber());
        }

        if (null != item.getStatus()) {
            args.add("status", SOCSUtils.getSOCSStatus(item.getStatus().toString()));
        }

        if (null != (temp = item.getSummary())) {
            args.add("summary", SOCSUtils.urlEncode(temp));
        }

        if (null != (temp = item.getID())) {
            args.add("uid", SOCSUtils.urlEncode(temp));
        }

        if (null != (temp = item.getUrl())) {
            args.add("icsUrl", SOCSUtils.urlEncode(temp));
        }

        // item type 2: event
        if (item.getItemType() == 2) {

            // Only events (type 2) carry an all-day flag, and the cast relies on type 2 items
            // being VEvent instances; a true flag also rules out a custom time zone below.
            isAllDay = ((VEvent) item).isAllDay();
            if (isAllDay) {
                args.add("isAllDay", (long) 1);
            } else {
                args.add("isAllDay", (long) 0);
            }
        }

        if (item.getStartTime() != null) {
            DateTime start = item.getStartTime();
            DateTime end = item.getEndTime();
            // pay attention to possibly different ending time Zones here
            if (start != null) {
                customVTimeZone = start.getVTimeZone();
            } else if (end != null) {
                customVTimeZone = end.getVTimeZone();
            }
            // if there IS a customVTZ, we need to make sure it is on the
            // server
            {
                SOCSCalendarStore store = cal.getSOCSStore();
                // A tzid is sent only when the start has a zone that is not the shared GMT
                // instance, is known to the calendar store, and the event is not all day;
                // otherwise dtstart uses the default ISO 8601 form.
                useCustomTimeZone = (customVTimeZone != null) && (customVTimeZone != VTimeZoneManager.GMTVTimeZone) && (store.containsVTimeZone(customVTimeZone))
                        && (!isAllDay);
                if (useCustomTimeZone) {
                    args.add("tzid", customVTimeZone.getTZID());
                    // The false form is used only together with the tzid parameter just written.
                    args.add("dtstart", start.toISO8601(false));
                } else {
                    args.add("dtstart", start.toISO8601());
                }
            }
        }

        if (item.getEndTime() != null) {
            DateTime end = item.getEndTime();
            String dtStr = useCustomTimeZone && end.getVTimeZone() == customVTimeZone ? end.toISO8601(false) : end.toISO8601(true);
            // item type 4: todo, whose end time is its due date
            if (item.getItemType() == 4) {
                args.add("due", dtStr);
            } else {
                args.add("dtend", dtStr);
            }
        }

        if (item.getDuration() != null) {
            Duration duration = item.getDuration();
            // The duration is sent in its RFC 2445 text form.
            args.add("duration", duration.toRFC2445());
        }

        if (item.getDtCompleted() != null) {
            DateTime completed = item.getDtCompleted();
            // The completion time follows the same zone rule as the end time.
            String dtStr = useCustomTimeZone && completed.getVTimeZone() == customVTimeZone ? completed.toISO8601(false) : completed.toISO8601(true);
            args.add("completed", dtStr);
        }

        // transparent is only sent for WCAP version 3 and up
        if (item.isTransparent()) {
            int primaryVersion = cal.getPrimaryWCAPVersion();
            if (primaryVersion >= 3)
                args.add("transparent", "1");
        }

        List attachments;
        // Elements before the last are skipped when they have no URI, but the last one is always
        // written and closes the parameter; with a single attachment the loop does not run.
        if (null != (attachments = item.getAttachments()) && attachments.size() > 0) {
            args.beginComplexProperty("attachments");
            int i = 0;
            for (; i < attachments.size() - 1; i++) {
                Attachment attachment = (Attachment) attachments.get(i);
                if (attachment.getURIValue() != null)
                    args.addComplexProperty(SOCSUtils.urlEncode(attachment.getURIValue()));
            }
            Attachment attachment = (Attachment) attachments.get(i);
            args.endComplexProperty(SOCSUtils.urlEncode(attachment.getURIValue()));
        }

        List attendees;
        // Attendee entries are written straight into the buffer, so the separators are added here:
        // ';' after each non-null attendee before the last, and '&' after the last, which is
        // always parsed.
        if (null != (attendees = item.getAttendees()) && attendees.size() > 0) {
            args.beginComplexProperty("attendees");
            int i = 0;
            for (; i < attendees.size() - 1; i++) {
                Attendee attendee = (Attendee) attendees.get(i);
                if (attendee != null) {
                    parseAttendeeToWCAP(attendee, args);
                    args.append(';');
                }
            }
            Attendee attendee = (Attendee) attendees.get(i);
            parseAttendeeToWCAP(attendee, args);
            args.append('&');
        }

        List tmpStringList;
        // Categories, comments, contacts and resources go through addStrings unquoted; relatedTos
        // is the only string list sent quoted.
        if (null != (tmpStringList = item.getCategories()) && tmpStringList.size() > 0) {
            args.beginComplexProperty("categories");
            args.addStrings(tmpStringList);
        }

        if (null != (tmpStringList = item.getComments()) && tmpStringList.size() > 0) {
            args.beginComplexProperty("comments");
            args.addStrings(tmpStringList);
        }

        if (null != (tmpStringList = item.getContacts()) && tmpStringList.size() > 0) {
            args.beginComplexProperty("contacts");
            args.addStrings(tmpStringList);
        }

        List tmpDateList;
        if (null != (tmpDateList = item.getExceptionDates()) && tmpDateList.size() > 0) {
            args.beginComplexProperty("exdates");
            // Exception dates and recurrence dates go through addDateTimes, so they are not
            // URL-encoded.
            args.addDateTimes(tmpDateList);
        }

        List tmpRuleList;
        // Each exception rule is quoted by rruleToWCAP and the rules are joined by ';', so two
        // rules give "r1";"r2".
        if (null != (tmpRuleList = item.getExceptionRules()) && tmpRuleList.size() != 0) {
            args.beginComplexProperty("exrules");
            int i = 0;
            for (; i < tmpRuleList.size() - 1; i++) {
                RecurrenceRule erule = (RecurrenceRule) tmpRuleList.get(i);
                args.addComplexProperty(rruleToWCAP(erule));
            }
            RecurrenceRule erule = (RecurrenceRule) tmpRuleList.get(i);
            args.endComplexProperty(rruleToWCAP(erule));
        }

        if (null != (tmpStringList = item.getRelatedTos()) && tmpStringList.size() > 0) {
            args.beginComplexProperty("relatedTos");
            args.addStrings(tmpStringList, true);
        }

        if (null != (tmpStringList = item.getResources()) && tmpStringList.size() > 0) {
            args.beginComplexProperty("resources");
            args.addStrings(tmpStringList);
        }

        if (null != (tmpDateList = item.getRecurrenceDates()) && tmpDateList.size() > 0) {
            args.beginComplexProperty("rdates");
            args.addDateTimes(tmpDateList);
        }

        // Recurrence rules use the same quoted, ';'-joined layout as exrules.
        if (null != (tmpRuleList = item.getRecurrenceRules()) && tmpRuleList.size() != 0) {
            args.beginComplexProperty("rrules");
            int i = 0;
            for (; i < tmpRuleList.size() - 1; i++) {
                RecurrenceRule rrule = (RecurrenceRule) tmpRuleList.get(i);
                args.addComplexProperty(rruleToWCAP(rrule));
            }
            RecurrenceRule rrule = (RecurrenceRule) tmpRuleList.get(i);
            args.endComplexProperty(rruleToWCAP(rrule));
        }

        // Add alarm information, if present.
        List alarms;
        // Alarms come after all item properties, so their parameters appear near the end of the
        // string, before rchange.
        if (null != (alarms = item.getAlarms()) && alarms.size() > 0) {
            for (int i = 0; i < alarms.size(); i++) {
                VAlarm alarm = (VAlarm) alarms.get(i);
                parseAlarmToWCAP(cal, alarm, args);
            }
        }

        if (item.isRecurring()) {
            // The int 1 resolves to the long overload, so rchange=1 is written.
            args.add("rchange", 1);
        }

    }

    private static String rruleToWCAP(RecurrenceRule rrule) {
        String wcapFormat;
        // The RFC 2445 rule text is URL-encoded and wrapped in literal double quotes before being
        // joined into exrules or rrules.
        wcapFormat = "\"" + SOCSUtils.urlEncode(rrule.toRFC2445()) + "\"";
        return wcapFormat;
    }

    /**
     * Writes one attendee as '^'-terminated qualifiers followed by its URL-encoded value, with no
     * trailing separator; the caller adds ';' or '&'.
     */
    private static void parseAttendeeToWCAP(Attendee attendee, WCAPArgs args) throws IllegalArgumentException {
        // ROLE and CUTYPE are written before PARTSTAT is checked, so a failing attendee can leave
        // them in the buffer; calItemToWCAPCmd discards that buffer.
        if (attendee.getRole() != null)
            args.addQualifier("ROLE", attendee.getRole().toString());
        if (attendee.getUserType() != null)
            args.addQualifier("CUTYPE", attendee.getUserType().toString());
        if (attendee.getParticipantStatus() != null) {
            args.addQualifier("PARTSTAT", attendee.getParticipantStatus().toString());
            if (attendee.getCommonName() != null)
                args.addQualifier("CN", SOCSUtils.urlEncode(attendee.getCommonName()));
            // RSVP is always written once PARTSTAT is present, as TRUE or FALSE.
            args.addQualifier("RSVP", attendee.isRSVPRequired() ? "TRUE" : "FALSE");
            if (attendee.getDelegatedFrom() != null)
                args.addQualifier("DELEGATED-FROM", SOCSUtils.urlEncode(attendee.getDelegatedFrom()));
            if (attendee.getDelegatedTo() != null)
                args.addQualifier("DELEGATED-TO", SOCSUtils.urlEncode(attendee.getDelegatedTo()));
            if (attendee.getLanguage() != null)
                args.addQualifier("LANGUAGE", SOCSUtils.urlEncode(attendee.getLanguage()));
            if (attendee.getSentBy() != null)
                args.addQualifier("SENT-BY", SOCSUtils.urlEncode(attendee.getSentBy()));
            if (attendee.getDir() != null)
                args.addQualifier("DIR", SOCSUtils.urlEncode(attendee.getDir()));
            if (attendee.getMember() != null)
                args.addQualifier("MEMBER", SOCSUtils.urlEncode(attendee.getMember()));
            // The full attendee value is sent, so a MAILTO: prefix is kept here, unlike in alarm
            // emails.
            if (attendee.getValue() != null)
                args.append(SOCSUtils.urlEncode(attendee.getValue()));
            else
                throw new IllegalArgumentException("missing the Attendee value");
        } else {
            throw new IllegalArgumentException("missing propertyName " + "PARTSTAT");
        }

    }

}
