/*
 * Builds a BPROPFIND WebDAV request. Its XML body asks for all properties, for property names
 * only, or for a named list of properties, optionally limited to a list of target hrefs. The
 * constructors set depth, type, properties and targets. setPropertyNames records each property's
 * namespace in usedNameSpace, and generateRequestBody declares every recorded namespace on the
 * root propfind element before writing the chosen form. addRequestHeaders supplies a UTF-8 XML
 * content type unless one was already set, and turns the depth field into a Depth header value.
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

public class ExBPropFindMethod extends XMLResponseMethodBase
                                   implements DepthSupport{
    /**
     * Values for type. BY_NAME lists properties, ALL asks for allprop and NAMES asks for propname.
     * Any other value leaves the propfind element empty.
     */
    public static final int BY_NAME = 0;
    public static final int ALL = 1;
    public static final int NAMES = 2;
    
    public ExBPropFindMethod() {
        super();
    }

    public ExBPropFindMethod(String uri) {
        super(uri);
    }

    public ExBPropFindMethod(String uri,int depth) {
        this(uri);
        setDepth(depth);
    }

    public ExBPropFindMethod(String uri, int depth,
                             int type) {
        this(uri);
        setDepth(depth);
        setType(type);
    }

    public ExBPropFindMethod(String uri,
                    ExchangeProperty[] propertyNames) {
        this(uri);
        setDepth(0);
        setPropertyNames(propertyNames);
        setType(BY_NAME);
    }

    public ExBPropFindMethod(String uri, String [] targets,
                    ExchangeProperty[] propertyNames) {
        this(uri);
        setDepth(0);
        setPropertyNames(propertyNames);
        setType(BY_NAME);
        setTarget(targets);
    }
    public ExBPropFindMethod(String uri, String[] target,
                             int depth,
                             ExchangeProperty[] propertyNames) {
        this(uri);
        setDepth(depth);
        setPropertyNames(propertyNames);
        setType(BY_NAME);
        setTarget(target);
    }

    /**
     * Field initializers run after the superclass constructor but before the constructor body. A
     * bare new ExBPropFindMethod(uri) therefore sends allprop at infinite depth unless setters
     * change it.
     */
    protected int type = ALL;
    protected ExchangeProperty[] propertyNames;
    protected String [] targets;
    protected int depth = Integer.MAX_VALUE;
    protected String prefix = null;

    /**
     * Maps a namespace name to its NameSpace, so several properties from one namespace produce
     * only one xmlns declaration.
     */
    protected Hashtable usedNameSpace = new Hashtable();    
    
    public void setTarget(String[] targets){
        this.targets = targets; 
        
    }


    public void setRequestHeader(String headerName, String headerValue) {
        // A Depth header is kept in the depth field instead of going to the base class. "0" gives
        // 0, "1" gives 1, and "infinity" in any case gives Integer.MAX_VALUE. Any other text gives
        // -1, for which addRequestHeaders writes no Depth value.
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
        // checkNotUsed throws IllegalStateException if the method has been used and not recycled.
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
     * The array must be non-null. The DAV namespace is always registered, because the propfind,
     * prop and target elements use its prefix.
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
        return "BPROPFIND";
    }

    public void addRequestHeaders(HttpState state, HttpConnection conn)
            throws IOException, HttpException {

        if(getRequestHeader("Content-Type") == null) {
            super.setRequestHeader("Content-Type", "text/xml; charset=utf-8");
        }

        super.addRequestHeaders(state, conn);
        
        // Turns the numeric depth back into header text, with Integer.MAX_VALUE becoming
        // "infinity". Values other than 0, 1 and MAX_VALUE set no Depth header.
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

        // Each entry becomes an attribute of the form xmlns:brief="name". Hashtable enumeration
        // order is not fixed, so attribute order may vary.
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
        buffer.append("<" + NameSpaces.DAV.getBrief() + ":propfind");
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
                    // Targets are optional. When present, each string is inserted as given inside
                    // an href, and all the hrefs sit inside one target element. propertyNames must
                    // be set for this form, since the loop below reads its length.
                    if (targets != null)
                    {
                        buffer.append("<" + NameSpaces.DAV.getBrief()
                                      + ":target>");
                        for (i = 0; i < targets.length; ++i) {
                            buffer.append("<" + NameSpaces.DAV.getBrief()
                                              + ":href>");
                            buffer.append(targets[i]);
                            buffer.append("</" + NameSpaces.DAV.getBrief()
                                              + ":href>");
                        }
                        buffer.append("</" + NameSpaces.DAV.getBrief()
                                      + ":target>");
                    }
                    buffer.append("<" + NameSpaces.DAV.getBrief()
                                      + ":prop>");
                    for (i = 0; i < propertyNames.length; ++i) {
                        buffer.append("<" + propertyNames[i].qualifyName()
                                          + "/>");
                    }
                    buffer.append(
                        "</" + NameSpaces.DAV.getBrief() + ":prop>");
                }
            break;
        }
        buffer.append("</" + NameSpaces.DAV.getBrief() + ":propfind>");
        return buffer.toString();
    }    
}
