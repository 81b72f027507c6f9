package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.AbstractDateView.EventWrapper;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.GraphicUtils;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Paints a week-view event as one line of text, start time then summary. When both don't fit, only
 * the summary is drawn, truncated.
 */
public class WeekPainter extends AbstractDatePainter
{


    public WeekPainter(EventStyleFactory eventStyleFactory) {
        super(eventStyleFactory);
    }
    
    /*** Property Methods ***/

    public int getTimePadding() {
	return _timePadding;
    }

    public Insets getTimeInsets() {
        return _timeInsets;
    }


    /*** Implementation of AbstractDatePainter ***/
    
    /**
     * Implementation of AbstractEventPainter
     *    paint a discontiguous event.  For use by fragment based views 
     *    like month and week
     */
    protected void paintDiscontiguous(AbstractDateView c, Graphics g, 
				      EventWrapper event, boolean selected, 
				      Rectangle allEventsRect, int fragment) 
    {
	// The fragment index is ignored, so each fragment's rectangle is painted exactly like a
	// contiguous event.
	paint(c, g, event, selected, allEventsRect);
    }

    /**
     * Implementation of AbstractEventPainter
     * paint a single rectangular region representing all or part of an Event
     */
    protected void paint(AbstractDateView c, Graphics g,
			 EventWrapper event, boolean selected, 
			 Rectangle eventBounds)
    {
	Event e = event.getEvent();
        EventStyle style = getEventStyleFactory().getStyle(e);
	    
	int width = eventBounds.width;
	// With the default insets (left 4, right 4), a 100-pixel-wide event leaves 92 pixels for text.
	int availableWidth = width - _timeInsets.left - _timeInsets.right;

	// Both early returns come before the translate, so there is nothing to undo.
	if(availableWidth <= 0) {
	    // too small to paint the text
	    return;
	}
	if (event.isEditing()) {
	    // editing or moving events handled by the host
	    return;
	}
	    

	// Paired with the reverse translate at the end. Any new return between the two would leave the
	// Graphics shifted for later painting.
	g.translate(eventBounds.x, eventBounds.y);

	// draw text at top left of Event bounds, allowing for _timeInsets.
	// If time and summary don't both fit in width, draw only the truncated summary
	boolean okToDrawTime = !event.isAllDay();
	// All-day events show no start time, so they also get no gap before the summary.
	int extraPadding = okToDrawTime? getTimePadding() : 0;

        FontMetrics fontMetrics = c.getFontMetrics(g.getFont());
        int ascent = _ascent;

        String time = getTimeString(event.getStart());
        int timeTextWidth = (!okToDrawTime) ? 0 : fontMetrics.stringWidth(time);
            
        boolean isLeftToRight = c.getComponentOrientation().isLeftToRight();

        // drawString takes the baseline, so the top inset is pushed down by the ascent.
        int yLocation = _timeInsets.top + ascent;
        
        if (e != null) {
            g.setColor(style.getForegroundColor(e, selected));

            String summary = e.getSummary();
            if (summary != null) {
                int summaryTextWidth = fontMetrics.stringWidth(summary);
                // The fit test is strict. With summary 50, time 30 and padding 10, the total of 90
                // fits in 92, but a total of 92 would not.
                if ((summaryTextWidth + timeTextWidth + extraPadding)
                    < availableWidth)
                {
                    if (isLeftToRight) {
                        if (okToDrawTime) {
                            g.drawString(time, _timeInsets.left, yLocation);
                        }
                        g.drawString(summary, _timeInsets.left + extraPadding + timeTextWidth,
                                     yLocation);
                    }
                    else {
                        // Right-to-left order: the summary starts at the left inset and the time
                        // follows after the summary and the padding.
                        if (okToDrawTime) {
                            g.drawString(time,
                                         _timeInsets.left + extraPadding + summaryTextWidth,
                                         yLocation);
                        }
                        g.drawString(summary, _timeInsets.left, yLocation);
                    }
                }
                else {
                    // This is correct for text fragment truncation (doesn't need
                    // to know whether the event is left or right to right).
                    GraphicUtils.drawString(c, g, summary, _timeInsets.left, yLocation,
                                            width - _timeInsets.left - _timeInsets.right,
                                            SwingConstants.LEFT);
                }
                
            }
            else {
                // This is correct for text fragment truncation (doesn't need
                // to know whether the event is left or right to right).
                GraphicUtils.drawString(c, g, summary, _timeInsets.left, yLocation,
                                        width - _timeInsets.left - _timeInsets.right,
                                        SwingConstants.LEFT);
            }
        }

	g.translate(-eventBounds.x, -eventBounds.y);
    }

    /**
     * Implementation of AbstractDatePainter to return the editor bounds
     */
    public Rectangle getEditorBounds(AbstractDateView c, EventWrapper event,
                                     Rectangle bounds)
    {
	// A discontiguous event is edited in its first fragment only, and the passed-in rectangle is
	// not used.
	if (event.isDiscontiguous()) {
	    // on the host, don't let the edits wrap lines
	    bounds = event.getBounds()[0];
        }
        else {
            bounds = event.getBounds(bounds);
        }
        // Shrinks the rectangle by the same insets used for painting, so the editor text sits
        // where the painted text was.
        bounds.x += _timeInsets.left;
        bounds.y += _timeInsets.top;
        bounds.width -= _timeInsets.left + _timeInsets.right;
        bounds.height -= _timeInsets.top + _timeInsets.bottom;
        return bounds;
    }

    /**
     * @return a new instance of the appropriate type of editor Component, to
     * be used to edit an Event
     */
    protected JComponent createEditor()
    {
	// The editor is transparent, with no margin or border, so its text lines up with the painted
	// text instead of being offset by the field's decoration.
	JTextField editTF = new JTextField();
        editTF.setOpaque(false);
        editTF.setMargin(new Insets(0, 0, 0, 0));
        editTF.setBorder(new EmptyBorder(0,0,0,0));
        // Pressing Enter in the field commits the edit through the editing host.
        editTF.addActionListener(new TextFieldListener());
	// Kept for getTextEditor, which returns null until createEditor has run.
	_editTF = editTF;
	return editTF;
    }
    
    /**
     * @return the JTextComponent that the host will use to edit events.  It should
     * be the JComponent returned by createEditor().
     */
    protected JTextComponent getTextEditor()
    {
	return _editTF;
    }

    /*** Private Fields ***/
    private Insets _timeInsets = new Insets(2,4,2,4);
    /**
     * The gap between time and summary, added only when the time is drawn.
     */
    private int _timePadding = 10;
    private JTextField _editTF;

    private class TextFieldListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            getEditingHost().commitEdit();
        }
    }
}
