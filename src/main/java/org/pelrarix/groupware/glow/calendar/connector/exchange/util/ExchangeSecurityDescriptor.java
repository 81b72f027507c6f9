package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeACE;
import org.pelrarix.groupware.glow.common.service.ACE;

/**
 * Converts a binary self-relative security descriptor to and from a list of ExchangeACE entries.
 */
public class ExchangeSecurityDescriptor {
	
	private byte  revision = 1;
	private byte  padding = 0;
	/**
	 * The default type is 0x4 | 0x800 | 0x8000 = 0x8804: DACL present, SACL auto-inherit,
	 * self-relative.
	 */
	private int   type = ExchangeSecurityDescriptor.SEC_DES_FLAGS_DACL_PRESENT | 
	                       ExchangeSecurityDescriptor.SEC_DES_FLAGS_SACL_AUTO_INHERIT | 
	                       ExchangeSecurityDescriptor.SEC_DES_FLAGS_SELF_RELATIVE;
	
	private long  off_owner_sid;
	private long  off_grp_sid;
	private long  off_sacl;
	private long  off_dacl = ((long)0);
	
	private ExchangeSecAcl dacl;
	private ExchangeSecAcl sacl;
	private ExchangeSid  owner_sid;
	private ExchangeSid  grp_sid;
	
  
	public ExchangeSecurityDescriptor()
	{
		off_grp_sid = ((long)0);
		off_sacl = ((long)0);
		off_dacl = ((long)0);
	}
	
	// revision
	public byte get_revision() {return revision;}
	public void set_revision(byte value) {revision = value;}
	
	// padding
	public byte get_padding() {return padding;}
	public void set_padding(byte value) {padding = value;}
	
	// type
	public int get_type() {return type;}
	public void set_type(int value) {type = value;}
	
	// off_owner_sid
	public long get_off_owner_sid() {return off_owner_sid;}
	public void set_off_owner_sid(long value) {off_owner_sid = value;}
	
	// off_grp_sid
	public long get_off_grp_sid() {return off_grp_sid;}
	public void set_off_grp_sid(long value) {off_grp_sid = value;}
	
	// off_sacl
	public long get_off_sacl() {return off_sacl;}
	public void set_off_sacl(long value) {off_sacl = value;}
	
	// off_dacl
	public long get_off_dacl() {return off_dacl;}
	public void set_off_dacl(long value) {off_dacl = value;}
	
	/* Parse out the information inside the security descriptor 
	 * The security descriptor is in binary */
	public void parseSecDesc(byte[] iobuf) {
		long uOffsetSacl = 0; /* SACL offset in the buffer */
		long uOffsetDacl = 0; /* DACL offset in the buffer, needed by add_ace_from_buf */
		int uOffset = 0; /* pointed to the first byte of the ace, needed by add_ace_from_buf */
		int uLength = 0; /* length of the specific ace */
		int offset = 0;
		int i = 0;
		int uCount = iobuf.length / 4;
		byte[] buffer = iobuf;
		
		set_revision(buffer[8]);
		set_padding(buffer[9]);
		set_type(GetShortFromByteArray(buffer, 10));
		set_off_owner_sid(GetIntFromByteArray(buffer, 12));
		set_off_grp_sid(GetIntFromByteArray(buffer, 16));
		set_off_sacl(GetIntFromByteArray(buffer, 20));
		set_off_dacl(GetIntFromByteArray(buffer, 24));		
    
		if (off_sacl != ((long)0)) {
			//parse the SACL out of the buffer by iterating the buffer itself
			uOffsetSacl = (long)8 + this.off_sacl;
			// The ACL header holds its ACE count at byte 4 and is 8 bytes long, and each ACE
			// stores its own length in bytes 2-3 of its header. For example, with the DACL at
			// offset 20, the ACL starts at buffer index 28, its count is at 32, the first ACE is
			// at 36 and that ACE's length is at 38.
			int num_aces = GetShortFromByteArray(iobuf, (int)uOffsetSacl + 4);
			
			sacl = new ExchangeSecAcl(num_aces);
			sacl.setAclHeader(iobuf, (int)uOffsetSacl);
			
			offset = 0;
			for (i = 0; i < sacl.get_num_aces(); i++) {
				uLength = GetShortFromByteArray(iobuf, (int)uOffsetSacl + 8 + offset + 2);
				uOffset = (int)uOffsetSacl + 8 + offset;
				// SACL entries with zero length are not added but still use up an index. The DACL
				// loop below adds every entry whatever its length.
				if (uLength > 0)
					sacl.add_ace_from_buf(i, iobuf, uOffset, uLength);
				offset = offset + uLength;
			}
		}
		if (off_dacl != ((long)0)) {
			//parse the DACL out of the buffer by iterating the buffer itself

			uOffsetDacl = (long)8 + this.off_dacl;
			int num_aces = GetShortFromByteArray(iobuf, (int)uOffsetDacl + 4);
			dacl = new ExchangeSecAcl(num_aces);
			dacl.setAclHeader(iobuf, (int)uOffsetDacl);
			
			offset = 0;
			for (i = 0; i < dacl.get_num_aces(); i++) {
				uLength = GetShortFromByteArray(iobuf, (int)uOffsetDacl + 8 + offset + 2);
				uOffset = (int)uOffsetDacl + 8 + offset;
				dacl.add_ace_from_buf(i, iobuf, uOffset, uLength);
				offset = offset + uLength;
			}
		}
    
    // Owner and group SIDs are read unconditionally, 8 bytes past their descriptor-relative
    // offsets.
    owner_sid = new ExchangeSid();
    owner_sid.get_sid_from_buffer(iobuf, (int)8 + (int)off_owner_sid);
    
    grp_sid = new ExchangeSid();
    grp_sid.get_sid_from_buffer(iobuf, (int)8 + (int)off_grp_sid);
	}  

