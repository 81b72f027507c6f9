/*
 * Declares an empty package-private class with no members or behavior.
 */
package org.pelrarix.groupware.glow.calendar.ui;

class MultiCalendarModel$1 {}
