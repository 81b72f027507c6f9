/*
 * Models an iCalendar VTIMEZONE and converts between it and java.util.TimeZone. Building from a
 * TimeZone fills a STANDARD component and, when the zone uses daylight time, a DAYLIGHT component,
 * both with whole-hour offset strings. getTimeZone goes the other way: it parses those strings and
 * the yearly BYMONTH/BYDAY rules into a SimpleTimeZone. The tz field caches the converted zone,
 * and the component setters clear it so the next getTimeZone rebuilds it from the components.
 * toRFC2445 writes the zone's own properties, then the standard and daylight parts, inside one
 * VTIMEZONE block.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** 
 * VTimeZone class represent a time zone component 
 */
public class VTimeZone extends CalendarItem {

	public static final String RFC2445_TAG = "VTIMEZONE";
	
	private static final String STANDARD = "STANDARD";
	private static final String DAYLIGHT = "DAYLIGHT";
	
	private Standardc standard;
	private Standardc daylight;
	private TimeZone tz;
	
	/**
	 * Holds one STANDARD or DAYLIGHT sub-component; the type string is kept exactly as given and
	 * written back as the component name.
	 */
	public static class Standardc extends CalendarItem {

		private String type;	
		public Standardc(String componentType)  {
			// The check ignores case, so "standard" is accepted; any other name is refused before
			// the object can be used.
			if(!componentType.equalsIgnoreCase(STANDARD)&&!componentType.equalsIgnoreCase(DAYLIGHT))
				throw new IllegalArgumentException("Should be " + STANDARD + " or " + DAYLIGHT + ", " +
						"but it is " + componentType);
			this.type = componentType;
		}

		public int getItemType() {
			return 64;
		}
	
		public void toRFC2445(RFC2445Stream out) {
			out.beginComponent(type);
			super.toRFC2445(out);
			out.endComponent();		
		}
	}

	public VTimeZone() {
		this(null);
	}
	
	/**
	 * Offsets are taken in whole hours because integer division drops minutes, so a raw offset of
	 * 19800000 ms becomes 5 and is written "+0500". The standard part goes from offsetto plus the
	 * DST savings to offsetto, and the daylight part reverses the pair. For example, a raw offset
	 * of -18000000 with savings of 3600000 gives standard from "-0400" to "-0500".
	 */
	VTimeZone(TimeZone tz) {
		if(tz==null) tz = TimeZone.getDefault();
		this.tz = tz;
		setTZID(tz.getID());
		int offsetto = tz.getRawOffset()/3600000;
		int dst = tz.getDSTSavings()/3600000;
		int offsetFrom = offsetto + dst; 

		String tzoffsetto = getOffsetString(offsetto);
		String tzoffsetfrom = getOffsetString(offsetFrom);

		standard = new Standardc(STANDARD);
		standard.setTZName(tz.getID());
		standard.setOffsetFrom(tzoffsetfrom);
		standard.setOffsetTo(tzoffsetto);		
		standard.setStartTime(DateTime.START);
		
		if(tz.useDaylightTime()) {
		
			daylight = new Standardc(DAYLIGHT);
			daylight.setTZName(tz.getID());
			daylight.setOffsetFrom(tzoffsetto);
			daylight.setOffsetTo(tzoffsetfrom);
			daylight.setStartTime(DateTime.START);
		}	
	}

	/**
	 * Formats signed hours as a sign, two digits and "00": -5 gives "-0500", 10 gives "+1000" and
	 * 0 gives "+0000".
	 */
	private static String getOffsetString(int offsetto) {
		StringBuffer buffer = new StringBuffer();
		if(offsetto<0) buffer.append("-");
		else buffer.append("+");
		if(Math.abs(offsetto)<10) buffer.append("0");
		buffer.append(Math.abs(offsetto));
		buffer.append("00");
		return buffer.toString();
	}
		
	public int getItemType() {
		return 32;
	}
	
