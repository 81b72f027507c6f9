/*
 * Holds one access control entry (its type, flags, size, access mask and user SID) and writes it
 * into a byte buffer. set_information fills an entry in a fixed order. Type and flags come first,
 * because set_permission reads both to translate the caller's permission bits. The SID follows,
 * because set_size counts its sub-authorities. serialize_sec_ace_to_buffer writes an 8-byte
 * little-endian header followed by the SID, and dumpSecAce prints the same fields.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

/*ACE stand for Access Control Entry*/
public class ExchangeSecAce
{
	//unsigned int8
	private byte type;

	//unsigned int8
	private short flags;
	
	//unsigned int16
	private int size;
	
	//unsigned int32
	private long access_info = 0;
	
	private ExchangeSid usrsid = new ExchangeSid();

	public ExchangeSecAce()
	{
		// The 8 bytes are the header written before the SID: type, flags, two size bytes and four
		// mask bytes.
		size = usrsid.getsize();
		size += 8;
	}
	
	public byte get_type()
	{
		return type;
	}

	public void set_type(byte value)
	{
		this.type = value;
	}
	
	public short get_flags()
	{
		return flags;
	}

	public void set_flags(short value)
	{
		this.flags = value;
	}
	
	public int get_size()
	{
		return size;
	}

	public void set_size(int value)
	{
		this.size = value;
	}
	
	public long get_access_info()
	{
		return access_info;
	}

	public void set_access_info(long value)
	{
		this.access_info = value;
	}
	/*
	 * Determining the available permission from the given permission profile
	 * */
	public void set_permission(long access_info)
	{
		// The parameter shadows the field. The result builds up in temp, and only the last
		// set_access_info call below decides the stored mask.
		long temp = 0;
		
		/* access allowed ACE */
		if( type == 0)
		{
			/* object inherit ACE */
			if( ( flags & 1) == 1)
			{
				// Object-inherit is tested before container-inherit, so when both bits are set the
				// object branch wins. Here input 0x20 counts only together with input 2.
				if ( (access_info & 0x20) == 32)
				{
					if( (access_info & 2 ) == 2 )
						temp |= 0x1208a9;
					set_access_info(temp);
				}
				if( (access_info & 0x40) == 64)
					temp |= 0x200;
				set_access_info(temp);
				if( (access_info & 0x80 ) == 128)
					temp |= 0xc0316;
				set_access_info(temp);
				if( (access_info & 0x100 ) == 256 )
					temp |= 0x400;
				set_access_info(temp);
				if( (access_info & 0x200 ) == 512 )
					temp |= 0x10400;
				set_access_info(temp);
			}
			/* container inherit ACE */
			else if( (flags & 2 ) == 2)
			{
				// Each set input bit ORs in its own mask; for example, input 5 (bits 1 and 4)
				// gives 2 | 4 = 6.
				if ( (access_info & 1) == 1)
					temp |= 2;
				set_access_info(temp);
				if ( (access_info & 2) == 2 )
					temp |= 0x1208a9;
				set_access_info(temp);
				if ( (access_info & 4) == 4 )
					temp |= 4;
				set_access_info(temp);
				if( (access_info & 8 ) == 8 )
					temp |= 0xd4110;
				set_access_info(temp);
				if( (access_info & 0x10 ) == 16 ) 
					temp |= 0x8000;
				set_access_info(temp);
				if( (access_info & 0x20) == 32 )
					temp |= 0x1208a9;
				set_access_info(temp);
			}
		}
		/* !For ACCESS_DENIED ACE */
		else if( type == 1)
		{
			/* object inherit ACE */
			if(( flags & 1 ) == 1)
			{
				// A denied entry starts from a fixed full mask and clears one mask for each input
				// bit set, so input 0 keeps the full mask.
				temp = 2035647;
				set_access_info(temp);
				if( (access_info & 0x20) == 32)
				{
					if ( (access_info & 2) == 2)
						temp &= ~0x1208a9;
					set_access_info(temp);
				}
				if ( (access_info & 0x80) == 128)
					temp &= ~0xc0316;
				set_access_info(temp);				
				if ( (access_info & 0x200) == 512)
					temp &= ~0x10400;
				set_access_info(temp);
			}
			/* container inherit ACE */
			else if( (flags & 2 ) == 2)
			{
				temp = 2083263;
				set_access_info(temp);
							
				if ( (access_info & 1) == 1 )
					temp &= ~2;
				set_access_info(temp);
				if ( (access_info & 4) == 4 )
					temp &= ~4;
				set_access_info(temp);
				if ( (access_info & 8) == 8 )
					temp &= ~0xd4110;
				set_access_info(temp);
				if( (access_info & 0x10 ) == 16 ) 
					temp &= ~0x8000;
				set_access_info(temp);
				if( (access_info & 0x20) == 32 )
					temp &= ~0x1208a9;
				set_access_info(temp);
			}
			else
			{
			  // With neither inherit bit set, the mask is 0, as for an allowed entry; any type
			  // other than 0 or 1 also ends with 0.
			  temp = 0;
			  set_access_info(temp);
			}
		}
		
		set_access_info(temp);
	}

