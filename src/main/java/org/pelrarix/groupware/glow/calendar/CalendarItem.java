/*
 * Provides the shared base for calendar components of the kinds listed by the type codes, holding
 * every iCalendar property in one map keyed by property name. Typed getters and setters read and
 * write that map and cast on the way out, and list-valued properties grow through
 * CalendarUtility.addElement. On top of the map sit derived views: end time and duration are
 * filled in from each other, the recurrence predicates sort an item into single, master or
 * instance, and getOccurDateTimes expands rules and dates into sorted occurrences that isInRange
 * tests against a window. toRFC2445 writes the stored properties to a stream, and clone copies the
 * map one level deep so that a copy can be edited apart from its original.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pelrarix.groupware.glow.calendar.util.CalendarUtility;
import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.Item;

/**
 * Subclasses supply only getItemType here. Every accessor works on the shared props map, so any
 * subclass can carry any property, and the type code only changes how toRFC2445 names the stored
 * end time.
 */
public abstract class CalendarItem extends HasSettableProperties implements Item
{

  /**
   * Item types, the same values as in ICalendar.
   */
  public static final int
    VCALENDAR	= 1,
    VEVENT		= 2,
    VTODO		= 4,
    VFREEBUSY	= 8,
    VJOURNAL	= 16,
    VTIMEZONE	= 32,
    VALARM		= 128;

  /**
   * These names serve both as keys into props and as the property names that toRFC2445 writes. A
   * few keys, such as ATTENDEE, VALARM, GEO and FREEBUSY, are written inline as literals instead
   * of through a constant.
   */
  public static final String
    COMMENT		= "COMMENT",
    CONTACT		= "CONTACT",
    DTSTAMP		= "DTSTAMP",
    DTSTART		= "DTSTART",
    DTEND		= "DTEND",
    DURATION	= "DURATION",
    ORGANIZER	= "ORGANIZER",
    UID			= "UID",
    URL			= "URL",
    RSTATUS		= "RSTATUS",
    ATTACH		= "ATTACH",
    CATEGORIES	= "CATEGORIES",
    CLASS		= "CLASS",
    CREATED		= "CREATED",
    DESCRIPTION	= "DESCRIPTION",
    EXDATE		= "EXDATE",
    EXRULE		= "EXRULE",
    LASTMOD		= "LAST-MODIFIED",
    RECURID		= "RECURRENCE-ID",
    RELATED		= "RELATED",
    RDATE		= "RDATE",
    RRULE		= "RRULE",
	SEQUENCE	= "SEQUENCE",
    STATUS		= "STATUS",
    SUMMARY		= "SUMMARY",
	LOCATION    = "LOCATION",
    PRIORITY    = "PRIORITY",
    RESOURCES   = "RESOURCES",
    TRANSP      = "TRANSP",
    DUE			= "DUE",
    PERCENT		= "PERCENT-COMPLETE",
    COMPLETED	= "COMPLETED",
    ACTION      = "ACTION",
    REPEAT      = "REPEAT",
	TRIGGER     = "TRIGGER",
	CALSCALE    = "CALSCALE",
	METHOD      = "METHOD",
	PRODID      = "PRODID",
	VERSION     = "VERSION",
	TZID        = "TZID",
	TZURL       = "TZURL",
	TZOFFSETFROM   = "TZOFFSETFROM",
	TZOFFSETTO     = "TZOFFSETTO",			
	TZNAME      = "TZNAME";

  /**
   * Stored under CLASS, and written by toRFC2445 with the constant's own name.
   */
  public static enum Classification {
	CONFIDENTIAL,
	PRIVATE,
	PUBLIC;
  };
	
  /**
   * NEEDS-ACTION and IN-PROCESS contain hyphens, which Java constants cannot hold. fromString and
   * toString therefore map between the underscore names and the hyphenated text, while the other
   * values keep their constant names unchanged.
   */
  public static enum ItemStatus {
	CANCELLED,
	TENTATIVE,
    CONFIRMED,
	NEEDS_ACTION,
	COMPLETED,
	IN_PROCESS,
	DRAFT,
	FINAL;
	
	/**
	 * Accepts the exact constant name first, then the two hyphenated spellings ignoring case, and
	 * returns null for anything else.
	 */
	public static ItemStatus fromString( String s )
	{
	  ItemStatus itemStat = null;
	  
	  try {
		// valueOf is case-sensitive and throws IllegalArgumentException for an unknown name. A
		// null s makes valueOf throw NullPointerException, which is not caught here.
		itemStat = valueOf( s );
	  }
	  catch( IllegalArgumentException iae ) {
		// Example: "needs-action" fails valueOf, then matches here ignoring case and yields
		// NEEDS_ACTION. "needs_action" fails both checks, so the method returns null.
		if( s.equalsIgnoreCase( "NEEDS-ACTION" ))
		  itemStat = NEEDS_ACTION;
		else if( s.equalsIgnoreCase( "IN-PROCESS" ))
		  itemStat = IN_PROCESS;
	  }
	  
	  return itemStat;
	}

