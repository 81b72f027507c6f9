/*
 * Builds a BPROPPATCH request with a propertyupdate body. In the BY_NAME form the body names an
 * optional single target href, then sets one property to one value inside set and prop.
 * setPropertyValue and setPropertyNames register the namespaces that the body will declare, while
 * the constructors choose depth, type and target. Header handling matches the propfind request: a
 * UTF-8 XML content type by default, and a Depth header derived from the depth field.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;

/**
 * Exchange BPROPPATCH request that sets a property value on a target.
 */

public class ExBPropPatchMethod extends XMLResponseMethodBase
                                   implements DepthSupport{
    /**
     * Select the body. BY_NAME writes the target and the set block, ALL writes allprop and NAMES
     * writes propname inside propertyupdate. Any other value writes only the root element.
     */
    public static final int BY_NAME = 0;
    public static final int ALL = 1;
    public static final int NAMES = 2;
    
    public ExBPropPatchMethod() {
        super();
    }

    public ExBPropPatchMethod(String uri) {
        super(uri);
    }

    public ExBPropPatchMethod(String uri,int depth) {
        this(uri);
        setDepth(depth);
    }

    public ExBPropPatchMethod(String uri, int depth,
                             int type) {
        this(uri);
        setDepth(depth);
        setType(type);
    }

    /**
     * The usual constructor for a single update: depth 0, one target href and one property/value
     * pair, in the BY_NAME form.
     */
    public ExBPropPatchMethod(String uri, String target,
                    ExchangeProperty.PropValuePair prop) {
        this(uri);
        setDepth(0);
        setPropertyValue(prop);
        setType(BY_NAME);
        setTarget(target);
    }

    public ExBPropPatchMethod(String uri, String[] targets,
                             ExchangeProperty[] propertyNames) {
        this(uri);
        setDepth(0);
        setPropertyNames(propertyNames);
        setType(BY_NAME);
        setTargets(targets);
    }

    protected int type = ALL;
    protected ExchangeProperty.PropValuePair propValue;
    protected ExchangeProperty[] propertyNames;
    protected String target;
    protected String [] targets;
    /**
     * Defaults to infinite depth and the ALL form until a constructor or setter changes them.
     */
    protected int depth = Integer.MAX_VALUE;
    protected String prefix = null;

    /**
     * Keyed by namespace name, so a namespace used more than once is declared only once on the
     * root element.
     */
    protected Hashtable usedNameSpace = new Hashtable();    
    
    public void setTarget(String target){
        this.target = target; 
    }

    public void setTargets(String[] targets){
        this.targets = targets; 
    }


    public void setRequestHeader(String headerName, String headerValue) {
        // Captures a Depth header into the depth field. "0" and "1" map to their numbers and
        // "infinity" in any case maps to Integer.MAX_VALUE. Anything else maps to -1, which later
        // yields no Depth header.
        if(headerName.equalsIgnoreCase("Depth")) {
            int depth = -1;
            if(headerValue.equals("0")) {
                depth = 0;
            }
            if(headerValue.equals("1")) {
                depth = 1;
            } else if(headerValue.equalsIgnoreCase("infinity")) {
                depth = Integer.MAX_VALUE;
            }
            setDepth(depth);
        } else {
            super.setRequestHeader(headerName, headerValue);
        }
    }
    
    
    public void setType(int type) {
        // Like setDepth, this throws IllegalStateException once the method has been used and not
        // recycled.
        checkNotUsed();
        this.type = type;
    }
    
    public int getType() {
        return type;
    }

    public void setDepth(int depth) {
        checkNotUsed();
        this.depth = depth;
    }
    
    public int getDepth() {
        return depth;
    }

    /**
     * A null pair is accepted here and still registers the DAV namespace. The BY_NAME form of
     * generateRequestBody reads propValue, however, so it needs a non-null pair.
     */
    public void setPropertyValue(ExchangeProperty.PropValuePair prop) {
        propValue = prop;
        usedNameSpace.put(NameSpaces.DAV.getName(), NameSpaces.DAV);
        if (prop != null)
            usedNameSpace.put(
                 prop.p.getNameSpace().getName(),
                 prop.p.getNameSpace());
    }

    /**
     * Registers DAV plus the namespace of each property. The array must be non-null.
     */
    public void setPropertyNames(ExchangeProperty[] propertyNames) {
        this.propertyNames = propertyNames;
        usedNameSpace.put(NameSpaces.DAV.getName(), NameSpaces.DAV);
        for (int i = 0; i < propertyNames.length; ++i)
            usedNameSpace.put(
                propertyNames[i].getNameSpace().getName(),
                propertyNames[i].getNameSpace());
    }

    public void recycle() {
        super.recycle();
        prefix = null;
    }

    public String getName() {
        return "BPROPPATCH";
    }

    public void addRequestHeaders(HttpState state, HttpConnection conn)
            throws IOException, HttpException {

        if(getRequestHeader("Content-Type") == null) {
            super.setRequestHeader("Content-Type", "text/xml; charset=utf-8");
        }

        super.addRequestHeaders(state, conn);
        
        // 0 and 1 are written as digits and Integer.MAX_VALUE as "infinity". A depth of -1, or any
        // other value, adds no Depth header.
        switch (depth) {
            case 0:
                super.setRequestHeader("Depth", "0");
                break;
            case 1:
                super.setRequestHeader("Depth", "1");
                break;
            case Integer.MAX_VALUE:
                super.setRequestHeader("Depth", "infinity");
                break;
            default:
                break;
        }

    }
    
    private void appendNSDeclaration(StringBuffer buffer) {
        usedNameSpace.put(NameSpaces.DAV.getName(),
                          NameSpaces.DAV);

        // Writes one xmlns:brief="name" attribute for each registered namespace, in Hashtable
        // enumeration order, which is not fixed.
        if (usedNameSpace.size() >  0) {
            Enumeration usedNS = usedNameSpace.elements();

            while (usedNS.hasMoreElements()) {
                NameSpace ns = (NameSpace)usedNS.nextElement();                                
                buffer.append(" xmlns:" + ns.getBrief() + "=" +
                              "\"" + ns.getName() + "\"");
            }
        }
    }
    
    protected String generateRequestBody() {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        buffer.append("<?xml version=\"1.0\"?>");
        buffer.append("<" + NameSpaces.DAV.getBrief() + ":propertyupdate");
        appendNSDeclaration(buffer);
        buffer.append(">");
        switch (type) {
            case ALL:
                {
                    buffer.append("<" + NameSpaces.DAV.getBrief()
                                      + ":allprop" + "/>");
                }
            break;
            case NAMES:
                {
                    buffer.append("<" + NameSpaces.DAV.getBrief()
                                      + ":" + "propname/>");
                }
            break;
            case BY_NAME:
                {
                    // The target is optional. When present, the single string is wrapped in target
                    // and href elements ahead of the set block.
                    if (target != null)
                    {
                        buffer.append("<" + NameSpaces.DAV.getBrief()
                                      + ":target>");
                        buffer.append("<" + NameSpaces.DAV.getBrief()
                                              + ":href>");
                        buffer.append(target);
                        buffer.append("</" + NameSpaces.DAV.getBrief()
                                              + ":href>");
                        buffer.append("</" + NameSpaces.DAV.getBrief()
                                      + ":target>");
                    }
                    buffer.append("<" + NameSpaces.DAV.getBrief() + ":set>");
                    buffer.append("<" + NameSpaces.DAV.getBrief()
                                      + ":prop>");
                    
                    // If qualifyName returns "x:subject" and the value is "Hi", this writes
                    // <x:subject>Hi</x:subject>. The value is appended as given, with no datatype
                    // attribute.
                    buffer.append("<" + propValue.p.qualifyName() + ">");
                    buffer.append(propValue.value +
                                  "</" + propValue.p.qualifyName() + ">");
                    buffer.append(
                        "</" + NameSpaces.DAV.getBrief() + ":prop>");
                    buffer.append(
                                  "</" + NameSpaces.DAV.getBrief() + ":set>");
                }
            break;
        }
        buffer.append("</" + NameSpaces.DAV.getBrief() + ":propertyupdate>");
        return buffer.toString();
    }    
}
