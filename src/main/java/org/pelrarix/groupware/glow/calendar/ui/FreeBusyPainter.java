/*
 * Paints a free/busy timeline with one row per attendee, one column per displayed hour, coloured
 * blocks for busy periods, grid lines, and a thick outline around the event being scheduled.
 * updateModel reads the time zone, busy lists, event time and working-hour settings from the
 * FreeBusyModel, then caches the range, day and hour counts and pixel size in fields.
 * paintComponent draws from those fields. The inner Handler listens to the model and reruns
 * layout, repaint and scrolling when data or the working-hour mode changes. The scroll methods
 * place the event on the x axis with the same time-to-pixel mapping the painter uses.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.DateUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.VTimeZone;

/**
 * 空闲忙碌表绘画核心类
 */
public class FreeBusyPainter extends JComponent implements Scrollable {

    /**
     * Source of every painted value; while null, painting only fills the background and the scroll
     * methods return at once.
     */
    private FreeBusyModel _model;

    /**
     * Start of the displayed range; if setTime has not set it, updateModel fills it with a default
     * and snaps it to the start of its day.
     */
    private DateTime _startTime;

    private DateTime _endTime;

    private int _width;

    /**
     * Pixel height of the attendee rows only (_rowHeight * _rowCount); getPreferredSize adds one
     * more row.
     */
    private int _height;

    private int _rowHeight;

    private int _rowCount;

    /**
     * Day count from Duration over the snapped range, times _dayWidth to give _width.
     */
    private int _days;

    /**
     * Always _days * 24, even in working-hour mode, because paintGrid walks every clock hour and
     * skips the hidden ones itself.
     */
    private int _hours;

    private int _hourWidth;

    private int _dayWidth;

    /**
     * Hours drawn per day: 24, or the working span, e.g. 9 for hours 9 to 18.
     */
    private int _dayHours;

    private int _workingStartHour;

    private int _workingEndHour;

    /**
     * Hours hidden per day in working-hour mode, e.g. 24 - 18 + 9 = 15 for a 9 to 18 day;
     * subtracted once per elapsed day when mapping a time to x.
     */
    private int _nonOfficeHour;

    private boolean _workingHourOnly;

    // 常量
    public static final long HOUR = new Duration(1, 0).toSeconds() * 1000L;

    /**
     * Zone taken from the model in updateModel; DateTime values are rebuilt in it so hour-of-day
     * checks and day counts follow that zone.
     */
    private VTimeZone _vtz;

    private Color _background; // 背景

    private Color _gridColor; // 线

    private Color _eventColor; // 会议

    private Color _busyColor; // 忙碌

    private Color _freeColor; // 空闲

    private Color _unknowColor; // 未知状态

    private Color _tentativeColor; // 尝试状态

    private Color _textColor; // 文字颜色

    private Font _font;

    /**
     * One entry per attendee, in row order; a null entry marks an attendee whose status is
     * unknown, and the whole list is null when the model supplies no free/busy list.
     */
    private ArrayList<List<FreeBusy>> _attendeeBusyTimes;

    /**
     * Created once; the model constructor checks it is null before creating and registering it.
     */
    private Handler _handler;

    /**
     * Creates a new instance of FreeBusyPainter.
     */
    public FreeBusyPainter() {
        // Defaults; the model constructor below calls this constructor first, so it shares
        // these row height, hour width and color values.
        _rowCount = 1;
        _rowHeight = 18;
        _hourWidth = 60;
        _days = 30;

        _background = new Color(0xffffff);
        _gridColor = new Color(0x000000);
        _eventColor = new Color(0x00ffff);
        _busyColor = new Color(0xff0000);
        _freeColor = _background;
        _unknowColor = new Color(0x808080);
        _tentativeColor = new Color(0xffff00);
        _textColor = new Color(0x0000ff);
    }

    /**
     * A null model leaves only the defaults, with no listener and no layout; otherwise the Handler
     * is registered and the layout is computed straight away.
     */
    public FreeBusyPainter(FreeBusyModel model) {
        this();
        if (model == null)
            return;
        _model = model;
        if (null == _handler) {
            _handler = new Handler();
            _model.addListener(_handler);
        }
        updateModel();
    }

    /**
     * _height and the preferred size keep the old value until updateModel runs again, but painting
     * uses the new row height at once.
     */
    public void setRowHeight(int rowHeight) {
        _rowHeight = rowHeight;
    }

