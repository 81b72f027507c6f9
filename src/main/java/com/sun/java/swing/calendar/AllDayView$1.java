/*
 * Empty package-level class with no fields, constructors or methods.
 */
package com.sun.java.swing.calendar;

class AllDayView$1 {
}
