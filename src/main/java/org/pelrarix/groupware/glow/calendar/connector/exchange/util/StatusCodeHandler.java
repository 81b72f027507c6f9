/*
 * Abstract pairing of a fixed status code with a handle action that subclasses run against an
 * ExchangeUtil.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

abstract class StatusCodeHandler
{
  private int code;
	
  public StatusCodeHandler(int code)
  {
    this.code = code;
  }
	  
  public int getStatusCode()
  {
    return code;
  }
	  
  public abstract void handle(ExchangeUtil util);
}