    public int getRowHeight() {
        return _rowHeight;
    }

    /**
     * 设置每小时宽度。
     * 
     * @param hourWidth 每小时宽度。
     */
    public void setHourWidth(int hourWidth) {
        // _dayWidth and _width are only recomputed by updateModel, so call it, or trigger a model
        // change, after setting this.
        _hourWidth = hourWidth;
    }

    /**
     * 获取每小时宽度。
     * 
     * @return 每小时宽度。
     */
    public int getHourWidth() {
        return _hourWidth;
    }

    /**
     * When a zone is already known, the times are rebuilt in it. Either way they are snapped to
     * whole days only on the next updateModel, and once set they stop updateModel from applying
     * its ±14-day default.
     */
    public void setTime(DateTime startTime, DateTime endTime) {
        if (null != _vtz) {
            _startTime = new DateTime(startTime.getTime(), _vtz);
            _endTime = new DateTime(endTime.getTime(), _vtz);
        } else {
            _startTime = startTime;
            _endTime = endTime;
        }
    }

    public Dimension getPreferredSize() {
        // One row taller than the attendee rows.
        return new Dimension(_width, _height + _rowHeight);
    }

    public void setFont(Font font) {
        _font = font;
    }

    public FreeBusyModel getModel() {
        return _model;
    }

    /**
     * A null model is ignored and the previous model stays.
     */
    public void setModel(FreeBusyModel model) {
        if (model == null)
            return;
        _model = model;
        if (null == _handler)
            _handler = new Handler();
        _model.addListener(_handler);
        updateModel();
    }

    /**
     * Must run before painting gives anything, since every layout field is derived here; the range
     * is snapped and the sizes are computed in this order.
     */
    protected void updateModel() {
        if (null == _model)
            return;

        _vtz = _model.getSystemTimeZone();
        // 更新显示的列与行属性

        _rowCount = _model.getAttendeeCounts();

        // 更新参加者忙碌数据
        List<VFreeBusy> freebusys = _model.getAttendeeFreeBusys();
        if (freebusys != null) {
            _attendeeBusyTimes = new ArrayList<List<FreeBusy>>();
            for (int i = 0; i < freebusys.size(); i++) {
                if (null == freebusys.get(i)) {
                    _attendeeBusyTimes.add(null);
                } else {
                    _attendeeBusyTimes.add(freebusys.get(i).getBusyTimes());
                }
            }
        } else {
            _attendeeBusyTimes = null;
        }

        // 默认显示事件前后各14天
        DateTime eventStartTime = _model.getEventStartTime();
        // Drops the minutes from the event start, e.g. 10:25 becomes 10:00, before the default
        // range is built around it.
        int minute = eventStartTime.get(Calendar.MINUTE);
        eventStartTime = eventStartTime.adjust(Calendar.MINUTE, -minute);
        if (_startTime == null) {
            // The ±14-day default is applied only while no range exists, so later updates keep
            // whatever range was first set.
            _startTime = new DateTime(eventStartTime.adjust(Calendar.DAY_OF_MONTH, -14).getTime(), _vtz);
        }
        if (_endTime == null) {
            _endTime = new DateTime(eventStartTime.adjust(Calendar.DAY_OF_MONTH, +14).getTime(), _vtz);
        }

        // Whole days: the range runs from the start of its first day to the end of its last day in
        // the DateTime's own zone.
        _startTime = _startTime.startOfTheDay();
        _endTime = _endTime.endOfTheDay();

        // 时间片显示宽度
        Duration duration = new Duration(_startTime, _endTime);
        _days = duration.getDays();
        _dayHours = 24;
        _workingHourOnly = _model.isShowWorkingHours();
        _workingStartHour = _model.getWorkingStartTime();
        _workingEndHour = _model.getWorkingEndTime();
        // Example: a working day from 9 to 18 hides 24 - 18 + 9 = 15 hours.
        _nonOfficeHour = 24 - _workingEndHour + _workingStartHour;

        if (_model.isShowWorkingHours()) {
            // Example: 9 to 18 gives 9 visible hours, so with _hourWidth 60 a day is 540 pixels
            // wide.
            _dayHours = _workingEndHour - _workingStartHour;
        }

        _hours = _days * 24;
        _dayWidth = _hourWidth * _dayHours;
        _width = _dayWidth * _days;
        _height = _rowHeight * _rowCount;
    }