	public ExchangeSid get_usrsid()
	{
		return usrsid;
	}

	/**
	 * The SID layout is a revision byte, a sub-authority count, six authority bytes from offset+2,
	 * then sub-authorities from offset+8. The size field is not updated here.
	 */
	public void set_usersid(byte[] buffer, int offset)
	{
		usrsid.set_sid_rev_num(buffer[offset]);
		usrsid.set_num_auths(buffer[offset + 1]);
		usrsid.set_id_auth(buffer, offset + 2);
		usrsid.set_sub_auths(buffer, offset + 8);
	}
	/*
	 * Function initialization for acl entry
	 */
	public void set_information(boolean bAllowed, boolean bInherited,
			short flags, long access_info, String string_sid)
	{
		/* Initialize the type */
		initialize_type(bAllowed);
		/* Initialize the flags */
		initialize_flags(bInherited, flags);
		/*Initialize the SID*/
		ace_set_sid(string_sid);
		/* Acl rights for the user*/
		set_permission(access_info);
		/* Initialize the size of the acl*/
		set_size();
	}

	public void initialize_type(boolean bAllowed)
	{
		this.type = (byte)(bAllowed ? 0 : 1);
	}

	public void ace_set_sid(String string_sid)
	{
		this.usrsid.string_to_sid(string_sid);
	}

	public void initialize_flags(boolean bInherited, short flags)
	{
		// Bit 0x10, which dumpSecAce shows as Inherited ACE, leaves unchanged bits 1 and 2, which
		// set_permission tests.
		if (bInherited == true)
			this.flags = (short)(flags | 0x10);
		else
			this.flags = flags;
	}

	public void set_size()
	{
		// The size is 8 header bytes plus the SID's 8 fixed bytes, then 4 per sub-authority: five
		// sub-authorities give 16 + 20 = 36.
		this.size = 16 + this.usrsid.get_num_auths() * 4;
	}

	 public void dumpSecAce(){
				switch(get_type())
		    	{
		    		case 0:
		    			System.out.print("\ttype: ACCESS ALLOWED");
		    			break;
		    		case 1:
		    			System.out.print("\ttype: ACCESS DENIED");
		    			break;
		    		case 2:
		    			System.out.print("\ttype: SYSTEM AUDIT");
		    			break;
		    		case 3:
		    			System.out.print("\ttype: SYSTEM ALARM");
		    			break;
		    		default:
		    			System.out.print("\ttype: ????");
		    			break;
		    	}
		    	System.out.print(" (" + type + ")\n\tflags: 0x" + Integer.toHexString(flags) + "(");
		    	if ( (flags & 1) != 0)
		    		System.out.print("Object Inherits ACE | ");
		    	if ( (flags & 2) != 0)
		    		System.out.print("Container Inherits ACE | ");
		    	if ( (flags & 4) != 0)
		    		System.out.print("Don't propagate Inherit ACE | ");
		    	if ( (flags & 0x10) != 0)
		    		System.out.print("Inherited ACE | ");
		    	if ( (flags & 8) != 0)
		    		System.out.print("Inherit only ACE | ");
		    	if ( (flags & 0x40) != 0)
		    		System.out.print("Audit on Success | ");
		    	if ( (flags & 0x80) != 0)
		    		System.out.print("Audit on Failure | ");
		    	System.out.println(")");
		    	int tmp = (int)get_access_info() ;
		    	System.out.println("\tpermission:\t0x" + Integer.toHexString(tmp) );
		    	usrsid.dumpSid();
		 	
	 }
	 
	 public int serialize_sec_ace_to_buffer(byte[] fill_buffer, int offset)
		{
			int pos = offset;

			fill_buffer[pos++] = (byte) (type);
			// Only the low byte of flags is written. Size and mask go least significant byte
			// first; for example, mask 0x00010203 is written as 03 02 01 00.
			fill_buffer[pos++] = (byte) (flags & 0x00ff);
			fill_buffer[pos++] = (byte) (size & 0x000000ff);
			fill_buffer[pos++] = (byte) ((size & 0x0000ff00) >> 8);
			fill_buffer[pos++] = (byte) (get_access_info() & 0x000000ff);
			fill_buffer[pos++] = (byte) ((get_access_info() & 0x0000ff00) >> 8);
			fill_buffer[pos++] = (byte) ((get_access_info() & 0x00ff0000) >> 16);
			fill_buffer[pos++] = (byte) ((get_access_info() & 0xff000000) >> 24);
			
			// This local shadows the field and holds the SID's byte count. The return value is 8
			// plus that count, and the buffer must already have room for both.
			int size = usrsid.serialize_sid_to_buffer(fill_buffer, pos);
			pos += size;
			return pos - offset;
		}
}
