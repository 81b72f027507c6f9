/*
 * Builds the Swing defaults table for the calendar UI: layouts, colors, fonts, icons, format
 * strings, sizes and preference defaults, which getDefaults collects into a fresh map for the
 * caller. Many color entries first read a stored module preference and fall back to a
 * look-and-feel color or a fixed RGB value. Event styles come from getEventStylePrefs, which uses
 * six built-in styles when no style count is stored; updateUIManagerEventStyles later pushes just
 * those styles into UIManager. Several values read "Button.font", "Button.foreground" and
 * "Button.background" from UIManager, so a look and feel must be installed before these methods
 * run. A nested Border draws a two-pixel bar under the day-view headers in the grid-hour color.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;
import com.sun.java.swing.calendar.DayViewColumnHeader;
import com.sun.java.swing.calendar.DayViewHeader;
import com.sun.java.swing.calendar.Event;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

import org.pelrarix.groupware.glow.application.LocalDefaults;

/**
 * Subclass of the app framework's Defaults; it overrides configure for per-component tweaks and
 * getDefaults to supply the key/value table.
 */
public class Defaults extends com.sun.java.swing.app.Defaults {
	// preference keys for the event styles
	public static final String CALENDAR_EVENTSTYLE_PREFIX = "event.style.";
	/**
	 * Key "event.style.count" holds how many styles exist; a reader looks up event.style.0 up to
	 * event.style.(count-1).
	 */
	public static final String CALENDAR_EVENTSTYLE_COUNT_PREF = CALENDAR_EVENTSTYLE_PREFIX + "count";
	public static final String CALENDAR_EVENTSTYLE_ID_PREF = "id" + ".";
	/**
	 * Suffixes are appended after the per-style prefix, giving keys such as "event.style.2.font"
	 * and "event.style.2.name".
	 */
	public static final String CALENDAR_EVENTSTYLE_FONT_PREF = ".font";
	public static final String CALENDAR_EVENTSTYLE_NAME_PREF = ".name";
	
    /**
     * Called with a component and its name; only the three names tested below are changed, and any
     * other name leaves the component as it was.
     */
    @Override
    protected void configure(JComponent c, String name) {
        if (name == "CalendarController.calendarPanel") {
        	    // A Swing component paints its background only when opaque, so setOpaque(true) is
        	    // what makes the white fill show on the calendar panel.
        	    c.setBackground(Color.WHITE);
            c.setOpaque(true);
        } else if (name == "CalendarController.DayViewScrollPane") {
            // Only the color is set here; the scroll pane's opacity is left as the look and feel
            // made it.
            c.setBackground(Color.WHITE);
       } else if (name == "CalendarController.calendarsLabel") {
           ((JLabel)c).setHorizontalAlignment(SwingConstants.CENTER);
        }
    }
    
    /**
     * Seeds six built-in styles under "event.style.0" to "event.style.5" and sets the count to 6,
     * so a reader walking 0..count-1 finds every one. Each style shares the current button font,
     * and its five colors are passed in the same positional order that getEventStylePrefs reads
     * through STYLE_COLOR_NAME.
     */
    private void initDefaultEventStyle(Map defaults) {
    	Font controlFont= UIManager.getFont("Button.font");
       	defaults.put(CALENDAR_EVENTSTYLE_PREFIX + "0", new EventStyle("0", controlFont/*same to eventView*/, new Color(0x8158AB), Color.WHITE, new Color(0xDBD0E7), new Color(0x8158AB), new Color(0xA386C1) ));
        defaults.put(CALENDAR_EVENTSTYLE_PREFIX + "1", new EventStyle("1", controlFont/*same to eventView*/, new Color(0x487BB9), Color.WHITE, new Color(0xC8D7E9), new Color(0x487BB9), new Color(0x7299C9) ));
        defaults.put(CALENDAR_EVENTSTYLE_PREFIX + "2", new EventStyle("2", controlFont/*same to eventView*/, new Color(0x7294A5), Color.WHITE, new Color(0xCED9DF), new Color(0x7294A5), new Color(0x82A0AF) ));
        defaults.put(CALENDAR_EVENTSTYLE_PREFIX + "3", new EventStyle("3", controlFont/*same to eventView*/, new Color(0xAD5C7E), Color.WHITE, new Color(0xE7D0DA), new Color(0xAD5C7E), new Color(0xC48BA3) ));
        defaults.put(CALENDAR_EVENTSTYLE_PREFIX + "4", new EventStyle("4", controlFont/*same to eventView*/, new Color(0xB7634C), Color.WHITE, new Color(0xEAD2CB), new Color(0xB7634C), new Color(0xCC907F) ));
        defaults.put(CALENDAR_EVENTSTYLE_PREFIX + "5", new EventStyle("5", controlFont/*same to eventView*/, new Color(0x649D6B), Color.WHITE, new Color(0xCDE0D0), new Color(0x649D6B), new Color(0x80AF86) ));
        // The count is autoboxed to an Integer, the same type getEventStylePrefs stores for a
        // counted set of styles.
        defaults.put(CALENDAR_EVENTSTYLE_COUNT_PREF, 6);
    }
    
    /**
     * Positional suffixes for the five style colors: index 0 is passed as the first color argument
     * of EventStyle, index 4 as the last, so style 3's third color is read from
     * "event.style.3.backgroundColor".
     */
    public static final String[] STYLE_COLOR_NAME = 
    {
		".borderColor",
		".foregroundColor",
		".backgroundColor",
		".timeBackground",
		".gradientEnd",
    };
    
    /**
     * Maps a stored font name to a font from LocalDefaults by a linear, case-sensitive search of
     * getFontNames(); the index found is used in getFonts(), so both arrays are taken to be
     * parallel. A null or unknown name never matches and falls through to index 0.
     */
    private Font getFont(String fontname) {
		int i;
		for (i = 0; i < LocalDefaults.getFontNames().length; i++) {
			if (LocalDefaults.getFontNames()[i].equals(fontname))
				break;
		}
		// The loop ends with i equal to the length only when nothing matched; for names {"A","B"}
		// and input "C", i reaches 2 and is reset to 0, the first font.
		if (i == LocalDefaults.getFontNames().length) i = 0; 
		return LocalDefaults.getFonts()[i];
    }
    
