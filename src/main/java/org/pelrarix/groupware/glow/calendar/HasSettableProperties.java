package org.pelrarix.groupware.glow.calendar;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the X- properties of a component and writes each one as a simple property.
 */
public class HasSettableProperties extends RFC2445Streamable
        implements PublicCloneable {

    private Properties xprops;

    public HasSettableProperties() {
        xprops = new Properties();
    }
    public Properties getXProperties() {
        return xprops;
    }
    public String getXProperty(String propName) {
        return xprops.getProperty(propName);
    }
    /*
     * Sets an X-property. If the property already has a value, the new
     * value is appended to it, separated by ';'.
     *
     * @param propName The name of the property, must start with "X-"
     * @return the previous value of the property, or null
     */
    public Object setXProperty(String propName, String propValue) {
        // Repeated values accumulate. Setting "X-A" to "1" and then "2" stores "1;2" and returns
        // "1".
        if (propName.startsWith("X-")) {
            String s = getXProperty(propName);
            if (s != null) {
                String res = s+";"+propValue;
                return xprops.setProperty(propName, res);
            } else {
                return xprops.setProperty(propName, propValue);
            }
        }
        throw new IllegalArgumentException(
                "the name of x-property should begins with X-");
    }

    @Override
    public Object clone() {
        HasSettableProperties prop;
        try {
            prop = (HasSettableProperties) super.clone();
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
        // super.clone copies the reference only. Cloning xprops stops a copy's later setXProperty
        // calls from changing the original.
        prop.xprops = (Properties)xprops.clone();
        return prop;
    }

    public void toRFC2445( RFC2445Stream aRFC2445Stream )
    {
        // Output order follows Properties' hash order, not the order the properties were set.
        for (Iterator iter = xprops.entrySet().iterator();
                iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            aRFC2445Stream.addSimpleProperty(
                    (String)entry.getKey(),
                    (String)entry.getValue());
        }
    }

}
