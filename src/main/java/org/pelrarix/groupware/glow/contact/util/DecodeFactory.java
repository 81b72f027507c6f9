/*
 * Builds a DecodeUtil from an encoding name. The name is looked up in a fixed map to get a class
 * name, and a new instance is then created through that class's public no-argument constructor.
 * The map holds one entry, which maps the quoted-printable parameter to QuoteUtil. Each call
 * returns a fresh instance.
 */
package org.pelrarix.groupware.glow.contact.util;

import java.lang.reflect.Constructor;
import java.util.Properties;

public class DecodeFactory {

    /**
     * Filled once in the static block and only read afterwards. Properties lookup is exact and
     * case-sensitive.
     */
    private static Properties _classMap;

    static {
        _classMap = new Properties();
        _classMap.setProperty(VCardTag.ENCODEING_QUOTED, "org.pelrarix.groupware.glow.contact.util.QuoteUtil");
    }

    private DecodeFactory() {}

    public static DecodeUtil getDecodeUtil(String name) throws Exception {
        DecodeUtil decode = null;
        // A name that is not registered gives null here, and the reflective lookup below then
        // throws.
        String className = _classMap.getProperty(name);
        try {
            @SuppressWarnings("rawtypes")
            Class decodeClass = Class.forName(className);
            @SuppressWarnings("rawtypes")
            Class[] paramType = {};
            @SuppressWarnings("unchecked")
            Constructor decodeConst = decodeClass.getConstructor(paramType);
            Object[] params = {};
            // This cast fails with ClassCastException if the mapped class does not implement
            // DecodeUtil.
            decode = (DecodeUtil) decodeConst.newInstance(params);
        } catch (Exception e) {
            // Every failure reaches the caller as the original exception. VCardParser turns any
            // such failure into a ServiceException.
            throw e;
        }
        return decode;
    }

}
