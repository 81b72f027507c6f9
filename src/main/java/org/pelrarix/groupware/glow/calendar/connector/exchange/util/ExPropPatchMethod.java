/*
 * Builds a WebDAV PROPPATCH request that sets and removes Exchange properties. Callers queue pairs
 * with addPropertyToSet and names with addPropertyToRemove before the method runs, and each call
 * records in usedNameSpace the namespaces the body will need. When the request is sent,
 * generateRequestBody turns the three tables into one propertyupdate document, and
 * addRequestHeaders defaults the content type to UTF-8 XML. parseResponse reads the XML reply only
 * for a few status codes.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;

public class ExPropPatchMethod extends XMLResponseMethodBase {

	public ExPropPatchMethod() {
		super();
	}

	public ExPropPatchMethod(String uri) {
		super(uri);
	}

	/**
	 * properties set list
	 */
	protected Hashtable toSet = new Hashtable();

	/**
	 * properties remove list
	 */
	protected Hashtable toRemove = new Hashtable();

	/**
	 * record used nameSpace during prop patch
	 */
	protected Hashtable usedNameSpace = new Hashtable();

	public void addPropertyToSet(ExchangeProperty.PropValuePair prop) {
		addPropertyToSet(prop, null);
	}

	/**
	 * add a property to set list
	 * 
	 * @param prop
	 */
	public void addPropertyToSet(ExchangeProperty.PropValuePair prop, String valueType) {
		// Refuses additions once the method has been used; after that check, a null pair is
		// ignored.
		checkNotUsed();
		if (prop != null) {
			usedNameSpace.put(prop.p.getNameSpace().getName(), prop.p
					.getNameSpace());

			// XML is declared for every set, and DATATYPE only for typed pairs, because their dt
			// attribute uses that prefix.
			usedNameSpace.put(NameSpaces.XML.getName(), NameSpaces.XML);

			if (prop.valueType != null) {
				usedNameSpace.put(NameSpaces.DATATYPE.getName(),
						NameSpaces.DATATYPE);
			}
			// The table is keyed by local name, so a later pair with the same local name replaces
			// the earlier one, even if it comes from another namespace.
			toSet.put(prop.p.getLocalName(), prop);
		}
	}

	/**
	 * add a property to remove list
	 * 
	 * @param p
	 */
	public void addPropertyToRemove(ExchangeProperty p) {
		// No XML or DATATYPE namespace is recorded, because removed properties are written as
		// empty elements without attributes.
		toRemove.put(p.getLocalName(), p);
		usedNameSpace.put(p.getNameSpace().getName(), p.getNameSpace());
	}

	public String getName() {
		return "PROPPATCH";
	}

	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// A content type already set by the caller is kept.
		if (this.getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type",
					"text/xml; charset=utf-8");
		}
		super.addRequestHeaders(state, conn);
	}

	/**
	 * append used namespace declare to given buffer
	 * 
	 * @param buffer
	 */
	private void appendNSDeclaration(StringBuffer buffer) {
		// DAV is declared on every call because every wrapper element uses its prefix. The table
		// is keyed by URI, so each namespace is declared once, in Hashtable order.
		usedNameSpace.put(NameSpaces.DAV.getName(), NameSpaces.DAV);

		if (usedNameSpace.size() > 0) {
			Enumeration usedNS = usedNameSpace.elements();
			while (usedNS.hasMoreElements()) {
				NameSpace ns = (NameSpace) usedNS.nextElement();
				buffer
						.append(" xmlns:" + ns.getBrief() + "=" + "\""
								+ ns.getName() + "\"");
			}
		}

	}

	protected String generateRequestBody() {
		StringBuffer buffer = new StringBuffer();

		// header part
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		// propertyupdate part
		buffer.append("<" + NameSpaces.DAV.getBrief() + ":propertyupdate ");

		// ns decl part
		appendNSDeclaration(buffer);

		buffer.append(">");

		// set part
		if (toSet.size() > 0) {
			// Each block is written only when its table is non-empty, so an empty method yields a
			// bare propertyupdate element.
			buffer.append("<" + NameSpaces.DAV.getBrief() + ":set>");
			buffer.append("<" + NameSpaces.DAV.getBrief() + ":prop>");
			Enumeration toSetList = toSet.elements();
			while (toSetList.hasMoreElements()) {
				ExchangeProperty.PropValuePair current = (ExchangeProperty.PropValuePair) toSetList.nextElement();
				buffer.append("<" + current.p.qualifyName());
				if (current.valueType != null) {
					buffer.append(" " + NameSpaces.DATATYPE.getBrief() + ":"
							+ "dt" + "=" + "\""
							+ current.valueType + "\"");
				}
				buffer.append(">");
				// Values whose type starts with mv. are appended raw, so they must already be XML.
				// Other values are escaped; for example, a string value a<b becomes a&lt;b.
				if (current.valueType != null && current.valueType.startsWith("mv.")) {
					buffer.append(current.value);
				} else {
					appendEscaped(buffer, current.value);
				}
				buffer.append("</" + current.p.qualifyName() + ">");
			}
			buffer.append("</" + NameSpaces.DAV.getBrief() + ":prop>");
			buffer.append("</" + NameSpaces.DAV.getBrief() + ":set>");
		}

		// remove part
		if (toRemove.size() > 0) {
			buffer.append("<" + NameSpaces.DAV.getBrief() + ":remove>");
			buffer.append("<" + NameSpaces.DAV.getBrief() + ":prop>");
			Enumeration toRemoveList = toRemove.elements();
			while (toRemoveList.hasMoreElements()) {
				ExchangeProperty current = (ExchangeProperty) toRemoveList
						.nextElement();
				buffer.append("<" + current.qualifyName() + "/>");
			}
			buffer.append("</" + NameSpaces.DAV.getBrief() + ":prop>");
			buffer.append("</" + NameSpaces.DAV.getBrief() + ":remove>");
		}

		buffer.append("</" + NameSpaces.DAV.getBrief() + ":propertyupdate>");

		return buffer.toString();
	}

	/**
	 * append a value as XML character data to given buffer
	 */
	private static void appendEscaped(StringBuffer buffer, String value) {
		// A null value is appended as the text null.
		if (value == null) {
			buffer.append(value);
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': buffer.append("&amp;"); break;
			case '<': buffer.append("&lt;"); break;
			case '>': buffer.append("&gt;"); break;
			case '"': buffer.append("&quot;"); break;
			case '\'': buffer.append("&apos;"); break;
			default: buffer.append(c);
			}
		}
	}

	/**
	 * parses the XML response of PROPPATCH requests for the 409, 207 and 403
	 * status codes
	 */
	public void parseResponse(InputStream in, HttpState state,
			HttpConnection conn) throws IOException, HttpException {
		try {
			int code = this.getStatusLine().getStatusCode();
			// Only these statuses are parsed. An IOException while parsing is ignored, which
			// leaves the status code as the only result.
			if (code == 409 || code == 207 || code == 403) {
				parseXMLResponse(in);
			}
		} catch (IOException e) {
		}
	}

}
