/*
 * Probes an Exchange web server at owaPath to find a working protocol and login path, then hands
 * back an ExchangeUtil bound to it. getContext loops: each pass builds a fresh ExchangeUtil from
 * the current fields and calls tryConnect. tryConnect sends one GET without following redirects
 * and sorts the reply into a Result. It may change protocol, url and sawNTLM as it goes, and the
 * next pass sees those changes. getContext turns each final result into a ServiceException or a
 * returned context.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.util.SecureSocketFactory;

public class ExchangeAutoConfig {
	
	
    String host;
    String owaPath;
    String username;
    String password;
    String protocol;
    String url;
    String email;
    int port;
    /**
     * Every setAuth call gets useNTLM. sawNTLM is set by any 401 that offers NTLM and is never
     * cleared, so it carries across passes.
     */
    boolean useNTLM = true;
    boolean sawNTLM = false;
    
	private static enum Result 
	{
	  AC_OK,
	  AC_REDIRECT,
	  AC_TRY_SSL,
	  AC_AUTH_ERROR,
	  AC_AUTH_ERROR_TRY_DOMAIN,
	  AC_AUTH_ERROR_TRY_BASIC,
	  AC_AUTH_ERROR_TRY_NTLM,
	  AC_EXCHANGE_55,
	  AC_NOT_EXCHANGE,
	  AC_NO_OWA,
	  AC_NO_MAILBOX,
	  AC_CANT_PROPFIND,
	  AC_CANT_RESOLVE,
	  AC_CANT_CONNECT,
	  AC_CANCELLED,
	  AC_FAILED
	}
	  
	public static enum ExchangeVersion {
		EXCHANGE_UNKNOWN,
		EXCHANGE_2000,
		EXCHANGE_2003,
		EXCHANGE_FUTURE,
	}

	public static enum AuthPref 
	{
	  USE_BASIC,    /* Authenticate using Basic. */
	  USE_NTLM,     /* Authenticate using NTLM. */
	  USE_EITHER    /* Authenticate using either Basic or NTLM. */
	}

	public ExchangeAutoConfig(String host, int port, String owaPath, String username,
			String password, String protocol,String email) {
		this.owaPath = owaPath;
		this.host = host;
		this.username = username;
		this.password = password;
		this.protocol = protocol;
		this.url = protocol+"://"+host+(port != 80 ? ":"+port : "")+"/"+owaPath;
		this.port = port;
		this.email = email;
		// This https registration is global to HttpClient in the JVM and is redone on each
		// construction.
		Protocol.registerProtocol("https", new Protocol("https", new SecureSocketFactory(), 443));
	}
	  
	private Result tryConnect (ExchangeUtil util) throws HttpException, IOException
	{
			String language = ExchangeUtil.httpAcceptLanguage();
	        GetMethod method = new GetMethod(this.url);
	        // Redirects are not followed, so that a 302 Location can be classified below.
	        method.setFollowRedirects(false);
	        method.addRequestHeader("Accept-Language", language);
	        method.setDoAuthentication( true );
	        int statusCode = 200;
	        statusCode = util.executeMethod( method );
	        if( statusCode == 200 )
	        {
	    		return Result.AC_OK;
	        }
	        else if ( statusCode == 401 )
	        {
	        	ExchangeUtil.getLogger().info("Permission denied, try to find server's authenticate method.");
	        	/*
	        	 * Try to find server's authenticate method
	        	 */
	        	Header h = method.getResponseHeader("WWW-Authenticate");
	        	if (h.getValue().indexOf("NTLM") >= 0 )
        		sawNTLM = true;
	        	// If NTLM is wanted but not offered, the result is TRY_BASIC; if it is offered but
	        	// not wanted, TRY_NTLM; otherwise a plain auth error.
	        	if (this.useNTLM&&!sawNTLM)
	        	{
	        		return Result.AC_AUTH_ERROR_TRY_BASIC;
	        	} 
	        	else if (!this.useNTLM&&sawNTLM)
	        	{
	        		return Result.AC_AUTH_ERROR_TRY_NTLM;
	        	}
	        	else
	        	{	
	        		return Result.AC_AUTH_ERROR;
	        	}
	        }
	        else if (statusCode == 403)
	        {
	        	ExchangeUtil.getLogger().info("Forbidden, Try to find if SSL enabled.");
	        	/*
	        	 * Maybe it is SSL enabled
	        	 */
	        	if (this.protocol!=null&&this.protocol.equals("http"))
	        	{
	        		// Reached only for an http attempt; if the 403 page mentions SSL, the protocol
	        		// switches to https.
	        		String body = method.getResponseBodyAsString();
	        		if (body.indexOf("SSL") >= 0)
	        		{
	        			this.protocol = "https";
	        			return Result.AC_TRY_SSL;
	        		}		
	        	}
	        }
	        if (statusCode == 302) {
	        	Header h = method.getResponseHeader("Location");
	        	String location = null;
	        	if (h != null && h.getValue() != null&&!h.getValue().equals("")) {
	        		location = h.getValue();
	        	} else {
	        		// Redirected, but we didn't get a location.
	        		return Result.AC_FAILED;
	        	}
	        	ExchangeUtil.getLogger().info("Redirect to location: "+location);
	        	// An https Location upgrades both this object's protocol and the util's protocol.
	        	if (location.startsWith("https:") && util.protocol.equalsIgnoreCase("http")) {
	        		protocol = "https";
	        		util.protocol = "https";
	        	}
	        	// A logon.asp target marks Exchange 5.5. An owalogon.asp target marks form-based
	        	// login, which util.formBasedAuth tries at once. Any other target becomes url for
	        	// the next pass.
	        	if (h.getValue().indexOf("/logon.asp") >= 0) {
	        		/*
	        		 * For Exchange Server 5.5
	        		 */
	        		ExchangeUtil.getLogger().info("Exchange 5.5 found.");
	        		return Result.AC_EXCHANGE_55;
	        	} else if (h.getValue().indexOf("/owalogon.asp") >= 0) {
	        		/*
	        		 * For Exchange Server 2003
	        		 */
	        		ExchangeUtil.getLogger().info("Server 2003 found.");
	        		if (!util.formBasedAuth()){
	        			return Result.AC_AUTH_ERROR_TRY_BASIC;
	        		}
	        		ExchangeUtil.getLogger().info("Auth Success");
	        		return Result.AC_OK;
	        	} else {
	        		url = location;
	        		return Result.AC_REDIRECT;
	        	}
	        }
	        return Result.AC_OK;
	        
	}
	
	public ExchangeUtil getContext() throws ServiceException
	{
		
		ExchangeUtil util;
		// owaPath is checked first because it is part of every probe URL.
		if( this.owaPath == null || this.owaPath.equals("") )
		{
			 throw new ServiceException("uri should not be null");
	        
	    }
	   
		Result result = null;
		
		// retry until the connection attempt gives a final result
		while (true)
		{
			// The util is rebuilt on each pass so that a protocol changed by tryConnect takes
			// effect.
			util = new ExchangeUtil( this.host, this.port, this.username, this.password, this.email, this.owaPath, null, this.protocol );
	        util.setAuth( this.host, this.username, null, useNTLM, this.password );
	        try 
	        {
				// An IOException from the probe ends the loop with a ServiceException.
				result = tryConnect(util);
			} catch (IOException e) 
			{
				throw new ServiceException("failed to try connection to server");
			}
	        // Results with no case, such as AC_REDIRECT and AC_TRY_SSL, leave the switch and start
	        // another pass. AC_AUTH_ERROR_TRY_NTLM does the same after its log line.
	        switch(result)
	        {
	        case AC_AUTH_ERROR:
				{
					throw new ServiceException("Authenticate Failed!",
							2);
				}

	        case AC_AUTH_ERROR_TRY_BASIC:
						throw new ServiceException("Could not authenticate to server.\n\n"
								+ "You may need to use Plaintext Password authentication.\n\n"
								+ "Or you might have just typed your password wrong.\n\n",
								2);

	        case AC_AUTH_ERROR_TRY_NTLM:
	        	ExchangeUtil.getLogger().info("Now lets try NTLM");
	        	break;
	        case AC_AUTH_ERROR_TRY_DOMAIN:
				{
					throw new ServiceException("Authenticate Failed!"
							+ "This probably means that your server requires you\n"
							+ "to specify the Windows domain name as part of your\n"
							+ "username (eg, \"DOMAIN\\user\").\n\n"
							+ "Or you might have just typed your password wrong."
							+ "This probably means that your server requires you\n"
							+ "to specify the Windows domain name as part of your\n"
							+ "username (eg, \"DOMAIN\\user\").\n\n"
							+ "Or you might have just typed your password wrong.",
							2);
				}	            
	            
	        case AC_EXCHANGE_55:
				{
					throw new ServiceException("Could not support Exchange 5.5");
				}		    
	        case AC_FAILED:
				{
					throw new ServiceException("failed to try connection to server");
				}
	        case AC_OK:
				{
					String ok;
					try
					{
						// A context is returned only after fetchPath on owaPath. A null answer
						// yields null, while an IOException is printed and the context is returned
						// anyway.
						ok = util.fetchPath(util.owaPath);
						if (ok == null)
						{
							return null;
						}	
						return util;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						return util;
					}			
				}   
	        }
		}
		
	}
}
