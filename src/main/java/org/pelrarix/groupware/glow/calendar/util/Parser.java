/*
 * Serves as the base for calendar parsers. Subclasses implement parsing from a Reader and from a
 * String into an array of items. The File and URL overloads open a UTF-8 reader and delegate to
 * the Reader methods. Each single-item method returns the first element of the parsed array.
 */
package org.pelrarix.groupware.glow.calendar.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.pelrarix.groupware.glow.calendar.CalendarItem;

public abstract class Parser {
	public CalendarItem parseToCalendarItem(Reader reader)
			throws Exception {
		// Input with several components yields only the first; an empty result throws
		// ArrayIndexOutOfBoundsException.
		return parseToMultipleCalendarItem(reader)[0];
	}
	public abstract CalendarItem[] parseToMultipleCalendarItem(Reader reader) throws Exception;
		
	public CalendarItem parseToCalendarItem(String input) throws Exception {
		return parseToMultipleCalendarItem(input)[0];
	}
		
	public abstract CalendarItem[] parseToMultipleCalendarItem(String input) throws Exception;
		
	public CalendarItem parseToCalendarItem(File file) throws Exception {
		// The file is decoded as UTF-8 whatever the platform's default charset is.
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		return parseToCalendarItem(reader);
	}
		
	public CalendarItem[] parseToMultipleCalendarItem(File file) throws Exception {
		Reader reader = new InputStreamReader(new FileInputStream(file),"UTF-8");
		return parseToMultipleCalendarItem(reader);
	}
		
	public CalendarItem parseToCalendarItem(URL url)
			throws Exception {
		// Errors from opening the stream propagate to the caller unchanged.
		Reader reader = new InputStreamReader(url.openStream(),
				Charset.forName("UTF-8"));
		return parseToCalendarItem(reader);
	}
		
	public CalendarItem[] parseToMultipleCalendarItem(URL url)
			throws Exception {
		Reader reader = new InputStreamReader(url.openStream(),
				Charset.forName("UTF-8"));
		return parseToMultipleCalendarItem(reader);
	}
}
