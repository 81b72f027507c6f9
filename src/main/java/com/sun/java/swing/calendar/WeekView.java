package com.sun.java.swing.calendar;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Shows a span of whole weeks as rows of day cells under a header of weekday names. Saturday and
 * Sunday can optionally share one column. Day indexes count from the first day of the span.
 */
public class WeekView extends TilingDateView {
	/**
	 * These flags are indexed by day in view. They are set while events are laid out and read when
	 * the expand icons are painted.
	 */
	private boolean[] _eventsClipped;

	// layout info
	private int _cellWidth;
	private int _cellHeight;
	private int _maxEventOrder;
	private int _abbrMaxEventOrder;
	private int _adjustedWidth;
	private int _adjustedHeight;
	private int _numColumns;
	private int _numWeeksInView;
	private boolean _abbreviatedWeekend;
	private int _startOfWeek = Calendar.MONDAY;
	private int _endOfWeek = Calendar.SUNDAY;
	private int _padding;
	// colors
	private Color _selectedBackground = new Color(0xB4D3F0);
	private Color _textColor;
	private Color _lineColor;
	// header
	private int _headerHeight;
	private Insets _headerInsets = new Insets(2, 2, 2, 2);
	private Font _headerFont;
	private Color _headerTextColor;
	private Color _headerBackgroundColor;
	private int _headerTextJustification;
	private int _dateTextJustification;
	// date label
	private Color _primaryMonthColor;
	private Color _secondaryMonthColor;
	private int _labelHeight;
	private Font _labelFont;
	private Insets _labelInsets = new Insets(2, 2, 2, 2);
	private String _daySeperator;
	// day area
	private int _eventHeight;
	private Icon _expandDayIcon;
	private int _expandDayIconHeight;
	private int _expandDayIconWidth;

	// right-to-left info
	private boolean _rightToLeft;
	private boolean _dynamicEventLayout;
	private Insets _dayInsets;

	// constants for formatting
	private String _monthDayFormat;
	private String _dayOfWeekFormat;
	private String _dayOfWeekShortFormat;
	private String _dayInMonthFormat;
	private String _monthDayYearFormat;

	/**
	 * One formatter is shared by every label, so each use applies its pattern first.
	 */
	private SimpleDateFormat _formatter = new SimpleDateFormat();
	private String[] _dayStrings;

	// stores last pressed date
	private long _pressDate;

	// the column that is abbreviated
	private int _abbreviatedColumn;
	private Rectangle _tmpRect = new Rectangle();

	/**
	 * Creates a new WeekView object.
	 */
	public WeekView(CalendarModel model) {
		super(model);
		_rightToLeft = !getComponentOrientation().isLeftToRight();
		_dynamicEventLayout = false;
		// There are 6 columns until the first layout computes the real count.
		_numColumns = 6;
	}

	protected String getPropertyPrefix() {
		return "WeekView";
	}

	public void updateUI() {
		super.updateUI();

		String pp = getPropertyPrefix();

		_padding = UIManager.getInt(pp + ".padding");

		Color c = getGridColor();
		// Only values that are unset or came from the look and feel are replaced, so colors, fonts
		// and insets set by the application survive a look-and-feel change.
		if (c == null || c instanceof UIResource)
			setGridColor(UIManager.getColor(pp + ".gridColor"));
		c = getHeaderTextColor();
		if (c == null || c instanceof UIResource)
			setHeaderTextColor(UIManager.getColor(pp + ".headerTextColor"));

		c = getLabelForeground();
		if (c == null || c instanceof UIResource)
			setLabelForeground(UIManager.getColor(pp + ".labelForeground"));

		c = getPrimaryMonthColor();
		if (c == null || c instanceof UIResource)
			setPrimaryMonthColor(UIManager.getColor(pp + ".primaryMonthColor"));

		c = getSecondaryMonthColor();
		if (c == null || c instanceof UIResource)
			setSecondaryMonthColor(
				UIManager.getColor(pp + ".secondaryMonthColor"));

		c = getHeaderBackgroundColor();
		if (c == null || c instanceof UIResource)
			setHeaderBackgroundColor(
				UIManager.getColor(pp + ".headerBackgroundColor"));
		Font f = getHeaderFont();
		if (f == null || f instanceof UIResource)
			setHeaderFont(UIManager.getFont(pp + ".headerFont"));

		f = getLabelFont();
		if (f == null || f instanceof UIResource)
			setLabelFont(UIManager.getFont(pp + ".labelFont"));
		Insets i = getDayInsets();
		if (i == null || i instanceof UIResource)
			setDayInsets(UIManager.getInsets(pp + ".dayInsets"));

		// The separator, the abbreviated-weekend flag and the date formats are always taken from
		// UIManager, which overwrites any value set before.
		setDaySeperator(UIManager.getString(pp + ".daySeparator"));
		setAbbreviatedWeekend(
			UIManager.getBoolean(pp + ".abbreviatedWeekend"));

		int v = getHeaderTextJustification();
		// The justifications and the event height are read from UIManager only while they are
		// still zero.
		if (v == 0)
			setHeaderTextJustification(
				UIManager.getInt("WeekView.headerTextJustification"));

		v = getDateTextJustification();
		if (v == 0)
			setDateTextJustification(
				UIManager.getInt("WeekView.dateTextJustification"));

		if (getExpandDayIcon() == null
			|| getExpandDayIcon() instanceof UIResource) {
			setExpandDayIcon(UIManager.getIcon(pp + ".expandedDayIcon"));
		}

		int eh = getEventHeight();
		if (eh == 0) {
			setEventHeight(UIManager.getInt("WeekView.eventHeight"));
		}

		_monthDayFormat = UIManager.getString("WeekView.monthDayFormat");
		_dayOfWeekFormat = UIManager.getString("WeekView.dayOfWeekFormat");
		_dayOfWeekShortFormat =
			UIManager.getString("WeekView.dayOfWeekShortFormat");
		_dayInMonthFormat = UIManager.getString("WeekView.dayInMonthFormat");
		_monthDayYearFormat =
			UIManager.getString("WeekView.monthDayYearFormat");
	}

	/**
	 * Specifies how much padding there should be between event tiles.
	 * 
	 * @param padding
	 *                  The padding to set.
	 */
	public void setPadding(int padding) {
		_padding = padding;
	}

