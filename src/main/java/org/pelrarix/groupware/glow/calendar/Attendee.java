package org.pelrarix.groupware.glow.calendar;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Represents a reference in a component to a known entity that is involved in
 * the activity modelled by the component. The Attendee may be a known
 * individual, a known group, a resource (e.g. a projector) or a room.
 * <p>This class is used to represent those items that are involved in the
 * activity represented by the component, not those that simply <i>peer</i>
 * at it.
 */
public class Attendee extends Participant
{
	// Nested Classes //////////////////////////////////////////////////////////

	/**
	 * Represents the differing roles that may be played by an Attendee.
	 */
	public enum Role
	{
		/** @rfcConstrainedParameterValue NON-PARTICIPANT */
		NONE("NON-PARTICIPANT"),
		/** @rfcConstrainedParameterValue REQ-PARTICIPANT */
		REQUIRED("REQ-PARTICIPANT"),
		/** @rfcConstrainedParameterValue OPT-PARTICIPANT */
		OPTIONAL("OPT-PARTICIPANT"),
		/** @rfcConstrainedParameterValue CHAIR */
		CHAIR("CHAIR");
		
		private final String s;
		
		/** Map used by {@link #fromString(String)}. */
		private static final HashMap<String, Role> map;
		static {
			// Keys are the RFC spellings, not the enum constant names. fromString("REQUIRED")
			// returns null, and matching is case-sensitive.
			map = new HashMap<String, Role>();
			map.put("NON-PARTICIPANT", Role.NONE);
			map.put("REQ-PARTICIPANT", Role.REQUIRED);
			map.put("OPT-PARTICIPANT", Role.OPTIONAL);
			map.put("CHAIR", Role.CHAIR);
		}
		
		Role(final String s) {
			this.s = s;
		}

		/**
		 * Creates an enum object from a string.
		 * @param s String of enumeration
		 * @return Enumeration object represented by the string, or null if
		 * if does not exist
		 */
		public static Role fromString(String s) {
			// Unknown text yields null, not an exception. The constructor then stores a null role
			// and no ROLE is written.
			return map.get(s);
		}
		
		public String toString()
		{
			return s;
		}
	}

	/**
	 * Represents the differing types of Attendee e.g. a single individual
	 * (person), location (infrastructure), resource (e.g. a video projector)
	 * etc.
	 */
	public enum UserType
	{
		/** @rfcConstrainedParameterValue UNKNOWN */
		UNKNOWN, 
		/** @rfcConstrainedParameterValue INDIVIDUAL */
		INDIVIDUAL,
		/** @rfcConstrainedParameterValue GROUP */
		GROUP,
		/** @rfcConstrainedParameterValue RESOURCE */
		RESOURCE,
		/** @rfcConstrainedParameterValue ROOM */
		ROOM
	}

	/**
	 * Represents the participation status of an Attendee within a component.
	 * If not specified, then {@link #NEEDS_ACTION} is assumed.
	 */
	public enum ParticipationStatus
	{
		/** @rfcConstrainedParameterValue NEEDS-ACTION */
		NEEDS_ACTION, 
		/** @rfcConstrainedParameterValue ACCEPTED */
		ACCEPTED,
		/** @rfcConstrainedParameterValue DECLINED */
		DECLINED,
		/** @rfcConstrainedParameterValue TENTATIVE */
		TENTATIVE,
		/** @rfcConstrainedParameterValue DELEGATED */
		DELEGATED, 
		/** @rfcConstrainedParameterValue COMPLETED */
		COMPLETED,
		/** @rfcConstrainedParameterValue IN-PROCESS */
		IN_PROCESS;

		/**
		 * First tries the exact constant name, e.g. "ACCEPTED". A null s is not caught here,
		 * because Enum.valueOf throws NullPointerException for a null name.
		 */
		public static ParticipationStatus fromString(String s) {
			ParticipationStatus partStat;
			try {
			    partStat = ParticipationStatus.valueOf(s);
			} catch (IllegalArgumentException iae) {
			    partStat = null;
			}
			// Falls back to the two hyphenated spellings, matched ignoring case. "needs-action"
			// gives NEEDS_ACTION, but "accepted" in lower case gives null.
			if (partStat == null) {
			    if (s.equalsIgnoreCase("NEEDS-ACTION")) {
			        partStat = ParticipationStatus.NEEDS_ACTION;
			    } else if (s.equalsIgnoreCase("IN-PROCESS")) {
			        partStat = ParticipationStatus.IN_PROCESS;
			    }
			}
			return partStat;
		}
		
