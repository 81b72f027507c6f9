/*
 * Builds iTIP scheduling mail for a calendar item and, for every method except PUBLISH, sends it
 * through SMTPUtility. sendItem clones the item, or takes a clone of a VCalendar's first event. It
 * passes that copy through tidyCal, wraps the result in a new VCalendar and serializes it to RFC
 * 2445 text. The same tidied item then feeds makeSubject, makeTo, makeFrom and makeContentType,
 * which derive the subject, recipients, sender and content type. Addresses stored with a leading
 * "MAILTO:" have that prefix removed before use.
 */
package org.pelrarix.groupware.glow.calendar.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.mail.internet.InternetHeaders;

import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RFC2445Stream;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VJournal;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.VTodo;

public class ItipUtils {
	/**
	 * an enumeration that contains the ITIP methods
	 */
    	public static enum ItipMethod {PUBLISH, REQUEST, REPLY, ADD, CANCEL, REFRESH, COUNTER, DECLINECOUNTER};
    	/**
    	 * publish a component to a calendar engine
    	 */
    	public static void publishComponent() throws Exception
    	{
    	}
    	/**
    	 * read the organizer of the item
    	 */
    	private static void organizer(CalendarItem item) {
  	    item.getOrganizer();
    	}
    	/**
    	 * remove the unnessary fields from the calendar item ...
    	 */
    	private static CalendarItem tidyCal(CalendarItem calitem, ItipMethod method) {
    		// A null item passes straight through as null.
    		if (calitem == null)
    			return null;
    		
    		// Alarms are cleared before the switch, so they are removed for every method.
    		calitem.setAlarms(null);
    		switch(method) {
    		case PUBLISH:
    			organizer(calitem);
    			// PUBLISH keeps the organizer but drops all attendees.
    			calitem.setAttendees(null);
    			break;
    		case REQUEST:
    			organizer(calitem);
    			break;
    		case ADD:
    			break;
    		case CANCEL:
    			organizer(calitem);
    			break;
    		case REFRESH:
    			// REFRESH and DECLINECOUNTER replace the item with a fresh minimal copy, which is
    			// null when the original has no organizer.
    			calitem = makeMin(calitem);
    			break;
    		case DECLINECOUNTER:
    			calitem = makeMin(calitem);
    			break;    		
    		}
    		// REPLY and COUNTER match no case, so the item comes back with only its alarms
    		// removed.
    		return calitem;
    	}
    	/**
    	 * create the subject of the ITIP message
    	 * @param calitem
    	 * @param method ITIP method
    	 * @return subject string
    	 */
    	private static String makeSubject(CalendarItem calitem, ItipMethod method) {
    		 if (calitem == null)
    			 return null;
    		 String subjecti = calitem.getSummary();
    		 // A null or empty summary falls back to a fixed label chosen by the item's component
    		 // type.
    		 if (subjecti == null || subjecti.equals(""))
    			 if (calitem instanceof VEvent)
    			 {
    				 subjecti = "Event Infomation";
    			 }
    			 else if (calitem instanceof VTodo)
    			 {
    				 subjecti = "Task Infomation";
    			 }
    			 else if (calitem instanceof VJournal)
    			 {
    				 subjecti = "Journal Infomation";
    			 }
    			 else if (calitem instanceof VFreeBusy)
    			 {
    				 subjecti = "Free/Busy Information";
    			 }
    			 else  
    			 {
    				 subjecti = "Calendar Infomation";    				 
    			 }
    		 // Labels are joined with a colon and no space; for example, summary "Team sync" with
    		 // CANCEL gives "Cancel:Team sync". PUBLISH and REQUEST keep the subject unchanged.
    		 switch(method) {
    		 case PUBLISH:
    			 break;
    		 case REQUEST:
    			 break;
    		 case REPLY:
    			 // format is the subject line of the message to be reply to --
   				 // preceded by the appropriate "Accepted:", "Declined:", or
   				 // "Tentatively Accepted:" label.
   				 // TODO The following part of code assumes that there are only one attendee
   				// SHOULD be rewrited!
   				 ArrayList<Attendee> attendees = calitem.getAttendees();
   				 if (attendees == null)
   					 break;
   				 // Only the first attendee's status is read. Any status other than the three
   				 // checked below leaves the subject without a label.
   				 Attendee att = attendees.get(0);
   				 Attendee.ParticipationStatus status = att.getParticipantStatus();
   				 if (status == Attendee.ParticipationStatus.ACCEPTED)
   				 {
   					 subjecti = "Accepted" + ":" + subjecti;
   				 }
   				 else if(status == Attendee.ParticipationStatus.TENTATIVE)
   				 {
   					subjecti = "Tentatively Accepted" + ":" + subjecti;
   				 }
   				 else if(status == Attendee.ParticipationStatus.DECLINED)
   				 {
   					subjecti = "Declined" + ":" + subjecti;
   				 }
    			 break;
    		case ADD:
    			subjecti = "Updated" + ":" + subjecti;
    			break;
    		case CANCEL:
     			subjecti = "Cancel" + ":" + subjecti;
     			break;     			
    		case REFRESH:
     			subjecti = "Refresh" + ":" + subjecti;
     			break;     			
    		case COUNTER:
    			subjecti = "Counter-proposal" + ":" + subjecti;
    			break;
    		case DECLINECOUNTER:
    			subjecti = "Declined" + ":" + subjecti;
    			break;     			
    		}
    		return subjecti;
    	}
    	/**
    	 * create the To Addresses to whom the invitation intended for
    	 * @param calitem
    	 * @param method ITIP method
    	 * @return the addresses
    	 */
    	private static String[] makeTo(CalendarItem calitem, ItipMethod method) {
   		 String[] toList = null;
   		 String tmp = null;
   		 ArrayList<Attendee> attendees = null;
   		 ArrayList<Object> tmpList = null;    		 
   		 // The methods listed first address the organizer alone. REQUEST and CANCEL address the
   		 // attendees.
   		 switch(method) {
   		 case PUBLISH:
   		 case REPLY:
   		 case ADD:
   		 case REFRESH:
   		 case COUNTER:
   		 case DECLINECOUNTER:
   			 String addr = calitem.getOrganizer().getValue();
 				 // Only an exact upper-case "MAILTO:" prefix is stripped; any other value is used
 				 // as it stands.
 				 if (addr.startsWith("MAILTO:"))
 					 addr = addr.substring("MAILTO:".length());
 				 toList = new String[1];
 				 toList[0] = addr;    				 
   			 break;
   		 case REQUEST:
   		 case CANCEL:
   			 attendees = calitem.getAttendees();
   			 tmpList = new ArrayList<Object>();
   			 for (int i = 0; i < attendees.size(); i++) {
   				 Attendee att = (Attendee)attendees.get(i);
   				 tmp = att.getValue();
   				 // Attendees without the prefix are skipped; for example, "MAILTO:a@x" and "b@x"
   				 // give {"a@x"}. If no attendee has the prefix, toList stays null.
   				 if (tmp.startsWith("MAILTO:"))
   				 {
   					 tmp = tmp.substring("MAILTO:".length());
   					 tmpList.add(tmp);
   				 }
   			 }
   			 if (tmpList != null && tmpList.size() > 0) {
   				 toList = new String[tmpList.size()];
   				 tmpList.toArray(toList);
   			 }
   				 
   			 break;
   		 }
   		 return toList;
    	}
    	/**
    	 * create the From Addresses
    	 * @param calitem
    	 * @param method ITIP method
    	 * @return the addresses
    	 */
    	private static String makeFrom(CalendarItem calitem, ItipMethod method) {
   		 String from = null;
		 String addr = null;
		 String tmp = null;
		 ArrayList<Attendee> attendees = null;		 
		 // PUBLISH gets an empty sender. Organizer-sent methods use the organizer's address, and
		 // attendee-sent methods use the first attendee's.
		 switch(method) {
		 case PUBLISH:
			 from = "";
			 break;
		 case REQUEST:
		 case ADD:
		 case CANCEL:
   			 addr = calitem.getOrganizer().getValue();
   			if (addr.startsWith("MAILTO:"))
   				addr = addr.substring("MAILTO:".length());
   			from = addr;
   			 break;
		 case REPLY:
		 case REFRESH:
		 case COUNTER:
		 case DECLINECOUNTER:
			 attendees = calitem.getAttendees();
			 if (attendees == null)
   				 break;
   			 Attendee att = attendees.get(0);
   			 tmp = att.getValue();
   			 // If the first attendee lacks the "MAILTO:" prefix, addr stays null, and so does the
   			 // returned sender.
   			 if (tmp.startsWith("MAILTO:"))
   				 addr = tmp.substring("MAILTO:".length());
   			 from = addr;
   			 break;
   		 }
   		 return from;
    	}
    	/**
    	 * create a minimal cal item
    	 * @param calitem
    	 * @return cal item
    	 */
    	private static CalendarItem makeMin(CalendarItem calitem) {
    		CalendarItem minCal = null;
    		// The copy has the same component type as the original; any other type leaves minCal
    		// null.
    		if (calitem instanceof VEvent)
    			minCal = new VEvent();
    		else if (calitem instanceof VTodo)
    			minCal = new VTodo();
    		else if (calitem instanceof VJournal)
    			minCal = new VJournal();
    		// DTSTAMP is set to the current time in GMT, so each call stamps the moment it runs.
    		long stmp = System.currentTimeMillis();
    		minCal.setDtStamp(new DateTime(stmp, VTimeZoneManager.GMTVTimeZone));
    		// Only attendees, organizer, ID and recurrence dates are carried over. Other
    		// properties, such as the summary, stay as the new instance leaves them.
    		ArrayList<Attendee> attendees = calitem.getAttendees();
    		if (attendees != null)
    			minCal.setAttendees(attendees);
    		Organizer organizier = calitem.getOrganizer();
    		if (organizier != null)
    			minCal.setOrganizer(organizier);
    		else 
    			// organizer is a must for the calendar component
    			return null;
    		minCal.setID(calitem.getID());
    		if (calitem.getRecurrenceDates() != null)
    			minCal.setRecurrenceDates(calitem.getRecurrenceDates());
    		return minCal;
    	}
    	/**
    	 * form the content type of the ITIP Messasge
    	 * @param calitem
    	 * @param method
    	 * @return string
    	 */
    	private static String makeContentType(CalendarItem calitem, ItipMethod method) {
    		String str = null;
    		if (calitem instanceof VFreeBusy) { 
    			str = "freebusy.ifb";
    		} else 
    			str = "calendar.ics";
    		// For example, a VEvent with REQUEST gives: text/calendar; name=" calendar.ics";
    		// charset=utf-8; METHOD=REQUEST. The name keeps the space after its opening quote, and
    		// the method part is the enum constant's name.
    		return "text/calendar; name=\" " + str + "\"; charset=utf-8; METHOD=" + method.toString();
    	}
    	/**
    	 * send an ITIP message to a SMTP server
    	 * @param calitem 
    	 * @param method
    	 */
    	public static void sendItem(CalendarItem calitem, ItipMethod method) throws Exception {    		
    		if (calitem == null)
    			return;
    		
    		// Work happens on a clone so that tidyCal edits the copy rather than the caller's
    		// item.
    		CalendarItem item = (CalendarItem)calitem.clone();
    		if (item instanceof VCalendar) {
    			// Only the first event of a VCalendar is used. It is cloned again so the
    			// container's own event is not edited.
    			item = (VEvent)((VCalendar) item).getEvents().get(0);
    			item = (VEvent)item.clone();
    		}  
    		
    		item = tidyCal(item, method);
    		// A null result here comes from makeMin finding no organizer.
    		if (item == null)
    			throw new Exception("Check VCalendar failed.");
    		VCalendar cal = new VCalendar();
    		// The tidied item is wrapped in a fresh VCalendar under the list that matches its
    		// type.
    		if (item instanceof VEvent)
    			cal.addEvent((VEvent)item);
    		else if (item instanceof VTodo)
    			cal.addTodo((VTodo)item);
    		else if (item instanceof VJournal)
    			cal.addJournal((VJournal)item);	
    		RFC2445Stream rfc2445 = new RFC2445Stream();
    		cal.toRFC2445(rfc2445);
 
    		 String[] toList;  
    	     String [] ccList;
    		 String [] blcList;
    		 String from, contenttype, subject;
    		 
    		 subject = makeSubject(item, method);
    		 toList = makeTo(item, method);
    		 from = makeFrom(item, method);
    		 ccList = null;
    		 blcList = null;
    		 contenttype = makeContentType(item, method);
			 // This header is used only for the attachment in the non-event branch below.
			 InternetHeaders header = new InternetHeaders();
			 header.addHeader("Content-Type", contenttype);
    		 // PUBLISH returns here after every field has been built, so nothing is sent.
    		 if (method == ItipMethod.PUBLISH) {
    			return;
    		 }
    		 
    		 SMTPUtility smtputility = SMTPUtility.getInstance();
    		 // Events send the iCalendar text as the message body with no attachment. Other items
    		 // send their summary as the body and the iCalendar text, UTF-8 encoded, as an
    		 // attachment carrying the header above.
    		 if (item instanceof VEvent) {
    			 javax.mail.Message msg = smtputility.CreateMessage(toList, ccList, blcList, from, subject, rfc2445.toString(), null);
    			 smtputility.sendMessage(msg);
    		 } else {
    			 InputStream istream = new ByteArrayInputStream(rfc2445.toString().getBytes("UTF-8"));    			 
    			 try {
    				 SMTPUtility.MessageAttachment attachment = new SMTPUtility.MessageAttachment(istream, header);
    				 SMTPUtility.MessageAttachment attachments[] = {attachment};
    				 String content = item.getSummary();
    				 javax.mail.Message msg = smtputility.CreateMessage(toList, ccList, blcList, from, subject, content, attachments);
    				 smtputility.sendMessage(msg);
    			 } catch(Exception exe) {
    				 exe.printStackTrace();
    				 throw exe;
    			 }
    		 }
    	}
    	
}