	/**
	 * Returns the padding between event tiles.
	 */
	public int getPadding() {
		return _padding;
	}

	/**
	 * Widens the span to whole weeks. Every row then holds seven days, which getBounds and
	 * getDayFromLocation rely on when they treat day / 7 as the row and day % 7 as the weekday
	 * slot.
	 */
	DateSpan correctDateSpan(DateSpan span) {
		long start =
			DateUtils.getPreviousDay(span.getStart(), _startOfWeek, _timezone);
		long end =
			DateUtils.getNextDay(span.getEnd(), _endOfWeek, _timezone);
		return new DateSpan(start, end);
	}

	/**
	 * Sets the dates for this week view; if the span starts or ends in the
	 * middle of a week, we round up to the nearest start and end of week
	 * 
	 * @param span
	 *                   The dateSpan to set.
	 */
	public void setDateSpan(DateSpan span) {
		super.setDateSpan(correctDateSpan(span));
	}

	/**
	 * Calculate the cell size and max event order
	 */
	protected void calculateCellSize() {
		Dimension d = getSize();

		// calculate size of cell
		DateSpan ds = getDateSpan();
		int numDaysInView =
			DateUtils.getDaysDiff(
				ds.getStart(),
				ds.getEnd(),
				false,
				_timezone);
		// A span shorter than seven days still gets one row.
		_numWeeksInView = Math.max(1, (numDaysInView / 7));

		// calculate basic extents
		FontMetrics fm = getFontMetrics(getHeaderFont());
		Insets headerInsets = getHeaderInsets();
		_headerHeight = fm.getHeight() + headerInsets.top + headerInsets.bottom;

		fm = getFontMetrics(getLabelFont());
		Insets labelInsets = getLabelInsets();
		_labelHeight = fm.getHeight() + labelInsets.bottom + labelInsets.top;

		if (isAbbreviatedWeekend()) {
			// The width is trimmed to a whole multiple of the column count so all cells are the
			// same width. Example: 705 pixels with 7 columns gives 700, so each cell is 100 wide.
			_adjustedWidth = (d.width / 6) * 6;
		}
		else {
			_adjustedWidth = (d.width / 7) * 7;
		}
		// The height is trimmed to a multiple of twice the week count, so each row's height is
		// even and the stacked Saturday and Sunday halves split it exactly. Example: height 500,
		// header 20, 4 weeks gives (479 / 8) * 8 = 472, so cells are 118 high with 59-pixel
		// halves.
		_adjustedHeight =
			((d.height - _headerHeight - 1) / (_numWeeksInView * 2))
				* (_numWeeksInView * 2);

		_numColumns = 7;
		if (isAbbreviatedWeekend()) {
			_numColumns--;
			// This is the column that Saturday shares with the following Sunday. Example: a Monday
			// start gives 7 - 2 = 5, so Saturday and Sunday stack in column 5 and nothing is
			// placed in a seventh column.
			_abbreviatedColumn =
				Calendar.SATURDAY - _startOfWeek;
		}

		_cellWidth = _adjustedWidth / _numColumns;
		_cellHeight = _adjustedHeight / _numWeeksInView;

		Insets dayInsets = getDayInsets();

		// This is how many event rows fit under the label, the insets and the expand icon.
		// Example: a cell 118 high, insets 2 and 2, label 16, icon 8, event 14 and padding 2 gives
		// 90 / 16 = 5 rows. It is never negative.
		_maxEventOrder =
			Math.max(
				0,
				(_cellHeight
					- dayInsets.top
					- dayInsets.bottom
					- _labelHeight
					- _expandDayIconHeight)
					/ (getEventHeight() + getPadding()));
		// Uses the same sum over half a cell, for the stacked weekend days.
		_abbrMaxEventOrder =
			Math.max(
				0,
				(_cellHeight / 2
					- dayInsets.top
					- dayInsets.bottom
					- _labelHeight
					- _expandDayIconHeight)
					/ (getEventHeight() + getPadding()));

		// The array is reused when it is long enough, but it is cleared on every layout so clipped
		// flags from an older span do not carry over.
		if (_eventsClipped == null || _eventsClipped.length < numDaysInView) {
			_eventsClipped = new boolean[numDaysInView];
		}
		for (int counter = 0; counter < numDaysInView; counter++) {
			_eventsClipped[counter] = false;
		}

	}

	/**
	 * Days in the stacked weekend column hold only half a cell's worth of event rows.
	 */
	protected int getMaxEventOrder(int day) {
		int col = (day % 7);
		if (isAbbreviatedWeekend()
			&& (col == _abbreviatedColumn
				|| (col == _abbreviatedColumn + 1))) {
			return _abbrMaxEventOrder;
		}
		return _maxEventOrder;
	}

	protected Rectangle getBounds(int day) {
		int row = day / 7;
		int col = day % 7;
		int height = _cellHeight;
		int y = (row * _cellHeight) + getHeaderHeight();

		// Saturday takes the top half of its column and Sunday the bottom half of the same column.
		// Every later day moves one column to the left.
		if (isAbbreviatedWeekend()) {
			if (col == _abbreviatedColumn) {
				height /= 2;
			}
			else if (col == _abbreviatedColumn + 1) {
				height /= 2;
				y += height;
				col--;
			}
			else if (col > _abbreviatedColumn + 1) {
				col--;
			}
		}

		Rectangle rect = new Rectangle(
			col * _cellWidth,
			y,
			_cellWidth,
			height);

		// In right-to-left mode the x position is mirrored within the trimmed width, so day 0
		// lands in the rightmost column.
		if (_rightToLeft) {
			rect.x = _adjustedWidth - rect.x - _cellWidth;
		}
		return rect;
	}

	/**
	 * The event tile for a given row is placed below the date label inside the day insets. Row n
	 * starts n * (eventHeight + padding) below the top of the first row.
	 */
	protected Rectangle getBounds(int day, int eventOrder) {
		Rectangle bounds = getBounds(day);
		int height = getEventHeight();

		Insets dayInsets = getDayInsets();
		bounds.x += dayInsets.left;
		bounds.y +=
			_labelHeight
				+ dayInsets.top
				+ ((height + getPadding()) * eventOrder);
		bounds.width -= dayInsets.left + dayInsets.right;
		bounds.height = height;

		return bounds;
	}