	/* Convert the security dectriptor to a list of UserAces*/
	public void get_AceList(List aceList, Hashtable SidTable) {
		ExchangeACE user_ace = null;
		int i,num_aces;
		ExchangeSecAce desc_ace = null;
		ExchangeSid sid = null;
		String string_sid = null;
		
		// Make sure "everyone" account is in the list
		user_ace = find_string_sid_from_aces(aceList, "S-1-1-0");
		if (user_ace == null) {
			user_ace = new ExchangeACE();
			user_ace.setUserSid("S-1-1-0");
			user_ace.setUserName("Default");
			user_ace.setUserType(ACE.UserType.USER);
			user_ace.setUserFlag(ExchangeACE.UserFlag.Inherit);
			aceList.add(user_ace);
		}

    
		/*Convert the original aces to aceList*/
		if (dacl.get_num_aces() != 0) {
			num_aces = dacl.get_num_aces();
			for (i = 0; i < num_aces; i++) {
				desc_ace = dacl.get_ace(i);
				sid = desc_ace.get_usrsid();
				string_sid = sid.sid_to_string();
				user_ace = find_string_sid_from_aces(aceList, string_sid);
				if (user_ace == null) {
					user_ace = new ExchangeACE();
					user_ace.setUserSid(string_sid);
					if(SidTable.containsKey(string_sid))
					{
						String tmp = SidTable.get(string_sid).toString();
						user_ace.setUserName(tmp);
					}
					user_ace.setUserType(ACE.UserType.USER);
					user_ace.setUserFlag(ExchangeACE.UserFlag.Inherit); 
					// Set user_ace flags
					ace_set_flags(user_ace, desc_ace);
					// Whether the entry is new or already in the list, flags and permission bits
					// from every ACE for that SID are merged into the single entry.
					ace_modify_permission_mask(desc_ace, user_ace );
					aceList.add(user_ace);
					
				}else {
					// Set user_ace flags
					ace_set_flags(user_ace, desc_ace);

					ace_modify_permission_mask(desc_ace, user_ace );
				}
			}
    } // end of if(dacl.get_num_aces()!=0)
    
		/* Make sure anonymous user exists*/
		user_ace = find_string_sid_from_aces(aceList, "S-1-5-7");
		if (user_ace == null) {
			user_ace = new ExchangeACE();
			user_ace.setUserSid("S-1-5-7");
			user_ace.setUserName("Anonymous");
			user_ace.setUserType(ACE.UserType.USER);
			user_ace.setUserFlag(ExchangeACE.UserFlag.Inherit);
			aceList.add(user_ace);
		} else {
			// An existing anonymous entry must have a non-null name here.
			if (user_ace.getUserName().length() == 0) 
			user_ace.setUserName("Anonymous");
		}
		
		/*Make sure OWNER and GROUP have initial valur*/
    user_ace = new ExchangeACE();
    // Owner and Group are appended without a lookup, so each call adds another pair. They are
    // typed ALL_USERS, which userace_list_to_desc uses to pick them out by name rather than as
    // ACEs.
    user_ace.setUserSid(this.owner_sid.sid_to_string());
    user_ace.setUserName("Owner");
    user_ace.setUserType(ACE.UserType.ALL_USERS);
    user_ace.setUserFlag(ExchangeACE.UserFlag.Inherit);
    aceList.add(user_ace);

    user_ace = new ExchangeACE();
    user_ace.setUserSid(this.grp_sid.sid_to_string());
    user_ace.setUserName("Group");
    user_ace.setUserType(ACE.UserType.ALL_USERS);
    user_ace.setUserFlag(ExchangeACE.UserFlag.Inherit);
    aceList.add(user_ace);
	}

