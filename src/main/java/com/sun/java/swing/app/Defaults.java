package com.sun.java.swing.app;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public abstract class Defaults {

    /**
     * Returns a map from resource names to defaults.
     */
    public abstract Map getDefaults();


    /**
     * The most recently constructed instance. Each construction replaces it, and createUI uses it.
     */
    private static Defaults _defaults;

    /**
     * Determines if there is a custom UI for <code>c</code>.
     *
     * @param c Component to updateUI
     */
    protected boolean hasCustomUIFor(JComponent c) {
        return false;
    }

    /**
     * Returns a ComponentUI for <code>c</code> or null if none can
     * be created.
     *
     * @param c Component to creatUI for
     */
    protected ComponentUI create(JComponent c) {
        return null;
    }

    /**
     * Returns a ComponentUI for <code>c</code>, that may be a custom ui
     * created by the most recently constructed Defaults, or one that is
     * found from the currently installed look and feel.
     */
    public static ComponentUI createUI(JComponent c) {
        // Requires that some Defaults has been constructed. Until then _defaults is null and this
        // throws NullPointerException.
        ComponentUI ui = _defaults.create(c);

        if (ui == null) {
            // Falls back to the installed look and feel when the current Defaults gives no UI.
            ui = UIManager.getLookAndFeelDefaults().getUI(c);
        }
        return ui;
    }

    /**
     * Configures <code>JComponent</code> for the properties
     * named <code>name</code>.
     *
     * @param c Component to set the properties on.
     * @param name Name to use for finding properties.
     */
    protected void configure(JComponent c, String name) {
    }

    /**
     * Creates a new Defaults object that will configure
     * the components.
     */
    public Defaults() {
        _defaults = this;
    }
}
