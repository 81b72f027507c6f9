package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

public class WhereClauseGenerator
{
  /**
   * append one where clause to another
   * @param a first part of the where clause
   * @param b second part of the where clause
   */
  public static String and( String a, String b )
  {
    // A null part drops out, e.g. and(null, "x") gives "x". Both null gives null.
    if ( a != null && b != null )
    {
      return "(" + a + ") AND (" + b + ")";
    }
    else if ( a != null )
    {
      return a;
    }
    return b;
  }
  
  /**
   * Modifies and returns a itself. A null argument or an empty b leaves a unchanged; an empty a
   * takes b alone. "x" and "y" give "(x) AND (y)".
   */
  public static StringBuffer and(StringBuffer a, String b)
  {
    boolean addBrace = false;

    if ((a == null) || (b == null) ||
        (b.equals("")))
    {
	  return a;
    }

    if (a.length() > 0)
    {
	  a.insert(0, "(");
	  a.append(") AND (");
	  
	  addBrace = true;
    }
	
    a.append(b);
     
    if (addBrace)
    {
	  a.append(")");
    }
	
    return a;
  }
  
  /**
   * append one where clause to another with an OR statement
   * @param a first part of the where clause
   * @param b second part of the where clause
   */
  public static String or( String a, String b )
  {
    if ( a != null && b != null )
    {
      return "(" + a + ") OR (" + b + ")";
    }
    else if ( a != null )
    {
      return a;
    }
    return b;
  }
  
  /**
   * Same rules as the AND version, joined with OR.
   */
  static StringBuffer or(StringBuffer a, String b)
  {
    boolean addBrace = false;

    if ((a == null) || (b == null) ||
        (b.equals("")))
    {
	  return a;
    }

    if (a.length() > 0)
    {
	  a.insert(0, "(");
	  a.append(") OR (");
  
	  addBrace = true;
	}

    a.append(b);

    if (addBrace)
    {
	  a.append(")");
    }
	
    return a;
  }
  
  public static String not(String a)
  {
    if (a != null)
    {
      // The result starts with a space. A null input gives null.
      return " NOT (" + a + ")";
    }
	
    return null;
  }
  
  /**
   * Wraps a in place. A null or empty buffer comes back unchanged.
   */
  public static StringBuffer not(StringBuffer a)
  {
    if ((a == null) || (a.length() <= 0))
    {
	  return a;
    }
	  
    a.insert(0, "NOT (");
    a.append(")");
	  
    return a;
  }
  
  public static String larger(ExchangeProperty p, String val)
  {
    // The operator is written as the XML entity, so the clause can go into an XML request body as
    // is.
    return "\"" + p.fullName() + "\"" + " &gt; " + val;

  }
  
  public static String equal(ExchangeProperty p, String val)
  {
    // val is inserted verbatim, so the caller supplies any quoting.
    return "\"" + p.fullName() + "\"" + " = " + val;
  }
  
  public static String equal( ExchangeProperty p, ExchangeProperty value )
  {
    // The property is double-quoted and the value's full name single-quoted.
    return "\"" + p.fullName() + "\"" + " = " + "'" + value.fullName() + "'";  
  }
  
  public static String smaller(ExchangeProperty p, String val)
  {
    return "\"" + p.fullName() + "\"" + " &lt; " + val; 
  }
}