	/*Utility function used by get_AceList*/
	private ExchangeACE find_string_sid_from_aces(List head, String Sid) {
		ExchangeACE user_ace = null;
		String current_sid = null;
		int i = 0;
		List current = head;
		for (i = 0; i < current.size(); i++) {
			user_ace = (ExchangeACE)current.get(i);
			current_sid = user_ace.getUserSid();
			// Exact, case-sensitive match. Every stored entry must have a non-null SID.
			if (current_sid.compareTo(Sid)==0) return user_ace;
		}
		// Not found
		return null;
	}
	
	/*Utility function used by get_AceList*/
	private void ace_set_flags(ExchangeACE user_ace, ExchangeSecAce ace){
		/*  sets the exchange dependent user flags from the ace flags  */
		int userFlags = 0;
		int aceFlags = 0;
		// Object inherit is tested first, so an ACE carrying both object and container inherit
		// only goes through the object branch.
		if ((ace.get_flags() & ExchangeSecurityDescriptor.SEC_ACE_FLAG_OBJECT_INHERIT) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_OBJECT_INHERIT) {
			// the object should inherit this rule
			if (ace.get_type() == ExchangeSecurityDescriptor.SEC_ACE_TYPE_ACCESS_ALLOWED) {
				// this is an allow rule, example for an allow rule: allow owner create items, create subfolder ...
				if ((ace.get_flags()& ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE){// this is an INHERITED MAPI acl conform to the folder allow rule created from the folder itself
					// the next two lines are needed to fill member variables of exchange specific user_flags attribute
					
  					userFlags =  user_ace.getUserFlag().get_value() | ExchangeSecurityDescriptor.USER_FLAGS_OBJECT_ALLOW_INHERITED; 
				} 
				// Unlike the other branches, this runs even when the ACE is not inherited, and
				// then the user flag becomes 0.
				user_ace.getUserFlag().set_value(userFlags);
				
			} else {
				// the next two lines are needed to fill member variables of exchange specific user_flags attribute
  			if (ace.get_type() == ExchangeSecurityDescriptor.SEC_ACE_TYPE_ACCESS_DENIED) { // this is a deny rule
  				
  				if ((ace.get_flags() &ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE )== ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE) {// the created deny rule is an inherited MAPI ACE from the deny rule of the folder created from the folder itself
  					aceFlags = ace.get_flags();
  					aceFlags|= ExchangeSecurityDescriptor.USER_FLAGS_OBJECT_DENY_INHERITED;
  					// This replaces the user flag with the ACE's own flag bits plus the marker.
  					// Any earlier value is dropped.
  					user_ace.getUserFlag().set_value(aceFlags);
  				} 
  				
  			}
			}
		} else {
			if ((ace.get_flags() & ExchangeSecurityDescriptor.SEC_ACE_FLAG_CONTAINER_INHERIT) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_CONTAINER_INHERIT) {	// the container should inherit this rule
				if (ace.get_type() == ExchangeSecurityDescriptor.SEC_ACE_TYPE_ACCESS_ALLOWED) {	// this is an allow rule, example for an allow rule: allow owner create items, create subfolder ...

					if ((ace.get_flags() & ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE) {  // this is an INHERITED MAPI acl conform to the folder allow rule created from the folder itself
						// the next two lines are needed to fill member variables of exchange specific user_flags attribute
						aceFlags = ace.get_flags();
						aceFlags|= ExchangeSecurityDescriptor.USER_FLAGS_CONTAINER_ALLOW_INHERITED;
						user_ace.getUserFlag().set_value(aceFlags);
					}
				} else {
					// the next two lines are needed to fill member variables of exchange specific user_flags attribute
					if (ace.get_type() == ExchangeSecurityDescriptor.SEC_ACE_TYPE_ACCESS_DENIED) { // this is a deny rule
						if ((ace.get_flags() & ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_INHERITED_ACE) {// the created deny rule is an inherited MAPI ACE from the deny rule of the folder created from the folder itself
							aceFlags = ace.get_flags();
							aceFlags|= ExchangeSecurityDescriptor.USER_FLAGS_CONTAINER_DENY_INHERITED;
							user_ace.getUserFlag().set_value(aceFlags);
						}

					}
				}
			}
    }
	}
	
	/*Utility function used by get_AceList*/
	private void ace_modify_permission_mask(ExchangeSecAce ace,    // in
											  ExchangeACE user_ace)
  {  
    /*  converts the access mask of an allow ace into the permission bits of the user ace */

    long type;
    long mask;
    long aceflag;
    
    // Only allow ACEs change permissions. Deny ACEs leave the entry's permission as it was.
    if ((ace.get_type() == ExchangeSecurityDescriptor.SEC_ACE_TYPE_ACCESS_ALLOWED)) 
    {// this is an allow rule, example for an allow rule: allow owner create items, create subfolder ...
      type = ace.get_access_info();
      // The existing permission is the starting value, so bits from several allow ACEs for the
      // same SID add up and never get cleared.
      mask = user_ace.getPermission();
      //check for mask        
      aceflag = ace.get_flags();
      
      // create items
      if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_CREATITEMS) == 1 &&  
          (aceflag & ExchangeSecurityDescriptor.SEC_ACE_FLAG_CONTAINER_INHERIT) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_CONTAINER_INHERIT)  
        {          
          // Creating items and creating subfolders are only granted when the ACE also carries
          // container inherit.
          mask  |= ExchangeSecurityDescriptor.SEC_ACE_SPECFIC_RIGHT_ADDCHILD; 
          user_ace.setPermission((int)mask);
        }
            
			// edit items
			if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_EDITOWNED) == 1) {
				// PUBLICFOLDER_EDITANY contains the 0x200 bit of PUBLICFOLDER_EDITOWNED, so the
				// "any" test only makes sense nested inside the "owned" test. Each ACE adds only
				// one of 0x80 and 0x40, but bits from several ACEs for the same SID still add up.
				if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_EDITANY) == 1) {
					mask  |= 0x00000080;
          user_ace.setPermission((int)mask);
        }
        else  /* edititems own */
        {
        	mask  |= 0x00000040;
          user_ace.setPermission((int)mask);
        }
      }        
        
      // delete items
      if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_DELETEOWNED) == 1) 
        {  
          // delete items
          if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_DELETEANY) == 1)  
            {              
              mask  |= 0x00000200; 
              user_ace.setPermission((int)mask);
            }
          else
            {     
              mask  |= 0x00000100; 
              user_ace.setPermission((int)mask);
            }
        }
              
      // create subfolder
      if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_CREATESUBFOLDER) == 1 &&  
          (aceflag & ExchangeSecurityDescriptor.SEC_ACE_FLAG_CONTAINER_INHERIT) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_CONTAINER_INHERIT)
        {    
          mask  |= 0x00000004; 
          user_ace.setPermission((int)mask);
        }

        
			// folder contact
			if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_FOLDERCONTACT) == 1) {
				mask  |= 0x00000010;
				user_ace.setPermission((int)mask);
			}
        
      // folder owner
      if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_FOLDEROWNER) == 1)  
        {  
          mask  |= 0x00000008; 
          user_ace.setPermission((int)mask);
        }
              
      
						
			// folder visible
			if (this.util_check_mask(type, ExchangeSecurityDescriptor.PUBLICFOLDER_FOLDERVISIBLE) == 1) 
			  {
				// A folder-visible right maps to 0x02 when the ACE is object-inherited and to 0x20
				// otherwise.
				if ((aceflag & ExchangeSecurityDescriptor.SEC_ACE_FLAG_OBJECT_INHERIT) == ExchangeSecurityDescriptor.SEC_ACE_FLAG_OBJECT_INHERIT)
				  {
					mask |= 0x00000002;
					user_ace.setPermission((int)mask);
				  }
        else  // all other setting
        {
        	mask |= 0x00000020;
          user_ace.setPermission((int)mask);
        } 
			  }
						
    } // end of if allow rules
  
    return ;
  } //end of ace_modify_permission_mask()
	
	/*Utility function used by get_AceList*/
	private int util_check_mask(long flag, long mask)
  {
    // Returns 1 only when every set bit among the low 32 bits of mask is also set in flag. With
    // mask 0x00010400, a flag of 0x00010600 gives 1 and a flag of 0x00000400 gives 0. A zero mask
    // always gives 1.
    int i, res;
    long utemp, ubit, ucheck;
    
    res = 0;
    utemp = 1;
    
    // each of the 32 mask bits is checked (i from 0 to 31)
    for (i=0; i < 32; i++) 
    { 	
      // gets the bits of mask into ubit that are at the same position as the bits in utemp that are 1
      ubit = (utemp << i) & mask;
      
      // check if there is any bit set in ubit
      if (ubit != ((long)0)) 
      {    
        ucheck = ubit & flag;
        
        // now check if these bits are set in flag as well
        if (ucheck == 0)
        {// bit not found
          break;
        }
      }
    }
    
    if( i == 32 ) 
    { // every bit of mask is set in flag
      res = 1;
    }
    return res;
  } 

	/**
	* prints NT SD to console
	*
	*/
	public void dumpSecDesc()
	{
		System.out.println("*****************************************************");
		System.out.println("               NT Security Descriptor                ");
		System.out.println("*****************************************************");
  
		System.out.println("revsision:\t"  +get_revision());
		
		System.out.println("offset of owner_sid:\t" +get_off_owner_sid());
		System.out.println("offset of grp_sid:\t" + get_off_grp_sid());
	
		System.out.println("type:\t\t0x"+Integer.toHexString(get_type()));
		
		System.out.println("*********SACL********");   
		
		if(sacl != null)
		{
    	System.out.println("\tACL\tNum_ACEs:\t" + sacl.get_num_aces());
    	sacl.dumpSecAcl();
		}
		
		System.out.println("*********DACL********");   
		
		if(dacl != null)
		{
    	System.out.println("\tACL\tNum_ACEs:\t" + dacl.get_num_aces());
    	
    	dacl.dumpSecAcl();
		}
	
		System.out.print("Owner Sid:\t");    
		// Needs parsed owner and group SIDs. The group SID is printed under the "Parent Sid"
		// label.
		owner_sid.dumpSid();
		
		System.out.print("Parent Sid:\t");    
		grp_sid.dumpSid();	
	}
	
	public final static short SEC_DES_FLAGS_OWNER_DEFAULT          = 0x1   ;
	public final static short SEC_DES_FLAGS_GROUP_DEFAULT          = 0x2   ;
	public final static short SEC_DES_FLAGS_DACL_PRESENT           = 0x4   ;
	public final static short SEC_DES_FLAGS_DACL_DEFAULT           = 0x8   ;
	public final static short SEC_DES_FLAGS_SACL_PRESENT           = 0x10  ;
	public final static short SEC_DES_FLAGS_SACL_DEFAULT           = 0x20  ;
	public final static short SEC_DES_FLAGS_DACL_AUTO_INHERIT_REQ  = 0x100 ;
	public final static short SEC_DES_FLAGS_SACL_AUTO_INHERIT_REQ  = 0x200 ;
	public final static short SEC_DES_FLAGS_DACL_AUTO_INHERIT      = 0x400 ;
	public final static short SEC_DES_FLAGS_SACL_AUTO_INHERIT      = 0x800 ;
	public final static short SEC_DES_FLAGS_DACL_PROTECTED         = 0x1000;
	public final static short SEC_DES_FLAGS_SACL_PROTECTED         = 0x2000;
	public final static short SEC_DES_FLAGS_RM_CONTROL_VALID       = 0x4000;
	/**
	 * This one is an int because 0x8000 does not fit in a signed short. Type is written as a
	 * little-endian 16-bit field.
	 */
	public final static int SEC_DES_FLAGS_SELF_RELATIVE            = 0x8000;


  /**
   * Each marker sits in its own hex digit: 0x1, 0x10, 0x100, 0x1000.
   */
  public final static int USER_FLAGS_NONE_INHERITED = 0;
  public final static int USER_FLAGS_OBJECT_ALLOW_INHERITED = 1;
  public final static int USER_FLAGS_OBJECT_DENY_INHERITED = 16;
  public final static int USER_FLAGS_CONTAINER_ALLOW_INHERITED = 256;
  public final static int USER_FLAGS_CONTAINER_DENY_INHERITED = 4096;

  public final static byte SEC_ACE_TYPE_ACCESS_ALLOWED = 0;
  public final static byte SEC_ACE_TYPE_ACCESS_DENIED = 1;
  public final static byte SEC_ACE_TYPE_SYSTEM_AUDIT = 2;
  public final static byte SEC_ACE_TYPE_SYSTEM_ALARM = 3;

  public final static short SEC_ACE_FLAG_OBJECT_INHERIT = 0x1;
  public final static short SEC_ACE_FLAG_CONTAINER_INHERIT = 0x2;
  public final static short SEC_ACE_FLAG_NO_PROPAGATE_INHERIT = 0x4;
  public final static short SEC_ACE_FLAG_INHERIT_ONLY = 0x8;
  public final static short SEC_ACE_FLAG_INHERITED_ACE = 0x10;
  public final static short SEC_ACE_FLAG_VALID_INHERIT = 0xf;
  public final static short SEC_ACE_FLAG_SUCCESSFUL_ACCESS = 0x40;
  public final static short SEC_ACE_FLAG_FAILED_ACCESS = 0x80;
	
	public final static short SEC_ACE_FLAGS_OBJECT_INHERIT = (short)0x1;
	public final static short SEC_ACE_FLAGS_CONTAINER_INHERIT = (short)0x2;
	public final static short SEC_ACE_FLAGS_DONT_INHERIT = (short)0x4;
	public final static short SEC_ACE_FLAGS_INHERIT_ONLY = (short)0x8;
	public final static short SEC_ACE_FLAGS_INHERITED = (short)0x10;
	public final static short SEC_ACE_FLAGS_VALID_INHERIT_FLAGS = (short)0x1F;
	public final static short SEC_ACE_FLAGS_AUDIT_SUCESS = (short)0x40;
	public final static short SEC_ACE_FLAGS_AUDIO_FAILURE = (short)0x80;
  
  public final static int SID_MIN_LENGTH = 8;
  
	public final static long SEC_ACE_SPECFIC_RIGHT_ADDCHILD			= 0x00000001;
	public final static long SEC_ACE_SPECFIC_RIGHT_MODIFYUSERATTR		= 0x00000002;
	public final static long SEC_ACE_SPECFIC_RIGHT_MODIFYADMINATTR		= 0x00000004;
	public final static long SEC_ACE_SPECFIC_RIGHT_SENDAS				= 0x00000008;
	public final static long SEC_ACE_SPECFIC_RIGHT_MAILBOXOWNER			= 0x00000010;
	public final static long SEC_ACE_SPECFIC_RIGHT_LOGONRIGHTS			= 0x00000020;
	public final static long SEC_ACE_SPECFIC_RIGHT_REPLICATION			= 0x00000040;
	public final static long SEC_ACE_SPECFIC_RIGHT_MODIFYPERMISSIONS	= 0x00000080;
	public final static long SEC_ACE_SPECFIC_RIGHT_SEARCH				= 0x00000100;

	/**
	 * These are combined rights masks. util_check_mask requires every one of their bits to be
	 * present, not just any one of them.
	 */
	public final static long PUBLICFOLDER_CREATITEMS                    = 0x00000002;
	public final static long PUBLICFOLDER_FOLDERVISIBLE                 = 0x001208A9;
	public final static long PUBLICFOLDER_FOLDERVISIBLE_NONESENSE       = 0x00120000;
	public final static long PUBLICFOLDER_FOLDEROWNER                   = 0x000d4110;
	public final static long PUBLICFOLDER_CREATESUBFOLDER               = 0x00000004;
	public final static long PUBLICFOLDER_EDITOWNED                     = 0x00000200;
	public final static long PUBLICFOLDER_EDITANY                       = 0x000c0316;
	public final static long PUBLICFOLDER_DELETEOWNED                   = 0x00000400;
	public final static long PUBLICFOLDER_DELETEANY                     = 0x00010400;
	public final static long PUBLICFOLDER_FOLDERCONTACT                 = 0x00008000;
	public final static long PUBLICFOLDER_NONESENSE                     = 0x00000800;
	public final static long PUBLICFOLDER_RIGHT_OBJECT_ALL              = 0x001f0fbf;
	public final static long PUBLICFOLDER_RIGHT_CONTAINER_ALL           = 0x001fc9bf;

	public static int GetShortFromByteArray(byte[] buffer, int offset)
	{
		// Unsigned little-endian 16-bit read, so bytes 0x04, 0x88 give 0x8804.
		int src0 = (int)((buffer[offset] & 0xFF));
		int src1 = (int)((buffer[offset + 1]) & 0xFF) << 8;
    
		int conv = ( (src0 | src1) & 0xFFFF );
	
		return conv;
	}

	public static long GetIntFromByteArray(byte[] buffer, int offset)
	{  
		long src0 = (long)((buffer[offset] & 0xFF));
		long src1 = (long)((buffer[offset + 1]) & 0xFF) << 8;
		long src2 = (long)((buffer[offset + 2]) & 0xFF) << 16;
		long src3 = (long)((buffer[offset + 3]) & 0xFF) << 24;
    
		// The int literal widens to -1L, so this AND keeps all bits. The result stays between 0
		// and 4294967295 because each byte is masked before it is shifted.
		long conv = ( (src0 | src1 | src2 | src3) & 0xFFFFFFFF );
    
		return conv;
	}
 
	/**
	 * Replaces all current state. The list must hold the Everyone (S-1-1-0) and Anonymous
	 * (S-1-5-7) entries and an Owner and a Group entry, as get_AceList produces.
	 */
	public byte[] packSecDesc(List aces)  
  {
	  byte[] binBuf = null;
	 
		this.userace_list_to_desc(aces);
		
		binBuf =  this.desc_pack();
		
	  return binBuf;
  }
  
  public void userace_list_to_desc(List aceList)
  {    
    int ncount      = 0;
    int ncommon_user_count      = 0;
    int nmax_ace_count   = 0;
    int nace_count = 0;    

    revision = 1;
    type = (int)( ExchangeSecurityDescriptor.SEC_DES_FLAGS_DACL_PRESENT  |
                  ExchangeSecurityDescriptor.SEC_DES_FLAGS_SACL_AUTO_INHERIT |
                  ExchangeSecurityDescriptor.SEC_DES_FLAGS_SELF_RELATIVE); 
    padding = 0;

    off_dacl = ((long)0);
    off_sacl = ((long)0);
    off_grp_sid = ((long)0);
    off_owner_sid = ((long)0);

    dacl = null;
    sacl = null;
    owner_sid = null;   
    grp_sid = null;

    // Works on clones and leaves the caller's list unchanged. Anonymous and then Everyone are
    // moved to the end. If either one is missing, null is appended and the loop below fails on it.
    List change_list = this.list_adjust_order(aceList);
    
		ncount = change_list.size();
    // The Owner and Group entries produce no ACEs, so they are subtracted. The capacity assumes at
    // most four ACEs for each remaining entry, so 6 entries give 4 x 4 = 16 slots.
    ncommon_user_count = ncount - 2;
    nmax_ace_count = 4 * ncommon_user_count ;

    dacl = new ExchangeSecAcl( nmax_ace_count );
    
    nace_count = 0;

    List head = change_list;
    
    for(int i = 0; i < change_list.size(); i++)
    {
      ExchangeACE user_ace = (ExchangeACE)head.get(i);

      if( user_ace.getUserType() == ACE.UserType.USER )
      {          
        if( user_ace.getUserSid().compareTo("S-1-1-0") != 0 &&  
            user_ace.getUserSid().compareTo("S-1-5-7") != 0 )
        {
          // nace_count carries the next free ACE slot through every add call.
          nace_count = dacl.add_aces( user_ace, nace_count ) ;
        }
        else if( user_ace.getUserSid().compareTo("S-1-1-0") == 0 )
        {   // for the global sid adjust the global user flag and fill in defaults
            // Everyone goes through the default-user path instead of the plain add_aces used for
            // other users and for Anonymous.
            nace_count = dacl.default_user_add_aces( user_ace, nace_count );
        }
        else if( user_ace.getUserSid().compareTo("S-1-5-7") == 0 )
        {
          nace_count= dacl.add_aces( user_ace, nace_count ) ;
        }
      }
      else if( "Owner".compareTo(user_ace.getUserName()) == 0)
      {     
        owner_sid = new ExchangeSid();
        owner_sid.string_to_sid( user_ace.getUserSid() );
      }       
      else if( "Group".compareTo(user_ace.getUserName()) == 0)
      {    
        grp_sid = new ExchangeSid();
        grp_sid.string_to_sid( user_ace.getUserSid() );
      }
    } 

    off_sacl = ((long)0);
    // 20 is the descriptor header size: revision 1 + padding 1 + type 2 + four 4-byte offsets. All
    // offsets count from the start of the descriptor, not from the start of the buffer, which adds
    // the 8-byte prefix.
    off_dacl = off_sacl + 20; // size of the descriptor header
    off_owner_sid = off_dacl + dacl.get_size();    
    // A SID takes 8 bytes plus 4 per sub-authority, so with 5 sub-authorities the group SID starts
    // 28 bytes after the owner SID. This line needs an Owner entry in the list; without one,
    // owner_sid is null here.
    off_grp_sid = off_owner_sid + (4 * owner_sid.get_num_auths()) + ExchangeSecurityDescriptor.SID_MIN_LENGTH ;   
    
  }
  
  private List list_adjust_order(List list)
  {
    ExchangeACE anonymous_user = null;
    ExchangeACE default_user = null;
    ExchangeACE tmp_user;
		List head = list;
		List head_new = new ArrayList();

    for(int i = 0; i < head.size(); i++)
    {
      ExchangeACE user = (ExchangeACE)head.get( i );
			head.size();
      String str = user.getUserSid();
     
      if (str.compareTo("S-1-5-7") == 0) 
      {  // leave out dummy entry, and set default
        anonymous_user = (ExchangeACE)user.clone();
      }      
      else if (str.compareTo("S-1-1-0") == 0) 
      {  // leave out dummy entry, and set default
        default_user = (ExchangeACE)user.clone();
      }
      else 
      {
        tmp_user = (ExchangeACE)user.clone();
        
        head_new.add(tmp_user);        
      }
    }//for()
    
    head_new.add(anonymous_user);    
		head_new.add(default_user);    
		
		return head_new;
  }//list_adjust_order()
  
	private byte[] desc_pack()
	{ 
		int pos = 0;
		int i = 0;
		// Fixed 65535-byte scratch buffer. A descriptor longer than that throws
		// ArrayIndexOutOfBoundsException, and the result is trimmed to the written length below.
		byte[] buffer = new byte[65535];
		buffer.toString();
		
		// An 8-byte prefix comes before the descriptor: 0x08, 0x00, 0x04, 0x00 and then four zero
		// bytes. parseSecDesc reads the header from index 8 onward, so the two methods depend on
		// this prefix staying 8 bytes long.
		buffer[pos++] = 0x08;   //buflen;
    buffer[pos++] = 0x00;
    buffer[pos++] = 0x04;   //property;
    buffer[pos++] = 0x00;
    pos+=4;
    buffer[pos++] = (byte)revision;  
    buffer[pos++] = (byte)padding; 
    
    buffer[pos++] = (byte)(type & 0x000000FF);
    buffer[pos++] = (byte)((type & 0x0000FF00) >> 8 )	;
   
    buffer[pos++] = (byte)((off_owner_sid) & 0x000000FF)			;
    buffer[pos++] = (byte)(((off_owner_sid) & 0x0000FF00) >> 8 );
    buffer[pos++] = (byte)(((off_owner_sid) & 0x00FF0000) >> 16);
    buffer[pos++] = (byte)(((off_owner_sid) & 0xFF000000) >> 24);

    buffer[pos++] = (byte)((off_grp_sid) & 0x000000FF)				;
    buffer[pos++] = (byte)(((off_grp_sid) & 0x0000FF00) >> 8);
    buffer[pos++] = (byte)(((off_grp_sid) & 0x00FF0000) >> 16);
    buffer[pos++] = (byte)(((off_grp_sid) & 0xFF000000) >> 24);

    buffer[pos++] = (byte)((off_sacl) & 0x000000FF)				;
    buffer[pos++] = (byte)(((off_sacl) & 0x0000FF00) >> 8);
    buffer[pos++] = (byte)(((off_sacl) & 0x00FF0000) >> 16);
    buffer[pos++] = (byte)(((off_sacl) & 0xFF000000) >> 24);

    buffer[pos++] = (byte)((off_dacl) & 0x000000FF)				;
    buffer[pos++] = (byte)(((off_dacl) & 0x0000FF00) >> 8);
    buffer[pos++] = (byte)(((off_dacl) & 0x00FF0000) >> 16);
    buffer[pos++] = (byte)(((off_dacl) & 0xFF000000) >> 24);

    int buffer_size = 0;
    // SACL, if present
    if ((off_sacl) != ((long)0)) 
    {
      // After userace_list_to_desc, off_sacl is always 0, so packSecDesc never writes a SACL.
      buffer_size = sacl.serialize_sec_acl_to_buffer(buffer, pos);
      pos += buffer_size;
    }

    // DACL, if present
    if ((off_dacl) != ((long)0)) 
    {
      buffer_size = dacl.serialize_sec_acl_to_buffer(buffer, pos);
      pos += buffer_size;
    }
    
    buffer_size = owner_sid.serialize_sid_to_buffer(buffer, pos); 
    pos += buffer_size;

    buffer_size = grp_sid.serialize_sid_to_buffer(buffer, pos);
    pos += buffer_size;

    int size = pos;
    byte[] real_buffer = new byte[size];

    for(i = 0; i < size; i++) real_buffer[i] = buffer[i];

    return real_buffer;
	}
}