	/**
	 * Returns the cached zone if there is one and otherwise rebuilds it. Only the two characters
	 * after the sign of each offset are read, so minutes are ignored: "-0500" gives "-05", which
	 * is -5 hours or -18000000 ms.
	 */
	public TimeZone getTimeZone() {
		if(tz!=null) return tz;
		
		// With only a daylight part, a standard part is made by swapping the daylight offsets;
		// with neither part, the zone cannot be built.
		if(standard==null) {
			if(daylight==null) throw new IllegalArgumentException("this VTimezone is not valid");
			standard = new Standardc(STANDARD);
			standard.setOffsetFrom(daylight.getOffsetTo());
			standard.setOffsetTo(daylight.getOffsetFrom());
			standard.setTZName(daylight.getTZName());
			standard.setStartTime(daylight.getStartTime());
		}
		String tzname = getTZID();
		String offsetTo = null;
		String offsetFrom = null;
		if(standard.getOffsetTo().startsWith("-")) offsetTo = standard.getOffsetTo().substring(0, 3);
		else offsetTo = standard.getOffsetTo().substring(1, 3);
		int rawOffset = Integer.parseInt(offsetTo)*3600000;
		if(standard.getOffsetFrom().startsWith("-")) 
		   offsetFrom = standard.getOffsetFrom().substring(0, 3);
		else offsetFrom = standard.getOffsetFrom().substring(1, 3);
		int rawOffsetfrom = Integer.parseInt(offsetFrom)*3600000;
		int saving = Math.abs(rawOffset-rawOffsetfrom);
		// When there is no daylight part, or both offsets are equal, the result is a zone without
		// DST rules.
		if(daylight==null||saving==0) tz = new SimpleTimeZone(rawOffset, tzname);
		else {
			int startMonth = 0, startDay = 0, startDayOfWeek = 0;
			int endMonth = 0, endDay=0, endDayOfWeek = 0;
			int startTime = calculateStartTime(standard.getStartTime());
			int endTime = calculateStartTime(standard.getStartTime());
			// From each yearly rule only the first BYMONTH value and the first BYDAY value and day
			// order are used, and a later rule overwrites an earlier one. The daylight rules give
			// the DST start and the standard rules give its end.
			if(daylight.getRecurrenceRules()!=null) {
				ArrayList rules = daylight.getRecurrenceRules();
				for(int i=0;i<rules.size();i++) {
					RecurrenceRule rule = (RecurrenceRule)rules.get(i);
					if(rule.getFrequency()!=RecurrenceRule.Frequency.YEARLY)
						throw new IllegalArgumentException("this VTimezone is not valid");
					for(int j=0;j<rule.getRecurByLists().length;j++) {
						RecurByList byList = rule.getRecurByLists()[j];
						if(byList.getType()==RecurByList.Type.BYMONTH) 
							startMonth = byList.getValues()[0];
						if(byList.getType()==RecurByList.Type.BYDAY) {
							startDayOfWeek = byList.getValues()[0];
							startDay = byList.getDayOrders()[0];
						}
					}
				}
			}
			if(standard.getRecurrenceRules()!=null) {
				ArrayList rules = standard.getRecurrenceRules();
				for(int i=0;i<rules.size();i++) {
					RecurrenceRule rule = (RecurrenceRule)rules.get(i);
					if(rule.getFrequency()!=RecurrenceRule.Frequency.YEARLY)
						throw new IllegalArgumentException("this VTimezone is not valid");
					for(int j=0;j<rule.getRecurByLists().length;j++) {
						RecurByList byList = rule.getRecurByLists()[j];
						if(byList.getType()==RecurByList.Type.BYMONTH) 
							endMonth = byList.getValues()[0];
						if(byList.getType()==RecurByList.Type.BYDAY) {
							endDayOfWeek = byList.getValues()[0];
							endDay = byList.getDayOrders()[0];
						}
					}
				}
			}
			// Months are reduced by one because SimpleTimeZone counts them from zero, so BYMONTH 3
			// becomes 2.
			tz = new SimpleTimeZone(rawOffset, tzname, startMonth-1,
					startDay, startDayOfWeek, startTime, endMonth -1 ,
					endDay, endDayOfWeek, endTime, saving);
		}
		return tz;
	}
	
	/**
	 * Keeps the cached TimeZone's id in step with the component's TZID.
	 */
	public void setTZID(String tzid) {
		super.setTZID(tzid);
		if(tz!=null) tz.setID(tzid);
	}

	public void toRFC2445(RFC2445Stream out) {
		out.beginComponent(RFC2445_TAG);
		super.toRFC2445(out);
		if(standard!=null) standard.toRFC2445(out);
		if(daylight!=null) daylight.toRFC2445(out);
		out.endComponent();
        }

	/**
	 * Clearing tz forces the next getTimeZone to rebuild the zone from the new component.
	 */
	public void setStandardc(Standardc standard) {
		this.standard = standard;
		tz = null;
	}

	public void setDaylight(Standardc daylight) {
		this.daylight = daylight;
		tz = null;
	}

	public Standardc getStandardc() {
		return standard;
	}

	public Standardc getDaylight() {
		return daylight;
	}

	/**
	 * Returns the milliseconds between dt and dt.startOfTheDay(), narrowed to an int.
	 */
	public static int calculateStartTime(DateTime dt) {
		DateTime weeHours = dt.startOfTheDay();
		return (int)(dt.getTime() - weeHours.getTime());
	} 

	/**
	 * Identity rests only on the TZID, so two zones with the same id but different rules are equal
	 * and share a hash.
	 */
	public int hashCode() {
        	return getTZID().hashCode();
        }

        public boolean equals(Object object) {
        	if(!(object instanceof VTimeZone)) return false;
                else {
                	VTimeZone vtz = (VTimeZone)object;
                        return this.getTZID().equals(vtz.getTZID());
                }
        }
}
