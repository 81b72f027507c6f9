/*
 * Ordered string list holding either the key tokens or the value tokens of one vCard line. It adds
 * a case-insensitive membership test so that parameter names match regardless of case. The parser
 * refills one instance per line through clear() and add().
 */
package org.pelrarix.groupware.glow.contact.util;

import java.util.ArrayList;
import java.util.Iterator;

class ParserValueList implements Iterable<String> {

    private ArrayList<String> _impList = new ArrayList<String>();

    public int size() {
        return _impList.size();
    }

    public String get(int index) {
        return _impList.get(index);
    }

    /**
     * Matches ignoring case, so "home" matches HOME. The key is the receiver of equalsIgnoreCase,
     * so a null key throws NullPointerException, while null entries in the list simply do not
     * match.
     */
    public boolean hasValue(String key) {
        for (String s : _impList) {
            if (key.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        _impList.clear();
    }

    public void add(String value) {
        _impList.add(value);
    }

    @Override
    public Iterator<String> iterator() {
        return _impList.iterator();
    }

}
