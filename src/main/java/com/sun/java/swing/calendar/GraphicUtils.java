package com.sun.java.swing.calendar;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Helper methods for rendering Strings with JComponent.
 *
 */
public class GraphicUtils
{
    /**
     * Draws the string with a starting x, y location of <code>x</code>,
     * <code>y</code>. Same as <code>drawString(JComponent, Graphics, String,
     * int, int, int, SwingConstants.LEFT)</code> with a width of 32767 (
     * <code>Short.MAX_VALUE</code>).
     *
     * @param component the component
     *
     * @param graphics Graphics object which does the rendering
     *
     * @param string text string to render
     *
     * @param x x-axis in the component's space at which to render
     *
     * @param y y-axis in component's space at which to render
     */
    public static void drawString(JComponent component,
                                  Graphics graphics, String string, int x, int y) {
        drawString(component, graphics, string, x, y, Short.MAX_VALUE, SwingConstants.LEFT);
    }

    /**
     * Draws the string with the starting x, y location of <code>x</code>,
     * <code>y</code>. The string will be truncated with "..." if it will not
     * fit within <code>width</code>; otherwise it is placed according to
     * <code>orientation</code> (<code>LEFT</code>, <code>CENTER</code> or
     * <code>RIGHT</code>).
     *
     * @param component the component
     *
     * @param graphics Graphics object to use to perform rendering
     *
     * @param string String to be rendered
     *
     * @param x x-axis in the component's space at which to render
     * @param y y-axis in the component's space at which to render
     * @param width width of field to place string in
     * @param orientation orientation of field to place string in
     */
    public static void drawString(JComponent component,
                                  Graphics graphics, String string,
                                  int x, int y, int width, int orientation) {
        // Null or empty text draws nothing, whatever the width or orientation.
        if (string == null || string.length() == 0)
            return;

        // A width of Short.MAX_VALUE or more means unbounded: the text is drawn at x without
        // measuring, and orientation is ignored.
        if (width >= Short.MAX_VALUE) {
            graphics.drawString(string, x, y);
            return;
        }

        FontMetrics metrics = component.getFontMetrics(graphics.getFont());
        int stringWidth= metrics.stringWidth(string);
        // Text that is too wide is clipped and always drawn left-aligned at x, whatever the
        // orientation. It draws nothing if not even "..." fits.
        if (stringWidth > width) {
            string = clipString(component, metrics, string, width);
            if (string.length() > 0)
                graphics.drawString(string, x, y);
        } else {
            // An orientation other than LEFT, RIGHT or CENTER draws nothing. For example, CENTER
            // with width 100 and text 40 wide starts at x + 30.
            switch (orientation) {
            case SwingConstants.LEFT:
                graphics.drawString(string, x, y);
                break;
            case SwingConstants.RIGHT:
                graphics.drawString(string, x + width - stringWidth, y);
                break;
            case SwingConstants.CENTER:
                graphics.drawString(string, x + (width - stringWidth) / 2, y);
                break;
            }
        }
    }

    private static String clipString(JComponent component, FontMetrics metrics,
                                     String string, int availTextWidth) {
        // The running width starts with the width of "...", so the kept prefix plus the ellipsis
        // stays within availTextWidth.
        String clipString = "...";
        int width = metrics.stringWidth(clipString);
        if (width > availTextWidth)
            return "";

        int nChars;
        int max = string.length();

        // Stops at the first character that would overflow; that character is not kept.
        for(nChars = 0; nChars < max; nChars++) {
            width += metrics.charWidth(string.charAt(nChars));
            if (width > availTextWidth)
                break;
        }
        string = string.substring(0, nChars) + clipString;
        return string;
    }
}
