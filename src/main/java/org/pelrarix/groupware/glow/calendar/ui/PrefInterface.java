package org.pelrarix.groupware.glow.calendar.ui;

/**
 * Declares the methods of a preference panel used in the Preference dialog.
 */
public interface PrefInterface {

    /**
     * Initialize the Preferencec panel and its component.
     *
     */
    public void init();
    
    /**
     * Store the UI Preference setting.
     *
     */
    public void savePrefs();
    
    /**
     * Retrieve the stored user preference.
     *
     */
    public void getPrefs();
    
    
    
    /**
     * Reset the system's default setting.
     *
     */
    public void defaultPrefs();
}