		/**
		 * Emits the hyphenated RFC form, which fromString accepts in turn.
		 */
		public String toString() {
			switch (this) {
			case NEEDS_ACTION:
				return "NEEDS-ACTION";
			case IN_PROCESS:
				return "IN-PROCESS";
			default:
				return super.toString();
			}
		}
	}

	// Constants ///////////////////////////////////////////////////////////////
	
	/** @see org.pelrarix.groupware.glow.calendar.RFC2445Tag#RFC2445_TAG */
    final public static String RFC2445_TAG = "ATTENDEE";

	// RFC2445 Parameters //////////////////////////////////////////////////////
	
	/**
	 * @rfcParameter ROLE
	 * @rfcConstrainedParameter {@link Attendee.Role}
	 * @rfcAtLeastOnce Yes
	 * @rfcAtMostAsOften 1
	 * @rfcComment The role an Attendee plays in a component representing an activity
	 */
	public static final String ROLE = "ROLE";

	/**
	 * @rfcParameter CUTYPE
	 * @rfcConstrainedParameter {@link Attendee.UserType}
	 * @rfcAtMostAsOften 1
	 * @rfcComment The type of calendar user
	 */
	public static final String CUTYPE = "CUTYPE";
	
	/**
	 * @rfcParameter DELEGATED-FROM
	 * @rfcAtMostAsOften 1
	 * @rfcComment An email URI of the user who delegated the task to this user
	 */
	public static final String DELEGATED_FROM = "DELEGATED-FROM";
	
	/**
	 * @rfcParameter DELEGATED-TO
	 * @rfcAtMostAsOften 1
	 * @rfcComment An email URI of the user who this user delegated the task to
	 */
	public static final String DELEGATED_TO = "DELEGATED-TO";

	/**
	 * @rfcParameter PARTSTAT
	 * @rfcConstrainedParameter {@link Attendee.ParticipationStatus}
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften 1
	 * @rfcComment Participation status for the Attendee
	 */
	public static final String PARTSTAT = "PARTSTAT";

	/**
	 * @rfcParameter RSVP
	 * @rfcConstrainedParameter TRUE / FALSE
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften 1
	 * @rfcComment Whether the Attendee must RSVP or not
	 */
	public static final String RSVP = "RSVP";

	/**
	 * @rfcParameter MEMBER
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften 1
	 * @rfcComment Provides a group or mailing list cal address
	 */
	public static final String MEMBER = "MEMBER";

	// Members /////////////////////////////////////////////////////////////////

 	/** 
 	 * The role an Attendee plays in a component. 
 	 * @see Attendee.Role
 	 */
 	private Role role;
 	
	/** 
	 * Indicates the PARTSTAT of the RFC property.
	 * @see Attendee.ParticipationStatus
	 */
	private ParticipationStatus partStat;

	/** 
	 * Indicates the CUTYPE of the Attendee.
	 * @see Attendee.UserType
	 */
	private UserType userType;
	
	/** Indicates the MEMBER of the RFC property. */
	private String member;
	
	/** Indicates the DELEGATED-TO of the RFC property. */
	private String delegatedTo;
	
	/** Indicates the DELEGATED-FROM of the RFC property. */
	private String delegatedFrom;
	 
	/** Indicates RSVP flag of the RFC property. */
	private boolean rsvp;
	
	// Constructors ////////////////////////////////////////////////////////////

	/**
	 * Default constructor. 
	 */
	public Attendee()
	{
		// Need else java complains about no default constructor for class
	}

	/**
	 * Constructs an Attendee for a given user type and user.
	 * @param userType the type of user this Attendee is for
	 * @param calAddress the address of the user the Attendee represents
	 */
	public Attendee (UserType userType, String calAddress)
	{
		super(calAddress);
		setUserType(userType);
	}

	/**
	 * Constructs an Attendee for a given user type and user of a particular role.
	 * @param userType the type of user this Attendee is for
	 * @param role the role the Attendee plays
	 * @param calAddress the address of the user the Attendee represents 
	 */
	public Attendee (UserType userType, Role role, String calAddress)
	{
		this(userType, calAddress);
		setRole(role);
	}