    /**
     * Rebuilds the style entries into a new map and copies them into the live UIManager defaults,
     * replacing event.style.* and the count key. putAll only adds or overwrites, so entries for
     * indexes past a smaller new count stay in the table; the updated count keeps readers within
     * range.
     */
    public void updateUIManagerEventStyles() {
    	Map defaults = new HashMap();
    	getEventStylePrefs(defaults);
    	UIManager.getDefaults().putAll(defaults);
    }
	
	/**
	 * Reads the stored style count (0 when absent); zero means no saved styles, so the six
	 * built-ins are used instead. Otherwise each style i is rebuilt from keys under
	 * "event.style.i", with missing values filled from a copy of built-in style 0.
	 */
	private void getEventStylePrefs(Map defaults) {
		Module module = CalendarController.getCalendarController();
		Preferences prefs = module.getPreferences();
		int count = prefs.get(CALENDAR_EVENTSTYLE_COUNT_PREF, 0);
		if (count == 0) {
			initDefaultEventStyle(defaults);
			return;
		}

		// Stored styles keep their font family but take the size of the current button font, so
		// they scale with the look and feel.
		Font controlFont= UIManager.getFont("Button.font");
		int controlFontSize = controlFont.getSize();

		// Same values as built-in style 0; it is only a source of fallback font name and color
		// values and is never put into the map.
		EventStyle defaultStyle = new EventStyle("0", controlFont/*same to eventView*/, new Color(0x8158AB), Color.WHITE, new Color(0xDBD0E7), new Color(0x8158AB), new Color(0xA386C1));
		EventStyle[] eventStyles = new EventStyle[count];
		// The count is written before the loop so the map carries it even though the styles are
		// filled in afterwards.
		defaults.put(CALENDAR_EVENTSTYLE_COUNT_PREF, count);
		for (int i = 0; i < count; i++) {
			String keyPrefix = CALENDAR_EVENTSTYLE_PREFIX + i;
			// A style with no stored name is labelled "unnamed".
			String stylename = prefs.get(keyPrefix + CALENDAR_EVENTSTYLE_NAME_PREF, "unnamed");
			// With no stored font the default style's font name is used; either way the name goes
			// through getFont, so an unknown family becomes LocalDefaults' first font.
			Font font = getFont(prefs.get(keyPrefix + CALENDAR_EVENTSTYLE_FONT_PREF, defaultStyle.getFont(null, false).getName()));
			// Keeps the family and style of the chosen font but forces the button size; for
			// example a bold font from LocalDefaults with a 12-point button font becomes 12-point
			// bold.
			font = new Font(font.getName(), font.getStyle(), controlFontSize);
			// The five colors are read as int RGB from keys such as "event.style.1.borderColor";
			// every missing key falls back to the default style's border color. new Color(int)
			// ignores the top eight bits, so the result is always opaque.
			eventStyles[i] = new EventStyle(String.valueOf(i), font, 
					new Color(prefs.get(keyPrefix + STYLE_COLOR_NAME[0], defaultStyle.getBorderColor(null, false).getRGB())), 
					new Color(prefs.get(keyPrefix + STYLE_COLOR_NAME[1], defaultStyle.getBorderColor(null, false).getRGB())), 
					new Color(prefs.get(keyPrefix + STYLE_COLOR_NAME[2], defaultStyle.getBorderColor(null, false).getRGB())), 
					new Color(prefs.get(keyPrefix + STYLE_COLOR_NAME[3], defaultStyle.getBorderColor(null, false).getRGB())),
					new Color(prefs.get(keyPrefix + STYLE_COLOR_NAME[4], defaultStyle.getBorderColor(null, false).getRGB())));
			// The constructor takes the index string as the style's id, so the display name read
			// from preferences is applied separately.
			eventStyles[i].setName(stylename);
			// Stored under the same "event.style.<i>" key pattern that initDefaultEventStyle uses,
			// so readers need not know whether a style came from preferences or the built-ins.
			defaults.put(keyPrefix, eventStyles[i]);
		}
	}
    
