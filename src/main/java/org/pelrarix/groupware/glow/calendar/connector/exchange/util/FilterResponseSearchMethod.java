/*
 * Reads a WebDAV SEARCH response fully into memory and rewrites element names that start with 0x
 * using FilterResponseFindMethod.renameHexNames. It then passes a stream over the changed bytes to
 * the SearchMethod parser.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.webdav.lib.methods.SearchMethod;

public class FilterResponseSearchMethod extends SearchMethod
{
  private InputStream filter;

  public FilterResponseSearchMethod()
  {
  	super();
  }
	
  public FilterResponseSearchMethod(String path)
  {
    super(path);
  }
  	  
  public FilterResponseSearchMethod(String path, String contentBody)
  {
    super(path, contentBody);
  }
  	  
  public void parseResponse(InputStream input, HttpState state, HttpConnection conn) throws IOException,HttpException
  {
    // With a null stream, nothing reaches the superclass parser.
    if (input != null)
    {
      ByteArrayOutputStream outstream = new ByteArrayOutputStream();
	  	  
      byte[] buffer = new byte[4096];
      int len;
	  	  
      while( (len = input.read(buffer)) > 0)
      {
        outstream.write(buffer, 0, len);
      }
	  	  
      outstream.close();
      byte[] response = outstream.toByteArray();
	  	  
      // The rewrite is in place, so the same array, with its length unchanged, feeds the new
      // stream.
      FilterResponseFindMethod.renameHexNames(response);
	  	  
	  InputStream byteResponseStream = new ByteArrayInputStream(response);
	  	  	  
	  super.parseResponse(byteResponseStream, state, conn);
	}
  }
}
