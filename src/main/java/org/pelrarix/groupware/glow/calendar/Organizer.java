/*
 * Parses an ORGANIZER property line into Participant fields and writes it back through
 * RFC2445Stream. The parser strips the tag, finds the colon that starts the value, and splits the
 * text before it into ';' parameters.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.StringTokenizer;

/**
 * The ORGANIZER property of an iCalendar component.
 */
public class Organizer extends Participant {

  public static final String RFC2445_TAG = "ORGANIZER";

  public Organizer() {
  }

  public Organizer(String component, String uri) {
    super(component, uri);
  }

  public Organizer(String rfcString) {
    String prompt = rfcString + " is not a valid Organizer rfc string.";

    // Skips the tag plus one separator character, either ';' or ':'.
    if (rfcString.startsWith(RFC2445_TAG))
      rfcString = rfcString.substring(RFC2445_TAG.length() + 1);

    // get the calendar address
    // The last colon starts the value, unless it ends a URI scheme (MAILTO, sip, urn:uuid); then
    // the colon before it does. So "CN=x:MAILTO:y" gives parameter "CN=x" and value "MAILTO:y".
    int valueColon = rfcString.lastIndexOf(':');
    while (valueColon > 0) {
      int prevColon = rfcString.lastIndexOf(':', valueColon - 1);
      // A segment that looks like a URI scheme moves the split left. For "MAILTO:y", prevColon is
      // -1 and "MAILTO" matches, so valueColon becomes -1 and the whole string is the value.
      if (!rfcString.substring(prevColon + 1, valueColon).matches("[A-Za-z][A-Za-z0-9+.-]*"))
        break;
      valueColon = prevColon;
    }

    String value;
    if (valueColon < 0)
      value = rfcString;
    else {
      StringTokenizer paramST = new StringTokenizer(rfcString.substring(0,
          valueColon), ";");
      value = rfcString.substring(valueColon + 1);

      // Extract parameters
      while (paramST.hasMoreTokens()) {
        String nvPair = paramST.nextToken();
        int equalIndex = nvPair.indexOf('=');
        // A parameter with no '=' makes the whole string invalid.
        if (equalIndex < 0)
          throw new IllegalArgumentException(prompt);
        String name = nvPair.substring(0, equalIndex);
        String paramValue = nvPair.substring(equalIndex + 1);
        if (name.equals(CN)) {
          setCommonName(paramValue);
        } else if (name.equals(DIR)) {
          paramValue = removeQuotationMark(paramValue);
          setDir(paramValue);
        } else if (name.equals(LANGUAGE)) {
          setLanguage(paramValue);
        } else if (name.equals(SENTBY)) {
          paramValue = removeQuotationMark(paramValue);
          setSentBy(paramValue);
        } else if (name.startsWith("X-")) {
          setXProperty(name, paramValue);
        }
      }
    }

    value = removeQuotationMark(value);
    setValue(value);
  }

  public void toRFC2445(RFC2445Stream out) {
    // Passing true makes each parameter get a ';' prefix and puts a ':' before the value.
    out.beginComplexProperty(RFC2445_TAG, true);
    super.toRFC2445(out);
    out.endComplexProperty(out.encodeValue(getValue(),
        RFC2445Stream.ENCODE_URL));
  }
  
  /**
   * All field copying is done in Participant.clone.
   */
  public Object clone() {
    Organizer organizer = (Organizer) super.clone();
    return organizer;
  }
}