	/**
	 * Produces the iCalendar spelling, so fromString(x.toString()) gives back x for every
	 * constant. toRFC2445 writes STATUS through this method.
	 */
	public String toString()
	{
	  switch( this ) {
	  case NEEDS_ACTION:
	    return "NEEDS-ACTION";
	  case IN_PROCESS:
	    return "IN-PROCESS";
	  default:
	    return super.toString();
	  }
	}
  };
	
  /**
   * Stored under ACTION for alarm items. toRFC2445 passes the enum object itself to the stream.
   */
  public static enum Action {  
  	AUDIO,
	EMAIL,
	PROCEDURE,
	DISPLAY;
  };
	
  /**
   * These are only the output spellings for TRANSP. The stored value is a Boolean, not one of
   * these strings.
   */
  private static final String TRANSPARENT = "TRANSPARENT";
  private static final String OPAQUE      = "OPAQUE";
  
  /**
   * This field is also returned as the parent folder, so an item has at most one owning calendar.
   * clone shares it rather than copying it.
   */
  private ICalendar calendar; // the calendar which contain this instance
  
  /**
   * Scalar properties map to their typed value, and repeated properties map to an ArrayList.
   * Getters cast directly, so storing any other type under a key makes the matching getter throw
   * ClassCastException. A key may also be present with a null value, which is how setEndTime and
   * setDuration clear each other.
   */
  protected Map<String, Object> props = new HashMap<String, Object>();

  public ICalendar getCalendar()
  {
	return calendar;
  }
  
  
  public void setCalendar( ICalendar calendar )
  {
	this.calendar = calendar;
  }
  
  public DateTime getDtStamp()
  { return (DateTime) props.get( DTSTAMP); }
  
  public void setDtStamp( DateTime dtstamp )
  { props.put( DTSTAMP, dtstamp); }
  
  public DateTime getStartTime()
  { return (DateTime) props.get( DTSTART); }
    
  public void setStartTime( DateTime dtstart )
  { props.put( DTSTART, dtstart); }
    
  // getRFCEndTime returns the stored DTEND only, while getEndTime
  // derives the end from DTSTART and DURATION when DTEND is absent.
  
  /**
   * Get VEvent.DTEND property in RFC2445 
   * @return the stored DTEND, or null
   */
  public DateTime getRFCEndTime()
  { return (DateTime) props.get( DTEND); }

  /**
   * Get calculated "end time" of an item.
   * It is for Timed-Events only, such as VEvent, VJournal and VTodo.
   * @return DTEND, or DTSTART adjusted by DURATION, or DTSTART for
   *         an all-day item without duration
   */
  public DateTime getEndTime()
  { 
	// Derivation order: a stored DTEND wins. Otherwise a missing DTSTART gives null, a stored
	// DURATION gives DTSTART adjusted by it, and no DURATION gives DTSTART for an all-day start.
	DateTime dtend = (DateTime) props.get( DTEND); 
	DateTime dtstart;
	Duration duration;
	
	if( dtend == null)
	{
	  dtstart = (DateTime) props.get( DTSTART);
	  duration = (Duration) props.get( DURATION);
	  
	  if( dtstart == null)
	    return null;
	  else if( duration == null)
	  {
		// A timed start with neither DTEND nor DURATION skips this branch, so dtend stays null and
		// null is returned.
		if( dtstart.isAllDay())
		  dtend = dtstart;
	  }
	  else
		dtend = dtstart.adjust( duration);
	}
	
	return dtend;
  }

  /**
   * DTEND and DURATION are kept mutually exclusive, so that getEndTime and getDuration derive the
   * missing one instead of reading a stale value. Setting one stores null under the other's key;
   * that key stays in the map with a null value rather than being removed.
   */
  public void setEndTime( DateTime dtend )
  { 
	props.put( DTEND, dtend);
	props.put( DURATION, null);
  }
    
  public Duration getRFCDuration()
  { return (Duration) props.get( DURATION); }
      
  /**
   * Mirrors getEndTime: the stored DURATION comes first, otherwise a Duration is built from
   * DTSTART and DTEND, or null is returned when either is missing. Unlike getEndTime, there is no
   * all-day fallback.
   */
  public Duration getDuration()
  { 
	Duration duration = (Duration) props.get( DURATION); 
	DateTime dtstart, dtend;
	
	if( duration == null)
    {
	  dtstart = (DateTime) props.get( DTSTART);
	  dtend = (DateTime) props.get( DTEND);
	  
	  if( dtstart == null || dtend == null)
	    return null;
	  else
		duration = new Duration( dtstart, dtend);
    }
	  
	return duration;
  }
  
  /**
   * Clears DTEND for the same reason given at setEndTime.
   */
  public void setDuration( Duration duration )
  {
	props.put( DURATION, duration);
	props.put( DTEND, null);
  }

  public Organizer getOrganizer()
  { 
	Organizer organizer = (Organizer) props.get( ORGANIZER);
    return organizer; 
  }
    
  public void setOrganizer( Organizer organizer )
  { props.put( ORGANIZER, organizer); }
    
