/*
 * Tooltip that paints its background partly transparent and wraps HTML text to a width taken from
 * the look-and-feel defaults. updateUI reads the colour, wrap size and alpha from UIDefaults;
 * addNotify clears opacity on the tooltip and its parent; paintComponent fills the background
 * through the alpha composite before the normal text painting.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class TranslucentToolTip extends JToolTip {

    private AlphaComposite _composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.9);
    private Color _tooltipBackground;
    private Dimension _tooltipDimension;

    public TranslucentToolTip() {
        super();
    }

    /**
     * An opaque component gets its background filled solidly, which would hide the translucent
     * fill, so both the tooltip and its container are made non-opaque.
     */
    public void addNotify() {
        JComponent parent = (JComponent)getParent();
        parent.setOpaque(false);
        setOpaque(false);
        super.addNotify();
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();

        if (d.width > _tooltipDimension.width) {
            // wrap the text instead of widening the tooltip
            Object view = getClientProperty(BasicHTML.propertyKey);

            // Only HTML text has a View here. Example: wrap width 300 with insets of 2 on each
            // side gives a view width of 296, and the second getPreferredSize returns the taller
            // wrapped size. Plain text keeps its full width.
            if (view instanceof View) {
                Insets insets = getInsets();
                ((View)view).setSize(_tooltipDimension.width - insets.left - insets.right, 1.0f);
            }

            d = super.getPreferredSize();
        }

        return d;
    }

    /** Resets the UI property with a value from the current look and feel.
     * 
     */
    public void updateUI() {
        super.updateUI();
        //set some defaults
        UIDefaults uidefaults = UIManager.getDefaults();

        _tooltipBackground = uidefaults.getColor("Tooltip.background");

        //if the preferred size is bigger than this, it will wrap the text
        _tooltipDimension = uidefaults.getDimension("Tooltip.size");

        // Tooltip.alpha must hold a Float, or this cast fails.
        Float alpha = (Float)uidefaults.get("Tooltip.alpha");
        _composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)alpha.floatValue());
    }

    /*
     * Make this panel KIND OF translucent
     */
    public void paintComponent(Graphics g) {
        Composite lastComposite = null;

        Graphics2D g2 = (g instanceof Graphics2D) ? (Graphics2D) g : null;

        if (g2 != null) {
            lastComposite = g2.getComposite();
            g2.setComposite(_composite);
        
            Dimension d = getSize();
        
            g2.setColor(_tooltipBackground);
            g2.fillRect(0, 0, d.width, d.height);
            // Restored before super paints, so the text is drawn at full opacity; with alpha 0.9
            // only the background lets a tenth of what lies behind show through.
            g2.setComposite(lastComposite);
        }

        super.paintComponent(g);
    }
}