    /**
     * Seeds the "pref.color.*" keys with look-and-feel or fixed colors; getDefaults reads the
     * stored preferences under these same key names with its own fallbacks. The casts need
     * "Button.foreground" and "Button.background" to be Colors, and a missing entry makes the
     * ColorUIResource constructor throw NullPointerException.
     */
    private void initPrefColors(Map defaults) {
        defaults.put("pref.color.DayView.foreground", new ColorUIResource((Color)UIManager.get("Button.foreground")));
        defaults.put("pref.color.DayView.background", new ColorUIResource((Color)UIManager.get("Button.background")));
        defaults.put("pref.color.DayView.gridWorkDayBackground", new ColorUIResource(Color.WHITE));
        defaults.put("pref.color.WeekView.foreground", new ColorUIResource((Color)UIManager.get("Button.foreground")));
        defaults.put("pref.color.WeekView.background", new ColorUIResource((Color)UIManager.get("Button.background")));
        defaults.put("pref.color.WeekView.labelForeground", Color.BLACK);
        defaults.put("pref.color.WeekView.primaryMonthColor", Color.WHITE);
        defaults.put("pref.color.WeekView.secondaryMonthColor" , new Color(0xF6F6F6));
        defaults.put("pref.color.WeekView.headerTextColor" , Color.BLACK);
        defaults.put("pref.color.WeekView.headerBackgroundColor" , Color.WHITE);
        defaults.put("pref.color.MonthView.selectedBackground", new Color(0xB4D3F0));
        defaults.put("pref.color.MonthView.monthStringBackground", new Color(0xF6F6F6));
        defaults.put("pref.color.TimeLabel.foreground", new ColorUIResource(Color.BLACK));
        defaults.put("pref.color.TimeLabel.background", new ColorUIResource(Color.WHITE));
        defaults.put("pref.color.AllDayView.foreground", new ColorUIResource((Color)UIManager.get("Button.foreground")));
        defaults.put("pref.color.AllDayView.background", new ColorUIResource((Color)UIManager.get("Button.background")));
        defaults.put("pref.color.DayViewColumnHeader.foreground", new ColorUIResource(Color.BLACK));
        defaults.put("pref.color.DayViewColumnHeader.background", new ColorUIResource(Color.WHITE));
        defaults.put("pref.color.DayViewColumnHeader.selectedForeground", new ColorUIResource(Color.BLACK));
        defaults.put("pref.color.DayViewColumnHeader.selectedBackground", new ColorUIResource(0xB4D3F0));
    }

//  returns the map containing the defaults
    @Override
    public Map getDefaults() {
        Map defaults = new HashMap();

        // Any value of the "useNewImages" system property, even an empty string, turns this on; it
        // only matters for the ternaries whose two file names differ.
        boolean useNewImages = false;
        // Use the "new" images if they are requested at run time for testing.
        if (System.getProperty("useNewImages") != null) {
            useNewImages = true;
        }

        // The calendar controller's preferences supply the stored colors read below; the module
        // also supplies every localized string and format object.
        Module module = CalendarController.getCalendarController();
        Preferences prefs = module.getPreferences();
        Font controlFont= UIManager.getFont("Button.font");
        // The same FALSE is stored for every "*.antialiased" key, so text antialiasing is off for
        // all views.
        Boolean aaText = Boolean.FALSE;

        // One CalendarLayout instance is shared by up to three keys, and each key is only filled
        // when UIManager has no value for it yet, so a layout installed earlier is not shadowed.
        CalendarLayout calendarLayout = new CalendarLayout();
        if (UIManager.get("CalendarController.layout") == null) {
            defaults.put("CalendarController.layout", calendarLayout);
        }

        if (UIManager.get("CalendarConnector.layout") == null) {
            defaults.put("CalendarConnector.layout", calendarLayout);
        }
        if (UIManager.get("CalendarConnector.connectingLayout") == null) {
            defaults.put("CalendarConnector.connectingLayout", calendarLayout);
        }

        // UIDefaults calls createValue on an ActiveValue at every lookup, so each get of these
        // keys returns a new CalendarLayout rather than the shared instance above.
        defaults.put("EventController.layout", 
		new UIDefaults.ActiveValue() {
		    public Object createValue(UIDefaults table) {
            		return new CalendarLayout();
		}
            });
        defaults.put("ExchangePermissioController.layout", 
		new UIDefaults.ActiveValue() {
		    public Object createValue(UIDefaults table) {
            		return new CalendarLayout();
		}
            });
        defaults.put("ExchangeSubscriptionController.layout", 
		new UIDefaults.ActiveValue() {
		    public Object createValue(UIDefaults table) {
            		return new CalendarLayout();
		}
            });
        defaults.put("SunONEPermissionController.layout", 
		new UIDefaults.ActiveValue() {
		    public Object createValue(UIDefaults table) {
            		return new CalendarLayout();
		}
            });
        defaults.put("SunONESubscriptionController.layout", 
		new UIDefaults.ActiveValue() {
		    public Object createValue(UIDefaults table) {
            		return new CalendarLayout();
		}
            });
        defaults.put("UserInputControllerController.layout", 
		new UIDefaults.ActiveValue() {
		    public Object createValue(UIDefaults table) {
            		return new CalendarLayout();
		}
            });
        defaults.put("TodoController.layout", 
		new UIDefaults.ActiveValue() {
		    public Object createValue(UIDefaults table) {
            		return new CalendarLayout();
		}
            });

        // Fills the pref.color.* entries before the view colors below read the stored preferences
        // under the same key names.
        initPrefColors(defaults);
        
        // Five-pixel spacing is stored as boxed Integers in both directions.
        defaults.put("UI.xSpacing",new Integer(5));
        defaults.put("UI.ySpacing",new Integer(5));

        // Menu labels are taken as-is from the module's resources under the same key names.
        defaults.put("Menubar.view.showTasks",module.getResourceAsString("Menubar.view.showTasks"));
        defaults.put("Menubar.view.hideTasks",module.getResourceAsString("Menubar.view.hideTasks"));

        // The application image is a Toolkit Image rather than an ImageIcon; see createAppImage.
        defaults.put("glow.app.image", createAppImage("glow-app-icon.png"));

        // toolbar defaults
        defaults.put("Toolbar.new.image", createImageIcon( (useNewImages ? "glow-new.png" : "glow-new.png"),
                                    module.getResourceAsString("Toolbar.new.image")));
        // Each toolbar entry pairs an image key with a tooltip key; both strings come from module
        // resources, and the image's resource string is passed as the icon description.
        defaults.put("Toolbar.new.tooltip", module.getResourceAsString("Toolbar.new.tooltip"));
        defaults.put("Toolbar.new.arrow.image", createImageIcon( (useNewImages ? "arrow_down-spinner.png" : "arrow_down-spinner.png"),
                                    ""));

        // The next and prior buttons only get a day-view tooltip key ("...tooltip.dayview").
        defaults.put("Toolbar.next.image", createImageIcon( (useNewImages ? "glow-next.png" : "glow-next.png"),
                                    module.getResourceAsString("Toolbar.next.image")));
        defaults.put("Toolbar.next.tooltip.dayview",module.getResourceAsString("Toolbar.next.tooltip.dayview"));

        defaults.put("Toolbar.today.image", createImageIcon( (useNewImages ? "glow-today.png" : "glow-today.png"),
                                    module.getResourceAsString("Toolbar.today.image")));
        defaults.put("Toolbar.today.tooltip",module.getResourceAsString("Toolbar.today.tooltip"));

        defaults.put("Toolbar.prior.image", createImageIcon( (useNewImages ? "glow-previous.png" : "glow-previous.png"),
                                    module.getResourceAsString("Toolbar.prior.image")));
        defaults.put("Toolbar.prior.tooltip.dayview",module.getResourceAsString("Toolbar.prior.tooltip.dayview"));


        defaults.put("Toolbar.dayview.image", createImageIcon( (useNewImages ? "calendar_day.png" : "calendar_day.png"),
                                    module.getResourceAsString("Toolbar.dayview.image")));
        defaults.put("Toolbar.dayview.tooltip",module.getResourceAsString("Toolbar.dayview.tooltip"));

        defaults.put("Toolbar.weekview.image", createImageIcon( (useNewImages ? "calendar_week.png" : "calendar_week.png"),
                                    module.getResourceAsString("Toolbar.weekview.image")));
        defaults.put("Toolbar.weekview.tooltip",module.getResourceAsString("Toolbar.weekview.tooltip"));

        defaults.put("Toolbar.monthview.image", createImageIcon( (useNewImages ? "calendar_month.png" : "calendar_month.png"),
                                    module.getResourceAsString("Toolbar.monthview.image")));
        defaults.put("Toolbar.monthview.tooltip",module.getResourceAsString("Toolbar.monthview.tooltip"));

        defaults.put("Toolbar.listview.image", createImageIcon( (useNewImages ? "calendar_list.png" : "calendar_list.png"),
                                    module.getResourceAsString("Toolbar.listview.image")));
        defaults.put("Toolbar.listview.tooltip",module.getResourceAsString("Toolbar.listview.tooltip"));

        defaults.put("Toolbar.print.image", createImageIcon( (useNewImages ? "glow-print-icon.png" : "glow-print-icon.png"),
                                    module.getResourceAsString("Toolbar.print.image")));
        defaults.put("Toolbar.print.tooltip",module.getResourceAsString("Toolbar.print.tooltip"));
        
        defaults.put("Toolbar.foldertree.image", createImageIcon( (useNewImages ? "folder-open.png" : "folder-open.png"),
                                    module.getResourceAsString("Toolbar.foldertree.image")));
        defaults.put("Toolbar.foldertree.tooltip",module.getResourceAsString("Toolbar.foldertree.tooltip"));
        
        defaults.put("Toolbar.folderlist.image", createImageIcon( (useNewImages ? "folder-closed.png" : "folder-closed.png"),
                                    module.getResourceAsString("Toolbar.folderlist.image")));
        defaults.put("Toolbar.folderlist.tooltip",module.getResourceAsString("Toolbar.folderlist.tooltip"));
        // folder tree defaults
        defaults.put("foldertree.node.image", createImageIcon( (useNewImages ? "glow-one-view.png" : "glow-one-view.png"),
                                    module.getResourceAsString("foldertree.node.image")));
        // The busy, read-only and offline node icons reuse the "foldertree.node.image" resource
        // string as their description.
        defaults.put("foldertree.node.busyimage", createImageIcon( (useNewImages ? "hourGlass.gif" : "hourGlass.gif"),
                                    module.getResourceAsString("foldertree.node.image")));     
        defaults.put("foldertree.node.readonlyimage", createImageIcon( (useNewImages ? "glow-read-only.png" : "glow-read-only.png"),
                                    module.getResourceAsString("foldertree.node.image")));            
        defaults.put("foldertree.node.offlineimage", createImageIcon( (useNewImages ? "glow-offline.png" : "glow-offline.png"),
                                    module.getResourceAsString("foldertree.node.image")));            

        // tooltip defaults
        defaults.put("Tooltip.summary.format",module.getResourceAsString("Tooltip.summary.format"));
        // Tooltip format strings are stored unparsed; the formatting is left to whoever reads
        // these keys.
        defaults.put("Tooltip.time.format",module.getResourceAsString("Tooltip.time.format"));
        defaults.put("Tooltip.location.format",module.getResourceAsString("Tooltip.location.format"));
        defaults.put("Tooltip.attendees.format",module.getResourceAsString("Tooltip.attendees.format"));
        defaults.put("Tooltip.description.format",module.getResourceAsString("Tooltip.description.format"));
        defaults.put("MonthView.tooltip.format",module.getResourceAsString("MonthView.tooltip.format"));
        // At most 10 entries for the month-view tooltip, stored as a boxed Integer.
        defaults.put("MonthView.tooltip.max",new Integer(10));
        String path = "resources/glow-down-arrow.png";
    		// A relative path resolves against this class's package, so this looks up
    		// org/pelrarix/groupware/glow/calendar/ui/resources/glow-down-arrow.png; a missing
    		// resource yields null, which is stored as-is.
    		URL res = this.getClass().getResource(path);
        defaults.put("MonthView.tooltip.moreImageUrl",res);

        // Error and exception defaults and strings
        defaults.put("UEC.application.error.title",module.getResourceAsString("application.error.title") );
        // The "UEC." keys are read from resources under names without that prefix, e.g.
        // "application.error.title".
        defaults.put("UEC.application.error.message",module.getResourceAsString("application.error.message") );
        defaults.put("UEC.showDetailsButton.text",module.getResourceAsString("showDetailsButton.text") );
        defaults.put("UEC.hideDetailsButton.text",module.getResourceAsString("hideDetailsButton.text") );

        // Customize Calendar UI
        //
        defaults.put("Tooltip.background",new ColorUIResource(Color.WHITE));
        // A boxed Float, so readers must cast to Float, not Double.
        defaults.put("Tooltip.alpha", new Float(0.75f));

        // Tooltip size 400 by 900 pixels; description and attendees text are each given a length
        // of 200.
        defaults.put("Tooltip.size", new Dimension(400,900));
        defaults.put("Tooltip.descriptionLength", new Integer(200));
        defaults.put("Tooltip.attendeesLength", new Integer(200));

        // Line height of the button font plus 2 pixels; a 15-pixel line gives 17. It sizes all-day
        // and week events and, tripled, each hour row.
        int eventHeight = Toolkit.getDefaultToolkit().getFontMetrics(controlFont).getHeight()+2;
        //
        // DayView Column Header defaults
        // The DayView Column headers are the headers that appear above each day view
        // and include the weekday and the date of the day represented by the column.

        defaults.put("DayViewColumnHeader.insets",  new InsetsUIResource(4,4, 4,4));
        // Format objects come straight from resources, so their type is whatever the resource
        // bundle holds.
        defaults.put("DayViewColumnHeader.formats", module.getResourceAsObject("DayViewColumnHeader.formats"));
        // Header font is the button font, plain, 4 points larger; a 12-point button font gives 16
        // points.
        defaults.put("DayViewColumnHeader.font",new FontUIResource(controlFont.deriveFont(Font.PLAIN, controlFont.getSize()+4)));
        defaults.put("DayViewColumnHeader.opaque", Boolean.TRUE);
        // Stored colors are int RGB values under the pref.color key; black or white is used when
        // none is stored.
        defaults.put("DayViewColumnHeader.foreground", new ColorUIResource(new Color(prefs.get("pref.color.DayViewColumnHeader.foreground", Color.BLACK.getRGB()))));
        defaults.put("DayViewColumnHeader.background", new ColorUIResource(new Color(prefs.get("pref.color.DayViewColumnHeader.background", Color.WHITE.getRGB()))));
        defaults.put("DayViewColumnHeader.antialiased", aaText);
        // The selected colors are fixed here, not read from preferences.
        defaults.put("DayViewColumnHeader.selectedForeground", new ColorUIResource(Color.BLACK));
        defaults.put("DayViewColumnHeader.selectedBackground", new ColorUIResource(0xB4D3F0));
        // ProxyLazyValue creates the named class by reflection on first lookup, so the nested
        // border must keep this binary name and a public no-argument constructor; renaming or
        // moving it breaks the string.
        defaults.put("DayViewColumnHeader.border", 
	    new UIDefaults.ProxyLazyValue("org.pelrarix.groupware.glow.calendar.ui.Defaults$DayViewHeaderBorder"));

        // The column headers share the "monthView.daysOfTheWeek" resource with the month view.
        defaults.put("DayViewColumnHeader.daysOfTheWeek", module.getResourceAsObject("monthView.daysOfTheWeek"));


        //
        // TimeLabel Defaults

int hourHeight = eventHeight*3;
// For an eventHeight of 17 this gives 51, and 51 % 2 adds 1 to make 52; an even product is left
// unchanged.
hourHeight = hourHeight + hourHeight%2;    // ensure height is even so that the middle lines up, sometimes 3 * 23 = 69 ...
        defaults.put("TimeLabel.font",controlFont);
        defaults.put("TimeLabel.background",new ColorUIResource(new Color(prefs.get("pref.color.TimeLabel.background", Color.WHITE.getRGB()))) );
        defaults.put("TimeLabel.foreground",new ColorUIResource(new Color(prefs.get("pref.color.TimeLabel.foreground", Color.BLACK.getRGB()))) );
        // Four-pixel padding left and right, none above or below.
        defaults.put("TimeLabel.border", new BorderUIResource.EmptyBorderUIResource(0,4,0,4));
        defaults.put("TimeLabel.antialiased", aaText);
        // The same hourHeight is stored as DayView.hourHeight, so each time label row lines up
        // with an hour of the grid.
        defaults.put("TimeLabel.rowHeight", new Integer(hourHeight));


        //
        // AllDayView Defaults

        // top, left, bottom and right padding for shadow underneath an event (or hidden events indicator)
        // the left, bottom and right are un-used.
        defaults.put("AllDayView.opaque", Boolean.FALSE);
        // The all-day strip shows up to 3 events, 6 pixels of padding and rows of eventHeight
        // pixels.
        defaults.put("AllDayView.maxVisibleEvents", new Integer(3) );
        defaults.put("AllDayView.padding", new Integer(6));
        defaults.put("AllDayView.eventHeight", new Integer(eventHeight) );
        defaults.put("AllDayView.dropShadowPadding", new InsetsUIResource(0,5,5,5));
        defaults.put("AllDayView.antialiased", aaText);
        defaults.put("AllDayView.font",controlFont);
        // Falls back to the look-and-feel button color when no preference is stored; the cast
        // needs "Button.foreground" to be a Color.
        defaults.put("AllDayView.foreground",new ColorUIResource(new Color(prefs.get("pref.color.AllDayView.foreground", ((Color)UIManager.get("Button.foreground")).getRGB())) ));
        defaults.put("AllDayView.background", new ColorUIResource(new Color(prefs.get("pref.color.AllDayView.background", ((Color)UIManager.get("Button.background")).getRGB())) ));

        // The dayInsets is the contraint to StartEndLayout used to determined the
        // offset of the event in the day column
        // See the ViewEvent definition in the CalendarLayout for more information.
        defaults.put("AllDayView.dayInsets", new InsetsUIResource(2,5,2,5));
        // Up and down arrow icons step through hidden all-day events; DayViewHeader reuses the
        // same files and descriptions below.
        defaults.put("AllDayView.incrementIcon", createImageIcon( (useNewImages ? "glow-up-arrow.png" : "glow-up-arrow.png"),
                                    module.getResourceAsString("AllDayView.incrementIconDescription")));
        defaults.put("AllDayView.decrementIcon", createImageIcon( (useNewImages ? "glow-down-arrow.png" : "glow-down-arrow.png"),
                                    module.getResourceAsString("AllDayView.decrementIconDescription")));

        // The same border class serves both header types; its paint and insets branch on the
        // component's runtime type.
        defaults.put("DayViewHeader.border", 
	    new UIDefaults.ProxyLazyValue("org.pelrarix.groupware.glow.calendar.ui.Defaults$DayViewHeaderBorder"));
        defaults.put("DayViewHeader.incrementIcon", createImageIcon( (useNewImages ? "glow-up-arrow.png" : "glow-up-arrow.png"),
                                    module.getResourceAsString("AllDayView.incrementIconDescription")));
        defaults.put("DayViewHeader.decrementIcon", createImageIcon( (useNewImages ? "glow-down-arrow.png" : "glow-down-arrow.png"),
                                    module.getResourceAsString("AllDayView.decrementIconDescription")));
        defaults.put("DayViewHeader.iconPadding", new Integer(0));
        defaults.put("DayViewHeader.background",Color.white);
        // The day header is opaque on white, so its background is filled rather than showing
        // through.
        defaults.put("DayViewHeader.opaque", Boolean.TRUE);


        //
        // DayView Defaults
        defaults.put("DayView.gridHourColor", new ColorUIResource(0xBDC2C8));
        defaults.put("DayView.gridMinuteColor", new ColorUIResource(0xD4DAE0));
        defaults.put("DayView.background", new ColorUIResource(0xF6F6F6));
        // The working-day background is the only day-view grid color read from preferences.
        defaults.put("DayView.gridWorkDayBackground", new ColorUIResource(new Color(prefs.get("pref.color.DayView.gridWorkDayBackground", Color.WHITE.getRGB()))));
        // Granularity and marks per hour are plain boxed Integers with no unit attached here.
        defaults.put("DayView.eventGranularity",new Integer(30));
        // Must stay equal to TimeLabel.rowHeight so grid rows and time labels match.
        defaults.put("DayView.hourHeight",new Integer(hourHeight));
        defaults.put("DayView.marksPerHour",new Integer(1));
        defaults.put("DayView.dropShadowPadding", new InsetsUIResource(0,5,5,5));
        defaults.put("DayView.antialiased", aaText);
        defaults.put("DayView.font",controlFont);
        // Foreground and background read stored preferences, falling back to the look-and-feel
        // button colors.
        defaults.put("DayView.foreground",new ColorUIResource(new Color(prefs.get("pref.color.DayView.foreground", ((Color)UIManager.get("Button.foreground")).getRGB()))) );
        defaults.put("DayView.background", new ColorUIResource(new Color(prefs.get("pref.color.DayView.background", ((Color)UIManager.get("Button.background")).getRGB()))) );
        defaults.put("DayView.dayPadding", new Integer(5));

        // day view Event notification icon defaults
        defaults.put("DayView.eventAlarm.image", createImageIcon( (useNewImages ? "glow-reminder.png" : "alarm.png"),
                                    module.getResourceAsString("dayView.eventAlarm.text")));
        // Here the two file names differ, so useNewImages really picks between two icon sets.
        defaults.put("DayView.eventContacts.image", createImageIcon( (useNewImages ? "glow-group-meeting.png" : "contact.png"),
                                    module.getResourceAsString("dayView.eventContacts.text")));
        defaults.put("DayView.eventNotes.image", createImageIcon( (useNewImages ? "glow-attach.png" : "event_notes.png"),
                                    module.getResourceAsString("dayView.eventNotes.text")));
        defaults.put("DayView.eventRepeat.image", createImageIcon( (useNewImages ? "glow-refresh.png" : "recurring.png"),
                                    module.getResourceAsString("dayView.eventRepeat.text")));

        //
        // An inelegant approach for specifying either the colorful or plain background for the day view.
        String grad = System.getProperty("useGradient");
        // True when the property is absent or exactly "true"; any other value, including "TRUE" or
        // "yes", gives false because equals is case-sensitive.
        defaults.put("DayPainter.useGradient", ( grad==null || "true".equals(grad)) );


        //
        //  EventController defaults
        defaults.put("EventController.defaultInterval", new Integer(1));
        // New events default to an interval of 1, 4 occurrences and a reminder value of 15.
        defaults.put("EventController.defaultOccurences", new Integer(4));
        // A new int array of Calendar constants for Monday to Friday is made on each call, so
        // changing it does not affect later calls.
        defaults.put("EventController.defaultWeekdaySelection", new int[]{ Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY });
        defaults.put("EventController.defaultReminderTime", new Integer(15));
        // The description here is a literal, not a resource string.
        defaults.put("AlarmController.imageIcon",createImageIcon("reminder.png", "Reminder"));

        //
        //  Week View Defaults
        defaults.put("WeekView.dayInsets", new InsetsUIResource(2,4,2,1));
        defaults.put("WeekView.padding", new Integer(5));
        defaults.put("WeekView.dropShadowPadding", new InsetsUIResource(0,5,5,5));
        defaults.put("WeekView.antialiased", aaText);
        defaults.put("WeekView.font",controlFont);
        // Autoboxed to Integer, the same value as AllDayView.eventHeight.
        defaults.put("WeekView.eventHeight",eventHeight);

        defaults.put("WeekView.foreground",new ColorUIResource(new Color(prefs.get("pref.color.WeekView.foreground", ((Color)UIManager.get("Button.foreground")).getRGB()))) );
        defaults.put("WeekView.background", new ColorUIResource(new Color(prefs.get("pref.color.WeekView.background", ((Color)UIManager.get("Button.background")).getRGB()))) );

        defaults.put("WeekView.gridColor", new ColorUIResource(0xD4DAE0));
        // These week-view colors are stored as plain Color, not ColorUIResource, with fallbacks
        // matching what initPrefColors seeds.
        defaults.put("WeekView.labelForeground",
                     new Color(prefs.get("pref.color.WeekView.labelForeground",
                                         Color.BLACK.getRGB())));
        defaults.put("WeekView.primaryMonthColor",
                     new Color(prefs.get("pref.color.WeekView.primaryMonthColor",
                                         Color.WHITE.getRGB())));
        defaults.put("WeekView.secondaryMonthColor",
                     new Color(prefs.get("pref.color.WeekView.secondaryMonthColor",
                                         0xF6F6F6)));
        defaults.put("WeekView.headerBackgroundColor",
                     new Color(prefs.get("pref.color.WeekView.headerBackgroundColor",
                                         Color.WHITE.getRGB())));
        defaults.put("WeekView.headerTextColor",
                     new Color(prefs.get("pref.color.WeekView.headerTextColor",
                                         Color.BLACK.getRGB())));
        // Header text is 4 points above the button font and labels 2 points above; both plain.
        defaults.put("WeekView.headerFont",new FontUIResource(controlFont.deriveFont(Font.PLAIN, controlFont.getSize()+4)));
        defaults.put("WeekView.labelFont", new FontUIResource(controlFont.deriveFont(Font.PLAIN, controlFont.getSize()+2)));
        // The day separator string and the justification and date-format objects come from module
        // resources.
        defaults.put("WeekView.daySeparator", module.getResourceAsString("WeekView.daySeparator"));
        defaults.put("WeekView.abbreviatedWeekend", Boolean.TRUE );
        // The expanded-day icon is always glow-down-arrow.png; no useNewImages choice applies.
        defaults.put("WeekView.expandedDayIcon", createImageIcon("glow-down-arrow.png", module.getResourceAsString("WeekView.expandedDayIconDescription")));
        defaults.put("WeekView.headerTextJustification",module.getResourceAsObject("WeekView.headerTextJustification"));
        defaults.put("WeekView.dateTextJustification", module.getResourceAsObject("WeekView.dateTextJustification"));

        defaults.put("WeekView.monthDayFormat", module.getResourceAsObject("WeekView.monthDayFormat"));
        defaults.put("WeekView.dayOfWeekFormat", module.getResourceAsObject("WeekView.dayOfWeekFormat"));
        defaults.put("WeekView.dayOfWeekShortFormat", module.getResourceAsObject("WeekView.dayOfWeekShortFormat"));
        defaults.put("WeekView.dayInMonthFormat", module.getResourceAsObject("WeekView.dayInMonthFormat"));
        defaults.put("WeekView.monthDayYearFormat", module.getResourceAsObject("WeekView.monthDayYearFormat"));


        //
        //  Month View Defaults
        defaults.put("MonthView.monthStringBackground", new Color
                     (prefs.get("pref.color.MonthView.monthStringBackground",0xF6F6F6)));
        // Selected and month-string backgrounds read stored preferences; the off-day background is
        // fixed at gray 232.
        defaults.put("MonthView.selectedBackground", new Color
                     (prefs.get("pref.color.MonthView.selectedBackground",0xB4D3F0)));
        defaults.put("MonthView.offDayBackground", new ColorUIResource(232,232,232));
        // A new lowered etched border is made on each getDefaults call.
        defaults.put("MonthView.border", new EtchedBorder(EtchedBorder.LOWERED) );
        // The week columns reuse "monthView.daysOfTheWeek"; the off days come from
        // "monthView.offDaysOfTheWeek".
        defaults.put("MonthView.daysOfTheWeek", module.getResourceAsObject("monthView.daysOfTheWeek"));
        defaults.put("MonthView.offDaysOfWeek", module.getResourceAsObject("monthView.offDaysOfTheWeek"));

        // Today, next and previous icons switch between two file sets on useNewImages, with
        // resource tooltips as descriptions.
        defaults.put("MonthView.monthCurrent.image", createImageIcon( (useNewImages ? "glow-today.png" : "month_today.png"),
                                        module.getResourceAsString("monthView.monthCurrent.tooltip")));
        defaults.put("MonthView.monthDown.image", createImageIcon((useNewImages ? "glow-next.png" : "month_down.png"),
                                        module.getResourceAsString("monthView.monthDown.tooltip")));
        defaults.put("MonthView.monthUp.image", createImageIcon( (useNewImages ? "glow-previous.png" : "month_up.png"),
                                        module.getResourceAsString("monthView.monthUp.tooltip")));

        //
        //  Todo View Defaults

        defaults.put("TodoView.task.image", createImageIcon( "task.png",
                                        module.getResourceAsString("todoView.task.tooltip")));
        defaults.put("TodoView.complete.image", createImageIcon("checkbox.png",
                                        module.getResourceAsString("todoView.complete.tooltip")));
        defaults.put("TodoView.priority.image", createImageIcon( "priority.png",
                                        module.getResourceAsString("todoView.priority.tooltip")));


        //
        //  Date Picker Defaults
        defaults.put("DatePicker.shortFormat", "MM/dd");
        // Short, medium and long date patterns are fixed strings here, not taken from resources.
        defaults.put("DatePicker.mediumFormat", "MM/dd/yyyy");
        defaults.put("DatePicker.longFormat", "EEE MM/dd/yyyy");
        defaults.put("DatePicker.arrowDown.image", createImageIcon( "month_down.png",
                                        module.getResourceAsString("datePicker.arrowDown.tooltip")));
        // A one-pixel gray line outside 3 pixels of padding gives insets of 4 on each side.
        defaults.put("DatePicker.border", new CompoundBorder(
				LineBorder.createGrayLineBorder(), 
			new EmptyBorder(3,3,3,3)) );

        //
        // AppController / CalendarController defaults

        defaults.put("CalendarController.monthUp.tooltip",
                             module.getResourceAsString("calendarController.monthUp.tooltip"));
        // The tooltip text is stored under its own key and also passed as the description of the
        // matching image below.
        defaults.put("CalendarController.monthDown.tooltip",
                             module.getResourceAsString("calendarController.monthDown.tooltip"));
        defaults.put("CalendarController.monthCurrent.tooltip",
                             module.getResourceAsString("calendarController.monthCurrent.tooltip"));

        defaults.put("CalendarController.monthUp.image", createImageIcon((useNewImages ? "glow-previous.png" : "month_up.png"),
                                        module.getResourceAsString("calendarController.monthUp.tooltip")));
        defaults.put("CalendarController.monthDown.image", createImageIcon((useNewImages ? "glow-next.png" : "month_down.png"),
                                        module.getResourceAsString("calendarController.monthDown.tooltip")));
        defaults.put("CalendarController.monthCurrent.image", createImageIcon((useNewImages ? "glow-today.png" : "month_today.png"),
                                        module.getResourceAsString("calendarController.monthCurrent.tooltip")));
        
        // Zoom icon descriptions come from the "printpreview.zoomout" and "printpreview.zoomin"
        // resources.
        defaults.put("printpreview.zoomout.image", createImageIcon((useNewImages ? "glow-printpreview-zoomout.png" : "glow-printpreview-zoomout.png"),
                										module.getResourceAsString("printpreview.zoomout")));
        defaults.put("printpreview.zoomin.image", createImageIcon((useNewImages ? "glow-printpreview-zoomin.png" : "glow-printpreview-zoomin.png"),
        												module.getResourceAsString("printpreview.zoomin")));

        // default event styles
        getEventStylePrefs(defaults);

        // Stored as a boxed Long, so readers must cast to Long rather than Integer.
        defaults.put("CalendarController.calendarUpdateInterval", new Long(60000));
        //add for prefs
        defaults.put("Pref.showTodoView", Boolean.FALSE);
        defaults.put("Pref.showFolder", Boolean.FALSE);
        defaults.put("Pref.showMonthView", Boolean.TRUE);
        defaults.put("Pref.hideTodoItems", Boolean.TRUE);        
        // Monday to Friday are on and the weekend off, matching
        // EventController.defaultWeekdaySelection.
        defaults.put("Pref.monday", Boolean.TRUE);
        defaults.put("Pref.tuesday", Boolean.TRUE);
        defaults.put("Pref.wednesday", Boolean.TRUE);
        defaults.put("Pref.thursday", Boolean.TRUE);
        defaults.put("Pref.friday", Boolean.TRUE);
        defaults.put("Pref.saturday", Boolean.FALSE);
        defaults.put("Pref.sunday", Boolean.FALSE);
        defaults.put("Pref.todoOverdueDays", new Integer(10));
        // The seven-day and five-day week flags start opposite each other.
        defaults.put("Pref.sevenDaysWeek", Boolean.TRUE);
        defaults.put("Pref.fiveDaysWeek", Boolean.FALSE);
        // The time span bounds are Strings "9" and "17", while the work hours below hold the same
        // numbers as Integers; readers must cast to match.
        defaults.put("Pref.timespan.start", "9");
        defaults.put("Pref.timespan.end", "17");
        defaults.put("Pref.work.startHour", new Integer(9));
        defaults.put("Pref.work.endHour", new Integer(17));
        // First working day defaults to index 0.
        defaults.put("Pref.work.firstDay", new Integer(0));
        
        defaults.put("Pref.autoRefresh", Boolean.TRUE);
        // Auto refresh is on with a refresh value of 10.
        defaults.put("Pref.refreshTime", new Integer(10));

        // Icons for the preference dialog use literal descriptions instead of resource strings.
        defaults.put("Pref.fiveDaysView.image", createImageIcon("glow-five-view.png", "five days weekview"));
        defaults.put("Pref.sevenDaysView.image", createImageIcon("glow-seven-view.png", "seven days weekview"));
        defaults.put("Pref.monthView.image", createImageIcon("calendar_month.png", "glow month view"));
        defaults.put("Pref.folderView.image", createImageIcon("folder-closed.png", "glow folder view"));
        defaults.put("Pref.todoView.image",createImageIcon("task.png", "glow todo view"));

        // The locale is the JVM default at the moment getDefaults runs.
        defaults.put("Pref.locale", Locale.getDefault());
        // The look-and-feel default is Swing's cross-platform class name.
        defaults.put("Pref.laf", UIManager.getCrossPlatformLookAndFeelClassName());

        //used for reminder option
        defaults.put("Pref.defaultReminderOn", Boolean.TRUE);
        // Reminder type, time unit and "when" default to index 0; the reminder time defaults to
        // 15.
        defaults.put("Pref.reminderType", new Integer(0));
        defaults.put("Pref.autopickInterval", new Integer(5));
        defaults.put("Pref.freebusyRange", new Integer(90));
        
        defaults.put("Pref.defaultReminderTime", new Integer(15));
        defaults.put("Pref.defaultReminderTimeUnit", new Integer(0));
        defaults.put("Pref.defaultReminderWhen", new Integer(0));
        defaults.put("Pref.timezoneOn", Boolean.FALSE);
        // The time zone ID comes from LocalDefaults, while time zone use starts off.
        defaults.put("Pref.timezoneName", LocalDefaults.getDefaultTimeZoneID());
        // Expunge and delete both ask for confirmation by default.
        defaults.put("Pref.confirmExpungeOn", Boolean.TRUE);
        defaults.put("Pref.confirmDeleteOn", Boolean.TRUE);
        
        //used for proxy settings
        defaults.put("Pref.enableCustomProxy", Boolean.TRUE);
        // Custom proxy is on and system proxy off by default; host, user and password start as
        // empty strings.
        defaults.put("Pref.enableSystemProxy", Boolean.FALSE);
        defaults.put("Pref.httpProxy", "");
        // The proxy port is an Integer, while the mail, contact and calendar ports below are
        // Strings.
        defaults.put("Pref.proxyPort", new Integer(80));
        defaults.put("Pref.proxyUser", "");
        defaults.put("Pref.proxyPwd", "");
        defaults.put("Pref.enableSSL", Boolean.TRUE);
        // SSL is on, with choice index 0.
        defaults.put("Pref.SSLChoice", new Integer(0));
        
        //used for font
        defaults.put("Pref.fontSize", new Integer(14));

        //used for eventstyle's default color
        defaults.put("Pref.eventstyle.defaultColor", Color.LIGHT_GRAY);

        //used for mail account property
        defaults.put("Pref.authenticateOfMailAccount", Boolean.TRUE);
        defaults.put("Pref.remenberPwdOfMailAccount", Boolean.FALSE);
        defaults.put("Pref.mailServer", "");
        // Mail server and user start empty, with port "25" as a String.
        defaults.put("Pref.mailPort", "25");
        defaults.put("Pref.mailUser", "");
        
        //used for contact's setting
        defaults.put("Pref.contact.anonymous", Boolean.TRUE);
        // Contact port "3268" and LDAP version "3" are Strings; anonymous access is on and SSL
        // off.
        defaults.put("Pref.contact.port", "3268");
        defaults.put("Pref.contact.server", "");
        defaults.put("Pref.contact.useSSL", Boolean.FALSE);
        defaults.put("Pref.ldap.version", "3");
        defaults.put("Pref.contact.username", "");
        defaults.put("Pref.contact.keeppwd", Boolean.FALSE);

        // used for freebusy
        defaults.put("Pref.calendar.port", "80");
        // Calendar refresh is on, with its time as the String "10".
        defaults.put("Pref.calendar.refresh", Boolean.TRUE);        
        defaults.put("Pref.calendar.refreshtime", "10");
        
        //used for contact's password cipher key
        defaults.put("Password.key", "PASSWORD_KEY_PLACEHOLDER");
        
        // The caller receives the new map; no UIManager state is changed by this method.
        return (defaults);
    }