  public String getUrl()
  { return (String) props.get( URL); }

  public void setUrl( String url )
  { props.put( URL, url); }
    
  public String getID()
  { return (String) props.get( UID); }
    
  public void setID( String uid )
  { props.put( UID, uid); }
    
  /**
   * Attendees live under the literal key ATTENDEE. An absent list and an empty list both count as
   * having none.
   */
  public boolean hasAttendee()
  { 
	ArrayList attendees = (ArrayList) props.get( "ATTENDEE");
    return attendees != null && attendees.size() > 0; 
  }
    
  public ArrayList<Attendee> getAttendees()
  { 
	ArrayList<Attendee> attendees = (ArrayList<Attendee>) props.get( "ATTENDEE");
    return attendees;
  }
  
  /**
   * find an attendee in an item's attendee list by name.
   * this method will return null if attendee not found.
   *  
   * @param name attendee name to be found, 
   *             can be either common name or mailto
   */
  public Attendee getAttendee( String name )
  {
    if( name == null || !hasAttendee())
      return null;
  
    ArrayList attendees = (ArrayList) props.get( "ATTENDEE");
    
    if( attendees == null)
      return null;
    
    for( int i=0; i < attendees.size(); i++)
    {
      Attendee attendee = (Attendee) attendees.get( i);
      
      // for convenience, attendee name may be either common name or mailto:+++
      if( name.equals( attendee.getCommonName()) || name.equals( attendee.getValue()))
        return attendee;
    }
    
    return null;
  }
    
  /**
   * Adds through CalendarUtility.addElement under the same ATTENDEE key that getAttendees reads.
   * The other add methods below follow this pattern, each with its own key.
   */
  public void addAttendee( Attendee attendee )
  { 
    CalendarUtility.addElement( props, "ATTENDEE", attendee); 
  }
  
  /**
   * Replaces the whole list. Passing null leaves the key present with a null value, which
   * hasAttendee treats as no attendees.
   */
  public void setAttendees( ArrayList<Attendee> attendees )
  { props.put( "ATTENDEE", attendees ); }
  
  public boolean hasComment()
  { 
	ArrayList comments = (ArrayList) props.get( COMMENT);
    return comments != null && comments.size() > 0; 
  }
    
  public ArrayList<String> getComments()
  { 
	ArrayList<String> comments = (ArrayList<String>) props.get( COMMENT); 
	return comments;
  }
    
  public void addComment( String comment )
  { 
    CalendarUtility.addElement( props, COMMENT, comment);
  }
  
  public void setComments( ArrayList comments )
  { props.put( COMMENT, comments); }
  
  public ArrayList<String> getContacts()
  { 
	ArrayList<String> contacts = (ArrayList<String>) props.get( CONTACT); 
	return contacts;
  }
      
  public void addContact( String contact )
  { 
    CalendarUtility.addElement( props, CONTACT, contact);
  }
  
  public void setContacts( ArrayList<String> contacts )
  { props.put( CONTACT, contacts); }
  
  public ArrayList<String> getRequestStatus()
  { 
	  ArrayList<String> reqStats = (ArrayList<String>) props.get( RSTATUS); 
	  return reqStats;
  }
  
  public void addRequestStatus( String reqStat )
  { 
    CalendarUtility.addElement( props, RSTATUS, reqStat);
  }
  
  public void setRequestStatus( ArrayList<String> reqStats )
  { props.put( RSTATUS, reqStats); }

  public Classification getClassification()
  {   
	return (Classification) props.get( CLASS); 
  }
    
  public void setClassification( Classification classification )
  { props.put( CLASS, classification); }
    
  public DateTime getDtCreated()
  { return (DateTime) props.get( CREATED); }
  
  public void setDtCreated( DateTime created )
  { props.put( CREATED, created); }
    
  public String getDescription()
  { return (String) props.get( DESCRIPTION); }
  
  public void setDescription( String description )
  { props.put( DESCRIPTION, description); }
    
  public DateTime getDtLastModified()
  { return (DateTime) props.get( LASTMOD); }
  
  public void setDtLastModified( DateTime lastmod )
  { props.put( LASTMOD, lastmod); }
    
  public DateTime getRecurrenceID()
  { return (DateTime) props.get( RECURID); }
  
  public void setRecurrenceID( DateTime recurid )
  { props.put( RECURID, recurid); }
  
  /**
   * An item with RECURRENCE-ID is one occurrence of a series, whether or not it also carries rules
   * or dates.
   */
  public boolean isInstance()
  { return (getRecurrenceID() != null); }
  
  // a master item is an item which has a series of recurrence rules(or dates)
  public boolean isMaster()
  { return getRecurrenceID() == null 
  			&& (hasRecurrenceRules() || hasRecurrenceDates()); }
  
  // a single item is one that is not recurring
  public boolean isSingle()
  { return !isRecurring(); }
  
  // an item is recurring if it has a recurrence id,
  // recurrence rules or recurrence dates
  public boolean isRecurring()
  { 
	// RECURRENCE-ID is checked first, so an instance counts as recurring even with no rules or
	// dates of its own. isMaster excludes exactly that case.
	if( getRecurrenceID() != null)
	  return true;
	else
      return hasRecurrenceRules() || hasRecurrenceDates();
  }
  
