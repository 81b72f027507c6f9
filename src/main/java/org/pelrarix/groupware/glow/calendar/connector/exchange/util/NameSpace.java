/*
 * Pairs a namespace URI with a prefix and a numeric id; bindingDeclare renders them as
 * xmlns:prefix=URI without quotes, e.g. xmlns:dav=DAV:.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

public class NameSpace
{
  String name;
  String abbrev;
  int id;

  NameSpace(String name, String ab, int id)
  {
    abbrev = ab;
    this.name = name;
    this.id = id;
  }

  NameSpace(String name, int id)
  {
    this(name, "", id);
  }

  public String bindingDeclare()
  {
    String res = "xmlns:" + abbrev;

    res = res + "=" + name;

    return res;
  }

  public void setBrief(String brief)
  {
    abbrev = brief;
  }

  public String getBrief()
  {
    return abbrev;
  }

  public String getName()
  {
    return name;
  }
}
