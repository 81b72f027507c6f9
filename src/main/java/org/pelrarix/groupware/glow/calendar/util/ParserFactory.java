package org.pelrarix.groupware.glow.calendar.util;

/**
 * This factory class provides methods constructing a <code>Parser</code> for
 * the appropriate file or stream
 */
public class ParserFactory {
	/**
	 * One ICSParser is created lazily and shared by all callers. Only the exact string "ics" is
	 * recognised; any other extension gives null.
	 */
	private static Parser parser = null;
	
	private ParserFactory() {		
	}
	
	public static Parser getParser(String ext) {
		if (ext.equals("ics")) {
			if (parser == null)
				parser = new ICSParser();
			return parser;
		}
		return null;
	}
	
	public static Parser getParser() {	    
	    return getParser("ics");
	}

}