	protected int getDayFromLocation(int x, int y) {
		// Returns -1 while no layout has sized the cells yet; callers treat a negative day as no
		// hit.
		if (0 == _cellHeight) {
			return -1;
		}
		// The row is clamped to the grid, so a point in the header or below the last row maps to
		// the first or last week.
		int row =
			Math.max(
				0,
				Math.min(
					_numWeeksInView - 1,
					(y - getHeaderHeight()) / _cellHeight));

		// Points to the right of the trimmed width count as the last column.
		if (x >= (_cellWidth * _numColumns))
			x = (_cellWidth * _numColumns) - 1;

		int col = x / _cellWidth;

		if (_rightToLeft) {
			col = _numColumns - col - 1;
		}
		int day = (row * 7) + col;
		// With an abbreviated weekend the visible column is not the weekday offset. A click in the
		// lower half of the shared column is Sunday, and any column to its right holds the day one
		// past its column index.
		if (isAbbreviatedWeekend()) {
			if (col == _abbreviatedColumn
				&& (y
					>= getHeaderHeight()
						+ (row * _cellHeight)
						+ (_cellHeight / 2))) {
				// put in second half of Saturday
				day++;
			}
			else if (col > _abbreviatedColumn) {
				if (col >= _numColumns) {
					// day is to the right of abbr columns
					day -= (col - _numColumns) - 1;
				}
				else {
					// day is after the abbreviated column
					day++;
				}
			}
		}
		return day;
	}

	protected boolean isDiscontiguous(int startDay, int endDay, int eventOrder) {
		if (startDay == endDay) {
			return false;
		}

		int startRow = startDay / 7;
		int endRow = endDay / 7;

		// the events cross over to a new week row
		if (startRow != endRow) {
			return true;
		}

		if (!isAbbreviatedWeekend()) {
			return false;
		}

		int startCol = startDay % 7;
		int endCol = endDay % 7;

		// Within one week, an event that starts on or before Saturday and ends after it crosses
		// the stacked column. Sunday sits below Saturday, not beside it, so the tile cannot be
		// drawn as one piece.
		return (
			(startCol <= _abbreviatedColumn)
				&& (endCol > _abbreviatedColumn));
	}

	protected void layout(List<? extends EventWrapper> events) {
		calculateCellSize();
		// When not even one event row fits, tiling is skipped entirely. The clipped flags were
		// already cleared above.
		if (_maxEventOrder > 0) {
			super.layout(events);
		}
	}

	protected boolean areEventsClipped(int day) {
		return _eventsClipped[day];
	}

	protected void eventLayedOut(TilingEventWrapper wrapper) {
		// first check to see if events have been clipped for that day
		// events have been clipped if the event order is equal to the max
		// event order
		int start = wrapper.getStartDay();
		int end = wrapper.getEndDay();
		int order = wrapper.getEventOrder();

		for (int day = start; day <= end; day++) {
			if (!_eventsClipped[day]) {
				// Event orders count from zero, so only orders 0 to max - 1 fit. An order equal to
				// the day's maximum means that day has hidden events.
				if (order >= getMaxEventOrder(day)) {
					_eventsClipped[day] = true;
				}
			}
		}
	}

	/**
	 * Set the grid line color
	 */
	public void setGridColor(Color color) {
		Color old = _lineColor;
		_lineColor = color;
		firePropertyChange("gridColor", old, color);
	}

	/**
	 * Get the grid line color
	 */
	public Color getGridColor() {
		return _lineColor;
	}

	/**
	 * Get the month color. Even months receive _primaryMonthColor; odd
	 * months receive secondary
	 */
	private Color getMonthColor(int month) {
		Color bg = getPrimaryMonthColor();

		// Calendar.MONTH counts from zero, so January gets the primary color and February the
		// secondary color.
		if ((month % 2) == 1) {
			bg = getSecondaryMonthColor();
		}
		return bg;
	}

	/**
	 * Paints the day cells within the date span, the header above them and
	 * the grid lines.
	 */
	protected void paintGrid(Graphics g) {
		if ((_cellHeight <= 0) || (_cellWidth <= 0))
			return;

		DateSpan span = getDateSpan();
		Rectangle clip = g.getClipBounds();
		long start = span.getStart();
		long end = span.getEnd();
		long current = start; // current day row
		Color primary = getPrimaryMonthColor();
		Color bg = null; // current month
		Font f = getLabelFont();
		int dayInView = 0;
		Point expandDayIconLocation = new Point(0, 0);
		boolean abbreviatedWeekend = isAbbreviatedWeekend();

		// The header is repainted only when the clip reaches into it.
		if (clip.y < _headerHeight)
			paintHeader(g);

		// The whole clip below the header is filled first, so pixels past the trimmed width and
		// height get the primary color.
		g.setColor(primary);
		g.fillRect(
			clip.x,
			Math.max(clip.y, _headerHeight),
			clip.width,
			clip.height);

		// The header must be painted before this reset: updateDayStrings, reached through
		// paintHeader, moves the shared _calendar, so the walk below has to restart it from the
		// first day of the view.
		_calendar.setTimeInMillis(start);

		while (current <= end) {
			Rectangle r = getBounds(dayInView);
			// Skipped cells still advance both the calendar and dayInView, which must stay in step
			// for getBounds to match the date.
			if (!clip.intersects(r)) {
				_calendar.add(Calendar.DAY_OF_MONTH, 1);
				current = _calendar.getTimeInMillis();
				dayInView++;
				continue;
			}

			int day = _calendar.get(Calendar.DAY_OF_WEEK);
			bg = getMonthColor(_calendar.get(Calendar.MONTH));

			g.setColor(bg);
			g.fillRect(r.x, r.y, r.width, r.height);

			// This line separates the Sunday half from the Saturday half above it in the shared
			// column.
			if (abbreviatedWeekend && day == Calendar.SUNDAY) {
				g.setColor(getGridColor());
				g.drawLine(
					r.x,
					r.y,
					r.x + r.width,
					r.y);
			}
			paintLabel(
				g,
				current,
				r.x,
				r.y,
				_textColor,
				bg,
				f);

			if (areEventsClipped(dayInView)
				&& (getExpandDayIcon() != null)) {
				calculateExpandDayIconLocation(r, expandDayIconLocation);
				drawExpandDayIcon(g, expandDayIconLocation);
			}
			dayInView++;
			_calendar.add(Calendar.DAY_OF_MONTH, 1);
			current = _calendar.getTimeInMillis();
		}

		// Draw grid lines
		g.setColor(getGridColor());

		if (_cellHeight == 0) {
			return;
		}
		// Starts at a row boundary no lower than the first one inside the clip, so only lines near
		// the clip are drawn. Example: clip.y 250, cells 118 high, header 20 gives 236 + 20 = 256.
		int gridY = (clip.y / _cellHeight) * _cellHeight + _headerHeight;
		int maxY = clip.y + clip.height;
		int x2 = Math.min(clip.x + clip.width, _adjustedWidth);

		while (gridY < maxY) {
			g.drawLine(
				clip.x,
				gridY,
				x2,
				gridY);
			gridY += _cellHeight;
		}

		int gridX = (clip.x / _cellWidth) * _cellWidth;
		int maxX = clip.x + clip.width;
		// Vertical lines stop at the bottom of the trimmed grid.
		int y2 = Math.min(clip.y + clip.height, _adjustedHeight + _headerHeight);

		while (gridX < maxX) {
			g.drawLine(
				gridX,
				clip.y,
				gridX,
				y2);
			gridX += _cellWidth;
		}

		// The selection is drawn last so its labels sit over the cell fills.
		drawSelectedDays(g, true);
	}