	/**
	 * Construct an Attendee via a string representation of a RFC2445 ATTENDEE 
	 * property.
	 * @param rfcFormat RFC property as a string
	 * @exception IllegalArgumentException if a parameter is not a name=value pair
	 */
	public Attendee (String rfcFormat) {
		final String prompt = rfcFormat + " is not a valid Attendee rfc string.";

		// strip a possible tag and the separator following it
		if (rfcFormat.startsWith(Attendee.RFC2445_TAG)) {
			// Drops the tag plus one separator character. "ATTENDEE;ROLE=CHAIR:MAILTO:x" becomes
			// "ROLE=CHAIR:MAILTO:x". The tag match is case-sensitive, and input that is exactly
			// "ATTENDEE" throws StringIndexOutOfBoundsException.
			rfcFormat = rfcFormat.substring(Attendee.RFC2445_TAG.length() + 1);
		}

		// the last ':' separates the value from the parameters
		int idx = rfcFormat.lastIndexOf(':');

		// a ':' ending a URI scheme (MAILTO, sip, urn:uuid) is not a separator. In
		// "ROLE=CHAIR:MAILTO:x" idx moves back from 17 to 10, so the parameters are "ROLE=CHAIR"
		// and the value is "MAILTO:x". For plain "MAILTO:x" it becomes -1.
		while (idx > 0) {
			int prev = rfcFormat.lastIndexOf(':', idx - 1);
			if (!rfcFormat.substring(prev + 1, idx).matches("[A-Za-z][A-Za-z0-9+.-]*"))
				break;
			idx = prev;
		}

		String value, paramName, paramValue;
		// With no separator, the whole string is the value and no parameters are read.
		if (idx < 0) {
			// all of them are parameters
			value = rfcFormat;
		} else {
			int startIdx = 0;
			int endIdx = idx;
			// StringTokenizer skips empty tokens, so ";;" between parameters is accepted.
			StringTokenizer stParam = new StringTokenizer(rfcFormat.substring(startIdx, endIdx), ";");

			value = rfcFormat.substring(idx + 1);
			
			String nvPair;
			UserType userType;
			ParticipationStatus partStat;
			Role role;
			boolean rsvp;
			while (stParam.hasMoreTokens()) {
				nvPair = stParam.nextToken();

				idx = nvPair.indexOf('=');
				// Any parameter token without '=' rejects the whole string.
				if (idx < 0) {
					throw new IllegalArgumentException(prompt);
				}
				// The split is at the first '=', so the value may itself contain '='. Parameter
				// names are matched case-sensitively.
				paramName = nvPair.substring(0, idx);
				paramValue = nvPair.substring(idx + 1);

				if (paramName.equals("CN")) {
					paramValue = removeQuotationMark(paramValue);
					setCommonName(paramValue);
				} else if (paramName.equals("DIR")) {
					paramValue = removeQuotationMark(paramValue);
					setDir(paramValue);
				} else if (paramName.equals("LANGUAGE")) {
					setLanguage(paramValue);
				} else if (paramName.equals("SENT-BY")) {
					paramValue = removeQuotationMark(paramValue);
					setSentBy(paramValue);
				} else if (paramName.equals(Attendee.CUTYPE)) {
					// Unlike ROLE and PARTSTAT, an unknown CUTYPE (including lower case) throws
					// IllegalArgumentException from valueOf.
					userType = UserType.valueOf(paramValue);
					setUserType(userType);
				} else if (paramName.equals(Attendee.PARTSTAT)) {
					// An unknown status is stored as null, which getParticipantStatus reports as
					// NEEDS_ACTION.
					partStat = ParticipationStatus.fromString(paramValue);
					setParticipantStatus(partStat);
				} else if (paramName.equals(Attendee.ROLE)) {
					role = Role.fromString(paramValue);
					setRole(role);
				} else if (paramName.equals(Attendee.RSVP)) {
					// Boolean.valueOf yields true only for "true" ignoring case. Any other text
					// gives false.
					rsvp = Boolean.valueOf(paramValue);
					setRSVPRequired(rsvp);
				} else if (paramName.equals(Attendee.DELEGATED_TO)) {
					paramValue = removeQuotationMark(paramValue);
					setDelegatedTo(paramValue);
				} else if (paramName.equals(Attendee.DELEGATED_FROM)) {
					paramValue = removeQuotationMark(paramValue);
					setDelegatedFrom(paramValue);
				} else if (paramName.equals(Attendee.MEMBER)) {
					paramValue = removeQuotationMark(paramValue);
					setMember(paramValue);
				} else if (paramName.startsWith("X-")) {
					setXProperty(paramName, paramValue);
				}
			}
		}

		value = removeQuotationMark(value);
		setValue(value);
	}

	/**
	 * Returns the role of this Attendee.
	 * @return Role
	 */
	public Role getRole()
	{
		return role;
	}

	/**
	 * Get the type of user represented by this Attendee.
	 * @return UserType
	 */
	public UserType getUserType()
	{
		// A null userType reads as INDIVIDUAL, so this getter never returns null.
		return userType == null ? UserType.INDIVIDUAL : userType;
	}
	
