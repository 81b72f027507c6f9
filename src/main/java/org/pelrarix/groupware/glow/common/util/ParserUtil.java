package org.pelrarix.groupware.glow.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A toolkit to manipulate RFC 2445 format strings,
 * such as a VTODO string, a VCARD string, or any other related data string
 * with RFC 2445 format.
 * 
 */
public class ParserUtil
{
	public final static int RFC2445_LINE_MAXLENGTH = 75;
	
    private ParserUtil()
    {       
    }
    
    /**
     * Translates characters escaped as defined in rfc2445 back to plain ones.
     * @param rfc An RFC2445 format string with escaped chars
     * @return A string with escapechar translated(can be parsed and displayed by UI)
     */
    public static String transEscapechar(String rfc)
    {
        String pattern = "\\\\N|\\\\n|\\\\,|\\\\;|\\\\:|\\\\\\\\";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(rfc);
        StringBuffer sb = new StringBuffer();
        boolean result = m.find();
        while(result)
        {
            // Replace the escaped character(String) with non-escaped character
            if((rfc.substring(m.start())).startsWith("\\N")
                    || (rfc.substring(m.start())).startsWith("\\n"))
                m.appendReplacement(sb,"\n");
            else if((rfc.substring(m.start())).startsWith("\\,"))
                m.appendReplacement(sb,",");
            else if((rfc.substring(m.start())).startsWith("\\;"))
                m.appendReplacement(sb,";");
            else if((rfc.substring(m.start())).startsWith("\\:"))
                m.appendReplacement(sb,":");
            else if((rfc.substring(m.start())).startsWith("\\\\"))
                m.appendReplacement(sb,"\\\\");
            result = m.find();
        }
        m.appendTail(sb);
        return sb.toString();
    }
    
    /**
     * Processes lines folding in case of the string with RFC 2445 format exceeds 
     * 75 octets
     * @param rfc RFC2445 string(without line folding)
     * @return string modified to RFC 2445 format(with line folding)
     */
    public static String folding(String rfc)
    {
    	StringBuffer buffer = new StringBuffer();
    	String [] lines = rfc.split("\n");
    	for(int i=0; i<lines.length; i++)
    	{
    		String line = lines[i];
    		//actually, the MAX lines should be rfc.length(utf-8)>75
    		//rfc length is really measured by bytes in utf-8 encoding format
    		if(line.length()<RFC2445_LINE_MAXLENGTH)
    		{
    			buffer.append(line+"\n");
    			continue;
    		}
    		char[] chars = line.toCharArray();
    		int mutlines = chars.length/RFC2445_LINE_MAXLENGTH + 1;
    		for(int j = 0; j<mutlines; j++)
    		{
    			if(j!=0)
    				buffer.append(' ');
    			if(j!=mutlines-1)
    			{
    				buffer.append(chars, 0+RFC2445_LINE_MAXLENGTH*j,
    						RFC2445_LINE_MAXLENGTH);
    				buffer.append("\n");
    			}
    			else
    			{
    				buffer.append(chars, 0+RFC2445_LINE_MAXLENGTH*j,
    						chars.length-RFC2445_LINE_MAXLENGTH*j);
    				buffer.append("\n");
    			}
    		}
    	}
    	return buffer.toString();
    }
}