	private Point calculateExpandDayIconLocation(Rectangle r, Point p) {
		if (p == null) {
			p = new Point(0, 0);
		}

		// The icon is centered at the bottom of the cell. The given point is reused, so no object
		// is allocated per painted cell; a null point gets a new one.
		p.setLocation(
			r.x + (r.width / 2) - (_expandDayIconWidth / 2),
			r.y + r.height - _expandDayIconHeight);

		return p;
	}

	private void drawExpandDayIcon(Graphics g, Point p) {
		Icon icon = getExpandDayIcon();

		if (icon != null) {
			icon.paintIcon(
				this,
				g,
				p.x,
				p.y);
		}
	}

	private void updateDayStrings(FontMetrics fm) {
		boolean disableLongView = false;
		boolean quit = false;
		Insets headerInsets = getHeaderInsets();
		int availWidth = _cellWidth -
			(headerInsets.left +
				headerInsets.right);
		int index = 0;

		DateSpan span = getDateSpan();
		_calendar.setTimeInMillis(span.getStart());
		int day = _calendar.get(Calendar.DAY_OF_WEEK);

		_dayStrings = new String[7];
		// This builds one label per visible column, starting at the weekday of the view's first
		// day and stopping when the weekday wraps back to _startOfWeek.
		do {
			Date current = (Date)_calendar.getTime();
			String label = null;

			// The stacked Saturday label uses the short form of both days joined by the separator.
			// It uses up two days but only one slot, so with an abbreviated weekend slot 6 stays
			// null.
			if ((day == Calendar.SATURDAY)
				&& isAbbreviatedWeekend()) {
				_formatter.applyPattern(_dayOfWeekShortFormat);

				label = _formatter.format(current);
				_calendar.add(Calendar.DAY_OF_MONTH, 1);
				current = (Date)_calendar.getTime();
				label += (getDaySeperator() + _formatter.format(current));
			}
			else if (!disableLongView) {
				_formatter.applyPattern(_dayOfWeekFormat);
				label = _formatter.format(current);

				int length = fm.stringWidth(label);

				// If any long name is wider than a column, every label is rebuilt in the short
				// form, so all header labels use the same form.
				if (length > availWidth) {
					// disable long view and start over
					disableLongView = true;
					_calendar.setTimeInMillis(span.getStart());
					day = _calendar.get(Calendar.DAY_OF_WEEK);
					index = 0;
					continue;
				}
			}
			else {
				_formatter.applyPattern(_dayOfWeekShortFormat);
				label = _formatter.format(current);
			}

			_dayStrings[index] = label;
			index++;

			_calendar.add(Calendar.DAY_OF_MONTH, 1);
			day = _calendar.get(Calendar.DAY_OF_WEEK);

			if (day == _startOfWeek) {
				quit = true;
			}
		}
		while (!quit);
	}

	/**
	 * Paints the header
	 */
	private void paintHeader(Graphics g) {
		g.setFont(getHeaderFont());
		FontMetrics fm = g.getFontMetrics();

		int ascent = fm.getMaxAscent();
		int headerHeight = getHeaderHeight();

		Insets headerInsets = getHeaderInsets();
		int y = headerInsets.top + ascent;
		int orientation = getHeaderTextJustification();
		int availWidth =
			_cellWidth
				- (headerInsets.left + headerInsets.right);
		int index = 0;

		Color lineColor = getHeaderBackgroundColor().darker();
		g.setColor(getHeaderBackgroundColor());
		g.fillRect(
			0,
			0,
			_adjustedWidth,
			getHeaderHeight());
		g.setColor(_lineColor);
		g.drawRect(
			0,
			0,
			_adjustedWidth,
			getHeaderHeight());

		updateDayStrings(fm);

		int x = _rightToLeft ? _adjustedWidth - _cellWidth : 0;
		do {
			String label = _dayStrings[index];
			if (label == null) {
				// In a do-while, continue jumps straight to the ++index test. A null slot, the
				// seventh one when the weekend is abbreviated, is skipped without moving x.
				continue;
			}

			int length = fm.stringWidth(label);
			g.setColor(getHeaderTextColor());
			Rectangle clip = g.getClipBounds();

			if (length > availWidth) {
				GraphicUtils.drawString(
					this,
					g,
					label,
					x,
					y,
					availWidth,
					orientation);
			}
			else {
				int actualX = x;
				if (orientation == SwingConstants.LEFT) {
					actualX = x + headerInsets.left;
				}
				else if (orientation == SwingConstants.RIGHT) {
					actualX = x + _cellWidth - length - headerInsets.right;
				}
				else if (orientation == SwingConstants.CENTER) {
					actualX = x + ((_cellWidth) / 2) - (length / 2);
				}
				// The clip is narrowed to this header cell so a label cannot spill into its
				// neighbor. The caller's clip is restored right after.
				g.setClip(
					x,
					headerInsets.top,
					_cellWidth,
					headerHeight);
				g.drawString(label, actualX, y);
				g.setClip(clip.x, clip.y, clip.width, clip.height);
			}

			g.setColor(lineColor);

			// The separator goes at the right edge of each header cell in both orientations.
			g.drawLine(
				x + _cellWidth,
				1,
				x + _cellWidth,
				headerHeight - 1);

			if (!_rightToLeft) {
				x += _cellWidth;
			}
			else {
				x -= _cellWidth;
			}

		}
		while (++index < 7);
	}

