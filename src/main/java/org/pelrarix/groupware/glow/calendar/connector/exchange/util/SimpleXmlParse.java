/*
 * Collects a table from SID XML. For each sid element whose type child reads user, the text of its
 * string_sid child maps to the text of its display_name child. The constructor stores the source
 * text, the handler and the parser factory in static fields. The static getResult then parses that
 * source with the most recently built handler, so a constructor call must come first. The result
 * table is static and never cleared, so entries from earlier parses remain.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SimpleXmlParse extends DefaultHandler
{
	// record the state when parsing
	private boolean beginSeekStringSid = false;
	private boolean beginSeekDisplayName = false;
	private boolean beginSeekPair = false;
	private boolean beginSeekType = false;

	// data temporary for store.
	private String string_sid = "";
	private String display_name = "";
	private String type = "";

	private static String xmlsrc = "";
	private static SAXParserFactory saxFactory;

	private static DefaultHandler xmlHandler;
	private static Hashtable ht = new Hashtable();

	/**
	 * @param source the XML text to parse
	 */
	public SimpleXmlParse(String source)
	{
		saxFactory = SAXParserFactory.newInstance();  
		saxFactory.setValidating(false);
		try
		{
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (Exception e)
		{
			// parser does not support these features; keep its defaults
		}

		xmlsrc = source;
		xmlHandler = this;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equals("sid"))
		{
			// An opening sid starts a record; the other three tags only set their flag inside one.
			beginSeekPair = true;
		}
		else
		{
		    if (qName.equals("string_sid"))
			{
			    if (beginSeekPair)
				{
					beginSeekStringSid = true;
				}
			}
		    else
			{
				if (qName.equals("type"))
				{
					if (beginSeekPair)
					{
						beginSeekType = true;
					}
				}

		        if ((qName.equals("display_name")) && (beginSeekPair))
				{
					beginSeekDisplayName = true;
				}
			}
	    }
	}

	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if (!beginSeekPair)
		{
		    return;
		}
		
        if (!qName.equals("sid"))
		{
		    return;
		}
	
		// Records only users. A record missing one child reuses the value captured from an earlier
		// record, because the three values are not reset.
		if ((type.equals("user")) && ( !ht.contains(string_sid)))
		{
		    ht.put(string_sid, display_name);
		}

		beginSeekPair = false;

		beginSeekStringSid = false;
		beginSeekType = false;
		beginSeekDisplayName = false;
	}

	public void characters(char [] buffer, int offset, int len) throws SAXException
	{
		if (!beginSeekPair)
		{
		    return;
		}
		if (len > 0)
		{
			String temp = new String(buffer, offset, len);
			if (beginSeekStringSid)
			{
				string_sid = temp;
				// Each flag clears after the first text chunk, so if the parser splits a value
				// across calls, only the first piece is kept.
				beginSeekStringSid = false;
			}
			else
			{
			    if (beginSeekType)
				{
					type = temp;
					beginSeekType = false;
				}
			    else
				{
				    if (beginSeekDisplayName)
					{
						display_name = temp;
						beginSeekDisplayName = false;
					}
			    }
		    }
		}
    }
	
	public static Hashtable getResult()
	{
		StringReader sr = new StringReader(xmlsrc);
		InputSource is = new InputSource(sr);

		try
		{
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(is, xmlHandler);
		}
		catch (SAXParseException spe)
		{
			System.err.println("Parse Error: " + spe.getMessage());
		}
		catch (SAXException se)
		{
			se.printStackTrace();
		}
		catch (ParserConfigurationException pce)
		{
			pce.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}

		// Parse errors are printed, not thrown, so the caller gets whatever was stored before the
		// failure.
		return ht;
	}
}
