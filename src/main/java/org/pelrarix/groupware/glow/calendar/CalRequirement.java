package org.pelrarix.groupware.glow.calendar;

import java.util.Collections;
import java.util.List;

/**
 * Defines a requirement object to be used to filter CalendarItems
 * <p/>
 * This class defines the methods used to filter incoming CalendarItems
 */

public class CalRequirement {
    /**
     *
     * Defines comparator fields or operators
     * 
     */
    public enum Comparator {
        /** string contains fieldRef */
        CONTAINS,
        /** string begins with fieldRef */
        BEGINS_WITH,
        /** string ends with fieldRef */
        ENDS_WITH,
        /** string equals to fieldRef */
        EQUALS,
        /** Integer value larger than fieldRef */
        LARGER_THAN,
        /** Integer value less than fieldRef */
        LESS_THAN,
        /** DateTime before fieldRef */
        BEFORE,
        /** DateTime after fieldRef */
        AFTER,
    }

    /** fieldName of type string */
    final public static String ANY_STRING_FIELD = "ANY_STRING_FIELD";

    /**
     * Fieldnames that are of type string. When filtering for any string fields
     * we use this list as basis.
     */
    private static final String[] STRING_FIELDS = {
        "SUMMARY",
        "DESCRIPTION",
        "LOCATION",
        "CATEGORIES",
        "CLASS",
        "COMMENT",
        "CONTACT",
        "RESOURCES",
        "STATUS"
    };

    //the attribute label (field) we are interested in from the CalendarItem
    private String _fieldName;

    //one of the comparators defined above
    private Comparator _comparator;

    //the reference object value to be compared with fieldName (ex: BEFORE November 2008)
    private Object _fieldRef;

    /**
     * Constructor: assigns values to the class fields
     * @param fieldName a string that specifies a component property
     * @param comparator the comparison mode
     * @param fieldRef the reference object that we are interested in
     */
    public CalRequirement(String fieldName, Comparator comparator, Object fieldRef) {
        // Nothing is validated. A String-only path (ORGANIZER, ANY_STRING_FIELD) given a
        // non-String fieldRef fails later with ClassCastException.
        _fieldName = fieldName;
        _comparator = comparator;
        _fieldRef = fieldRef;
    }

    /**
     * Computes a boolean value by comparing the this.fieldRef_ with the respective
     * CalendarItem value specified by this.fieldName (property).
     * Note that the class attributes are of type Object as we need to support
     * for multiple types: int, String, Object.
     * @param calItem the CalendarItem we want to be compared with
     * @return boolean value. True if the filter requirement is met, else false.
     */
    public boolean isSatisfiedBy(CalendarItem calItem) {
        //handle special case field "ATTENDEE"
        if ("ATTENDEE".equals(_fieldName))
            return compareAttendee(calItem);

        //handle special case field "ORGANIZER"
        if ("ORGANIZER".equals(_fieldName))
            return compareOrganizer(calItem);

        //handle ANY_STRING_FIELD to include as much attributes as possible
        if (ANY_STRING_FIELD.equals(_fieldName))
            return compareAnyStringField(calItem);
        //get the field attribute from the specified CalendarItem
        Object fieldValue = calItem.getProperty(_fieldName);

        // A missing property fails every comparator, including ones that would otherwise pass in
        // compareObject.
        if(fieldValue == null)
            return false;

        //if both objects are instances of type string, compare them
        // as well as for the case of int values
        if((fieldValue instanceof String) && (_fieldRef instanceof String)) {
            String sValue = (String) fieldValue;
            String sRef = (String) _fieldRef;

            return compareString(sValue, sRef);

        } else if((fieldValue instanceof Integer) && (_fieldRef instanceof Integer)) {
            int iValue = (Integer) fieldValue;
            int iRef = (Integer) _fieldRef;

            return compareInt(iValue, iRef);

        //if both objects are of type DateTime
        } else if ((fieldValue instanceof DateTime) && (_fieldRef instanceof DateTime)) {
            DateTime dtValue = (DateTime) fieldValue;
            DateTime dtRef = (DateTime) _fieldRef;

            return compareDateTime(dtValue, dtRef);
        //dealling with lists
        } else if (fieldValue instanceof List) {
            //we accept only non empty lists
            List tempList = (List) fieldValue;
            // Empty lists never match.
            if(tempList.size() <= 0)
                return false;

            if (_fieldRef instanceof String) {
                // Only the first element's type is checked. The later elements must share it, or
                // the loop throws ClassCastException.
                if(!(tempList.get(0) instanceof String))
                    return false;

                return compareStringList((List<String>) fieldValue, (String) _fieldRef);
            }
            else if(_fieldRef instanceof Integer) {
                if(!(tempList.get(0) instanceof Integer))
                    return false;

                return compareIntegerList((List<Integer>) fieldValue, (Integer) _fieldRef);
            }
            else if(_fieldRef instanceof DateTime) {
                 if(!(tempList.get(0) instanceof DateTime))
                    return false;
                return compareDateTimeList((List<DateTime>) fieldValue, (DateTime) _fieldRef);
            }
        }

        // Reached for unpaired types, and for lists whose reference is none of String, Integer or
        // DateTime.
        return compareObject(fieldValue, _fieldRef);
    }