    /**
     * Resolves "resources/<filename>" against this class's package and wraps it in an ImageIcon.
     * ImageIcon(URL) dereferences the URL, so a missing file makes getResource return null and the
     * constructor throws NullPointerException, ending the getDefaults call.
     */
    public ImageIcon createImageIcon(String filename, String description) {
        String path = "resources/"+filename;
        URL         res = this.getClass().getResource(path);

        return new ImageIcon(res);
    }

    /**
     * Resolves the same way as createImageIcon, but returns a Toolkit Image, whose pixels are
     * loaded on demand rather than when it is created.
     */
    public Image createAppImage(String filename) {
        String path = "resources/"+filename;
        URL         res = this.getClass().getResource(path);
        return Toolkit.getDefaultToolkit().createImage(res);
    }
    
    /**
     * Border for DayViewColumnHeader and DayViewHeader; it draws a bar along the bottom edge
     * spanning all day columns, using the day view's grid-hour color.
     */
    public static class DayViewHeaderBorder implements Border {

	/**
	 * True only when the header's all-day view holds at least one event; a null array counts as
	 * none.
	 */
	private boolean dayViewEventsVisible(DayViewHeader header) {
	    Event[] events = header.getAllDayView().getEvents();
            if (events != null && events.length > 0) {
		return true;
	    }
	    return false;
	}

