/*
 * Holds a latitude/longitude pair as floats, built either from numbers or from text of the form
 * "lat;long", and writes it back as the value of a GEO property.
 */
package org.pelrarix.groupware.glow.calendar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.text.ParsePosition;

public final class Geo extends RFC2445Streamable {
    public final static String RFC2445_TAG="GEO";
    
    /**
     * The formatter and the ParsePosition are static and shared, so the text constructor locks on
     * numberFormat while it resets and advances the position. US symbols keep '.' as the decimal
     * separator.
     */
    private static DecimalFormat numberFormat =
        new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
    private static ParsePosition parsePosition = new ParsePosition(0);

    private final float latitude;
    private final float longitude;
    
    public Geo(String geo) {
        synchronized (numberFormat) {
            parsePosition.setIndex(0);
            latitude =
                numberFormat.parse(geo, parsePosition).floatValue();
            // Skips the single separator character; for "1.5;-2.25" the first parse stops at index
            // 3, the position moves to 4, and the longitude parses as -2.25.
            parsePosition.setIndex(parsePosition.getIndex() + 1);
            longitude =
                numberFormat.parse(geo, parsePosition).floatValue();
        }
    }
    
    public Geo(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    public float getLatitude() { return latitude; }
    public float getLongitude() { return longitude; }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Geo)) return false;
        Geo geo = (Geo) o;
        return Math.abs(latitude - geo.latitude) < 1e-10 &&
                Math.abs(longitude - geo.longitude) < 1e-10;
    }

    public void toRFC2445(RFC2445Stream stream) {
        stream.addSimpleProperty("GEO", toRFC2445());
    }
    
    public String toRFC2445() {
        return latitude+";"+longitude;
    }
}
