/*
 * Calendar entry with a settable ID and an integer type code.
 */
package com.sun.java.swing.calendar;

public interface CalItem {
  void setID(String id);
  
  int getType();
}
