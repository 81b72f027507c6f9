/*
 * Builds a MKCOL request that creates a collection and sets properties on it in the same request,
 * using a propertyupdate XML body. Callers add property/value pairs with addPropertyToSet before
 * the method runs. Each call records the pair and its namespace. generateRequestBody then declares
 * all recorded namespaces and writes every pair inside one set and prop block.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;

public class ExMkcolMethod extends XMLResponseMethodBase {     
    public ExMkcolMethod() {
        super();
    }
    
    public ExMkcolMethod(String path) {
        super(path);
    }
    public String getName() {
        return "MKCOL";
    }
    /**
     * Keyed by the property's local name alone. Adding a second pair with the same local name
     * replaces the first, even when the namespaces differ.
     */
    protected Hashtable toSet = new Hashtable();

    protected Hashtable usedNameSpace = new Hashtable();    
    
    public void addPropertyToSet(ExchangeProperty.PropValuePair prop) {
        addPropertyToSet(prop, null);
    }

    public void addPropertyToSet(ExchangeProperty.PropValuePair prop,
            String valueType) {
        // Throws IllegalStateException once the method has been used and not recycled. A null pair
        // is ignored.
        checkNotUsed();
        if (prop!=null) {
            usedNameSpace.put(
                    prop.p.getNameSpace().getName(),
                    prop.p.getNameSpace());
            // The datatype namespace is registered only when the pair carries a valueType, because
            // only then does the body write a dt attribute.
            if (prop.valueType != null){ 
                usedNameSpace.put(NameSpaces.DATATYPE.getName(),
                                  NameSpaces.DATATYPE);
            }
            toSet.put(prop.p.getLocalName(),prop);
        }
    }

    public void addRequestHeaders(HttpState state, HttpConnection conn)
            throws IOException, HttpException {

        if(getRequestHeader("Content-Type") == null) {
            super.setRequestHeader("Content-Type", "text/xml; charset=utf-8");
        }

        super.addRequestHeaders(state, conn);
    }

    private void appendNSDeclaration(StringBuffer buffer) {
        usedNameSpace.put(NameSpaces.DAV.getName(),
                          NameSpaces.DAV);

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

        buffer.append("<?xml version=\"1.0\"?>");
        buffer.append("<" + NameSpaces.DAV.getBrief() 
                + ":propertyupdate ");
        appendNSDeclaration(buffer);
        buffer.append(">");

        
        // add the property updates
        if (toSet.size() > 0) {
            buffer.append("<" + NameSpaces.DAV.getBrief() + ":set>");
            buffer.append("<" + NameSpaces.DAV.getBrief()
                              + ":prop>");
            // Hashtable enumeration order is not fixed, so the properties may appear in any order
            // inside prop.
            Enumeration toSetList = toSet.elements();
            ExchangeProperty.PropValuePair current;

            while (toSetList.hasMoreElements()) {

                current = (ExchangeProperty.PropValuePair) 
                                                    toSetList.nextElement();
                buffer.append("<" + current.p.qualifyName());
                // For example, a pair with valueType "int" is written as <qualified-name
                // brief:dt="int">value</qualified-name>, where brief is the datatype namespace
                // prefix.
                if (current.valueType != null)
                    buffer.append(" " + NameSpaces.DATATYPE.getBrief() +":"
                                     + "dt" + "="
                                     + "\"" + current.valueType + "\"");
                buffer.append(">");
                buffer.append(current.value);
                buffer.append("</" + current.p.qualifyName() + ">");
            }
            buffer.append("</" + NameSpaces.DAV.getBrief()
                              + ":prop>");
            buffer.append("</" + NameSpaces.DAV.getBrief() 
                              + ":set>");

        }

        // When nothing was added, no set block is written, leaving an empty propertyupdate root
        // that carries only its namespace declarations.
        buffer.append("</" + NameSpaces.DAV.getBrief()
                + ":propertyupdate>");
        return buffer.toString();

    }
}
