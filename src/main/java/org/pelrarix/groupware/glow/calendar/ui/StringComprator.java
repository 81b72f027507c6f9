/*
 * Compares strings in descending order until set() is called, and each call toggles between
 * ascending and descending.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import java.util.Comparator;

class StringComprator implements Comparator<String> {
	private boolean counter= false;

	public void set() {
		counter= !counter;
	}

	public int compare(String s, String s1) {
		return counter == true ? s.compareTo(s1) : s1.compareTo(s);
	}
}