	/**
	 * The bar width comes from the day view, not the width argument: 7 days at 100 pixels gives a
	 * 700-pixel bar, 2 pixels tall at the bottom of the border area.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	    if (c instanceof DayViewColumnHeader) {
		DayViewColumnHeader dv = (DayViewColumnHeader)c;
		g.setColor(dv.getDayView().getGridHourColor());
		int w = dv.getDayView().getDayWidth()*dv.getDayView().getNumberDays();
		g.fillRect(x, y+height-2, w, 2);
	    }
	    else if (c instanceof DayViewHeader && dayViewEventsVisible((DayViewHeader)c)) {
		DayViewHeader header = (DayViewHeader)c;
		g.setColor(header.getDayView().getGridHourColor());
		int w = header.getDayView().getDayWidth()*header.getDayView().getNumberDays();
		g.fillRect(x, y+height-2, w, 2);
	    }
	}

	/**
	 * Column headers reserve 2 pixels at the bottom for the bar; DayViewHeader reserves 4 pixels
	 * whether or not events are shown; any other component gets null.
	 */
	public Insets getBorderInsets(Component c) {
	    if (c instanceof DayViewColumnHeader) {
		return new Insets(0,0,2,0);
	    }
	    else if (c instanceof DayViewHeader) {
		if (dayViewEventsVisible((DayViewHeader)c)) {
		    return new Insets(0,0,4,0);
		}
		return new Insets(0,0,4,0);

	    }
	    return null;
        }

	public boolean isBorderOpaque() {
	    return true;
	}
    }
}