  // returns -1 when SEQUENCE is not set
  public int getSequenceNumber()
  {
    // toRFC2445 writes SEQUENCE only when this value is 0 or more, so -1 acts as absent. A
    // negative value stored through setSequenceNumber is likewise never written.
    Integer seq = (Integer)props.get( SEQUENCE);
	return seq==null ? -1 : seq.intValue();
  }
  
  public void setSequenceNumber( int seq )
  { props.put( SEQUENCE, new Integer( seq) ); }
    
  public ItemStatus getStatus()
  { return (ItemStatus) props.get( STATUS); }
  
  public void setStatus( ItemStatus status )
  { props.put( STATUS, status); }
    
  public String getSummary()
  { return (String) props.get( SUMMARY); }
    
  public void setSummary( String summary )
  { props.put( SUMMARY, summary); }
    
  public ArrayList<Attachment> getAttachments()
  { 
    ArrayList<Attachment> attachs = (ArrayList<Attachment>) props.get( ATTACH);
	if( attachs == null)
	  return null;
	else
	  return attachs; 
  }
  
  public void addAttachment( Attachment attach )
  { CalendarUtility.addElement( props, ATTACH, attach); }
  
  public void setAttachments( ArrayList<Attachment> attachments )
  { props.put( ATTACH, attachments); }
    
  public ArrayList<String> getCategories()
  { 
    ArrayList<String> cats = (ArrayList<String>) props.get( CATEGORIES);
	return cats;
  }
  
  public void addCategory( String category )
  {	CalendarUtility.addElement( props, CATEGORIES, category); }
    
  /**
   * Unlike the other list setters, null removes the key here instead of storing null under it.
   */
  public void setCategories( ArrayList<String> categories )
  {
	if( categories == null)
	  props.remove( CATEGORIES); 
	else
      props.put( CATEGORIES, categories); 
  }
  
  public ArrayList<DateTime> getExceptionDates()
  { 
    ArrayList<DateTime> edates = (ArrayList<DateTime>) props.get( EXDATE);
	return edates;
  }

  public void addExceptionDate( DateTime edate )
  {	CalendarUtility.addElement( props, EXDATE, edate); }
    
  public void setExceptionDates( ArrayList<DateTime> exceptiondates )
  { props.put( EXDATE, exceptiondates); }
    
  public ArrayList<RecurrenceRule> getExceptionRules()
  { 
    ArrayList<RecurrenceRule> erules
  		= (ArrayList<RecurrenceRule>) props.get( EXRULE);
	return erules;
  }
  
  public void addExceptionRule( RecurrenceRule erule )
  {	CalendarUtility.addElement( props, EXRULE, erule); }
    
  public void setExceptionRules( ArrayList<RecurrenceRule> exceptionRules )
  { props.put( EXRULE, exceptionRules); }
    
  public ArrayList<DateTime> getRecurrenceDates()
  { 
    ArrayList<DateTime> rdates = (ArrayList<DateTime>) props.get( RDATE); 
	return rdates; 
  }
  
  public void addRecurrenceDate( DateTime rdate )
  {	CalendarUtility.addElement( props, RDATE, rdate); }
    
  
  public void setRecurrenceDates( ArrayList<DateTime> recurrenceDates )
  { props.put( RDATE, recurrenceDates); }
    
  public boolean hasRecurrenceDates()
  {
	List rdates = getRecurrenceDates();
	return rdates!=null && rdates.size() > 0;
  }
  
  public ArrayList<RecurrenceRule> getRecurrenceRules()
  { 
    ArrayList<RecurrenceRule> rrules 
  		= (ArrayList<RecurrenceRule>) props.get( RRULE); 
	return rrules;
  }
  
  public void addRecurrenceRule( RecurrenceRule rrule )
  { CalendarUtility.addElement( props, RRULE, rrule); }
  
  public void setRecurrenceRules( ArrayList<RecurrenceRule> recurrenceRules )
  { props.put( RRULE, recurrenceRules); }
  
  public boolean hasRecurrenceRules()
  {
	List rrules = getRecurrenceRules();
	return rrules != null && rrules.size() > 0;
  }
  
  public ArrayList<String> getRelatedTos()
  { 
    ArrayList<String> rels = (ArrayList<String>) props.get( RELATED); 
	return rels; 
  }
    
  public void addRelatedTo( String relatedTo )
  {	CalendarUtility.addElement( props, RELATED, relatedTo); }
  
  public void setRelatedTos( ArrayList<String> relatedTo )
  { props.put( RELATED, relatedTo); }
  
  public ArrayList<VAlarm> getAlarms()
  { 
	ArrayList<VAlarm> alarms;
	alarms = (ArrayList<VAlarm>) props.get( "VALARM");
    return alarms;
  }
  
  public void addAlarm( VAlarm alarm )
  { CalendarUtility.addElement( props, "VALARM", alarm); }
  
