package org.pelrarix.groupware.glow.calendar.ui;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;

import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;

/** Represents some service that is capable of
 * connecting to a calendar */
public abstract class AccountConnector {
    /* Name of this connector */
    private String _name;

    /* Unique identifier for this connector */
    private String _id;

    /* Well known property for a folder to connect to. */
    protected static final String FOLDER_KEY = "cal.folder";

    /**
     * The id is what AccountConnectManager matches against the stored CALENDAR_ID property. The
     * name is used in dialog titles, and a null name leaves only the resource title.
     */
    protected AccountConnector(String id, String name) {
        _id = id;
        _name = name;
    }
    
    /** This will be invoked when the identifier of this connector is needed. */
    public String getID() {
        return _id;
    }

	/** This will be invoked prior to connect being called in
	 * order that the UI for the connection can become visible. */
    public abstract Component getComponent();

	/** This will be invoked to get a display name for this connector. */
    public String getName() {
        return _name;
    }
    
    /** This will be invoked several times, it should return an icon that
     * the user can identify with the calendar being connected. */
    public abstract Icon getIcon();

	/** Invoked after the component returned from getComponent is installed
     * in the containers heirarchy. */
    protected void installed() {}

	/** Invoked after the component returned from getComponent is removed
     * from the containers heirarchy. */
    protected void uninstalled() {}

	/** Invoked as a result of the Cancel button are hit during the
	 * connect operation. This cancel may come before or during a
	 * connect being invoked!! */
    protected void cancel() {}

	/** Invoked when the enable state of the connect button should
	 * be changed. */
    protected void setConnectEnabled(boolean enabled) {
        // This reaches only the handler of the connect now in progress. AccountConnectManager
        // keeps no handler between connects.
        AccountConnectManager.setConnectEnabled(enabled);
    }

	/** This should return a java.util.Properties object for use when
	 * connecting the calendar store. If a connection can be made based
	 * on the returned properties, you can return a non null value in
	 * AccountConnector.connect to signify a successful saving. */
    protected abstract Properties getConnectionProperties();

    /** Attempts to connect based on the properties specified, should return
     * null if the connect operation failed. */
    protected abstract CachedCalendarStore connect(Properties properties);
}
