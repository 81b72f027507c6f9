package org.pelrarix.groupware.glow.calendar;

/**
 * Any class who needs to convert a component or property into RFC2445 form
 * should be a subclass of this. This class is defined to encapsulate the
 * string-catenating operation part.
 */
public abstract class RFC2445Streamable {

  public RFC2445Streamable() {
  }

  /**
   * Convert current object to RFC2445String on given stream
   * 
   * @param out
   */
  public abstract void toRFC2445(RFC2445Stream out);

  /**
   * Each call renders into a new stream, so the result is trimmed and independent of other output.
   */
  public String toRFC2445() {
    RFC2445Stream out = new RFC2445Stream();
    toRFC2445(out);
    return out.toString();
  }

  /**
   * toString yields the iCalendar text.
   */
  public String toString() {
    return toRFC2445();
  }
}