  public void setAlarms( ArrayList<VAlarm> alarms )
  { props.put( "VALARM", alarms); }
  
  public Geo getGeo()
  { return (Geo) props.get( "GEO"); }
  
  public void setGeo( Geo geo )
  { props.put( "GEO", geo); }
  
  public int getPriority()
  {
	// Follows the same -1-for-unset convention as getSequenceNumber. setPriority accepts any int
	// without a range check, and toRFC2445 writes only values of 0 or more.
	Integer priority = (Integer) props.get( PRIORITY);
	return priority == null ? -1 : priority.intValue(); 
  }
  
  public void setPriority( int priority )
  { props.put( PRIORITY, new Integer( priority)); }
  
  public String getLocation()
  { return (String) props.get( LOCATION); }
  
  public void setLocation( String location )
  { props.put( LOCATION, location); }
  
  public ArrayList<String> getResources()
  {
	ArrayList<String> resources;
	resources = ( ArrayList<String> ) props.get( RESOURCES );
	return resources;
  }
  
  public void addResource( String resource )
  { CalendarUtility.addElement( props, RESOURCES, resource); }
  
  public void setResources( ArrayList<String> resources )
  { props.put( RESOURCES, resources); }
  
  public boolean isTransparent()
  {
	// TRANSP is stored as a Boolean. When it is absent, the item counts as not transparent.
	Boolean isTransp = (Boolean) props.get( TRANSP ); 
	return isTransp!=null && isTransp.booleanValue();
  }
  
  public void setTransparent( boolean transp )
  { props.put( TRANSP, transp ? Boolean.TRUE : Boolean.FALSE ); }
  
  /**
   * A due time shares DTEND with the end time. For an item without DTEND it is therefore derived
   * from DTSTART and DURATION, exactly as getEndTime does.
   */
  public DateTime getDueTime()
  { return getEndTime(); }
  
  /**
   * Goes through setEndTime, so setting a due time also clears any stored DURATION.
   */
  public void setDueTime( DateTime due )
  { setEndTime( due); }
  
  public DateTime getDtCompleted()
  { return (DateTime) props.get(COMPLETED); }
  
  public void setDtCompleted( DateTime completed )
  { props.put( COMPLETED, completed); }
  
  /**
   * Depends only on PERCENT-COMPLETE being exactly 100. A COMPLETED timestamp alone does not
   * count, and an unset percent of -1 is not complete.
   */
  public boolean isCompleted()
  { return getPercent() == 100; }
  
  public int getPercent()
  {
	Integer percent = (Integer) props.get( PERCENT);
	return percent == null ? -1 : percent.intValue(); 
  }
    
  public void setPercent( int percent )
  { 
	// Values outside 0..100 are rejected before anything is stored. Through this setter,
	// getPercent therefore reports either -1 for unset or a value from 0 to 100.
	if( percent < 0 || percent > 100)
	{
	  throw new IllegalArgumentException( 
	  		"percent propertyValue must be >= 0 and <= 100");
	}
	props.put( PERCENT, new Integer( percent )); 
  }
  
  public ArrayList<FreeBusy> getFreeBusys()
  {
	ArrayList<FreeBusy> fbList 
      = (ArrayList<FreeBusy>) props.get( "FREEBUSY");
	return fbList;
  }
  
  public void setFreeBusys( ArrayList<FreeBusy> freebusys )
  { props.put( "FREEBUSY", freebusys ); }
  
  public void addFreeBusy( FreeBusy freebusy)
  { CalendarUtility.addElement( props, "FREEBUSY", freebusy); }
  
  public Trigger getTrigger()
  { return (Trigger) props.get( TRIGGER ); }
 
  public void setTrigger( Trigger trigger )
  { props.put( TRIGGER, trigger ); }
  
  public Action getAction()
  { return (Action) props.get( ACTION ); }
 
  public void setAction( Action action )
  { props.put( ACTION, action ); }
  
  public int getRepeat()
  {
	// Returns -1 when REPEAT is unset. toRFC2445 writes REPEAT only for 0 or more, and setRepeat
	// does no range check.
	Integer repeat = (Integer) props.get( REPEAT );
	if( repeat == null )
      return -1;
    else
      return repeat.intValue();
  }
 
  public void setRepeat( int repeat )
  { props.put( REPEAT, new Integer( repeat )); }
  
  public String getCalScale()
  { return (String) props.get( CALSCALE ); }
 
  public void setCalScale( String calScale)
  { props.put( CALSCALE, calScale ); }
  
  public String getMethod()
  { return (String) props.get( METHOD ); }
 
 public void setMethod( String method )
  { props.put( METHOD, method ); }
  
  public String getProductID()
  { return (String) props.get( PRODID ); }
 
 public void setProductID( String prodID)
  { props.put( PRODID, prodID ); }
  
  public String getVersion()
  { return (String) props.get( VERSION ); }
 
  public void setVersion( String version )
  { props.put( VERSION, version ); }
  
  public String getTZID()
  { return (String) props.get( TZID ); }
 
 public void setTZID( String tzid )
  { props.put( TZID, tzid ); }
  
