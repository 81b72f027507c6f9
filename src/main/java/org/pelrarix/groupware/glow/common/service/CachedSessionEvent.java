package org.pelrarix.groupware.glow.common.service;

import java.util.EventObject;

/**
 * Event object which is passed around for CachedSession related operations.
 * 
 */
public class CachedSessionEvent extends EventObject {
    /**
     * Constructor with source object.
     * 
     * @param source
     *            Object of the session.
     */
    public CachedSessionEvent(CachedSession source) {
        super(source);
    }

}
