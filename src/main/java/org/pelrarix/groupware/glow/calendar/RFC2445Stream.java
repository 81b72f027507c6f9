package org.pelrarix.groupware.glow.calendar;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Builds iCalendar text in a buffer. Properties are written as name, qualifiers, then value.
 * Components nest through a stack of open names.
 */
public class RFC2445Stream {

  public static final String NEWLINE = "\n";

  public static final String TAG_BEGIN = "BEGIN:";

  public static final String TAG_END = "END:";

  public static final int ENCODE_URL = 1;

  public static final int ENCODE_ICALENDAR = 2;

  /** The buffer to store RFC2445 data */
  protected StringBuffer sbuf;

  private Stack itemStack = new Stack();

  /**
   * Together with qualifiersOnProperty, this flag picks the separator addQualifier writes. It
   * writes ';' normally, and ':' before the first qualifier of a property begun without a colon.
   */
  private boolean needQualiferPrefix = true;

  private boolean qualifiersOnProperty = false;

  public RFC2445Stream() {
    sbuf = new StringBuffer(512);
  }

  /**
   * Creates a RFC2445Stream backed by the given StringBuffer
   * 
   * @param sbuf
   */
  public RFC2445Stream(StringBuffer sbuf) {
    // The stream writes into this buffer directly, and clear empties it as well.
    this.sbuf = sbuf;
  }

  /**
   * Clears the buffer
   */
  public void clear() {
    // Only the text is cleared. Open components and qualifier flags stay as they were.
    sbuf.delete(0, sbuf.length());
  }

  /**
   * Returns str unchanged for every mode.
   */
  public String encodeValue(String str, int mode) {
    return str;
  }

  public String encodeTime(DateTime dt) {
    return dt.toString();
  }

  public String encodeValue(String str) {
    return str;
  }

  /**
   * Append a String to the buffer
   * 
   * @param str
   *            the String to be appended
   */
  public void append(String str) {
    sbuf.append(str);
  }

  public void append(long l) {
    sbuf.append(l);
  }

  /**
   * Begins an iCalendar component
   * 
   * @param componentType
   *            the type of this component
   */
  public void beginComponent(String componentType) {
    sbuf.append(TAG_BEGIN);
    sbuf.append(componentType);
    itemStack.push(componentType);
    sbuf.append(NEWLINE);
  }

  /**
   * Ends an iCalendar component that was started by beginComponent.
   * 
   */
  public void endComponent() {
    sbuf.append(TAG_END);

    String componentType;
    // An unmatched end writes END:UNKNOWN_COMPONENT rather than throwing.
    if (itemStack.isEmpty()) {
      componentType = "UNKNOWN_COMPONENT";
    } else {
      componentType = (String) itemStack.pop();
    }

    sbuf.append(componentType);
    sbuf.append(NEWLINE);
  }

  /**
   * Begins an iCalendar property with a colon before the value
   * 
   * @param propertyName
   *            the name of this property
   * @param needAColon
   *            indicate whether this property needs a colon
   */
  public void beginComplexProperty(String propertyName, boolean needAColon) {
    sbuf.append(propertyName);
    // With needAColon false, the first qualifier follows a ':' and so forms the value, as in
    // "NAME:A=1;B=2".
    qualifiersOnProperty = needAColon;
    needQualiferPrefix = needAColon; // We should have no qualifiers if
    // there is no colon
  }

  /**
   * End the property without any value.
   */
  public void endComplexProperty() {
    sbuf.append(NEWLINE);
    qualifiersOnProperty = false;
    // Resets the flags so the next property starts with ';' qualifiers.
    needQualiferPrefix = true;
  }

  /**
   * End an iCalendar property with the given value.
   * 
   * @param value
   */
  public void endComplexProperty(String value) {
    // Only properties begun with needAColon true get ':' here. A null value still ends the line.
    if (qualifiersOnProperty) {
      sbuf.append(':');
    }

    if (value != null) {
      sbuf.append(value);
    }

    endComplexProperty();
  }

  /**
   * End an iCalendar property with the given value of binary type
   * 
   * @param value
   */
  public void endComplexProperty(char[] value) {
    if (qualifiersOnProperty) {
      sbuf.append(':');
    }

    if (value != null) {
      sbuf.append(value);
    }

    endComplexProperty();
  }