    /**
     * The opaque fill uses the component background; paintBusytime then fills again with
     * _background before drawing rows.
     */
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        paintBusytime(g);
    }

    /**
     * Fills one rectangle in row y for a busy period, mapping its start and length from
     * milliseconds to pixels relative to startTime, which paintBusytime has already shifted to the
     * first working hour when needed.
     */
    private void paintOneBusyTime(Graphics g, int y, FreeBusy busyTime, long startTime, long endTime) {
        DateTime busyStartTime = busyTime.getStartTime();
        DateTime busyEndTime = busyTime.getEndTime();

        // 处理边界情况
        long busyTmpStartTime = busyStartTime.getTime();
        // A period starting before the visible range, or ending after it, is not drawn at all
        // rather than cut at the edge.
        if (busyTmpStartTime < startTime)
            return;

        long busyTmpEndTime = busyEndTime.getTime();
        if (busyTmpEndTime > endTime)
            return;

        if (_workingHourOnly) {
            // Working bounds are built on the calendar day of the busy start in _vtz, so a period
            // running past midnight is judged against that first day only.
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
             
            //边界出现数据不显示！
            if(busyTmpStartTime > workingEndTime || busyTmpEndTime < workingStartTime ) return;
            
            // A period crossing the working end is cut at the end, and one crossing the
            // working start is cut at the start; both sides may be cut.
            if (busyTmpEndTime >= workingEndTime && busyTmpStartTime < workingEndTime) {
                busyEndTime = new DateTime(workingEndTime, _vtz);
            }
            if (busyTmpStartTime < workingStartTime && busyTmpEndTime >= workingStartTime) {
                busyStartTime = new DateTime(workingStartTime, _vtz);
            }
        }
        // Re-read because the clipping above may have replaced the start or end DateTime.
        busyTmpStartTime = busyStartTime.getTime();
        busyTmpEndTime = busyEndTime.getTime();

        // 计算位置及显示宽度
        int x;
        double tmp;
        if (_workingHourOnly) {
            // Example: working 9 to 18, startTime day 1 09:00, busy start day 2 10:00. Elapsed is
            // 25 hours; with 1 day counted, 25 - 15 = 10 hours, so x = 600 at 60 pixels per hour.
            Duration du = new Duration(new DateTime(startTime, _vtz), busyStartTime);
            int days = du.getDays();
            tmp = (busyTmpStartTime - startTime - days * _nonOfficeHour * HOUR) / (double) HOUR;
        } else
            tmp = (busyTmpStartTime - startTime) / (double) HOUR;
        x = (int) (_hourWidth * tmp);
        // Width comes from the (possibly clipped) length, e.g. 90 minutes at 60 pixels per hour
        // gives 90 pixels; both casts truncate toward zero.
        tmp = (busyTmpEndTime - busyTmpStartTime) / (double) HOUR;
        int width = (int) (_hourWidth * tmp);

         
        // BUSY is red, tentative is yellow and unavailable is grey; FREE and any other type use
        // _freeColor, which equals the background.
        FreeBusy.FBType busyType = busyTime.getType();
        if (busyType == FreeBusy.FBType.BUSY) {
            g.setColor(_busyColor);
        } else if (busyType == FreeBusy.FBType.BUSY_TENTATIVE) {
            g.setColor(_tentativeColor);
        } else if (busyType == FreeBusy.FBType.BUSY_UNAVAILABLE) {
            g.setColor(_unknowColor);
        } else if (busyType == FreeBusy.FBType.FREE) {
            g.setColor(_freeColor);
        } else {
            g.setColor(_freeColor);
        }
        g.fillRect(x, y, width, _rowHeight);
    }

    /**
     * Clears the area, draws each attendee's busy blocks, then the grid and the event outline on
     * top, so lines stay visible over the blocks.
     */
    protected void paintBusytime(Graphics g) {
        g.setColor(_background);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (null == _model || null == _startTime)
            return;

        // 计算起始时间
        long startTime = _startTime.getTime();
        long endTime = _endTime.getTime();

        if (_workingHourOnly) {
            // In working-hour mode the range start moves forward to the first working hour, e.g.
            // start hour 0 with work at 9 gives a gap of 9 and a start at 09:00.
            int startHourGap = _workingStartHour - _startTime.get(Calendar.HOUR_OF_DAY);
            int endHourGap = _workingEndHour - _endTime.get(Calendar.HOUR_OF_DAY);

            // Hour 0 at the end is treated as 24, so a working end at 18 gives -6 and the end
            // moves back six hours; an end hour of 23 would give -5.
            if (0 == _endTime.get(Calendar.HOUR_OF_DAY)) {
                endHourGap = _workingEndHour - 24;
            }

            if (startHourGap > 0) {
                startTime = _startTime.adjust(Calendar.HOUR_OF_DAY, startHourGap).getTime();
            }
            if (endHourGap < 0) {
                endTime = _endTime.adjust(Calendar.HOUR_OF_DAY, endHourGap).getTime();
            }
        }

        if (null != _attendeeBusyTimes) {
            for (int i = 0; i < _attendeeBusyTimes.size(); i++) {
                // Row position equals list index, so row order follows the model's free/busy list.
                int y = _rowHeight * i;
                List<FreeBusy> tmpFreeBusys = _attendeeBusyTimes.get(i);
                // An unknown attendee gets a full-width grey row plus its bottom grid line instead
                // of blocks.
                if (null == tmpFreeBusys) { // 未知
                    g.setColor(_unknowColor);
                    g.fillRect(0, y, _width, _rowHeight);
                    g.setColor(_gridColor);
                    g.drawLine(0, y + _rowHeight, _width, y + _rowHeight);
                } else {
                    for (FreeBusy busyTime : tmpFreeBusys) {
                        paintOneBusyTime(g, y, busyTime, startTime, endTime);
                    }
                }
            }
        }
        // 画格子
        paintGrid(g);
        // 画事件
        paintEvent(g, startTime, endTime);
    }

    /**
     * Draws one vertical line per shown hour, a triple line at each day boundary, one horizontal
     * line under each attendee row, and top and bottom borders.
     */
    protected void paintGrid(Graphics g) {
        // 画竖线，并且计算线的位置
        int i = 0;

        // Counts only drawn hours, so in working-hour mode the columns of consecutive days sit
        // next to each other with no gaps.
        int iHourIndex = 0;
        for (i = 0; i < _hours; i++) {
             
            g.setColor(_gridColor);
             
            // Computed before the index is incremented. Example: with 9 to 18, hours 9..17 of day
            // 1 get x = 0..480, and hour 9 of day 2 gets 540.
            int x = iHourIndex * _hourWidth;
            // 计算小时数值
            DateTime tmpTime = _startTime.adjust(Calendar.HOUR, i);
            int ihour = tmpTime.get(Calendar.HOUR_OF_DAY);

            if (_workingHourOnly) {
                // 只显示工作小时的时间
                if (ihour < _workingStartHour || ihour >= _workingEndHour)
                    continue;
            }
            iHourIndex ++;
             
            // Day line at midnight, or in working-hour mode at the first working hour, since
            // earlier hours were already skipped.
            if (ihour < 1 || (_workingHourOnly && ihour <= _workingStartHour)) {
                // 画天线
                g.setColor(_gridColor);
                g.drawLine(x - 1, 0, x - 1, _height);
                g.drawLine(x + 1, 0, x + 1, _height);
            }
            g.drawLine(x, 0, x, _height);
        }

        int attendeesCount = _model.getAttendeeCounts();
        for (i = 0; i < attendeesCount; i++) {
            int y = _rowHeight * i;
            g.setColor(_gridColor);
            g.drawLine(0, y + _rowHeight, _width, y + _rowHeight);
        }
        // 两条边线
        g.setColor(_gridColor);
        g.drawLine(0, 0, _width, 0);
        g.drawLine(0, _height - 1, _width, _height - 1);

    }

    /**
     * Outlines the scheduled event across all rows using the same start offset as the busy blocks.
     */
    protected void paintEvent(Graphics g, long startTime, long endTime) {
        if (null == _model)
            return;
        if (_rowCount == 0)
            return;

        long eventStartTime;
        long eventEndTime;
        // A timed event keeps its own start and end; an all-day event is mapped to the day of its
        // start in _vtz through DateUtils.
        if (!_model.isAllDay()) {
            eventStartTime = _model.getEventStartTime().getTime();
            // 根据系统时区进行时间调整
            DateTime time1 = new DateTime(eventStartTime, _vtz);
            eventStartTime = time1.getTime();

            time1 = new DateTime(_model.getEventEndTime().getTime(), _vtz);
            eventEndTime = time1.getTime();
        } else {
            eventStartTime = _model.getEventStartTime().getTime();
            // 根据系统时区调整起始天在显示上的开始与结束时间
            eventStartTime = DateUtils.startOfDayInMillis(eventStartTime, _vtz.getTimeZone());
            eventEndTime = DateUtils.endOfDayInMillis(eventStartTime, _vtz.getTimeZone()); // 全天事件结束时间
        }

        // 起始位置
        int x;
        double tmp;
        // Same hidden-hours subtraction as in paintOneBusyTime, so the outline lines up with the
        // blocks.
        if (_workingHourOnly) {
            Duration du = new Duration(new DateTime(startTime, _vtz), new DateTime(eventStartTime, _vtz));
            int days = du.getDays();
            tmp = (eventStartTime - startTime - days * _nonOfficeHour * HOUR) / (double) HOUR;
        } else {
            tmp = (eventStartTime - startTime) / (double) HOUR;
        }

        x = (int) (_hourWidth * tmp);
        // 计算显示宽度
        if (_model.isAllDay() && _workingHourOnly) {
            tmp = _workingEndHour - _workingStartHour;
        } else {
            tmp = (eventEndTime - eventStartTime) / (double) HOUR;
        }

        int width = (int) (_hourWidth * tmp);

        // 画矩形框
        g.setColor(_eventColor);
        // Three nested rectangles, each 1 pixel inside the last, form a 3-pixel-thick border.
        int height = _rowHeight * _rowCount;
        g.drawRect(x, 0, width, height);
        g.drawRect(x + 1, 1, width - 2, height - 2);
        g.drawRect(x + 2, 2, width - 4, height - 4);
    }

    /**
     * Scrolls the enclosing viewport just far enough to show the event, finding x the same way as
     * paintEvent with the same shift of the range start to the first working hour.
     */
    public void scrollEventToVisible() {
        if (null == _model || null == _model.getEventStartTime() || null == _model.getEventStartTime()) {
            return;
        }

        long eventStartTime;
        long eventEndTime;
        if (!_model.isAllDay()) {
            eventStartTime = _model.getEventStartTime().getTime();
            // 根据系统时区进行时间调整
            DateTime time1 = new DateTime(eventStartTime, _vtz);
            eventStartTime = time1.getTime();
            time1 = new DateTime(_model.getEventEndTime().getTime(), _vtz);
            eventEndTime = time1.getTime();
        } else {
            eventStartTime = _model.getEventStartTime().getTime();
            // 根据系统时区调整起始天在显示上的开始与结束时间
            eventStartTime = DateUtils.startOfDayInMillis(eventStartTime, _vtz.getTimeZone());
            eventEndTime = DateUtils.endOfDayInMillis(eventStartTime, _vtz.getTimeZone()); // 全天事件结束时间
        }

        // 计算起始时间
        long startTime = _startTime.getTime();
        if (_workingHourOnly) {

            int startHourGap = _workingStartHour - _startTime.get(Calendar.HOUR_OF_DAY);
            int endHourGap = _workingEndHour - _endTime.get(Calendar.HOUR_OF_DAY);

            if (0 == _endTime.get(Calendar.HOUR_OF_DAY)) {
                endHourGap = _workingEndHour - 24;
            }

            if (startHourGap > 0) {
                startTime = _startTime.adjust(Calendar.HOUR_OF_DAY, startHourGap).getTime();
            }
        }

        // 起始位置
        int x;
        double tmp;
        if (_workingHourOnly) {
            Duration du = new Duration(new DateTime(startTime, _vtz), new DateTime(eventStartTime, _vtz));
            int days = du.getDays();
            tmp = (eventStartTime - startTime - days * _nonOfficeHour * HOUR) / (double) HOUR;
        } else
            tmp = (eventStartTime - startTime) / (double) HOUR;
        x = (int) (_hourWidth * tmp);

        tmp = (eventEndTime - eventStartTime) / (double) HOUR;
        int width = (int) (_hourWidth * tmp);

        // Full painted height, so only horizontal scrolling results.
        Rectangle rect = new Rectangle(x, 0, width, _height);
        scrollRectToVisible(rect);
    }

    /**
     * Like scrollEventToVisible, but positions the event in the middle of the visible area.
     */
    public void scrollEventToCenter() {
        if (null == _model || null == _model.getEventStartTime() || null == _model.getEventStartTime()) {
            return;
        }

        long eventStartTime;
        long eventEndTime;
        if (!_model.isAllDay()) {
            eventStartTime = _model.getEventStartTime().getTime();
            eventEndTime = _model.getEventEndTime().getTime();
        } else {
            eventStartTime = _model.getEventStartTime().getTime();
            // 根据系统时区调整起始天在显示上的开始与结束时间
            eventStartTime = DateUtils.startOfDayInMillis(eventStartTime, _vtz.getTimeZone());
            eventEndTime = DateUtils.endOfDayInMillis(eventStartTime, _vtz.getTimeZone()); // 全天事件结束时间
        }

        // The day count here uses the event start's own zone rather than _vtz.
        VTimeZone vtz = _model.getEventStartTime().getVTimeZone();
        // 计算起始时间
        long startTime = _startTime.getTime();
        if (_workingHourOnly) {

            int startHourGap = _workingStartHour - _startTime.get(Calendar.HOUR_OF_DAY);
            int endHourGap = _workingEndHour - _endTime.get(Calendar.HOUR_OF_DAY);

            if (0 == _endTime.get(Calendar.HOUR_OF_DAY)) {
                endHourGap = _workingEndHour - 24;
            }

            if (startHourGap > 0) {
                startTime = _startTime.adjust(Calendar.HOUR_OF_DAY, startHourGap).getTime();
            }
        }

        // 起始位置
        int x;
        double tmp;
        if (_workingHourOnly) {
            Duration du = new Duration(new DateTime(startTime, vtz), new DateTime(eventStartTime, vtz));
            int days = du.getDays();
            tmp = (eventStartTime - startTime - days * _nonOfficeHour * HOUR) / (double) HOUR;
        } else {
            // Without working hours, the offset is measured from the unshifted range start.
            tmp = (eventStartTime - _startTime.getTime()) / (double) HOUR;
        }
        x = (int) (_hourWidth * tmp);

        tmp = (eventEndTime - eventStartTime) / (double) HOUR;
        int width = (int) (_hourWidth * tmp);

        // 调整到center位置
        int visibleWidth = (int) getVisibleRect().getWidth();
        if (visibleWidth < 1) {
            // Before the component is shown there is no visible width, so x moves left by the
            // event width and the rectangle is 0 wide.
            x = x - width;
        } else {
            x = (int) (x - (getVisibleRect().getWidth() - width) / 2.0);
        }

        Rectangle rect = new Rectangle(x, 0, visibleWidth, _height);
        scrollRectToVisible(rect);
    }

    // ////////////////////////////////////////////////////////////////////
    // Scrollable implementation
    // ////////////////////////////////////////////////////////////////////
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (SwingConstants.HORIZONTAL == orientation) {
            // A block scroll moves four hours horizontally or four rows vertically.
            return 4 * _hourWidth;
        } else if (SwingConstants.VERTICAL == orientation) {
            return 4 * _rowHeight;
        } else {
            return 0;
        }
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (SwingConstants.HORIZONTAL == orientation) {
            // A unit scroll moves one hour column or one row.
            return _hourWidth;
        } else if (SwingConstants.VERTICAL == orientation) {
            return _rowHeight;
        }
        return visibleRect.height;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public boolean getScrollableTracksViewportHeight() {
        // Both return false, so the component keeps its own preferred size and the scroll pane
        // scrolls it in both directions.
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    private class Handler implements FreeBusyModelListener {

        /**
         * Only repaints and scrolls, without updateModel, so the cached range and sizes stay as
         * they were.
         */
        public void eventTimeChanged() {
            // 更新控件
            repaint();
            scrollEventToVisible();
        }

        public void freebusyChanged() {
            // Layout is rebuilt first, then revalidate lets the scroll pane see the new preferred
            // size before the event is centred.
            updateModel();
            revalidate();
            repaint();
            scrollEventToCenter();
        }

        public void workingHourModeChanged() {
            updateModel();
            revalidate();
            repaint();
            scrollEventToCenter();
        }
    }
}
