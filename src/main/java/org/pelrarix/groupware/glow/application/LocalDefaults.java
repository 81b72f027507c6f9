package org.pelrarix.groupware.glow.application;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Defaults that depend on the platform and the locale: the fonts offered for event styles and the
 * time zones offered in the preferences. The lists are built once and then shared, because callers
 * query them inside loops. Each pair of lists is parallel: entry i of one belongs to entry i of
 * the other.
 */
public class LocalDefaults {

    /**
     * The logical font names: every Java runtime maps them to fonts that can show the text of the
     * default locale. "Dialog" comes first because it is the name of the Swing control fonts, and
     * index 0 is the fallback for a name that is not in the list.
     */
    private static final String[] FONT_NAMES = {
        "Dialog", "SansSerif", "Serif", "Monospaced", "DialogInput"
    };

    private static final int FONT_SIZE = 12;

    private static Font[] _fonts;
    private static String[] _timeZonesID;
    private static String[] _timeZones;

    private LocalDefaults() {
    }

    public static String[] getFontNames() {
        return FONT_NAMES;
    }

    /**
     * @return one plain font per name of getFontNames(), in the same order
     */
    public static synchronized Font[] getFonts() {
        if (_fonts == null) {
            Font[] fonts = new Font[FONT_NAMES.length];
            for (int i = 0; i < FONT_NAMES.length; i++) {
                fonts[i] = new Font(FONT_NAMES[i], Font.PLAIN, FONT_SIZE);
            }
            _fonts = fonts;
        }
        return _fonts;
    }

    /**
     * @return the available time zone IDs; the ID of the default zone is always among them
     */
    public static synchronized String[] getTimeZonesID() {
        if (_timeZonesID == null) {
            List<String> ids = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));
            String defaultID = getDefaultTimeZoneID();
            if (!ids.contains(defaultID)) {
                ids.add(defaultID);
            }
            _timeZonesID = ids.toArray(new String[ids.size()]);
        }
        return _timeZonesID;
    }

    /**
     * @return for each ID of getTimeZonesID(), in the same order, the text
     *         "display name(ID)" shown to the user
     */
    public static synchronized Object[] getTimeZones() {
        if (_timeZones == null) {
            String[] ids = getTimeZonesID();
            String[] names = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                TimeZone tz = TimeZone.getTimeZone(ids[i]);
                names[i] = tz.getDisplayName() + "(" + tz.getID() + ")";
            }
            _timeZones = names;
        }
        return _timeZones;
    }

    public static String getDefaultTimeZoneID() {
        return TimeZone.getDefault().getID();
    }
}
