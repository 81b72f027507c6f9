/*
 * Redeclares clone as public so callers can copy implementors directly.
 */
package org.pelrarix.groupware.glow.calendar;

public interface PublicCloneable extends Cloneable {

  public Object clone();

}
