/*
 * Holds the font and colours used to draw an event, with separate border, background, foreground
 * and time-background colours for the selected and unselected states. Each colour getter chooses
 * only by the selected flag. The gradient runs from the unselected background to gradientEnd, and
 * a gradient is used only when gradientEnd is set. The name can be set only through setName.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.Event;

import java.awt.Color;
import java.awt.Font;

public class EventStyle {
    private Font                     _font;
    private Color                    _borderColor;
    private Color                    _backgroundColor;
    private Color                    _gradientEnd;
    private Color                    _foregroundColor;
    private Color                    _timeBackground;
    private Color                    _selectedBorderColor;
    private Color                    _selectedBackgroundColor;
    private Color                    _selectedForegroundColor;
    private Color                    _selectedTimeBackground;
    private String                   _id;
    private String                   _name;

    /**
     * Package-private constructor that leaves every colour, the font, the id and the name null.
     */
    EventStyle() {
    }

    /**
     * Passes the unselected colours again as the selected ones, so a style built this way looks
     * the same whether or not the event is selected.
     */
    public EventStyle(String id, Font font, Color borderColor,
            Color foregroundColor, Color backgroundColor,
            Color timeBackground, Color gradientEnd) {
        this(id, font, borderColor, foregroundColor, backgroundColor,
                timeBackground, borderColor, foregroundColor, backgroundColor,
                timeBackground, gradientEnd);
    }

    public EventStyle(String id, Font font, Color borderColor,
                      Color foregroundColor, Color backgroundColor,
                      Color timeBackground,
                      Color selectedBorderColor,
                      Color selectedForegroundColor,
                      Color selectedBackgroundColor,
                      Color selectedTimeBackground,
                      Color gradientEnd) {
        _id = id;
        _font = font;
        _borderColor = borderColor;
        _backgroundColor = backgroundColor;
        _foregroundColor = foregroundColor;
        _timeBackground = timeBackground;
        _selectedBorderColor = selectedBorderColor;
        _selectedBackgroundColor = selectedBackgroundColor;
        _selectedForegroundColor = selectedForegroundColor;
        _selectedTimeBackground = selectedTimeBackground;
        _gradientEnd = gradientEnd;
    }

    public String getName() {
        return _name;
    }
    public void setName(String name) {
        _name = name;
    }
    public String getID() {
        return _id;
    }
    public void setID(String id) {
        _id = id;
    }
    public Color getBorderColor(Event e, boolean isSelected) {
        if(isSelected) {
            return _selectedBorderColor;
        }
        return _borderColor;
    }
    
    public Color getBackgroundColor(Event e, boolean isSelected) {
        if(isSelected) {
            return _selectedBackgroundColor;
        }
        return _backgroundColor;
    }
    
    /**
     * The gradient always starts at the unselected background, even for a selected event.
     */
    public Color getGradientStart(Event e, boolean isSelected) {
        return _backgroundColor;
    }
    
    public Color getGradientEnd(Event e, boolean isSelected) {
        return _gradientEnd;
    }
    
    /**
     * A null gradientEnd means flat fill; any non-null colour turns the gradient on.
     */
    public boolean useGradient() {
        return _gradientEnd != null;
    }
    
    public Color getForegroundColor(Event e, boolean isSelected) {
        if(isSelected) {
            return _selectedForegroundColor;
        }
        return _foregroundColor;
    }

    public Color getTimeBackground(Event e, boolean isSelected) {
        if(isSelected) {
            return _selectedTimeBackground;
        }
        return _timeBackground;
    }

    public Font getFont(Event e, boolean isSelected) {
        return _font;
    }
    
    public String toString() {
        return super.toString()+" [ "+
            " id="+_id+
            " borderColor="+_borderColor+
            " backgroundColor "+_backgroundColor+
            " gradientEnd "+_gradientEnd+
            " foregroundColor "+_foregroundColor+
            " timeBackgroundColor "+_timeBackground+
            " selectedBorderColor "+_selectedBorderColor+
            " selectedBackgroundColor "+_selectedBackgroundColor+
            " selectedForegroundColor "+_selectedForegroundColor+
            " selectedTimeBackground "+_selectedTimeBackground+
            " font "+_font + " name "+_name+"]";
    }
}
