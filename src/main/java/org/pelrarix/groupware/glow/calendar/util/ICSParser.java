/*
 * Turns iCalendar text into calendar objects. parseToMultipleCalendarItem reads the lines and
 * joins folded continuations, processLines then makes two passes over them, and returnResult
 * packages what was built. The first pass builds every VTIMEZONE block, registers it with
 * VTimeZoneManager and nulls its lines; the second pass reads the remaining lines through
 * processLine. Both passes share componentStack, whose top element receives each property line,
 * and the lists that collect closed components. Each parse starts and ends with empty(), so no
 * results carry over between calls; the public methods are synchronized because all this state
 * lives in fields.
 */
package org.pelrarix.groupware.glow.calendar.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.Geo;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.Trigger;
import org.pelrarix.groupware.glow.calendar.VAlarm;
import org.pelrarix.groupware.glow.calendar.VCalendar;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VJournal;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.VTodo;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.util.ParserUtil;

public class ICSParser extends Parser {
	/**
	 * Open components in nesting order: property lines go to the top element and END lines pop it.
	 * An END or property line with nothing open raises EmptyStackException, which is reported as
	 * ServiceException code 11.
	 */
	private Stack componentStack = new Stack();
	/**
	 * Finished VCALENDAR objects, in the order their END lines were read; when any exist they are
	 * the whole result.
	 */
	private ArrayList vCals = new ArrayList();
	/**
	 * Components closed since the last END:VCALENDAR. That line moves them into the calendar and
	 * clears these lists, so each calendar gets only the items collected before it closed.
	 */
	private ArrayList events = new ArrayList();
	private ArrayList todos = new ArrayList();
	private ArrayList freebusys = new ArrayList();
	private ArrayList journals = new ArrayList();
	/**
	 * Built time zones keyed by TZID; a later zone with the same TZID replaces the earlier entry.
	 */
	private HashMap timeZones = new HashMap();
	/**
	 * Unfolded input lines. The first pass sets each entry it consumes to null, so the second pass
	 * skips it while every index stays the same.
	 */
	private ArrayList lines = new ArrayList();
	/**
	 * Receives warnings for lines that fail to parse; such lines are skipped and parsing goes on.
	 */
	private Logger logger;

	public ICSParser() {
		logger = Logger.getLogger("org.pelrarix.groupware.glow.calendar.util.ICSParser");
		try {
			FileHandler logFile = new FileHandler("parser_error.log");
			logFile.close();
		} catch (IOException ex) {
		}
	}
	/**
	 * Resets every collection; called on entry to each parse, before each error thrown by
	 * processLines, and after returnResult has copied out the result.
	 */
	private void empty() {
		vCals.clear();
		componentStack.clear();
		events.clear();
		todos.clear();
		freebusys.clear();
		timeZones.clear();
		lines.clear();
		journals.clear();
	}
	@Override
	synchronized public CalendarItem[] parseToMultipleCalendarItem(String rfc) throws Exception {
		empty();
		StringReader reader = new StringReader(rfc);
		return parseToMultipleCalendarItem(reader);
	}
	@Override
	synchronized public CalendarItem[] parseToMultipleCalendarItem(Reader reader) throws Exception {
		empty();
		BufferedReader bufferedReader = new BufferedReader(reader);
		String line = null;
		int counter = 0;
		// A line starting with a space or tab continues the previous stored line. counter is the number
		// of lines stored so far, so counter-1 is the last one.
		while((line = bufferedReader.readLine())!=null) {
			if(line.startsWith(" ") || line.startsWith("\t")){
				// Several continuation lines in a row all join the same index, because counter
				// only advances for stored lines.
				unFolding(line, counter-1);
			} else {
				lines.add(line);
				counter++;
			}
		}
		// The caller's reader is closed here, after the last line has been read.
		reader.close();
		processLines(lines);
		return returnResult();
	}

	/**
	 * The single leading fold character of the continuation is dropped before joining, e.g. "SUMMARY:ab"
	 * plus " cd" gives "SUMMARY:abcd".
	 */
	private void unFolding(String line, int number){
		StringBuffer buf = new StringBuffer((String)lines.get(number));
		buf.append(line.substring(1));
		lines.set(number, new String(buf));
	}


