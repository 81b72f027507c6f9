/*
 * Lists the type strings a caller can give a PropValuePair. ExPropPatchMethod writes the chosen
 * one as the property's dt attribute, in the DATATYPE namespace. Types beginning with mv. are
 * multi-valued, and their values go into the request body unescaped; all other values are
 * XML-escaped.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

/**
 * data type used during prop operation
 */
public interface ExchangeDataType
{
	public static final String UUID = "uuid";

	public static final String STRING = "string";

	public static final String BOOLEAN = "boolean";

	public static final String DATETIME_TZ = "dateTime.tz";

	public static final String FIXED_14_4 = "fixed.14.4";

	public static final String FLOAT = "float";

	public static final String I2 = "i2";

	public static final String I8 = "i8";

	public static final String INT = "int";

	public static final String MULTI_VALUE_STRING = "mv.string";

	public static final String MV_DATETIME_TZ = "mv.dateTime.tz";

	public static final String MV_FIXED_14_4 = "mv.fixed.14.4";

	public static final String MV_FLOAT = "mv.float";

	public static final String MV_I2 = "mv.i2";

	public static final String MV_I8 = "mv.i8";

	public static final String MV_R4 = "mv.r4";

	public static final String MV_UUID = "mv.uuid";

	public static final String R4 = "r4";

	public static final String BIN_BASE64 = "bin.base64";

	public static final String MV_BIN_BASE64 = "mv.bin.base64";

	public static final String URI = "uri";
}
