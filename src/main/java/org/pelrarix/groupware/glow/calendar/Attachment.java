package org.pelrarix.groupware.glow.calendar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * An RFC2445 ATTACH property.
 * 
 * <p>An Attachment can reference content associated with a calendar component
 * via a URI, or the data can be provided directly and may be binary or
 * characters in nature.
 * @todo Decide whether we throw illegal arg exception (suggest) or not
 */
public class Attachment extends HasSettableProperties implements PublicCloneable
{
	// Constants
	/** @see org.pelrarix.groupware.glow.calendar.RFC2445Tag#RFC2445_TAG */
    final public static String RFC2445_TAG = "ATTACH";
	/** @see org.pelrarix.groupware.glow.calendar.RFC2445Tag#VALUE_URI */
	final public static String VALUE_URI = "URI";
	/** @see org.pelrarix.groupware.glow.calendar.RFC2445Tag#VALUE_BINARY */
	final public static String VALUE_BINARY = "BINARY";

	/**
	 * @rfcParameter ENCODING
	 * @rfcConstrainedParameter "8BIT" / "BASE64" 
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften 1
	 * @rfcComment Method of encoding used for inline attachment data.
	 */
	final public static String ENCODING = "ENCODING";

	/**
	 * @rfcParameter VALUE
	 * @rfcConstrainedParameter "BINARY" / "URI"
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften 1
	 * @see org.pelrarix.groupware.glow.calendar.RFC2445Tag#VALUE 
	 */
	final public static String VALUE = "VALUE";

	/**
	 * @rfcParameter FMTYPE
	 * @rfcConstrainedParameter Any format available via MIME
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften 1
	 * @rfcComment Identifies the content type of the resource.
	 */
	final public static String FILE_MIME_TYPE = "FMTYPE";

	/** ENCODING=BASE64 */
	final public static String ENCODING_BASE64 = "BASE64";

	/** Internet media types */
	private String fileType = null;

	/** An attachment may be labeled with a filename **/
	private String fileName = null;
	
		/** The type of content (URI or binary) */
	private boolean isURI;
		/** Value is a URI */
	private String uriValue = null;

	/** 
	 * Used to indicate the binary data is in another format, such as binary or
	 * hex (used instead of BASE64). Not currently fully supported.
	 */
	private String encoding = null;
		/** Value is encoded binary in character format */
	private char[] encodedBinaryValue = null;
		/** Value is pure unencoded binary data **/
	private byte[] decodedBinaryValue = null;
	
	/**
	 * Constructs an attachment referenced by a known URI.
  	 * @param calURI URI referring to the attachment
  	 * @param mediaType Internet media type of the attachment
	 */
	public Attachment ( String calURI, String mediaType )
	{
		// Only uriValue is set here. The binary fields stay null, so getBinaryValue throws for
		// this attachment.
		isURI = true;
		uriValue	= calURI;
		fileType = mediaType;
	}

	/**
	 * Constructs an attachment containing unencoded binary data such as from
	 * a local resource.
	 * @param rawData Binary data for attachment
     * @param mediaType Internet media type of the attachment
	 */
	public Attachment ( byte[] rawData, String mediaType )
	{
		// encoding and encodedBinaryValue stay null. getBinaryValueEncoding returns null, and
		// toRFC2445 writes the data BASE64 encoded with VALUE=BINARY and ENCODING=BASE64.
		isURI = false;
		decodedBinaryValue	= rawData;
		fileType				= mediaType;
	}
	
	/**
	 * Constructs an attachment containing binary data that has been encoded
	 * into character format.
	 * @param encodedData Binary data for the attachment encoded BASE64
	 * @param formatType  flag indicating format of the data. If null then BASE64
	 *                    is assumed
     * @param mediaType Internet media type of the attachment
	 */
	public Attachment ( char[] encodedData, String formatType, String mediaType )
	{
		// decodedBinaryValue stays null, so getBinaryValue always throws for attachments built
		// this way.
		isURI = false;
		encodedBinaryValue = encodedData;
		// A null format means BASE64, so getBinaryValueEncoding never returns null for these
		// attachments.
		if (formatType != null)
		{
			// Use supplied format tag
			encoding = formatType;
		}
		else
		{
			// Assume BASE64
			encoding = ENCODING_BASE64;
		}
		fileType = mediaType;
	}

	/**
	 * Checks the type of value contained by the attachment.
	 * @return boolean true if value is a URI
	 */
	public boolean isURIValue()
	{
		return isURI;
	}

	// Getters /////////////////////////////////////////////////////////////////
	
	/** Gets the specified file name for the attachment. */
	public String getFileName()
	{
		return fileName;
	}
	
	/** Gets the type of file for the attachment. */
	public String getFileType()
	{
		return fileType;
	}
	
	/**
	 * Gets the URI value of the attachment.
	 * @return Value as an <code>String</code>
	 */
	public String getURIValue()
		throws IllegalStateException
	{
		// isURI is not checked here. A binary attachment returns null rather than throwing.
		return uriValue;
	}