    /**
     * Compare a string list with a string reference
     * @param strList the string list to be compared
     * @param fRef the string reference
     * @return true iff comparator gets true for at least one value in strList,
     *         false otherwise
     */
    private boolean compareStringList(List<String> strList, String fRef) {
        // Any one matching element is enough. For example, LARGER_THAN 5 matches [1, 9].
        for(String sValue : strList) {
            if(compareString(sValue, fRef))
                return true;
        }

        return false;
    }

    /**
     * Compares a integer list with a integer reference
     * @param intList integer list
     * @param fRef integer reference
     * @return true iff compator gets true for at least one value in intList,
     *         false otherwise
     */
    private boolean compareIntegerList(List<Integer> intList, Integer fRef) {
        for(Integer iValue : intList) {
            if(compareInt(iValue, fRef))
                return true;
        }

        return false;
    }

    /**
     * Compares a DateTime list with a DateTime reference
     * @param datetimeList DateTime list
     * @param fRef DateTime reference
     * @return true iff compator gets true for at least one value in datetimeList,
     *         false otherwise
     */
    private boolean compareDateTimeList(List<DateTime> datetimeList, DateTime fRef) {
        for(DateTime dValue : datetimeList) {
            if(compareDateTime(dValue, fRef))
                return true;
        }

        return false;
    }

    /**
     * Compare the list of Attendees without evaluating roles etc.
     * Ex: - we may be interested in users in a specific city
     *     - users with name like 'John Doe' etc.
     * @param calItem the item that might contain Attendees
     * @return true if one of the attendees match the requirement, else false.
     */
    private boolean compareAttendee(CalendarItem calItem) {
        List<Attendee> attendees = calItem.getAttendees();

        //TODO: this should be extended in the future, for example, in terms of roles

        //we are interested in the number of Attendees
        if(_fieldRef instanceof Integer) {
            // A null attendee list counts as 0. So LESS_THAN 1 matches items with no attendees.
            int attSize = (attendees == null) ? 0 : attendees.size();
            int attSizeRef = (Integer) _fieldRef;

            return compareInt(attSize, attSizeRef);
        //we are interested in the ref value matching the value or common name
        } else if(_fieldRef instanceof String) {
            if(attendees == null) //no attendees!
                return false;

            //go through all attendees and check whether one of them is involved
            //TODO: maybe use a Set and iterating in a for each loop
            String attRef = (String) _fieldRef;

            for(int i = 0; i < attendees.size(); i++) {
                // Matches on either the calendar address or the common name.
                if(compareString(attendees.get(i).getValue(), attRef) ||
                   compareString(attendees.get(i).getCommonName(), attRef))
                   return true;
            }

            return false;
        }
        // A reference that is neither Integer nor String never matches attendees.
        return false;
    }

    /**
     * Compares the organizer of the specified CalendarItem with CalRequirement value.
     * @param calItem the CalendarItem with the organizer value
     * @return true iff the item's organizer value or common name equals
     *              this.fieldRef_ (ignoring case). False, otherwise
     */
    private boolean compareOrganizer(CalendarItem calItem) {
        Organizer organizer = calItem.getOrganizer();
        if (organizer == null) //no organizer!
            return false;

        //We accept only comparators EQUALS or CONTAINS for
        // the organizer; In case there are different comparators,
        // do not accept the filtering rule (return false)

        switch (_comparator) {
            // CONTAINS is treated as case-insensitive whole equality here, not a substring test.
            case EQUALS:
            case CONTAINS:
                String orgRef = (String) _fieldRef;
                return organizer.getValue().equalsIgnoreCase(orgRef) || organizer.getCommonName().equalsIgnoreCase(orgRef);
            default:
                return false;
        }
    }

