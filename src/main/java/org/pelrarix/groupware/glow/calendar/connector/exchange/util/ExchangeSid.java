/*
 * Holds a security identifier in two forms and converts between them. The binary form is one
 * revision byte, one count byte, six identifier-authority bytes and four bytes per sub-authority;
 * the text form is S-revision-authority-sub-sub. get_sid_from_buffer and serialize_sid_to_buffer
 * read and write the binary form, and string_to_sid and sid_to_string handle the text. All of
 * these work on the same fields, and num_auths decides how many sub_auths entries most of them
 * use.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

public class ExchangeSid
{
  // the well known DEFAULT Everyone
	public static final  String DEFAULT_SID 	= "S-1-1-0";
	
	// the anonymous account
	public static final String ANONYMOUS_SID    = "S-1-5-7";
	public static final String DEFAULT_NAME 	= "Default";
    public static final String ANONYMOUS_NAME   = "Anonymous"; 
    
	private byte sid_rev_num;
	private byte num_auths;
	private byte[] id_auth;
	private long[] sub_auths;
  
	public ExchangeSid()
	{
	    id_auth	  = new byte[6];
	    // Fixed at 15 entries, so a num_auths above 15 makes set_sub_auths or string_to_sid throw
	    // ArrayIndexOutOfBoundsException.
	    sub_auths = new long[15];
	}
  
	public int getsize()
	{
		// Binary length is 8 header bytes plus 4 per sub-authority. Two sub-authorities give 16,
		// the same count serialize_sid_to_buffer returns.
		return (8 + (4 * num_auths));
	}

	public byte get_sid_rev_num()
	{
		return sid_rev_num;
	}

	public void set_sid_rev_num(byte value)
	{
		sid_rev_num = value;
	}

	public byte get_num_auths()
	{
		return num_auths;
	}

	public void set_num_auths(byte value)
	{
		num_auths = value;
	}

	public byte[] get_id_auth()
	{
		return id_auth;
	}

	public void set_id_auth(byte[] buffer, int offset)
	{
		for (int i = 0; i < 6; i++)
		{
		    id_auth[i] = buffer[i + offset];
		}
	}

	public void set_id_auth_by_num(byte value, int num)
	{
		id_auth[num] = value;
	}

	public long[] get_sub_auths()
	{
		return sub_auths;
	}

	public void set_sub_auths(byte[] buffer, int offset)
	{
		// Reads num_auths entries, so set_num_auths must run first, as get_sid_from_buffer does.
		for (int i = 0; i < num_auths; i++)
		{
		    sub_auths[i] = (long) ExchangeSecurityDescriptor.GetIntFromByteArray(buffer, offset + (4 * i));
		}
	}

	public void set_sub_auths_by_num(int value, int num)
	{
		sub_auths[num] = value;
	}


	public void get_sid_from_buffer(byte[] buffer, int offset)
	{
		set_sid_rev_num(buffer[offset]);
		set_num_auths( buffer[offset + 1]);
		set_id_auth(buffer, offset + 2);
		set_sub_auths(buffer, offset + 8);
	}

	public void dumpSid()
	{
		// Only authority bytes 2 to 5 enter the value, with byte 5 as the lowest; bytes 0 and 1
		// are ignored.
		long ia = id_auth[5] + (id_auth[4] << 8) + (id_auth[3] << 16) + (id_auth[2] << 24);
		System.out.print("\tS-"+ sid_rev_num + "-" + ia);

		for (int i = 0; i < get_num_auths(); i++)
		{
			System.out.print( "-" + sub_auths[i]);
		}
		System.out.println("");
	}

	public int sid_get_length()
	{
		int num = 0;
		long ia = id_auth[5] + (id_auth[4] << 8) + (id_auth[3] << 16) + (id_auth[2] << 24);

		// The 3 counts "S-" and the dash after the revision, and each sub-authority adds its dash
		// and its digits. For S-1-5-21-7 this is 3+1+1, then +3 and +2, giving 10, the exact
		// length of the text.
		num = 3 + Byte.toString(sid_rev_num).length() + Long.toString(ia).length();

		for (int i = 0; i < get_num_auths(); i++)
		{
			num++;
			num += Long.toString(sub_auths[i]).toString().length();
		}

		return num;
	}

	public String sid_to_string()
	{
		int len = sid_get_length();
		StringBuffer dest = new StringBuffer(len);

		long ia = id_auth[5] + (id_auth[4] << 8) +
		          (id_auth[3] << 16) + (id_auth[2] << 24);

		dest.append("S-");
		dest.append(sid_rev_num);

		dest.append("-");
		dest.append(ia);

		for (int i = 0; i < get_num_auths(); i++)
		{
			dest.append("-");
			dest.append(sub_auths[i]);
		}
		String sid = dest.toString();

		return sid;
	}


	/**
	 * This method transfer sid string to Exchange sid
	 */
	public boolean string_to_sid(String string_sid)
	{
		byte s_rev;
		byte[] s_id_auth = new byte[2];

		int current_pos = 0;
        byte next_token = 0;

		// Returns false only for a missing S- prefix or a missing dash. Text shorter than two
		// characters makes substring throw, and bad digits make Byte.valueOf or Long.valueOf throw
		// NumberFormatException.
		if (string_sid.substring(0, 2).compareTo("S-") != 0)
		{
			return false;
		}

		current_pos += 2;

		s_rev = Byte.valueOf( string_sid.substring(current_pos,
                                          current_pos + 1) ).byteValue();

		set_sid_rev_num(s_rev);
		current_pos++;

		if (string_sid.charAt(current_pos) != '-')
		{
			return false;
		}

		current_pos++;

		//indicate the >0xff authorities.
		s_id_auth[0] = Byte.valueOf( string_sid.substring(current_pos,
	                                          current_pos + 1) ).byteValue();

		current_pos++;

		if (string_sid.charAt(current_pos) != '-')
		{
		    s_id_auth[1] = Byte.valueOf( string_sid.substring(current_pos,
	                                              current_pos + 1) ).byteValue();

		    current_pos++;
		}

		//indicate the > 0xffffffff authorities.
		set_id_auth_by_num((byte) 0, 0);
		// Only the low two authority bytes get values. A one-character authority such as 5 goes to
		// id_auth[5], with id_auth[4] left 0; a second character, read as its own digit, goes to
		// id_auth[4].
		set_id_auth_by_num((byte) 0, 1);
		set_id_auth_by_num((byte) 0, 2);
        set_id_auth_by_num((byte) 0, 3);
		set_id_auth_by_num(s_id_auth[1], 4);
		set_id_auth_by_num(s_id_auth[0], 5);

		if (string_sid.charAt(current_pos) != '-')
		{
			return false;
		}

		current_pos++;
        set_num_auths((byte) 0);
        String nextStr = string_sid.substring(current_pos);
        
        int pos = 0;
        int next_pos;
        // Splits the rest on dashes. For S-1-5-21-7 the loop stores 21, and the statement after
        // the loop stores the final piece 7, leaving num_auths at 2.
        while ((next_pos = nextStr.indexOf("-")) > 0 )
        {
            String tmpStr = nextStr.substring(0, next_pos);
            
            nextStr = nextStr.substring(next_pos + 1);
            sub_auths[num_auths++] = Long.valueOf(tmpStr).longValue();
        }
        
        sub_auths[num_auths++] = Long.valueOf(nextStr).longValue();
		return true;
	}
  

	public int serialize_sid_to_buffer(byte[] fill_buffer, int offset)
	{
		int pos = offset;

		fill_buffer[pos++] = sid_rev_num;
		fill_buffer[pos++] = num_auths;

		for (int i = 0; i < 6; i++)
		{
			fill_buffer[pos++] = id_auth[i];
		}

		// Each sub-authority is written low byte first, always as four bytes.
		for (int i = 0; i < num_auths; i++)
		{
			fill_buffer[pos++] = (byte) (sub_auths[i] & 0xFF);
			fill_buffer[pos++] = (byte) ((sub_auths[i] & 0xFF00) >> 8);
			fill_buffer[pos++] = (byte) ((sub_auths[i] & 0xFF0000) >> 16);
			fill_buffer[pos++] = (byte) ((sub_auths[i] & 0xFF000000) >> 24);
		}

		return pos - offset;
	}
}