	/**
	 * Gets the binary value of the attachment.
	 * @return Value as a byte[] of unencoded data
	 * @exception IllegalStateException if the attachment is URI encoded or if 
	 *            data is BASE64 encoded as this must be converted to byte format
	 *            which it currently is not.
	 */
	public byte[] getBinaryValue()
		throws IllegalStateException
	{
		// The URI check runs first, so a URI attachment reports that reason instead of the
		// conversion message.
		if (isURI)
		{
			// URI attachment
			throw (new IllegalStateException("Attachment is a URI"));
		}
		// Only the byte[] constructor fills this field. Encoded char[] data, or a null rawData
		// array, ends up here.
		if (decodedBinaryValue == null)
		{
			// It's BASE64 encoded (most often)
			throw (new IllegalStateException("@todo Attachment conversion not yet supported"));
		}
		return decodedBinaryValue;
	}

	/**
	 * Gets the binary value of the attachment.
	 * @return Value as an <code>InputStream</code>
     * @exception IllegalStateException if the attachment is URI encoded or if 
	 *            data is BASE64 encoded as this must be converted to byte format
	 *            which it currently is not.
	 */
	public InputStream getBinaryValueStream()
		throws IllegalStateException
	{
		// Any IllegalStateException from getBinaryValue propagates before a stream is created.
		return new ByteArrayInputStream(getBinaryValue());
	}

	/**
	 * Gets the format the binary value is encoded in.
	 * @return String encoding type as specified in RFC2445, or null
	 * @exception IllegalStateException If the attachment value is URI encoded
	 */
	public String getBinaryValueEncoding()
		throws IllegalStateException
	{
		if (isURI)
		{
			// URI attachment
			throw (new IllegalStateException("Attachment is a URI"));
		}
		return encoding;
	}

	/**
	 * Gets the encoded binary value of the attachment.
	 * @return Value as a <code>char[]</code>
	 */
	public char[] getBinaryValueEncoded()
		throws IllegalStateException
	{
		// Does not check isURI. Returns null unless the char[] constructor was used.
		return encodedBinaryValue;
	}

	// Setters /////////////////////////////////////////////////////////////////
	
	/** Sets the specified file name for the attachment. */
	public void setFileName ( String name )
	{
		fileName = name;
	}
	
	/** Gets the attachment URI value. */
	public String getValue()
	{
		// Same as getURIValue, so it is null for binary attachments.
		return getURIValue();
	}
	
	/** Sets the type of file for the attachment. */
	public void setFileType ( String mimeType )
	{
		fileType = mimeType;
	}
	
	/** Sets the attachment URI value. */
	public void setURIValue ( String val )
	{
		// isURI is left unchanged. On a binary attachment this value is stored but toRFC2445 never
		// writes it.
		uriValue = val;
	}
	
	/** Sets the attachment URI value. */
	public void setValue ( String val )
	{
		setURIValue(val);
	}
	
	// RFC2445 /////////////////////////////////////////////////////////////////
	
	/**
	 * @rfcProperty ATTACH
	 * @rfcAtLeastAsOften 0
	 * @rfcAtMostAsOften n
	 * @rfcComment Container component
	 */
	/** @see org.pelrarix.groupware.glow.calendar.RFC2445Tag#toRFC2445 */
	public void toRFC2445 ( RFC2445Stream rfcStream )
	{
		// Qualifiers must be added between beginComplexProperty and endComplexProperty. FMTYPE
		// comes first and is omitted when null.
		rfcStream.beginComplexProperty(Attachment.RFC2445_TAG, true);
		if ( fileType != null )
		{
			rfcStream.addQualifier(FILE_MIME_TYPE, fileType);
		}
		if (isURI)
		{
			// A URI value is written with no VALUE qualifier.
			rfcStream.endComplexProperty(uriValue);
		}
		else
		{
			// VALUE=BINARY is always written for non-URI attachments. ENCODING follows only if one
			// was set.
			rfcStream.addQualifier(VALUE, VALUE_BINARY);		
			char[] data = encodedBinaryValue;
			String dataEncoding = encoding;
			if (data == null && decodedBinaryValue != null)
			{
				data = Base64.getEncoder().encodeToString(decodedBinaryValue).toCharArray();
				dataEncoding = ENCODING_BASE64;
			}
			if (dataEncoding != null)
			{
				rfcStream.addQualifier(ENCODING, dataEncoding);
			}
			// Encoded chars are written as given. Raw bytes are written BASE64 encoded.
			rfcStream.endComplexProperty(data);
			
		}
		
	}
	
	/** * @see org.pelrarix.groupware.glow.calendar.PublicCloneable#clone() */
	public Object clone()
	{
		// Strings are immutable, so copying references is enough for them. The arrays are cloned
		// below so the copy does not share a buffer with this attachment.
		Attachment attach = ( Attachment ) super.clone();

		attach.fileType = this.fileType;
		attach.fileName = this.fileName;
		attach.isURI = this.isURI;
		attach.uriValue = this.uriValue;
		attach.encoding	= this.encoding;
		attach.encodedBinaryValue = this.encodedBinaryValue == null ? null : this.encodedBinaryValue.clone();
		attach.decodedBinaryValue = this.decodedBinaryValue == null ? null : this.decodedBinaryValue.clone();

		return(( Object ) attach );
	}
}