	private boolean isFirstDayOfView(long date) {
		DateSpan span = getDateSpan();
		// This is an exact millisecond match, so only a date equal to the span start counts.
		return (date == span.getStart());
	}

	private boolean isLastDayOfView(long date) {
		DateSpan span = getDateSpan();
		return (date == span.getEnd());
	}

	/**
	 * Paints the date label for the date specified
	 */
	private void paintLabel(
		Graphics g,
		long date,
		int x,
		int y,
		Color textColor,
		Color background,
		Font font) {
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int textHeight = fm.getHeight();
		int ascent = fm.getMaxAscent();
		Insets labelInsets = getLabelInsets();
		String labelString;

		// The first and last days of the view and the first of each month show the month. The
		// first of a year also shows the year.
		if (isFirstDayOfView(date) || isLastDayOfView(date)
			|| DateUtils.isFirstOfMonth(date, _timezone)) {
			if (DateUtils.isFirstOfYear(date, _timezone)) {
				_formatter.applyPattern(_monthDayYearFormat);
				labelString = _formatter.format(new Date(date));
			}
			else {
				_formatter.applyPattern(_monthDayFormat);
				labelString = _formatter.format(new Date(date));
			}
		}
		else {
			_formatter.applyPattern(_dayInMonthFormat);
			labelString = _formatter.format(new Date(date));
		}

		if (background != null) {
			g.setColor(background);
			g.fillRect(
				x + labelInsets.left,
				y + labelInsets.top,
				_cellWidth - (labelInsets.right),
				textHeight);
		}

		int availWidth =
			_cellWidth
				- (_labelInsets.left + _labelInsets.right);

		int length = fm.stringWidth(labelString);
		int orientation = getDateTextJustification();
		int actualX;

		g.setColor(textColor);
		if (length > availWidth) {
			GraphicUtils.drawString(
				this,
				g,
				labelString,
				x,
				y + labelInsets.top + ascent,
				availWidth,
				orientation);
		}
		else {
			if (orientation == SwingConstants.LEFT) {
				actualX = x + labelInsets.left;
			}
			else if (orientation == SwingConstants.RIGHT) {
				actualX = x + _cellWidth - length - labelInsets.right;
			}
			else if (orientation == SwingConstants.CENTER) {
				actualX = x + ((_cellWidth) / 2) - (length / 2);
			}
			else {
				// default to center
				actualX = x + ((_cellWidth) / 2) - (length / 2);
			}

			g.drawString(labelString, actualX, y + labelInsets.top + ascent);
		}
	}

	private void drawSelectedDays(Graphics g, boolean highlight) {
		DateSpan span = getSelectedDateSpan();
		if (span != null) {

			// When called without a Graphics, it paints directly through the component's current
			// graphics.
			if (g == null) {
				g = getGraphics();
			}

			Rectangle clip = g.getClipBounds();
			// Only the selected days the view shows; getDayInView would put the others on its
			// first or last cell.
			long start =
				DateUtils.startOfDayInMillis(
					Math.max(span.getStart(), getDateSpan().getStart()),
					_timezone);
			long end =
				DateUtils.endOfDayInMillis(
					Math.min(span.getEnd(), getDateSpan().getEnd()),
					_timezone);
			int dayInView = getDayInView(start);
			Font f = getLabelFont();
			Color bg =
				highlight
					? getSelectedBackground()
					: getBackground();

			for (long current = start;
				current <= end;
				current = DateUtils.nextDay(current, _timezone)) {
				Rectangle cellBounds = getBounds(dayInView++);
				// Removing the highlight puts back each day's month color instead of a single
				// background.
				if (!highlight) {
					_calendar.setTimeInMillis(current);
					bg = getMonthColor(_calendar.get(Calendar.MONTH));
				}
				if (clip == null || clip.intersects(cellBounds)) {
					paintLabel(
						g,
						current,
						cellBounds.x,
						cellBounds.y,
						_textColor,
						bg,
						f);
				}
			}
		}
	}

	public void addExpandDayListener(ExpandDayListener listener) {
		listenerList.add(
			ExpandDayListener.class,
			listener);
	}

	public void removeExpandDayListener(ExpandDayListener listener) {
		listenerList.remove(
			ExpandDayListener.class,
			listener);
	}

	private void fireExpandDayEvent(java.util.Date d) {
		EventListener[] listeners =
			getListeners(ExpandDayListener.class);
		ExpandDayEvent event = new ExpandDayEvent(this, d);

		for (int counter = 0; counter < listeners.length; counter++) {
			ExpandDayListener listener =
				(ExpandDayListener)listeners[counter];
			listener.expandDayClicked(event);
		}
	}

	private Rectangle getExpandDayIconBounds(int day) {
		Rectangle r = getBounds(day);
		Point p = calculateExpandDayIconLocation(r, null);
		r.setBounds(
			p.x,
			p.y,
			_expandDayIconWidth,
			_expandDayIconHeight);
		return r;
	}

	private Date checkExpandDayBounds(int x, int y) {
		int day = getDayFromLocation(x, y);

		if (day < 0) {
			return null;
		}

		if (areEventsClipped(day) && (getExpandDayIcon() != null)
			&& getExpandDayIconBounds(day).contains(x, y)) {
			return new Date(getDateForDay(day));
		}
		return null;
	}

	/**
	 * Returns the physical pixel width of the week view as adjusted to exclude
	 * the pixels that do not draw to cells. For example, if the the view is 15
	 * per week, then the width of each column is 2 pixels. The component width
	 * might be 15, but the adjustedWidth would be 14.
	 */
	public int getAdjustedWidth() {
		return _adjustedWidth;
	}

