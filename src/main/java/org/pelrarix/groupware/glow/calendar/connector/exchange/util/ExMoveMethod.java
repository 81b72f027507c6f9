/*
 * Defines a WebDAV MOVE request on a source path, adding only the method name to the base class's
 * request handling.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import org.apache.webdav.lib.methods.XMLResponseMethodBase;

public class ExMoveMethod extends XMLResponseMethodBase {
    public ExMoveMethod() {
        super();
    }
    
    public ExMoveMethod(String source) {
        super(source);
    }
    public String getName() {
        return "MOVE";
    }
}