  public String getTZName()
  { return (String) props.get( TZNAME ); }
 
 public void setTZName( String name)
  { props.put( TZNAME, name ); }
  
  public String getTZURL()
  { return (String) props.get( TZURL ); }
 
 public void setTZURL( String tzurl )
  { props.put( TZURL, tzurl ); }
  
  public String getOffsetFrom()
  { return (String) props.get( TZOFFSETFROM ); }
 
 public void setOffsetFrom( String offsetFrom )
  { props.put( TZOFFSETFROM, offsetFrom ); }
  
  public String getOffsetTo()
  { return (String) props.get( TZOFFSETTO ); }
 
 public void setOffsetTo( String offsetTo )
  { props.put( TZOFFSETTO, offsetTo ); }
  
  public Object getProperty( String propName )
  { 
    // DUE is an alias, because due times are stored under DTEND (see setDueTime), so the name is
    // mapped before the read. Only the raw stored value comes back, with none of getEndTime's
    // derivation. A null propName throws NullPointerException at equals.
    if( propName.equals( DUE ))
      propName = DTEND;
    
  	return props.get( propName ); 
   }
  
  /**
   * @return true, if en event has Recur-Rules and
   *            at least one RULE which does not specify the UNTIL element
   *            nor the COUNT element.
   * Where RECURRENCE-ID is set, no more occurrence any more.
   */
  public boolean isForever()
  {
	// A single item or a fixed instance never repeats, and RDATE lists are finite, so only rules
	// can make a series endless. The first open-ended rule found settles the answer.
	if( isSingle() || isInstance())
	  return false;
	else if( !hasRecurrenceRules())
	  return false;
	else
	{
	  List<RecurrenceRule> rrules = getRecurrenceRules();
	  for( RecurrenceRule rrule : rrules)
	  {
        if( rrule.isForever())
          return true;
	  }
	  
	  return false;
	}
  }
  
  /**
   * If any occurrence of the item fall into sepecified time range,
   * return true, otherwise false.
   */
  public boolean isInRange( DateTime start, DateTime end)
  {
	// Missing bounds widen to DateTime.START and DateTime.END. A missing DTSTART, or an end that
	// cannot be derived, is likewise treated as unbounded on that side.
	if( start == null)
	  start = DateTime.START;
	
	if( end == null)
	  end = DateTime.END;
	
	DateTime dtstart = getStartTime();
	if( dtstart == null)
      dtstart = DateTime.START;
	
	DateTime dtend = getEndTime();
	if( dtend == null)
      dtend = DateTime.END;
	
	// For a non-repeating item or an instance the test is overlap. It fails only when the item
	// starts after the range end or ends before the range start.
	if( isSingle() || isInstance())
	{
	  if( dtstart.after( end))
	    return false;
	  
	  if( dtend.before( start))
	    return false;
	  
	  return true;
	}
	else
	{
	  // For a series, only occurrences generated inside the window are examined. Each one's end is
	  // its start adjusted by the item's duration, and the first occurrence that overlaps returns
	  // true.
	  DateTime[] occurTimes = getOccurDateTimes( start, end);
	  Duration d = getDuration();
	  DateTime s, e;
	  for( int i=0; i < occurTimes.length; i++)
	  {
		s = occurTimes[ i];
		e = s.adjust( d);
		if( s.after( end) || e.before( start))
		  continue;
		else
		  return true;
	  }

	  return false;
	}
  }

  public DateTime[] getOccurDateTimes()
  {
	return getOccurDateTimes( null, null);
  }
  