	/**
	 * Returns the physical pixel height of the week view as adjusted to
	 * exclude the pixels that do not draw to cells.
	 */
	public int getAdjustedHeight() {
		return _adjustedHeight;
	}

	/**
	 * Returns the pixels height of the header that draws above the day cells.
	 */
	public int getHeaderHeight() {
		return _headerHeight;
	}

	/**
	 * Sets the height of the header that draws above the day cells.
	 * 
	 * @param headerHeight
	 *                  The headerHeight to set.
	 */
	public void setHeaderHeight(int headerHeight) {
		int old = _headerHeight;
		_headerHeight = headerHeight;
		layoutDirty();
		firePropertyChange("headerHeight", old, _headerHeight);
	}

	/**
	 * Returns the day of the week that should be treated as the beginning of
	 * the week. (e.g. Calendar.SUNDAY, Calendar.MONDAY, etc.)
	 */
	public int getStartOfWeek() {
		return _startOfWeek;
	}

	/**
	 * Sets the day of the week that should be treated as the beginning of the
	 * week. (e.g. Calendar.SUNDAY, Calendar.MONDAY, etc.)
	 * 
	 * @param startOfWeek
	 *                  The startOfWeek to set.
	 */
	public void setStartOfWeek(int startOfWeek) {
		int old = _startOfWeek;
		int oldEndOfWeek = _endOfWeek;

		_startOfWeek = startOfWeek;
		// The week ends on the day before it starts, wrapping Sunday to Saturday. Example: a
		// Monday start gives 2 - 1, which is Sunday.
		if (_startOfWeek == Calendar.SUNDAY) {
			_endOfWeek = Calendar.SATURDAY;
		}
		else {
			_endOfWeek = _startOfWeek - 1;
		}
		firePropertyChange("startOfWeek", old, _startOfWeek);
		firePropertyChange("endOfWeek", oldEndOfWeek, _endOfWeek);
		// Setting the same span again widens it to the new week boundaries.
		setDateSpan(getDateSpan());
	}

	/**
	 * Returns whether or not the weekend should be abbreviated.
	 */
	public boolean isAbbreviatedWeekend() {
		// A week starting on Sunday ends on Saturday, so the two days never share a column.
		return _abbreviatedWeekend && _startOfWeek != Calendar.SUNDAY;
	}

	/**
	 * Specifies whether or not the weekend should be abbreviated.
	 * 
	 * @param abbreviatedWeekend
	 *                  The abbreviatedWeekend to set.
	 */
	public void setAbbreviatedWeekend(boolean abbreviatedWeekend) {
		boolean old = _abbreviatedWeekend;
		_abbreviatedWeekend = abbreviatedWeekend;
		layoutDirty();
		firePropertyChange(
			"abbreviatedWeekend",
			old,
			_abbreviatedWeekend);
	}

	/**
	 * Returns the font that is used when rendering the header that draws above
	 * the day cells.
	 */
	public Font getHeaderFont() {
		return _headerFont;
	}

	/**
	 * Specifies the font to use when rendering the header that draws above the
	 * day cells.
	 * 
	 * @param headerFont
	 *                  The headerFont to set.
	 */
	public void setHeaderFont(Font headerFont) {
		Font old = _headerFont;
		_headerFont = headerFont;
		layoutDirty();
		firePropertyChange("headerFont", old, _headerFont);
	}

	/**
	 * Returns the color that is use when drawing the foreground of the header.
	 */

	public Color getHeaderTextColor() {
		return _headerTextColor;
	}

	/**
	 * Specifies the color that is use when drawing the foreground of the
	 * header.
	 * 
	 * @param headerTextColor
	 *                  The headerTextColor to set.
	 */
	public void setHeaderTextColor(Color headerTextColor) {
		Color old = _headerTextColor;
		_headerTextColor = headerTextColor;
		repaint();
		firePropertyChange(
			"headerTextColor",
			old,
			_headerTextColor);
	}

	/**
	 * Returns the color that is use when filling the background of the header.
	 */
	public Color getHeaderBackgroundColor() {
		return _headerBackgroundColor;
	}

	/**
	 * Specifies the color that is use when filling the background of the
	 * header.
	 * 
	 * @param headerBackgroundColor
	 *                  The headerBackgroundColor to set.
	 */
	public void setHeaderBackgroundColor(Color headerBackgroundColor) {
		Color old = _headerBackgroundColor;
		_headerBackgroundColor = headerBackgroundColor;
		repaint();
		firePropertyChange(
			"headerBackgroundColor",
			old,
			_headerBackgroundColor);
	}

	/**
	 * Returns the justification of the header text.
	 */
	public int getHeaderTextJustification() {
		return _headerTextJustification;
	}

	/**
	 * Specifies the justification of the header text.
	 * 
	 * @param headerTextJustification
	 *                  The headerTextJustification to set.
	 */
	public void setHeaderTextJustification(int headerTextJustification) {
		int old = _headerTextJustification;
		_headerTextJustification = headerTextJustification;
		layoutDirty();
		firePropertyChange(
			"headerTextJustification",
			old,
			_headerTextJustification);
	}

	/**
	 * Returns the insets that the header text is offset by.
	 */
	public Insets getHeaderInsets() {
		return _headerInsets;
	}

	/**
	 * Specifies the insets that the header text is offset by.
	 * 
	 * @param headerInsets
	 *                  The headerInsets to set.
	 */
	public void setHeaderInsets(Insets headerInsets) {
		Insets old = _headerInsets;
		_headerInsets = headerInsets;
		layoutDirty();
		firePropertyChange("headerInsets", old, _headerInsets);
	}

	/**
	 * Returns the justification of the date label text.
	 */
	public int getDateTextJustification() {
		return _dateTextJustification;
	}

	/**
	 * Specifies the justification of the date label text.
	 * 
	 * @param dateTextJustification
	 *                  The dateTextJustification to set.
	 */
	public void setDateTextJustification(int dateTextJustification) {
		int old = _dateTextJustification;
		_dateTextJustification = dateTextJustification;
		layoutDirty();
		firePropertyChange(
			"dateTextJustification",
			old,
			_dateTextJustification);
	}

	/**
	 * Returns the color used to draw the primary background.
	 */
	public Color getPrimaryMonthColor() {
		return _primaryMonthColor;
	}