    /**
     * Compare any string field (of type string) previously defined in this
     * class.
     * @param calItem compare at least one field for this calendar item
     * @return true iff condition matches at least one field
     */
    private boolean compareAnyStringField(CalendarItem calItem) {
        // Requires a String reference. A list property (CATEGORIES) matches by any of its
        // elements, and an enum one (CLASS, STATUS) by its name.
        String stRef = (String) _fieldRef;

        for(String field : STRING_FIELDS) {
            Object value = calItem.getProperty(field);
            if(value == null)
                continue;

            for(Object stValue : value instanceof List ? (List) value : Collections.singletonList(value)) {
                if(stValue != null && compareString(stValue.toString(), stRef))
                    return true;
            }
        }

        return false;
    }

    /**
     * Compares two string
     * @param sValue first member of the comparison
     * @param sRef second member of the comparison
     * @return true iff sValue (comparator(CONTAINS, EQUALS, etc.)) sRef
     */
    private boolean compareString(String sValue, String sRef) {
        switch (_comparator) {
            case EQUALS:
                // Only EQUALS ignores case. "Meeting" EQUALS "meeting" is true, but "Meeting"
                // CONTAINS "meet" is false.
                return sValue.equalsIgnoreCase(sRef);
            case CONTAINS:
                return sValue.contains(sRef);
            case BEGINS_WITH:
                return sValue.startsWith(sRef);
            case ENDS_WITH:
                return sValue.endsWith(sRef);
           // Numeric and date comparators never match strings.
           default:
                return false;
        }
    }

    /**
     * Returns true iff iValue (Comparator) iRef
     * @param iValue
     * @param iRef
     * @return true iff iValue (Comparator) iRef
     */
    private boolean compareInt(int iValue, int iRef) {
        // There is no inclusive form. For example, LARGER_THAN 3 rejects 3.
        switch (_comparator) {
            case EQUALS:
                return iValue == iRef;
            case LARGER_THAN:
                return iValue > iRef;
            case LESS_THAN:
                return iValue < iRef;
            default:
                return false;
        }
    }

    /**
     * Compares two dates.
     * @param dtValue date value
     * @param dtRef reference date
     * @return true iff dtValue (Comparator) dtRef
     */
    private boolean compareDateTime(DateTime dtValue, DateTime dtRef) {
        switch (_comparator) {
            case EQUALS:
                // EQUALS on dates uses equalsIgnoreTimeZone rather than equals.
                return dtValue.equalsIgnoreTimeZone(dtRef);
            case BEFORE:
                return (dtValue.before(dtRef));
            case AFTER:
                return (dtValue.after(dtRef));
            default:
                return false;
        }
    }

    /**
     * Compares two objects
     * @param value that's compared to the reference
     * @param ref the object that is compared with the value
     * @return for now, we accept only EQUALS comparators. Probably, we should
     * define a subset of comparator operations that can work with generic objects
     */
    private boolean compareObject(Object value, Object ref) {
        // With EQUALS the reference's equals decides, so it must be non-null.
        if(_comparator == Comparator.EQUALS)
            return ref.equals(value);

        // Every other comparator rejects here. For example, BEFORE with an unpaired type never
        // passes.
        return false;
    }

    /**
     * Getter for getting the specified fieldName
     * @return the name of the field used for filtration
     */
    public String getFieldName() {
        return _fieldName;
    }

    /**
     * Setter for the field name
     * @param fieldName the field name that is to be used for filtration
     */
    public void setFieldName(String fieldName) {
        _fieldName = fieldName;
    }

    /**
     * Return the set comparator for this calendar requirement
     * @return the comparator
     */
    public Comparator getComparator() {
        return _comparator;
    }

    /**
     * Set the comparator for this calendar object
     * @param comparator the comparator operator to be set
     */
    public void setComparator(Comparator comparator) {
        _comparator = comparator;
    }

    /**
     * Return the fieldReference object
     * @return fieldReference
     */
    public Object getFieldRef() {
        return _fieldRef;
    }

    /**
     * Set the referece object
     * @param fieldRef the reference object for filtration
     */
    public void setFieldRef(Object fieldRef) {
        _fieldRef = fieldRef;
    }
}