	/**
	 * Rejects empty or wrongly started input, then runs the time-zone pass over all lines before
	 * the general pass, so every VTIMEZONE is in timeZones before any END:VCALENDAR copies it.
	 */
	private void processLines(ArrayList stringlines) throws ServiceException {
		if(stringlines.size() == 0) {
			empty();
			// Code 9 means there were no lines at all, e.g. an empty string or reader.
			throw new ServiceException("this calendar is corrupted, size is 0", 9);
		}
		String firstLine = (String)stringlines.get(0);
		// Only the first line is trimmed and compared ignoring case, so " begin:vevent" passes;
		// every later match is a case-sensitive startsWith.
		if(!(firstLine.trim().equalsIgnoreCase("BEGIN:VCALENDAR") ||
		     firstLine.trim().equalsIgnoreCase("BEGIN:VEVENT") ||
		     firstLine.trim().equalsIgnoreCase("BEGIN:VTODO") ||
		     firstLine.trim().equalsIgnoreCase("BEGIN:VFREEBUSY") ||
		     firstLine.trim().equalsIgnoreCase("BEGIN:VTIMEZONE") ||
		     firstLine.trim().equalsIgnoreCase("BEGIN:VJOURNAL")  
		)) {
			empty();
			throw new ServiceException("file is not begin with valid calendar component! "+firstLine, 10);
		}
		for(int i=0; i<stringlines.size(); i++) {
			String line = (String)stringlines.get(i);
			if(line != null)
				processVTimeZones(line, i);
		}	
		// Lines nulled by the first pass are skipped here, so time-zone properties are not applied
		// again to other components.
		for(int i=0; i<stringlines.size(); i++) {
			String line = (String)stringlines.get(i);
			if(line !=null)
				processLine(line);
		}

	}
	
	/**
	 * Builds VTIMEZONE components on the stack. BEGIN:VTIMEZONE pushes a VTimeZone, and
	 * BEGIN:STANDARD or BEGIN:DAYLIGHT pushes a Standardc above it; their END lines pop it and
	 * attach it to the zone below. Only this pass pushes, so with well-nested input the stack is
	 * empty outside a time-zone block. Matching here uses the raw line, without the escape
	 * translation that processLine applies.
	 */
	private void processVTimeZones(String line, int i) throws ServiceException {
		try {
			if(line.startsWith("BEGIN:VTIMEZONE")) {
				VTimeZone vtz = new VTimeZone();
				componentStack.push(vtz);
				// Mark the line as consumed instead of removing it, so indices stay valid.
				lines.set(i, null);
			} else if(line.startsWith("END:VTIMEZONE")) {
				VTimeZone vtz = (VTimeZone)componentStack.pop();
				VTimeZoneManager.registerVTimeZone(vtz);
				// The object VTimeZoneManager returns for the TZID after registration is stored,
				// not vtz itself.
				timeZones.put(vtz.getTZID(),
				    VTimeZoneManager.getVTimeZone(vtz.getTZID()));
				lines.set(i, null);
			} else if(line.startsWith("TZID")) {
				VTimeZone vtz = (VTimeZone)componentStack.peek();
				// There are two formats of TZID, one quoted, the other not.
				String tzid = line.substring("TZID:".length());
				if(tzid.startsWith("\"") && tzid.endsWith("\""))
					tzid = tzid.substring(1, tzid.length()-1);
				vtz.setTZID(tzid);
				lines.set(i, null);
			} else if(line.startsWith("BEGIN:STANDARD")) {
				VTimeZone.Standardc stand = new VTimeZone.Standardc("STANDARD");
				componentStack.push(stand);
				lines.set(i, null);
			} else if(line.startsWith("BEGIN:DAYLIGHT")) {
				VTimeZone.Standardc daylight = new VTimeZone.Standardc("DAYLIGHT");
				componentStack.push(daylight);
				lines.set(i, null);
			} else if(line.startsWith("END:STANDARD")) {
				VTimeZone.Standardc stand = (VTimeZone.Standardc)componentStack.pop();
				// If the stack is empty after the pop, the error becomes ServiceException 11. A
				// non-zone on top gives a ClassCastException, which is only logged.
				VTimeZone vtz = (VTimeZone)componentStack.peek();
				vtz.setStandardc(stand);
				lines.set(i, null);
			} else if(line.startsWith("END:DAYLIGHT")) {
				VTimeZone.Standardc daylight = (VTimeZone.Standardc)componentStack.pop();

				VTimeZone vtz = (VTimeZone)componentStack.peek();
				vtz.setDaylight(daylight);
				lines.set(i, null);
			} else if(line.startsWith("TZNAME")) {
				// TZNAME and the offsets apply to the STANDARD or DAYLIGHT block on top. Directly
				// under a zone the cast fails and the line is logged without being nulled, and
				// processLine has no TZNAME branch, so it is then ignored.
				VTimeZone.Standardc stand = (VTimeZone.Standardc)componentStack.peek();
				stand.setTZName(line.substring("TZNAME:".length()));
				lines.set(i, null);
			} else if(line.startsWith("TZOFFSETFROM")) {
				VTimeZone.Standardc stand = (VTimeZone.Standardc)componentStack.peek();
				stand.setOffsetFrom(line.substring("TZOFFSETFROM:".length()));
				lines.set(i, null);
			} else if(line.startsWith("TZOFFSETTO")) {
				VTimeZone.Standardc stand = (VTimeZone.Standardc)componentStack.peek();
				stand.setOffsetTo(line.substring("TZOFFSETTO:".length()));
				lines.set(i, null);
			} else if(line.startsWith("TZURL")) {
				VTimeZone vtz = (VTimeZone)componentStack.peek();
				vtz.setTZURL(line.substring("TZURL:".length()));
				lines.set(i, null);
			} else if(line.startsWith("DTSTART")) {
				// Only a DTSTART inside a time zone component is handled here.
				if(componentStack.size() != 0) {
					VTimeZone.Standardc item = (VTimeZone.Standardc)componentStack.peek();
					item.setStartTime(new DateTime(
					    line.substring("DTSTART:".length())));
					lines.set(i, null);
				}
			} else if(line.startsWith("COMMENTS") ||
			          line.startsWith("RDATE") ||
			          line.startsWith("RRULE") ||
			          line.startsWith("X-") ||
			          line.startsWith("LAST-MODIFIED")) {
				// Step0: check if empty()
				if(componentStack.size() != 0) {
					// Step1: invocation processLine()
					processLine(line);
					// Step2: clean current occupied data
					lines.set(i, null);
				}
			}
		} catch (IllegalArgumentException iae) {
			// On any caught error the line has not been nulled yet, so the second pass sees it
			// again.
			logger.log(Level.WARNING, "this line has some minor errors\n" + line);
		} catch (EmptyStackException ese) {
			// A BEGIN/END mismatch aborts the whole parse with code 11 without calling empty();
			// the next parse clears the leftovers on entry.
			throw new ServiceException("nested calendar components\n "+line, 11);
		} catch (Exception e) {
			logger.log(Level.WARNING, "this line has some errors\n" + line +e.getMessage());
		}
	}