	/**
	 * Specifies the color that should be used to draw the primary background.
	 * 
	 * @param primaryMonthColor
	 *                  The primaryMonthColor to set.
	 */
	public void setPrimaryMonthColor(Color primaryMonthColor) {
		Color old = _primaryMonthColor;
		_primaryMonthColor = primaryMonthColor;
		repaint();
		firePropertyChange(
			"primaryMonthColor",
			old,
			_primaryMonthColor);
	}

	/**
	 * Returns the color to use to draw the secondary background.
	 */
	public Color getSecondaryMonthColor() {
		return _secondaryMonthColor;
	}

	/**
	 * Secifies the color to use to draw the secondary background.
	 * 
	 * @param secondaryMonthColor
	 *                  The secondaryMonthColor to set.
	 */
	public void setSecondaryMonthColor(Color secondaryMonthColor) {
		Color old = _secondaryMonthColor;
		_secondaryMonthColor = secondaryMonthColor;
		repaint();
		firePropertyChange(
			"secondaryMonthColor",
			old,
			_secondaryMonthColor);
	}

	/**
	 * Specifies the font to use for the date label.
	 * 
	 * @param labelFont
	 *                  The labelFont to set.
	 */
	public void setLabelFont(Font labelFont) {
		Font old = _labelFont;
		_labelFont = labelFont;
		layoutDirty();
		firePropertyChange("labelFont", old, _labelFont);
	}

	/**
	 * Returns the font to use for the date label.
	 */
	public Font getLabelFont() {
		return _labelFont;
	}

	public void setLabelForeground(Color labelColor) {
		Color old = _textColor;
		_textColor = labelColor;
		layoutDirty();
		firePropertyChange("labelForeground", old, _textColor);
	}

	/**
	 * Returns the color used for the date label.
	 */

	public Color getLabelForeground() {
		return _textColor;
	}

	/**
	 * Returns the insets of the area allocated for the date label.
	 */
	public Insets getLabelInsets() {
		return _labelInsets;
	}

	/**
	 * Specifies the insets of the area allocated for the date label.
	 * 
	 * @param labelInsets
	 *                  The labelInsets to set.
	 */
	public void setLabelInsets(Insets labelInsets) {
		Insets old = _labelInsets;
		_labelInsets = labelInsets;
		layoutDirty();
		firePropertyChange("labelInsets", old, _labelInsets);
	}

	/**
	 * Returns the separator that is used between day labels for abbreviated
	 * columns in the week header.
	 */
	public String getDaySeperator() {
		return _daySeperator;
	}

	/**
	 * Specifies the separator that is used between day labels for abbreviated
	 * columns in the week header.
	 * 
	 * @param daySeperator
	 *                  The daySeperator to set.
	 */
	public void setDaySeperator(String daySeperator) {
		String old = _daySeperator;
		_daySeperator = daySeperator;
		repaint();
		firePropertyChange("daySeperator", old, _daySeperator);
	}

	/**
	 * Returns the insets in days that the tiling area has been offset by. Day
	 * top insets work in conjunction with the label to offset space at the top
	 * of the tiling area.
	 */
	public Insets getDayInsets() {
		return _dayInsets;
	}

	/**
	 * Specifies the insets in days that the tiling area has been offset by. Day
	 * insets work in conjunction with the label and event height.
	 * 
	 * @param dayInsets
	 *                  The dayInsets to set.
	 */
	public void setDayInsets(Insets dayInsets) {
		Insets old = _dayInsets;
		_dayInsets = dayInsets;
		layoutDirty();
		firePropertyChange("dayInsets", old, _dayInsets);
	}

	/**
	 * Returns the height of each event tile.
	 */
	public int getEventHeight() {
		return _eventHeight;
	}

	/**
	 * Sets the height of each event tile.
	 * 
	 * @param eventHeight
	 *                  The eventHeight to set.
	 */
	public void setEventHeight(int eventHeight) {
		int old = _eventHeight;
		_eventHeight = eventHeight;
		layoutDirty();
		firePropertyChange("eventHeight", old, _eventHeight);
	}

	/**
	 * Returns the icon to draw when the specific day's events are wrapped. If
	 * the icon is null then nothing will be drawn
	 */
	public Icon getExpandDayIcon() {
		return _expandDayIcon;
	}

	/**
	 * Specifies the icon to draw when the specific day's events are wrapped. If
	 * the icon is null then nothing will be drawn.
	 * 
	 * @param expandDayIcon
	 *                  The expandDayIcon to set.
	 */
	public void setExpandDayIcon(Icon expandDayIcon) {
		Icon old = _expandDayIcon;
		_expandDayIcon = expandDayIcon;
		// A null icon leaves the cached size of the previous icon in place and does not mark the
		// layout dirty.
		if (_expandDayIcon != null) {
			_expandDayIconHeight = _expandDayIcon.getIconHeight();
			_expandDayIconWidth = _expandDayIcon.getIconWidth();
			layoutDirty();
		}
		firePropertyChange(
			"expandDayIcon",
			old,
			_expandDayIcon);
	}

	/**
	 * Returns the color to use to draw the background of the selected
	 * date(s).
	 */
	public Color getSelectedBackground() {
		return _selectedBackground;
	}

	/**
	 * Specifies the color to use to draw the background of the selected
	 * date(s).
	 * 
	 * @param selectedBackground
	 *                  The selectedBackground to set.
	 */
	public void setSelectedBackground(Color selectedBackground) {
		Color old = _selectedBackground;
		_selectedBackground = selectedBackground;
		repaint();
		firePropertyChange(
			"selectedBackground",
			old,
			_selectedBackground);
	}

	protected boolean layoutOnBoundsChange(
		boolean horizontalChanged,
		boolean verticalChanged) {
		// Cell sizes depend on both dimensions, so any resize triggers a new layout.
		return true;
	}

	protected Dimension calculatePreferredSize() {
		FontMetrics fm = getFontMetrics(getLabelFont());
		// The preferred size is a square sized from the label font. Example: 7 columns and a max
		// advance of 10 give 210 by 210.
		int width = _numColumns * 3 * fm.getMaxAdvance();
		int height = width;

		Dimension d = new Dimension(width, height);
		return d;
	}