	/**
	 * Get the participation status for this Attendee in an activity.
	 * @return ParticipationStatus
	 */
	public ParticipationStatus getParticipantStatus()
	{
		// A null status reads as NEEDS_ACTION, matching the default stated on the enum.
		return partStat == null ? ParticipationStatus.NEEDS_ACTION : partStat;
	}

	/**
	 * Get a group calendar address for which this attendee is a member of.
	 * @return the group calendar address
	 */
	public String getMember()
	{
		return member;
	}
	
	/**
	 * Returns a flag determining if the Attendee needs to RSVP.
	 * @return true if an RSVP is required
	 */
	public boolean isRSVPRequired()
	{
		return rsvp;
	}

	/**
	 * Return the calendar address of the entity this attendee has been delegated to.
	 * @return otherCalURI as a string
	 */
	public String getDelegatedTo()
	{
		return delegatedTo;
	}

	/**
	 * Return the calendar address of the entity who delegated this attendee.
	 * @return otherCalURI as a string
	 */
	public String getDelegatedFrom()
	{
		return delegatedFrom;
	}
	
	// Setters ///////////////////////////////////////////////////////////////// 
	
	/** Sets the role of this Attendee. */
	public void setRole ( Role anAttendeeRole )
	{
		role = anAttendeeRole;
	}
	
	public void setDelegatedTo(String to)
	{
		delegatedTo = to;
	}
	
	public void setDelegatedFrom(String from)
	{
		delegatedFrom = from;
	}

	/** Sets the type of user associated with an Attendance */
	public void setUserType ( UserType anAttendeeUserType )
	{
		userType = anAttendeeUserType;
	}

	/** Sets the participation status of this Attendee. */
	public void setParticipantStatus ( ParticipationStatus partStat )
	{
		this.partStat = partStat;
	}
	
	/** Sets the flag for the Attendees RSVP */
	public void setRSVPRequired ( boolean rsvp )
	{
		this.rsvp = rsvp;
	}

	public void setMember(String member)
	{
	    this.member = member;
	}

	// RFC2445 /////////////////////////////////////////////////////////////////
	
	/**
	 * @rfcProperty ATTENDEE
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften n
	 * @rfcComment Container component
	 */
	/** @see org.pelrarix.groupware.glow.calendar.RFC2445Tag#toRFC2445 */
	public void toRFC2445 ( RFC2445Stream rfcStream )
	{
		rfcStream.beginComplexProperty(Attendee.RFC2445_TAG, true);
		
		// Inherited qualifiers are written right after the tag and before ROLE, CUTYPE and the
		// rest.
		super.toRFC2445 ( rfcStream );
		
		if ( getRole() != null )
		{
			rfcStream.addQualifier(ROLE, getRole().toString());
		}
		
		// Always true, because getUserType never returns null. CUTYPE is therefore always written.
		if ( getUserType() != null )
		{
			rfcStream.addQualifier(CUTYPE, getUserType().toString());
		}
		
		// Also always true, so PARTSTAT is always written, defaulting to NEEDS-ACTION.
		if ( getParticipantStatus() != null )
		{
			rfcStream.addQualifier(PARTSTAT, getParticipantStatus().toString());				
		}

		// RSVP is always written, with FALSE when never set.
		rfcStream.addQualifier(RSVP, (isRSVPRequired() ? "TRUE" : "FALSE"));

		// Unlike ROLE, these three are passed without a null check.
		rfcStream.addQualifier(MEMBER,	(rfcStream.encodeValue ( getMember(), 1 )));
		rfcStream.addQualifier(DELEGATED_TO, getDelegatedTo());
		rfcStream.addQualifier(DELEGATED_FROM, getDelegatedFrom());
		
		// The value must come last, because endComplexProperty closes the property.
		rfcStream.endComplexProperty(rfcStream.encodeValue ( getValue(), 1 ));

	}

	// Object //////////////////////////////////////////////////////////////

	/** @see org.pelrarix.groupware.glow.calendar.PublicCloneable#clone() */
	@Override
	public Object clone()
	{
		// Enums and strings are immutable, so copying the references gives an independent copy of
		// these fields.
		Attendee attendee = ( Attendee ) super.clone();

		attendee.userType = this.userType;
		attendee.delegatedFrom = this.delegatedFrom;
		attendee.delegatedTo = this.delegatedTo;
		attendee.member = this.member;
		attendee.partStat = this.partStat;
		attendee.role = this.role;
		attendee.rsvp = this.rsvp;
		
		return( ( Object ) attendee );
	}
}
