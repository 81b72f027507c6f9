/*
 * Draws the two-row header of a free/busy timeline. The top row holds day labels over colored bars
 * for busy periods, and the second row holds hour labels and grid ticks. setModel registers the
 * inner Handler and calls updateModel, which reads the time zone, busy list and working-hour
 * settings from the model and derives the day count, pixel widths and preferred size that
 * paintComponent uses. Handler reruns updateModel when the busy data or working-hour mode change.
 * setTime only stores new bounds; widths and the day count change at the next updateModel.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.GraphicUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.VTimeZone;

public class FreeBusyColumnHeaderView extends JComponent implements Scrollable 
{
	// ----------------------------------------------------------------
	// Data member
	// ----------------------------------------------------------------
    private DateTime		_startTime;
    private DateTime		_endTime;
	private FreeBusyModel	_model;
	private ArrayList<FreeBusy>	_allBusyTimes;

    private int _width;
	private int _rowHeight = 18;
	private int _days;
	private int _hours;
	private int _hourWidth = 60;
	private int _dayWidth;
	private int _dayHours;
    private int _workingStartHour;
    private int _workingEndHour;
	private int	_nonOfficeHour;
	private boolean _workingHourOnly;
	private VTimeZone _vtz;
	
	private Color _background = new Color(255, 255, 255);
	private Color _gridColor = new Color(0, 0, 0);
	private Color _busyColor = new Color(255, 0, 0);
	private Color _freeColor = _background;
	private Color _unknowColor =  new Color(128, 128, 128);
	private Color _tentativeColor = new Color(255, 255, 0);
	private Color _textColor = new Color(0, 0, 255);
	
	private Font  _font;
	private Handler		_handler;

	public void setModel(FreeBusyModel model) {
		if (model == null)
			return;
		if (null == _handler) 
			_handler = new Handler();
		
		_model = model;
		_model.addListener(_handler);
		
		updateModel();
	}

	/**
	 * Derives every layout field from the model and does nothing when no model is set. The default
	 * range runs 14 days either side of the event start, with its minutes dropped, and applies
	 * only while no bounds exist. Any range is then widened to whole days.
	 */
	private void updateModel() {
		
		if (null == _model) return;
		
		_vtz = _model.getSystemTimeZone();
		_allBusyTimes = _model.getAllBusyTimes();
		
		DateTime eventStartTime = _model.getEventStartTime();
		int minute = eventStartTime.get(Calendar.MINUTE);
		eventStartTime = eventStartTime.adjust(Calendar.MINUTE, -minute);
		
        if (_startTime == null) {
            _startTime = new DateTime(eventStartTime.adjust(Calendar.DATE, -14).getTime(), _vtz);
		}
		
		if (_endTime == null) {
            _endTime = new DateTime(eventStartTime.adjust(Calendar.DATE, 14).getTime(), _vtz);
		}
		
        _startTime = _startTime.startOfTheDay();
		_endTime   = _endTime.endOfTheDay();
		
		
        Duration duration = new Duration(_startTime, _endTime);
		
		_days = duration.getDays();
		_dayHours = 24;
		_workingHourOnly = _model.isShowWorkingHours();
		_workingStartHour = _model.getWorkingStartTime();
		_workingEndHour = _model.getWorkingEndTime();
		// Hours hidden per day in working-hours mode, e.g. working hours 9 to 17 give 24 - 17 + 9
		// = 16.
		_nonOfficeHour = 24 - _workingEndHour + _workingStartHour;
		if (_model.isShowWorkingHours()) {
			_dayHours = _workingEndHour - _workingStartHour;
		}
		
		// _hours counts every hour of the range even in working-hours mode, and paintComponent
		// skips the hidden ones. _dayWidth and _width count only shown hours, e.g. 8 shown hours
		// at 60 px make a 480 px day.
		_hours = _days * 24;
		_dayWidth =  _hourWidth * _dayHours;
		_width = _dayWidth * _days;
	}
	
	public void setRowHeight(int height) {
		_rowHeight = height;
	}
	
	public void setHourWidth(int hourWidth)	{
		_hourWidth = hourWidth;
	}
	
    /**
     * Bounds are converted into the model's time zone once one is known; layout fields are not
     * recomputed here.
     */
    public void setTime(DateTime startTime, DateTime endTime) {
		if (null != _vtz) {
            _startTime = new DateTime(startTime.getTime(), _vtz);
            _endTime = new DateTime(endTime.getTime(), _vtz);
		}
		else {
			_startTime = startTime;
			_endTime = endTime;
		}
    }

	/**
	 * Paints one period as a bar in the top row, and only when it lies wholly inside the visible
	 * range passed in.
	 */
	private void paintOneBusyTime(Graphics g, FreeBusy busyTime, long startTime, long endTime) {
        DateTime busyStartTime = busyTime.getStartTime();
        DateTime busyEndTime = busyTime.getEndTime();
		
		long busyTmpStartTime = busyStartTime.getTime();
		if (busyTmpStartTime < startTime)
			return;
		
		long busyTmpEndTime = busyEndTime.getTime();
		if (busyTmpEndTime > endTime)
			return;
		
		// Builds the working window for the date on which the period starts. Periods wholly
		// outside that window are skipped, and periods crossing its edges are clipped to it.
		if (_workingHourOnly) {
            DateTime workingStartDate = new DateTime(busyStartTime.getTime(), _vtz);
            workingStartDate = workingStartDate.getSettedDateTime(Calendar.HOUR_OF_DAY, _workingStartHour);
            workingStartDate = workingStartDate.getSettedDateTime(Calendar.MINUTE, 0);
            workingStartDate = workingStartDate.getSettedDateTime(Calendar.SECOND, 0);

            DateTime workingEndDate = new DateTime(busyStartTime.getTime(), _vtz);
            workingEndDate = workingEndDate.getSettedDateTime(Calendar.HOUR_OF_DAY, _workingEndHour);
            workingEndDate = workingEndDate.getSettedDateTime(Calendar.MINUTE, 0);
            workingEndDate = workingEndDate.getSettedDateTime(Calendar.SECOND, 0);

			long workingStartTime = workingStartDate.getTime();
			long workingEndTime = workingEndDate.getTime();
			
			if (busyTmpStartTime > workingEndTime || busyTmpEndTime < workingStartTime)
				return;
			
			// clip the busy period to the working hours of its day
			if (busyTmpEndTime >= workingEndTime && busyTmpStartTime < workingEndTime) 
                busyEndTime = new DateTime(workingEndTime, _vtz);
			if (busyTmpStartTime < workingStartTime && busyTmpEndTime >= workingStartTime)
                busyStartTime = new DateTime(workingStartTime, _vtz);
		}
		
		busyTmpStartTime = busyStartTime.getTime();
		busyTmpEndTime = busyEndTime.getTime();
		
		double tmp;
		if (_workingHourOnly) {
			// skip the hidden non-office hours of every preceding day
            Duration du = new Duration(new DateTime(startTime, _vtz), busyStartTime);
			int days = du.getDays();
			// Suppose the range starts at 9:00 and a period starts at 10:00 the next day. If
			// Duration counts one day, 25 elapsed hours minus 16 hidden hours leaves 9 hours. At
			// 60 px per hour that gives x = 540, one hour into the second 480 px day.
			tmp = (double) (busyTmpStartTime - startTime - days *_nonOfficeHour * FreeBusyPainter.HOUR) / (FreeBusyPainter.HOUR);
		}
		else {
			tmp = (double) (busyTmpStartTime - startTime) / (FreeBusyPainter.HOUR);
		}
			
		int x = (int)(_hourWidth * tmp);
		

		// Width is the period length in hours times the hour width, e.g. 90 minutes gives 1.5 * 60
		// = 90 px; the int cast truncates.
		tmp = (double) (busyTmpEndTime - busyTmpStartTime) / (FreeBusyPainter.HOUR);
		int width = (int)(_hourWidth * tmp);

		// Any type outside the four listed falls back to the free color.
		FreeBusy.FBType busyType = busyTime.getType();
		if (busyType == FreeBusy.FBType.BUSY)
			g.setColor(_busyColor);
		else if (busyType == FreeBusy.FBType.BUSY_TENTATIVE)
			g.setColor(_tentativeColor);
		else if (busyType == FreeBusy.FBType.BUSY_UNAVAILABLE)
			g.setColor(_unknowColor);
		else if (busyType == FreeBusy.FBType.FREE)
			g.setColor(_freeColor);
		else 
			g.setColor(_freeColor);
		

		g.fillRect(x,
				   0 ,
				   width,
				   _rowHeight);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect( 0, 0, getWidth(), getHeight() );
		}
		// The fixed white background is painted every time, covering the component background
		// filled above.
		g.setColor(_background);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The first paint captures the font from Graphics, and later paints reuse it.
		if (_font != null) {
			g.setFont(_font);
		}
		_font = g.getFont();
		FontMetrics fm =  g.getFontMetrics( g.getFont() );
		int textHeight = fm.getHeight();
		int hourIndex ;
		int i;
		long startTime = _startTime.getTime();
		long endTime = _endTime.getTime();
		
		// Narrows the range used for busy bars to working hours. The start, at hour 0, moves
		// forward to the working start hour, and the end moves back to the working end hour. An
		// end at hour 0 counts as hour 24, so its gap stays negative.
		if (_workingHourOnly) {
			int startHourGap = _workingStartHour - _startTime.get(Calendar.HOUR_OF_DAY);
			int endHourGap = _workingEndHour - _endTime.get(Calendar.HOUR_OF_DAY);
			if (0 == _endTime.get(Calendar.HOUR_OF_DAY))
				endHourGap = _workingEndHour - 24;
			
			if (startHourGap > 0) 
				startTime = _startTime.adjust(Calendar.HOUR_OF_DAY, startHourGap).getTime();
			if (endHourGap < 0)
				endTime = _endTime.adjust(Calendar.HOUR_OF_DAY, endHourGap).getTime();
		}
		
		if (_allBusyTimes != null) {
			for (FreeBusy busyTime : _allBusyTimes) {
                paintOneBusyTime(g, busyTime, startTime, endTime);
			}
		}
		
		int y = 0;
		String dayLabel;
		String timeLabel;
		hourIndex = 0;
		
		// hourIndex advances only for shown hours, so hidden hours take no space and the first
		// shown hour sits at x = 0.
		for (i = 0; i < _hours; i++) {
			int x = hourIndex * _hourWidth;
            DateTime tmpTime = _startTime.adjust(Calendar.HOUR, i);
            int ihour = tmpTime.get(Calendar.HOUR_OF_DAY);
            timeLabel = tmpTime.toFormattedString("HH:ss", false);
			y = 0;
			
			
			if (_workingHourOnly) { 
				if (ihour < _workingStartHour || ihour >= _workingEndHour) 
					continue;
			}
			
			hourIndex ++;
            // A day begins at midnight, or at the working start hour when only working hours are
            // shown. Its date is centered over one day width in the top row, and a 3 px line marks
            // the day across both rows.
            if (0 == ihour || (this._workingHourOnly && ihour == this._workingStartHour)) {
                dayLabel = tmpTime.toFormattedString("yyyy-MM-dd", false);
				// Sets the text baseline so the text is centered in the row when it fits, e.g. a
				// row of 18 and text of 14 give 18 - 2 = 16.
				if (_rowHeight > textHeight) 
					y = _rowHeight - (_rowHeight - textHeight)/2;
				else 
					y = _rowHeight + (_rowHeight - textHeight)/2;
				g.setColor(_textColor);
				GraphicUtils.drawString(this, g, dayLabel, x+1, y, _dayWidth, SwingConstants.CENTER);
				
				g.setColor(_gridColor);
				g.drawLine(x-1, 0, x-1, 2* _rowHeight);
				g.drawLine(x, 0, x, 2* _rowHeight);
				g.drawLine(x+1, 0, x+1, 2* _rowHeight);
			}

			g.setColor(_gridColor);
			g.drawLine(x, _rowHeight, x, 2* _rowHeight);

			if (_rowHeight > textHeight) 
				y = _rowHeight - (_rowHeight - textHeight)/2;
			else 
				y = _rowHeight + (_rowHeight - textHeight)/2;
			// Moves the baseline down into the second row for the hour label.
			y += _rowHeight;
			g.setColor(_textColor);
			GraphicUtils.drawString(this, g, timeLabel, x+1, y, _hourWidth, SwingConstants.LEFT);
		}

		g.setColor(_gridColor);
        // Horizontal rules at the top, between the two rows and at the bottom.
        g.drawLine(0, 0, _width, 0);
		g.drawLine(0, _rowHeight, _width, _rowHeight);
		g.drawLine(0, 2 * _rowHeight, _width, 2* _rowHeight);
	}

	@Override
	public Dimension getPreferredSize() {
		// The width comes from updateModel, so it stays 0 until a model is set.
		return new Dimension(_width, 2 * _rowHeight);
	}


	public int getScrollableBlockIncrement(  Rectangle visibleRect,
											 int orientation,
											 int direction   ) 
	{
		// A horizontal block scroll moves one day, and a unit scroll moves one hour.
		if (SwingConstants.HORIZONTAL == orientation) {
			return _dayWidth;
		}
		else if (SwingConstants.VERTICAL == orientation) {
			return 3* _rowHeight;
		}
		return 0;
	}
	
	public int getScrollableUnitIncrement( Rectangle visibleRect,
										   int orientation,
										   int direction  ) 
	{
		if (SwingConstants.HORIZONTAL == orientation) {
			return _hourWidth;
		}
		else if (SwingConstants.VERTICAL == orientation) {
			return _rowHeight;
		}
		return visibleRect.height;
	}
	
	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
	/**
	 * Returning false here and below keeps the preferred size, so an enclosing viewport scrolls
	 * instead of squeezing the timeline.
	 */
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
	
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	/**
	 * An event-time change only repaints. Busy-data and working-hour changes also rerun
	 * updateModel and revalidate, because the width may change.
	 */
	private class Handler implements FreeBusyModelListener{
		
		public void eventTimeChanged() {
			repaint();
		}
		
		public void freebusyChanged() {
			updateModel();
			revalidate();
			repaint();
		}
		
		public void workingHourModeChanged() {
			updateModel();
			revalidate();
			repaint();
		}
	}
}