	public void setComponentOrientation(ComponentOrientation orientation) {
		super.setComponentOrientation(orientation);
		// getBounds and getDayFromLocation mirror columns using this flag, so the layout is
		// redone.
		_rightToLeft = !orientation.isLeftToRight();
		layoutDirty();
	}

	protected void updateCursor(int x, int y) {
		// the expand-day icon gets the default cursor
		if (checkExpandDayBounds(x, y) != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		else {
			Cursor cursor = null;
			if (isEditable0() && x >= 0 && y >= 0) {
				Event event = getEventAt(x, y);

				if (event != null && event.isEditable()) {
					EventWrapper wrapper = getEventWrapper(event);
					// An editable event under the pointer at a resize spot gets the east-west
					// resize cursor.
					if (cursor == null && wrapper.canResize(x, y)) {
						cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
						setCursor(cursor);
						return;
					}
				}
			}
			super.updateCursor(x, y);
		}
	}

	protected void mousePressed(MouseEvent e) {
		// -1 means no drag anchor, so a press on the expand icon or a consumed press starts no
		// selection.
		_pressDate = -1;

		Date date;
		if ((date = checkExpandDayBounds(e.getX(), e.getY())) != null) {
			fireExpandDayEvent(date);
		}
		else {
			super.mousePressed(e);
			// Only a press the superclass left unconsumed sets the anchor date.
			if (!e.isConsumed()) {
				_pressDate = getDateAt(e.getX(), e.getY());
			}
		}
	}

	protected void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);

		if (_pressDate != -1) {
			long current = getDateAt(e.getX(), e.getY());
			if (_pressDate != -1) {
				// The span is always ordered start before end, whichever way the drag goes.
				if (current <= _pressDate) {
					setSelectedDateSpan(new DateSpan(current, _pressDate));
				}
				else {
					setSelectedDateSpan(new DateSpan(_pressDate, current));
				}
			}
		}
	}

	private Rectangle getBoundingRectForDates(long date1, long date2) {
		Rectangle r1 = getBounds(getDayInView(date1));
		Rectangle r2 = getBounds(getDayInView(date2));

		int x1 = Math.min(r1.x, r2.x);
		int y1 = Math.min(r1.y, r2.y);
		int x2 = Math.max(r1.x + r1.width, r2.x + r2.width);
		int y2 = Math.max(r1.y + r1.height, r2.y + r2.height);

		// A range over more than one row wraps around, so the whole width of those rows is dirty.
		if (r1.y != r2.y) {
			x1 = 0;
			x2 = _adjustedWidth;
		}

		return new Rectangle(
			x1,
			y1,
			x2 - x1,
			y2 - y1);
	}

	public void setSelectedDateSpan(DateSpan span) {
		DateSpan old = getSelectedDateSpan();
		super.setSelectedDateSpan(span);
		// Only the union of the old and new selections is repainted.
		if (!spansEqual(old, span)) {
			Rectangle dirtyRect;
			if (old != null && span != null) {
				long date1 = Math.min(old.getStart(), span.getStart());
				long date2 = Math.max(old.getEnd(), span.getEnd());
				dirtyRect = getBoundingRectForDates(date1, date2);
			}
			else if (old != null) {
				// selection cleared: repaint the previously selected days
				dirtyRect =
					getBoundingRectForDates(old.getStart(), old.getEnd());
			}
			else {
				dirtyRect =
					getBoundingRectForDates(span.getStart(), span.getEnd());
			}
			repaint(dirtyRect);
		}
	}

	protected void incrementByHorizontalUnit(boolean positive) {
		DateSpan selSpan = getSelectedDateSpan();

		if (selSpan == null) {
			// select the first day of the view
			selSpan = getDateSpan();
			selSpan = new DateSpan(selSpan.getStart(), selSpan.getStart());
		}
		else {
			long next;
			if (positive) {
				next = DateUtils.nextDay(selSpan.getStart(), _timezone);
			}
			else {
				next = DateUtils.previousDay(selSpan.getStart(), _timezone);
			}
			selSpan = new DateSpan(next, next);
		}

		// If the moved selection falls outside the view, the view shifts by exactly one week.
		if (!getDateSpan().contains(selSpan)) {
			// when moving horizontally, only scroll a week at a time
			DateSpan span = getDateSpan();
			int amount = positive ? 7 : -7;
			span =
				new DateSpan(
					DateUtils.addDays(span.getStart(), amount, _timezone),
					DateUtils.addDays(span.getEnd(), amount, _timezone));
			setDateSpan(span);
		}
		setSelectedDateSpan(selSpan);
	}

	protected void incrementByVerticalUnit(boolean positive) {
		DateSpan selSpan = getSelectedDateSpan();

		if (selSpan == null) {
			// select the first day of the view
			selSpan = getDateSpan();
			selSpan = new DateSpan(selSpan.getStart(), selSpan.getStart());
		}
		else {
			long next;
			if (positive) {
				next = DateUtils.nextWeek(selSpan.getStart(), _timezone);
			}
			else {
				next = DateUtils.previousWeek(selSpan.getStart(), _timezone);
			}
			selSpan = new DateSpan(next, next);
		}

		if (!getDateSpan().contains(selSpan)) {
			// when moving vertically, only scroll a week at a time
			DateSpan span = getDateSpan();
			int amount = positive ? 7 : -7;

			span =
				new DateSpan(
					DateUtils.addDays(span.getStart(), amount, _timezone),
					DateUtils.addDays(span.getEnd(), amount, _timezone));
			setDateSpan(span);
		}
		setSelectedDateSpan(selSpan);
	}

	protected void incrementByVerticalBlock(boolean positive) {
		DateSpan span = getDateSpan();
		int diff =
			DateUtils.getDaysDiff(
				DateUtils
					.startOfDayInMillis(span.getStart(), _timezone),
				DateUtils
					.endOfDayInMillis(span.getEnd(), _timezone),
				false,
				_timezone);
		// The view shifts by its own length in days, and the selection moves to the new first day.
		int amount = positive ? diff : -diff;
		span =
			new DateSpan(
				DateUtils.addDays(span.getStart(), amount, _timezone),
				DateUtils.addDays(span.getEnd(), amount, _timezone));

		setDateSpan(span);
		setSelectedDateSpan(new DateSpan(span.getStart(), span.getStart()));
	}

	protected boolean cacheEventBounds() {
		return true;
	}
}