  /**
   * A single item yields its DTSTART alone, without checking it against the window. A recurring
   * item yields the union of RRULE occurrences and RDATEs, minus EXRULE occurrences and EXDATEs,
   * sorted ascending. Example: an RRULE giving Monday and Tuesday, an RDATE of Wednesday and an
   * EXDATE of Tuesday produce Monday then Wednesday.
   */
  public DateTime[] getOccurDateTimes( DateTime searchStart, DateTime searchEnd)
  {
	if( getStartTime() == null)
	  return null;
	
	// An instance carrying RECURRENCE-ID is not single, so it takes the set path below. With no
	// rules or dates of its own, it yields an empty array.
	if( isSingle())
	{
      DateTime[] occurs = new DateTime[ 1];
      occurs[ 0] = getStartTime();
      return occurs;
	}
	
	// By default the window begins at DTSTART and runs to DateTime.END.
	if( searchStart == null)
	  searchStart = getStartTime();
	
	if( searchEnd == null)
	  searchEnd = DateTime.END; 
    
	// A set collapses a date produced by more than one rule, or listed again as an RDATE, as far
	// as DateTime equality treats the values as equal.
	Set occurSet = new HashSet();
    DateTime startDate = getStartTime();
    List rrules = getRecurrenceRules();
    if (rrules != null)
    {
      for (int i = 0; i < rrules.size(); i++)
      {
        RecurrenceRule rrule = (RecurrenceRule) rrules.get(i);
        List dates = rrule.getOccurDateTimes(startDate, 
            searchStart, searchEnd);
        occurSet.addAll( dates);
      }
    }
    
    List<DateTime> rdates = getRecurrenceDates();
    if( rdates != null)
    {
	  List<DateTime> rdts = new ArrayList<DateTime>();
	  DateTime rdate;
      for( int i=0; i < rdates.size(); i++)
      {
      	rdate = (DateTime)rdates.get( i);
      	// Each RDATE is re-expressed in DTSTART's time zone, the zone of the rule-generated dates
      	// it is merged with and later compared against.
      	rdate = new DateTime( rdate, startDate.getVTimeZone());
      	rdts.add( rdate);
      }
      
	  RecurrenceRule.withinStartEnd( rdts, searchStart, searchEnd);
	  occurSet.addAll( rdts);
    }
    
    // Removals run only after every addition, so a date produced both by an RRULE or RDATE and by
    // an exception is always dropped.
    List exrules = getExceptionRules();
    if (exrules != null)
    {
      for (int i = 0; i < exrules.size(); i++)
      {
        RecurrenceRule exrule = (RecurrenceRule) exrules.get(i);
        List dates = exrule.getOccurDateTimes(startDate, 
            searchStart, searchEnd);
        occurSet.removeAll(dates);
      }
    }

    List<DateTime> exdates = getExceptionDates();
    if( exdates != null) {
	  List<DateTime> exdts = new ArrayList<DateTime>();
      DateTime exdate;
      for( int i=0; i < exdates.size(); i++)
      {
        exdate = (DateTime)exdates.get( i);
        // EXDATEs get the same zone conversion as RDATEs, so that removeAll compares them in the
        // same zone as the merged dates.
        exdate = new DateTime( exdate, startDate.getVTimeZone());
     	exdts.add( exdate);
      }
	  
	  occurSet.removeAll( exdts);
    }
    
    // Sorting relies on DateTime being Comparable, since the set itself has no order.
    List dateList = new ArrayList(occurSet);
    Collections.sort( dateList);

    DateTime[] recurDates = new DateTime[dateList.size()];
    dateList.toArray(recurDates);
    return recurDates;
  }
  
  public abstract int getItemType();
  
  /**
   * The owning calendar doubles as the folder, so calling setCalendar also changes what this
   * method returns.
   */
  public Folder getParentFolder()
  { return calendar; }
  
  public boolean isFolder()
  { return false; }

