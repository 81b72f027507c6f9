/*
 * Base for iCalendar person properties. It stores a calendar address as the value, plus the CN,
 * DIR, LANGUAGE and SENT-BY parameters and inherited X- parameters. toRFC2445 emits only the
 * parameters, so a subclass must begin the property first and end it with the address afterwards.
 */
package org.pelrarix.groupware.glow.calendar;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

class Participant extends HasSettableProperties {

  public static final String CN = "CN";

  public static final String DIR = "DIR";

  public static final String LANGUAGE = "LANGUAGE";

  public static final String SENTBY = "SENT-BY";

  protected String calendarAddress;

  protected String commonName;

  protected String language;

  protected String sentBy;

  protected String dir;

  protected Participant() {
  }

  protected Participant(String uri) {
    calendarAddress = uri;
  }

  protected Participant(String component, String uri) {
    calendarAddress = uri;
    commonName = component;
  }

  public String getCommonName() {
    return commonName;
  }

  public String getLanguage() {
    return language;
  }

  public String getSentBy() {
    return sentBy;
  }

  public String getValue() {
    return calendarAddress;
  }

  public String getDir() {
    return dir;
  }

  public void setSentBy(String sentBy) {
    this.sentBy = sentBy;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setCommonName(String commonName) {
    this.commonName = commonName;
  }

  public void setDir(String dir) {
    this.dir = dir;
  }

  public void setValue(String uri) {
    calendarAddress = uri;
  }

  /**
   * Strips one pair of quotes only when both ends have one, so "\"a\"" becomes "a" while "\"a" is
   * kept as is.
   */
  public static String removeQuotationMark(String string) {
    if (string.startsWith("\"") && string.endsWith("\""))
      return string.substring(1, string.length() - 1);
    else
      return string;
  }

  /**
   * X- parameters are written first, then CN, DIR, SENT-BY and LANGUAGE. A null value is skipped
   * by addQualifier.
   */
  public void toRFC2445(RFC2445Stream out) {
    Properties xProps = getXProperties();
    Iterator iter = xProps.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry xProp = (Map.Entry) iter.next();
      out.addQualifier((String) xProp.getKey(), (String) xProp.getValue());
    }
    out.addQualifier(CN, getCommonName());
    out.addQualifier(DIR, out.encodeValue(getDir(), RFC2445Stream.ENCODE_URL));
    out.addQualifier(SENTBY, getSentBy());
    out.addQualifier(LANGUAGE, getLanguage());
  }

  /**
   * Copies the four parameter fields onto the object returned by the superclass clone.
   */
  public Object clone() {
    Participant participant = (Participant) super.clone();
    participant.commonName = commonName;
    participant.dir = dir;
    participant.language = language;
    participant.sentBy = sentBy;
    return participant;
  }
}