	/**
	 * Dispatches on the property-name prefix in the order written, so the first matching
	 * startsWith wins. For example, DTEND is tested before DUE. Values are cut at the fixed length
	 * of the name plus colon, so for a line with parameters, such as DTSTART;TZID=..., the text
	 * after the first eight characters, parameters included, is passed on.
	 */
	private void processLine(String line) throws ServiceException {
		if(line == null) return;
		// Escape translation happens before matching, and only in this pass.
		line = ParserUtil.transEscapechar(line);
		try {
			if(line.startsWith("BEGIN:VCALENDAR")){
				VCalendar vCal = new VCalendar();
				componentStack.push(vCal);
			} else if(line.startsWith("CALSCALE")) {
				VCalendar vCal = (VCalendar)componentStack.peek();
				vCal.setCalScale(line.substring("CALSCALE:".length()));
			} else if(line.startsWith("METHOD")) {
				VCalendar vCal = (VCalendar)componentStack.peek();
				vCal.setMethod(line.substring("METHOD:".length()));
			} else if(line.startsWith("PRODID")) {
				VCalendar vCal = (VCalendar)componentStack.peek();
				vCal.setProductID(line.substring("PRODID:".length()));
			} else if(line.startsWith("VERSION")) {
				VCalendar vCal = (VCalendar)componentStack.peek();
				vCal.setVersion(line.substring("VERSION:".length()));
			} else if(line.startsWith("ATTACH")) {
				//TODO implement attach function
				CalendarItem item = (CalendarItem)componentStack.peek();
			} else if(line.startsWith("CATEGORIES")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				String value = line.substring("CATEGORIES:".length());
				// A value whose first character is a comma is stored whole as one category.
				// Otherwise it is split on commas: "a,b" gives a and b, and StringTokenizer skips
				// the empty piece in "a,,b".
				if(value.indexOf(",") == 0) {
					item.addCategory(value);
				} else {
					StringTokenizer token = new StringTokenizer(value, ",");
					while(token.hasMoreTokens()) {
						String t = token.nextToken();
						item.addCategory(t);
					}
				}
			} else if(line.startsWith("CLASS") && line.length()>"CLASS:".length()){
			        // an empty tag such as "CLASS:" is ignored
				CalendarItem item = (CalendarItem)componentStack.peek();
				// valueOf needs the exact constant name, so a value in another case or with extra
				// spaces throws IllegalArgumentException and is only logged.
				item.setClassification(CalendarItem.Classification.valueOf(line.substring("CLASS:".length())));
			} else if(line.startsWith("COMMENTS")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.addComment(line.substring("COMMENTS:".length()));
			} else if(line.startsWith("DESCRIPTION")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setDescription(line.substring("DESCRIPTION:".length()));
			} else if(line.startsWith("GEO")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setGeo(new Geo(line.substring("GEO:".length())));
			} else if(line.startsWith("LOCATION")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setLocation(line.substring("LOCATION:".length()));
			} else if(line.startsWith("PERCENT-COMPLETE")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				// The cast limits PERCENT-COMPLETE to a VTodo; on another item the
				// ClassCastException is logged and the value is dropped.
				VTodo todo = (VTodo)item;
				todo.setPercent(Integer.parseInt(
				    line.substring("PERCENT-COMPLETE:".length())));
			} else if(line.startsWith("PRIORITY")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				// A non-numeric value raises NumberFormatException, an IllegalArgumentException,
				// which is logged as a minor error.
				item.setPriority(Integer.parseInt(
				    line.substring("PRIORITY:".length())));
			} else if(line.startsWith("RESOURCES")){
				CalendarItem item = (CalendarItem)componentStack.peek();
				String value = line.substring("RESOURCES:".length());
				if(value.indexOf(",") == 0) {
					item.addResource(value);
				} else {
					StringTokenizer token = new StringTokenizer(value, ",");
					while(token.hasMoreTokens()) {
						String t = token.nextToken();
						item.addResource(t);
					}
				}
			} else if(line.startsWith("STATUS")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setStatus(CalendarItem.ItemStatus.fromString(
				    line.substring("STATUS:".length())));
			} else if(line.startsWith("SUMMARY")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setSummary(line.substring("SUMMARY:".length()));
			} else if(line.startsWith("COMPLETED")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				VTodo todo = (VTodo)item;
				DateTime t = new DateTime(
				    line.substring("COMPLETED:".length()));
				todo.setDtCompleted(t);
			} else if(line.startsWith("DTEND")) {
				// A DTEND with nothing after the colon is skipped; because of trim, "DTEND:   "
				// also counts as empty.
				if(line.trim().length() > "DTEND:".length()) {
					CalendarItem item = (CalendarItem)componentStack.peek();
					DateTime t = new DateTime(line.substring("DTEND:".length()));
					item.setEndTime(t);
				}
			} else if(line.startsWith("DUE")) {
				VTodo todo = (VTodo)componentStack.peek();
				DateTime t = new DateTime(line.substring("DUE:".length()));
				todo.setDueTime(t);
			} else if(line.startsWith("DTSTART")) {
				if(line.trim().length() > "DTSTART:".length()) {
					CalendarItem item = (CalendarItem)componentStack.peek();
					DateTime t = new DateTime(
					    line.substring("DTSTART:".length()));
					item.setStartTime(t);
				}
			} else if(line.startsWith("DURATION")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setDuration(new Duration(
				    line.substring("DURATION:".length())));
			} else if(line.startsWith("FREEBUSY")) {
				// The FREEBUSY, ATTENDEE, ORGANIZER, TRIGGER and RRULE parsers receive the whole
				// line, name and parameters included, while most other branches pass only the text
				// after the name.
				FreeBusy[] fbs = FreeBusy.fromRFC2445(line);
				VFreeBusy vfb = (VFreeBusy)componentStack.peek();
				for(int i=0; i<fbs.length; i++)
					vfb.addFreeBusy(fbs[i]);
			} else if(line.startsWith("TRANSP")) {
				VEvent event = (VEvent)componentStack.peek();
				// Only the suffix is checked: TRANSP:TRANSPARENT sets true, and TRANSP:OPAQUE or
				// any other value sets false.
				if(line.endsWith("TRANSPARENT")) {
					event.setTransparent(true);
				} else {
					event.setTransparent(false);
				}
			} else if(line.startsWith("ATTENDEE")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.addAttendee(new Attendee(line));
			} else if(line.startsWith("CONTACT")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.addContact(line.substring("CONTACT:".length()));
			} else if(line.startsWith("ORGANIZER")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setOrganizer(new Organizer(line));
			} else if(line.startsWith("RECURRENCE-ID")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				DateTime t =new DateTime(
				    line.substring("RECURRENCE-ID:".length()));
				item.setRecurrenceID(t);
			} else if(line.startsWith("RELATED-TO")) {
				// TODO RELATED-TO is not parsed yet.
			} else if(line.startsWith("URL")){
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setUrl(line.substring("URL:".length()));
			} else if(line.startsWith("UID")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setID(line.substring("UID:".length()));
			} else if(line.startsWith("EXDATE")){
				CalendarItem item = (CalendarItem)componentStack.peek();
				DateTime t = new DateTime(line.substring("EXDATE:".length()));
				item.addExceptionDate(t);
			} else if(line.startsWith("EXRULE")) {
				RecurrenceRule rule = RecurrenceRule.fromRFC2445(
				    line.substring("EXRULE:".length()));
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.addExceptionRule(rule);
			} else if(line.startsWith("RDATE")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				DateTime t = new DateTime(line.substring("RDATE:".length()));
				item.addRecurrenceDate(t);
			} else if(line.startsWith("RRULE")) {
				RecurrenceRule rule = RecurrenceRule.fromRFC2445(line);
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.addRecurrenceRule(rule);
			} else if(line.startsWith("ACTION")) {
				VAlarm alarm = (VAlarm)componentStack.peek();
				alarm.setAction(CalendarItem.Action.valueOf(
				    line.substring("ACTION:".length())));
			} else if(line.startsWith("REPEAT")) {
				VAlarm alarm = (VAlarm)componentStack.peek();
				alarm.setRepeat(Integer.parseInt(
				    line.substring("REPEAT:".length())));
			} else if(line.startsWith("TRIGGER")) {
				VAlarm alarm = (VAlarm)componentStack.peek();
				Trigger trigger = new Trigger(line);
				alarm.setTrigger(trigger);
			} else if(line.startsWith("CREATED")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				DateTime t = new DateTime(line.substring("CREATED:".length()));
				item.setDtCreated(t);
			} else if(line.startsWith("DTSTAMP")) {
				if(line.trim().length() > "DTSTAMP:".length()) {
					CalendarItem item = (CalendarItem)componentStack.peek();
					DateTime t = new DateTime(
					    line.substring("DTSTAMP:".length()));
					item.setDtStamp(t);
				}
			} else if(line.startsWith("LAST-MODIFIED")) {
				if(line.trim().length() > "LAST-MODIFIED:".length()) {
					CalendarItem item = (CalendarItem)componentStack.peek();
					DateTime t = new DateTime(
					    line.substring("LAST-MODIFIED:".length()));
					item.setDtLastModified(t);
				}
			} else if(line.startsWith("SEQUENCE")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setSequenceNumber(Integer.parseInt(
				    line.substring("SEQUENCE:".length())));

			} else if(line.startsWith("X-")) {
				// Splits at the first colon, so X-A:b:c gives name X-A and value b:c. A line with
				// no colon throws StringIndexOutOfBoundsException, which is logged.
				int i = line.indexOf(":");
				String xProName = line.substring(0,i);
				String xProValue = line.substring(i+1);
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.setXProperty(xProName, xProValue);
			} else if(line.startsWith("REQUEST-STATUS")) {
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.addRequestStatus(
				    line.substring("REQUEST-STATUS:".length()));
			} else if(line.startsWith("BEGIN:VEVENT")) {
				VEvent event = new VEvent();
				componentStack.push(event);
			} else if(line.startsWith("BEGIN:VTODO")) {
				VTodo todo = new VTodo();
				componentStack.push(todo);
			} else if(line.startsWith("BEGIN:VJOURNAL")) {
				VJournal journal = new VJournal();
				componentStack.push(journal);
			} else if(line.startsWith("BEGIN:VFREEBUSY")) {
				VFreeBusy freebusy = new VFreeBusy();
				componentStack.push(freebusy);
			} else if(line.startsWith("BEGIN:VALARM")) {
				// The alarm is built with its enclosing item, which stays below it on the stack
				// until END:VALARM pops the alarm and attaches it to that same item.
				CalendarItem item = (CalendarItem)componentStack.peek();
				VAlarm alarm = new VAlarm(item);
				componentStack.push(alarm);
			} else if(line.startsWith("END:VEVENT")) {
				// The pop happens before the cast. An END that does not match the open component
				// therefore removes it, and the ClassCastException is only logged.
				VEvent event = (VEvent)componentStack.pop();
				events.add(event);
			} else if(line.startsWith("END:VTODO")) {
				VTodo todo = (VTodo)componentStack.pop();
				todos.add(todo);
			} else if(line.startsWith("END:VJOURNAL")) {
				VJournal journal = (VJournal)componentStack.pop();
				journals.add(journal);
			} else if(line.startsWith("END:VFREEBUSY")) {
				VFreeBusy freebusy = (VFreeBusy)componentStack.pop();
				freebusys.add(freebusy);
			} else if(line.startsWith("END:VALARM")) {
				VAlarm alarm = (VAlarm)componentStack.pop();
				CalendarItem item = (CalendarItem)componentStack.peek();
				item.addAlarm(alarm);
			} else if(line.startsWith("END:VCALENDAR")) {
				// Moves every component collected since the previous END:VCALENDAR into this
				// calendar and clears the lists. For example, calendars holding two events and one
				// event end up with two and one, not two and three.
				VCalendar vCal = (VCalendar)componentStack.pop();
				if(events.size() > 0 && vCal != null) {
					vCal.addEvents(events);
					events.clear();
				}
				if(todos.size() > 0 && vCal != null) {
					vCal.addTodos(todos);
					todos.clear();
				}
				if(freebusys.size()>0 && vCal != null) {
					vCal.addVFreeBusys(freebusys);
					freebusys.clear();
				}
				// Every zone from the first pass is still in timeZones here. The first calendar to
				// close receives them all, and later calendars get none because the map is
				// cleared.
				if(timeZones.size()>0 && vCal != null) {
					Iterator it = timeZones.keySet().iterator();
					while(it.hasNext()){
						String key=(String)it.next();
						VTimeZone vtz = (VTimeZone)timeZones.get(key);
						vCal.addTimeZone(vtz);
					}
					timeZones.clear();
				}
				if(journals.size()>0 && vCal != null) {
					vCal.addJournals(journals);
					journals.clear();
				}
				// Calendars are kept in the order of their END lines.
				vCals.add(vCal);
			}
		} catch (IllegalArgumentException iae) {
			logger.log(Level.WARNING, "this line has some minor errors\nThis line is "+line);
		} catch(EmptyStackException ese) {
			throw new ServiceException("nested calendar components\n "+line, 11);
		} catch (Exception e) {
			logger.log(Level.WARNING, "this line has some errors\nThis line is "+line+"\n"+e.getMessage());
		}
	}

	/**
	 * With at least one calendar, only the calendars are returned, and components left in the
	 * lists after the last END:VCALENDAR are dropped by empty(). Otherwise the loose components
	 * are returned as one flat array.
	 */
	private CalendarItem[] returnResult() {
		if(vCals.size() >0) {
			CalendarItem[] res = new CalendarItem[vCals.size()];
			vCals.toArray(res);
			empty();
			return res;
		}
		ArrayList list = new ArrayList();
		if(timeZones.size()>0) {
			Iterator it = timeZones.keySet().iterator();
			while(it.hasNext()){
				String s = (String)it.next();
				VTimeZone vtz = (VTimeZone)timeZones.get(s);
				list.add(vtz);
			}
		}
		if(events.size()>0) {
			list.addAll(events);
		}
		if(todos.size()>0) {
			list.addAll(todos);
		}
		if(freebusys.size()>0) {
			list.addAll(freebusys);
		}
		if(journals.size()>0) {
			list.addAll(journals);
		}
		CalendarItem[] res =new CalendarItem[list.size()];
		list.toArray(res);
		// Clearing after the copy leaves the instance empty, so the returned array is the only
		// holder of the results.
		empty();
		return res;
	}
}
