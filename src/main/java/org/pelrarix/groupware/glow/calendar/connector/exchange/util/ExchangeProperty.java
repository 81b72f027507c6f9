package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import org.apache.webdav.lib.PropertyName;

/**
 * WebDAV property name bound to a namespace
 */
public class ExchangeProperty extends PropertyName
{

	final NameSpace n;

	final String prop;

	/**
	 * constructor
	 * 
	 * @param n
	 *            the namespace
	 * @param prop
	 *            name of the property
	 */
	public ExchangeProperty(NameSpace n, String prop)
	{
		// The parent class gets the namespace name, and n is kept for its brief prefix, which is
		// used in qualified names.
		super(n.getName(), prop);
		this.n = n;
		this.prop = prop;
	}

	/**
	 * static method to qualify a property with a namespace generate a
	 * properties qualified with the namespace
	 * 
	 * @param n
	 *            the namespace
	 * @param prop
	 *            the local name of the property
	 * @return the qualified property name
	 */

	public static String qualifyName(NameSpace n, String prop)
	{
		// A brief of "d" and prop "getetag" give "d:getetag".
		return n.getBrief() + ":" + prop;
	}

	/**
	 * Static method to declare a binding for the specified namespace generate a
	 * namespace declaration
	 * 
	 * @param n
	 *            the namespace
	 * @param prop
	 *            the value bound to the namespace brief name
	 * @return the namespace declaration defined for n
	 */
	public static String bindingDeclare(NameSpace n, String prop)
	{
		// The value is inserted unquoted, so the caller supplies the quotes: passing "\"DAV:\""
		// gives xmlns:d="DAV:".
		return "xmlns:" + n.getBrief() + "=" + prop;
	}

	/**
	 * @return the name of the property qualified with the namespace
	 */
	public String qualifyName()
	{
		return n.getBrief() + ":" + prop;
	}

	/**
	 * @return the fully qualified name of the property
	 */
	public String fullName()
	{
		// Plain concatenation, so the namespace name must end with its own separator: "DAV:" +
		// "getetag" gives "DAV:getetag".
		return n.getName() + prop;
	}

	public static String fullName(NameSpace n, String prop)
	{
		return n.getName() + prop;
	}

	/** @return the namespace of the property */
	public NameSpace getNameSpace()
	{
		return n;
	}

	/** @return the local name of the property */
	public String getProperty()
	{
		return prop;
	}

	public String toString()
	{
		return qualifyName();
	}

	/**
	 * Utility constructs used to handle property value pair
	 */
	public static class PropValuePair
	{
		public PropValuePair()
		{

		}

		public PropValuePair(ExchangeProperty p, String value, String valueType)
		{
			this.p = p;
			this.value = value;
			this.valueType = valueType;
		}

		public PropValuePair(ExchangeProperty p, String value)
		{
			this.p = p;
			this.value = value;
			this.valueType = null;
		}

		public ExchangeProperty p;

		public String value;

		/**
		 * When null, no dt attribute is written and the value is XML-escaped.
		 */
		public String valueType;
	}
}
