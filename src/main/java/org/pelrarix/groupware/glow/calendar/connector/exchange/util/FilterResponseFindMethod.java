package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.webdav.lib.methods.PropFindMethod;

/**
 * PROPFIND method that rewrites the response body before the WebDAV parser sees it.
 */
public class FilterResponseFindMethod extends PropFindMethod
{
    private InputStream filter;

	public FilterResponseFindMethod()
	{
		super();
	}
	
	public FilterResponseFindMethod(String path)
	{
	  super(path);
	}
	  
	public FilterResponseFindMethod(String path, int depth, Enumeration Properties)
	{
	  super(path, depth, Properties);
	}
	  
	public void parseResponse(InputStream input, HttpState state, HttpConnection conn) throws IOException, HttpException
	{
		// With null input nothing is passed to the parent parser.
		if (input != null)
		{
		  ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		  
		  byte[] buffer = new byte[4096];
		  int len;
		  
		  // The whole body is buffered in memory before filtering.
		  while( (len = input.read(buffer)) > 0)
		  {
		    outstream.write(buffer, 0, len);
		  }
		  
		  outstream.close();
		  
		  byte[] response = outstream.toByteArray();
		  
		  renameHexNames(response);
		  
		  String inputStr = new String(response);
		  InputStream byteResponseStream = new ByteArrayInputStream(response);
		  
		  super.parseResponse(byteResponseStream, state, conn);
		}
	}

	/**
	 * Every "0x" that starts a name inside a tag becomes "_x", so the parser takes it as an XML
	 * name. Also used by FilterResponseSearchMethod.
	 */
	static void renameHexNames(byte[] response)
	{
	  boolean inTag = false;
	  for (int i = 0; i < response.length - 1; i++)
	  {
	    if (response[i] == '<')
	    {
	      inTag = true;
	    }
	    else if (response[i] == '>')
	    {
	      inTag = false;
	    }
	    // The change is made in place on raw bytes, so the length stays the same; text
	    // values between tags are left as they are.
	    if (inTag && (i > 0) && ((response[i - 1] == '<') || (response[i - 1] == '/') || (response[i - 1] == ':'))
	        && (response[i] == '0') && (response[i + 1] == 'x'))
	    {
	      response[i] = '_';
	    }
	  }
	}
}