  /**
   * Writes stored values only: the end comes from getRFCEndTime and DURATION from getRFCDuration,
   * so a derived end or duration is never emitted. Properties go out in this fixed order, and the
   * superclass's properties are written last.
   */
  public void toRFC2445( RFC2445Stream stream)
  {
	if( getID() != null)
	  stream.addSimpleProperty( UID, getID());
		  
	if( getStartTime() != null)
      getStartTime().toRFC2445( stream, DTSTART);
    
    // Type code 4 is VTODO, whose end is written as DUE. Every other type writes DTEND.
    if( getRFCEndTime() != null) {
      // Vtodo with DUE time propertyValue
      if( getItemType() == 4)
        getRFCEndTime().toRFC2445( stream, DUE);
      else
        getRFCEndTime().toRFC2445( stream, DTEND);
    }
    
    if( getRFCDuration() != null)
      stream.addSimpleProperty( DURATION, getRFCDuration().toRFC2445());
    
    if( getDtStamp() != null)
      getDtStamp().toRFC2445( stream, DTSTAMP);
    stream.addSimpleProperty( URL, getUrl());
    
    if( getOrganizer() != null)
      getOrganizer().toRFC2445( stream);
    
    RFC2445Stream.listToRFC2445( stream, getAttendees());
    RFC2445Stream.listToRFC2445( stream, COMMENT, getComments());
    RFC2445Stream.listToRFC2445( stream, CONTACT, getContacts());
    RFC2445Stream.listToRFC2445( stream, RSTATUS, getRequestStatus());
    stream.addSimpleProperty( CLASS, 
                              (getClassification()==null) ? null :
                             	getClassification().toString());
    
    if( getDtCreated() != null) getDtCreated().toRFC2445( stream, CREATED);
    
    stream.addSimpleProperty( SUMMARY, getSummary());
    stream.addSimpleProperty( DESCRIPTION, getDescription());
    if( getDtLastModified() != null)
      getDtLastModified().toRFC2445( stream, LASTMOD);
    if( getRecurrenceID() != null)
      getRecurrenceID().toRFC2445( stream, RECURID);
    if( getSequenceNumber() >= 0)
      stream.addSimpleProperty( SEQUENCE, getSequenceNumber());
    stream.addSimpleProperty( STATUS, 
                              (getStatus()==null) ? null :
                              	getStatus().toString());
    
    RFC2445Stream.listToRFC2445( stream, getAttachments());
    RFC2445Stream.listToRFC2445_oneLine( stream, CATEGORIES, getCategories());
    // RRULE, RDATE, EXRULE and EXDATE are written with one call per element, skipping null
    // entries. CATEGORIES and RESOURCES instead go through listToRFC2445_oneLine.
    ArrayList rruleList = getRecurrenceRules();
    if( rruleList != null) {
      for( int i=0; i < rruleList.size(); i++)
      {
       if( rruleList.get( i) != null)
        stream.addSimpleProperty( RRULE, 
        	((RecurrenceRule)rruleList.get( i)).toRFC2445());
      }
    }
    
    ArrayList dateList = getRecurrenceDates();
    if( dateList != null) {
      for( int i=0; i < dateList.size(); i++)
      {
       if( dateList.get( i) != null) {
       	((DateTime)dateList.get(i)).toRFC2445( stream, RDATE);
       }
      }    
    }
    
    rruleList = getExceptionRules();
    if( rruleList != null) {
      for( int i=0; i < rruleList.size(); i++)
      {
    	if( rruleList.get( i) != null)
    	  stream.addSimpleProperty( EXRULE, 
    		  	((RecurrenceRule)rruleList.get( i)).toRFC2445());
      }
    }
    
    dateList = getExceptionDates();
    if( dateList != null) {
    	
      for( int i=0; i < dateList.size(); i++)
      {
   	    if( dateList.get( i) != null) {
      		((DateTime)dateList.get(i)).toRFC2445( stream, EXDATE);
   	    }
      }
    }
    
    RFC2445Stream.listToRFC2445( stream, RELATED, getRelatedTos());
    
    if( getGeo() != null)
      stream.addSimpleProperty( "GEO", getGeo().toRFC2445());
    
    stream.addSimpleProperty( LOCATION, getLocation());
    if( getPriority() >= 0)
      stream.addSimpleProperty( PRIORITY, getPriority());
    RFC2445Stream.listToRFC2445_oneLine( stream, RESOURCES, getResources());
    RFC2445Stream.listToRFC2445( stream, getAlarms());
    
    // TRANSP is written only when it is true, so an opaque item omits the property entirely.
    if( isTransparent())
      stream.addSimpleProperty( TRANSP, isTransparent() ? TRANSPARENT : OPAQUE);
    if( getDtCompleted() != null)
      getDtCompleted().toRFC2445( stream, COMPLETED);
    if( getPercent() >= 0)
      stream.addSimpleProperty( PERCENT, getPercent());
    RFC2445Stream.listToRFC2445( stream, getFreeBusys());
    
    // The Action enum is passed to the stream as an object, unlike CLASS and STATUS, which are
    // turned into strings with toString first.
    stream.addSimpleProperty( ACTION, getAction());
    if( getRepeat() >= 0)
      stream.addSimpleProperty( REPEAT, getRepeat());
    if( getTrigger() != null)
      getTrigger().toRFC2445( stream);

    stream.addSimpleProperty( CALSCALE, getCalScale());
    stream.addSimpleProperty( METHOD, getMethod());
    stream.addSimpleProperty( PRODID, getProductID());
    stream.addSimpleProperty( VERSION, getVersion());
    
    stream.addSimpleProperty( TZID, getTZID());
    stream.addSimpleProperty( TZURL, getTZURL());
    stream.addSimpleProperty( TZOFFSETFROM, getOffsetFrom());
    stream.addSimpleProperty( TZOFFSETTO, getOffsetTo());
    stream.addSimpleProperty( TZNAME, getTZName());
    
    // glow specified properties
    super.toRFC2445( stream);
  }
  
  
  /**
   * @see Object#clone()
   */
  public Object clone()
  {
	// Starts from the superclass copy, then rebuilds props so that the copy never shares the map
	// with the original.
	CalendarItem copy = (CalendarItem)super.clone();
	
	// The owning calendar is shared, not cloned, so the copy and the original report the same
	// parent.
	copy.calendar = calendar;
	
	String key = null;
	Object value, elem;
	Iterator<String> it;

	copy.props = new HashMap<String, Object>();
	it = props.keySet().iterator();
	while( it.hasNext()) {
      key = (String) it.next();

      value = props.get( key);
      
      // Values are copied one level deep. PublicCloneable values are cloned; lists are rebuilt as
      // new ArrayLists, which keeps the getters' ArrayList casts valid, with PublicCloneable
      // elements cloned; anything else is shared, such as Strings, Integers and enums.
      if( value instanceof PublicCloneable)
        copy.props.put( key, ((PublicCloneable)value).clone());
      else if( value instanceof java.util.List) {
      	List list = (List)value;
        List copyList = new ArrayList();
      	for( int i=0; i < list.size(); i++) {
      	  elem = list.get( i);
      	  if( elem instanceof PublicCloneable)
      		copyList.add( ((PublicCloneable)elem).clone());
          else
        	copyList.add( elem);
      	}
        // Example: a COMMENT list of two Strings becomes a new list holding the same two Strings,
        // so changing the copy's list leaves the original's list untouched.
        copy.props.put( key, copyList);
      }
      else
        copy.props.put( key, value);
	}
	// The copied alarms belong to the copy, so relative triggers follow the copy's times.
	if( copy.getAlarms() != null)
	  for( VAlarm alarm : copy.getAlarms())
	    alarm.setContainer( copy);

	return copy;
  }

}