  /**
   * Adds a simple property to this Streamable. Newlines in the value are
   * escaped.
   * 
   * @param propertyName
   *            the property name
   * @param propertyValue
   *            the property value
   */
  public void addSimpleProperty(String propertyName, String propertyValue) {
    // A null value writes nothing, not even the name.
    if (propertyValue != null) {
      if (propertyValue.indexOf(NEWLINE) != -1)
        propertyValue = propertyValue.replaceAll(NEWLINE, "\\\\\\n");
      sbuf.append(propertyName);
      sbuf.append(':');
      sbuf.append(propertyValue);
      sbuf.append(NEWLINE);
    }
  }

  /**
   * Add a simple property whose value is not a String
   * 
   * @param propertyName
   * @param value
   */
  public void addSimpleProperty(String propertyName, Object value) {
    if (value != null) {
      addSimpleProperty(propertyName, value.toString());
    }
  }

  /**
   * Adds a Boolean simple property according to Icalendar type "boolean".
   * 
   * @param propertyValue
   *            used to indicate whether the propertyValue is "TRUE" or "FALSE"
   */
  public void addSimpleProperty(String propertyName, boolean propertyValue) {
    addSimpleProperty(propertyName, propertyValue ? "TRUE" : "FALSE");
  }

  public void addSimpleProperty(String propertyName, long propertyValue) {
    addSimpleProperty(propertyName, String.valueOf(propertyValue));
  }

  /**
   * Add an iCalendar property qualifer with the given name and value.
   * 
   * @param qualferName
   *            the name of this qualifier
   * @param value
   *            the value of the qualifier
   */
  public void addQualifier(String qualferName, String value) {
    if (value != null) {
      if (needQualiferPrefix) {
        sbuf.append(';');
      } else if (!qualifiersOnProperty) {
        sbuf.append(':');
      }

      sbuf.append(qualferName);
      sbuf.append('=');
      sbuf.append(value);
    }
    // After any qualifier, later ones take ';'.
    needQualiferPrefix = true;
  }

  /**
   * Adds a qualifer of integer type
   * 
   * @param value
   */
  public void addQualifier(String qualifer, long value) {
    addQualifier(qualifer, String.valueOf(value));
  }

  public void addQualifier(String qualifer, Object value) {
    if (value != null) {
      addQualifier(qualifer, value.toString());
    }
  }

  /**
   * Return the whole curent content of this RFC2445Stream.
   * 
   * @return the whole RFC2445 string, trimmed
   */
  public String toString() {
    // Trimming drops the final newline, so the result never ends with one.
    return sbuf.toString().trim();
  }

  public static void toRFC2445Array(RFC2445Stream out,
      RFC2445Streamable[] streamables) {
    if (streamables == null)
      return;
    for (int i = 0; i < streamables.length; i++) {
      streamables[i].toRFC2445(out);
    }
  }

  public static void toRFC2445ArrayProperties(RFC2445Stream out,
      String propertyName, String[] values) {
    if (values == null)
      return;
    for (int i = 0; i < values.length; i++) {
      out.addSimpleProperty(propertyName, values[i]);
    }
  }

  public static void listToRFC2445(RFC2445Stream out, Collection vector) {
    if (vector == null)
      return;
    Iterator i = vector.iterator();
    while (i.hasNext()) {
      RFC2445Streamable streamable = (RFC2445Streamable) i.next();
      streamable.toRFC2445(out);
    }
  }

  public static void listToRFC2445(RFC2445Stream out, String propertyName,
      List values) {
    if (values == null)
      return;
    for (int i = 0; i < values.size(); i++) {
      Object obj = values.get(i);
      out.addSimpleProperty(propertyName, obj);
    }
  }
  
  /**
   * For three elements this writes "NAME:a,b,c" and a newline, using toString and no newline
   * escaping. A null or empty list writes nothing.
   */
  public static void listToRFC2445_oneLine(RFC2445Stream out, String propertyName, List dates){
    if(dates == null || dates.size() == 0)
      return;
    out.append(propertyName + ":");
    int i = 0;
    for ( ; i < dates.size()-1; i++){
      out.append(dates.get(i).toString() + ",");
    }
    out.append(dates.get(dates.size()-1).toString() + "\n");
  }  
}
