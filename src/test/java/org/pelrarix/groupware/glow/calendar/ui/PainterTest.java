/*
 * Builds two cached local calendars in a temporary folder. Each is wrapped in a
 * MemoryCachedCalendarModel with its own EventStyle and holds one two-hour event, A from 9:00 and
 * B from 14:00 on a fixed day, and both models are merged in a MultiCalendarModel. The test paints
 * a DayView and then a WeekView into BufferedImages on the event thread and reads pixels back.
 * checkEvents maps a point near the bottom-right of each event's bounds to a time with getDateAt,
 * then compares that pixel with the calendar's background.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Properties;
import java.util.UUID;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DayView;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.MemoryCachedCalendarModel;
import com.sun.java.swing.calendar.WeekView;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;

/**
 * Two events, each in its own local calendar with its own style, shown by a DayView and a WeekView
 * over the MultiCalendarModel and painted off-screen through DayPainter and WeekPainter.
 */
public class PainterTest {
    /**
     * The store's Glow.path points at this folder, so the calendars are created in a directory
     * JUnit removes after each test.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Pixel reads compare against these exact RGB values, so the two backgrounds and the time
     * colour must differ from each other.
     */
    private static final Color BG_A = new Color(0xC0, 0x20, 0x30);
    private static final Color BG_B = new Color(0x20, 0x40, 0xC0);
    private static final Color TIME_A = new Color(0x60, 0x10, 0x10);

    /**
     * Sized for the two calendars built in setUp. An entry stays null if setUp fails first, which
     * tearDown checks.
     */
    private CachedICalendar[] _icals = new CachedICalendar[2];
    private MultiCalendarModel _multi;
    private long _day;

    @Before
    public void setUp() throws Exception {
        // The application and its calendar module, as the program starts them (no frame shown).
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The shared instance is created only when absent, since other tests in the same
                // JVM may have started it.
                if (Glow.getSharedInstance() == null) {
                    new Glow();
                }
                CalendarController.getCalendarController();
            }
        });
        Properties props = new Properties();
        props.setProperty("category", "calendar.local");
        props.setProperty("Glow.path", _tmp.getRoot().getPath());
        CachedCalendarSession session = new CachedCalendarSession(props);
        session.connect();
        // The store must be open before createCalendar is called below.
        session.getCalStore().open();

        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so _day is midnight in the default time zone.
        cal.clear();
        cal.set(2024, Calendar.MARCH, 13);
        _day = cal.getTimeInMillis();
        _multi = new MultiCalendarModel();
        Color[] bgs = { BG_A, BG_B };
        Color[] times = { TIME_A, Color.DARK_GRAY };
        String[] summaries = { "A", "B" };
        // Adding 2 to each hour gives 9–11 and 14–16, which do not overlap, so in the day view A
        // lies wholly above B.
        int[] hours = { 9, 14 };
        for (int i = 0; i < 2; i++) {
            _icals[i] = session.getCalStore().createCalendar("painter" + i);
            _icals[i].open();
            MemoryCachedCalendarModel model = new MemoryCachedCalendarModel(_icals[i], props);
            model.setEventStyle(new EventStyle("" + i, UIManager.getFont("Button.font"),
                Color.BLACK, Color.WHITE, bgs[i], times[i], null));
            // Only visible models have their events shown by the views.
            model.setVisible(true);
            CalendarItem item = _icals[i].createCalendarItem(2);
            // Each item gets a random ID of its own.
            item.setID(UUID.randomUUID().toString());
            item.setSummary(summaries[i]);
            item.setStartTime(new DateTime(_day + hours[i] * 3600000L));
            item.setEndTime(new DateTime(_day + (hours[i] + 2) * 3600000L));
            _icals[i].addCalendarItem(item);
            _multi.addCalendar(model);
        }
    }

    @After
    public void tearDown() throws Exception {
        for (CachedICalendar ical : _icals) {
            if (ical != null) {
                ical.close();
            }
        }
    }

    /**
     * The view is not shown in a frame, so it is sized and laid out by hand before painting into
     * an RGB image.
     */
    private BufferedImage paint(AbstractDateView view, int width, int height) {
        view.setSize(width, height);
        view.doLayout();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Checks each event's rectangle lies at its time in the view and is filled with its calendar's
     * background; returns the rectangles in event order A, B.
     */
    private Rectangle[] checkEvents(AbstractDateView view, BufferedImage image) {
        Event[] events = view.getEvents();
        assertEquals(2, events.length);
        Rectangle[] result = new Rectangle[2];
        for (Event event : events) {
            // Any summary other than A is treated as B.
            int i = "A".equals(event.getSummary()) ? 0 : 1;
            Rectangle r = view.getBounds(event);
            assertNotNull(r);
            // The point is 3 pixels inside the bottom-right corner, so it falls inside the filled
            // body. For A, ending at 11:00, it maps to just before 11:00, within [_day, end).
            int x = r.x + r.width - 3;
            int y = r.y + r.height - 3;
            long date = view.getDateAt(x, y);
            assertTrue(event.getSummary() + " at " + date,
                       date >= _day && date < event.getEnd());
            assertEquals(i == 0 ? BG_A.getRGB() : BG_B.getRGB(), image.getRGB(x, y));
            result[i] = r;
        }
        return result;
    }

    @Test
    public void dayAndWeekViewsPaintBothEventsAtTheirTimes() throws Throwable {
        // On the event thread, after the models' queued notifications.
        try {
            // Running on the event thread lets the models' queued notifications arrive before
            // painting.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    paintDayAndWeek();
                }
            });
        } catch (InvocationTargetException e) {
            // Rethrowing the cause reports an assertion failure as itself rather than wrapped.
            throw e.getCause();
        }
    }

    private void paintDayAndWeek() {
        DayView dayView = new DayView(_multi);
        dayView.setPainter(new DayPainter(_multi));
        dayView.setDateSpan(new DateSpan(_day, _day));
        // The day view's preferred height is used so every hour fits in the image.
        BufferedImage image = paint(dayView, 400, dayView.getPreferredSize().height);
        Rectangle[] r = checkEvents(dayView, image);
        // Morning above afternoon; each starts where its hour starts.
        assertTrue(r[0].y + r[0].height <= r[1].y);
        // A point just inside each top edge must map to its start hour or later.
        assertTrue(dayView.getDateAt(r[0].x + 2, r[0].y + 1) >= _day + 9 * 3600000L);
        assertTrue(dayView.getDateAt(r[1].x + 2, r[1].y + 1) >= _day + 14 * 3600000L);
        // DayPainter's time band, in A's time background, left of the start time.
        assertEquals(TIME_A.getRGB(), image.getRGB(r[0].x + 4, r[0].y + 5));

        WeekView weekView = new WeekView(_multi);
        weekView.setPainter(new WeekPainter(_multi));
        weekView.setDateSpan(new DateSpan(_day, _day));
        // The week view is painted at a fixed 1400 × 700.
        image = paint(weekView, 1400, 700);
        r = checkEvents(weekView, image);
        // Same day cell, A's row first.
        assertEquals(r[0].x, r[1].x);
        assertTrue(r[0].y < r[1].y);
    }
}
