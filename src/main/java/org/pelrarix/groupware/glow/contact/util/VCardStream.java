/*
 * Builds vCard text in a StringBuffer. Components open with "BEGIN:item" and close with
 * "END:item", and a stack matches each END to the most recently opened BEGIN. Properties are
 * written as "name:value" lines ending in CRLF. For example, beginComponent("VCARD"), then
 * addProperty("FN","Ann"), then endComponent() yields "BEGIN:VCARD\r\nFN:Ann\r\nEND:VCARD\r\n".
 */
package org.pelrarix.groupware.glow.contact.util;

import java.util.Stack;

class VCardStream {

	public static final String NEWLINE = "\r\n";

	private static final int DEFAULT_BUFFER_LENGTH = 512;

	private Stack<String> _itemStack;

	protected StringBuffer _sbuf;

	public VCardStream() {
		_itemStack = new Stack<String>();
		_sbuf = new StringBuffer(DEFAULT_BUFFER_LENGTH);
	}

	/**
	 * Only the text is emptied; components still open on the stack stay open.
	 */
	public void clear() {
		_sbuf.delete(0, _sbuf.length());
	}

	public void beginComponent(String item) {
		_sbuf.append(VCardTag.BEGIN);
		_sbuf.append(':');
		_sbuf.append(item);
		_itemStack.push(item);
		_sbuf.append(NEWLINE);
	}

	public void endComponent() {
		_sbuf.append(VCardTag.END);
		_sbuf.append(':');
		String item;
		// An END with no open component writes "END:UNKNOWN_COMPONENT" instead of throwing
		// EmptyStackException.
		if (_itemStack.isEmpty()) {
			item = "UNKNOWN_COMPONENT";
		} else {
			item = _itemStack.pop();
		}
		_sbuf.append(item);
		_sbuf.append(NEWLINE);
	}

	public void addProperty(String propName, String value) {
        // A null or empty value writes no line at all, not even the property name.
        if ((value != null) && !value.isEmpty()) {
            _sbuf.append(propName);
            _sbuf.append(':');
            _sbuf.append(value);
            _sbuf.append(NEWLINE);
        }
    }

	public String toString() {
		return _sbuf.toString();
	}
}
