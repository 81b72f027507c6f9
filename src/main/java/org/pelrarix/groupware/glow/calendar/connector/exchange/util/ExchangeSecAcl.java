/*
 * Models a binary access control list: an 8-byte header (revision, padding, little-endian size and
 * entry count, padding) followed by a fixed pool of entry objects. A list is either read back from
 * bytes through setAclHeader and add_ace_from_buf, or built by add_aces and default_user_add_aces,
 * which fill pool slots and, through acl_add_ace, grow num_aces and size together.
 * serialize_sec_acl_to_buffer then writes the header and the first num_aces entries.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeACE;

public class ExchangeSecAcl {
	private byte  revision ;
	private byte  padding1;
	private int   size      ;
	private int   num_aces  ;
	private short padding2  ;
	private ExchangeSecAce[] ace;
	
	public ExchangeSecAcl(int ace_nums) {
		super();
		this.revision = 2;
		this.padding1 = 0;
		// The size starts at 8, the header length, so each accepted entry's size is added on top
		// of it.
		this.size     = 1 + 1 + 2 + 2 + 2;
		this.num_aces = 0;
		this.padding2 = 0;
		
		// The pool holds ace_nums slots, but num_aces counts only the entries accepted so far and
		// stays 0 until acl_add_ace or a setter changes it.
		this.ace = new ExchangeSecAce[ace_nums];
		for(int i = 0; i < ace_nums; i++){
			this.ace[i] = new ExchangeSecAce();
		}
	}
	
	
	public byte get_revision() {
		return this.revision;
	}
	public void set_revision(byte revision) {
		this.revision = revision;
	}
	
	public byte get_padding1() {
		return this.padding1;
	}
	public void set_padding1(byte padding1) {
		this.padding1 = padding1;
	}
	
	public int get_size() {
		return this.size;
	}
	public void set_size(int size) {
		this.size = size;
	}
	
	public int get_num_aces() {
		return this.num_aces;
	}
	public void set_num_aces(int num_aces) {
		this.num_aces = num_aces;
	}

	public short get_padding2() {
		return padding2;
	}
	public void set_padding2(short padding2) {
		this.padding2 = padding2;
	}

	/**
	 * Reads one entry at offset: type byte, flags byte, a 16-bit size at +2, a 32-bit access mask
	 * at +4, and the SID from +8. It does not change num_aces or size, which come from
	 * setAclHeader.
	 */
	public void add_ace_from_buf(int num, byte[] buffer, int offset, int length)
	{
		this.ace[num].set_type(buffer[offset]);
		this.ace[num].set_flags((short)buffer[offset + 1]);
		this.ace[num].set_size(ExchangeSecurityDescriptor.GetShortFromByteArray(buffer, offset + 2));
		this.ace[num].set_access_info(ExchangeSecurityDescriptor.GetIntFromByteArray(buffer, offset + 4));
		this.ace[num].set_usersid(buffer, offset + 8);
	}

	public ExchangeSecAce get_ace(int num) {
		return ace[num];
	}

	public void setAclHeader(byte[] body, int offset) {
		this.set_revision(body[offset]);
		this.set_padding1(body[offset + 1]);
		this.set_size(ExchangeSecurityDescriptor.GetShortFromByteArray(body, offset + 2));
		this.set_num_aces(ExchangeSecurityDescriptor.GetShortFromByteArray(body, offset + 4));
		this.set_padding2((short)ExchangeSecurityDescriptor.GetShortFromByteArray(body, offset + 6));
	}
	
	
	/**
	 * Fills up to four slots starting at count, with flag 9 and then flag 2, each in a dir and a
	 * file variant. Each entry's inherited flag comes from one bit of the user flag (0x1, 0x10,
	 * 0x100, 0x1000). An entry whose access mask is zero stays uncounted and its slot is reused by
	 * the next one. Returns the next free slot, e.g. count 3 with all four masks nonzero gives 7.
	 * The pool needs at least count+4 slots.
	 */
	public int add_aces(ExchangeACE acl, int count) {
		boolean flag = false;
		int nace_count = count;

		//local dir acl
		flag = (acl.getUserFlag().get_value() & 0x1) == (short)0x1;
		ExchangeSecAce sec_ace = this.get_ace(nace_count);
		sec_ace.set_information(true, flag, (short)9, acl.getPermission(), acl.getUserSid());
		if(sec_ace.get_access_info() != 0){
			acl_add_ace(sec_ace);
			nace_count++;
		}

		//local file acl
		flag = (acl.getUserFlag().get_value() & 0x10) == 0x10;
		sec_ace = this.get_ace(nace_count);
		sec_ace.set_information(false, flag, (short)9, acl.getPermission(), acl.getUserSid());
		if(sec_ace.get_access_info() != 0L){
			acl_add_ace(sec_ace);
			nace_count++;
		}

		//sub dir acl
		flag = (acl.getUserFlag().get_value() & 0x100) == 0x100;
		sec_ace = this.get_ace(nace_count);
		sec_ace.set_information(true, flag, (short)2, acl.getPermission(), acl.getUserSid());
		if(sec_ace.get_access_info() != 0L){
			acl_add_ace(sec_ace);
			nace_count++;
		}

		//sub file acl
		flag = (acl.getUserFlag().get_value() & 0x1000) == 0x1000;
		sec_ace = this.get_ace(nace_count);
		sec_ace.set_information(false, flag, (short)2, acl.getPermission(), acl.getUserSid());
		if(sec_ace.get_access_info() != 0L){
			acl_add_ace(sec_ace);
			nace_count++;
		}

		count = nace_count;
		return count;
	}
	
/**
 * Same pattern with two entries, flag 2 (bit 0x100) then flag 9 (bit 0x1), set up field by field.
 * set_size runs before the mask check so that an accepted entry carries its size into acl_add_ace.
 */
public int default_user_add_aces(ExchangeACE acl, int count) {
		
		
		int nace_count = count;

		ExchangeSecAce sec_ace = this.ace[nace_count];
		sec_ace.initialize_type(true);
		boolean valueOfInherited = ((acl.getUserFlag().get_value() & 0x100) == 0x100);
		short valueOfFlag = (short) 2;
		sec_ace.initialize_flags(valueOfInherited, valueOfFlag);
		sec_ace.ace_set_sid(acl.getUserSid());
		sec_ace.set_permission(acl.getPermission());
		sec_ace.set_size();

		if (sec_ace.get_access_info() != 0) {
			acl_add_ace(sec_ace);
			nace_count++;
		}

		sec_ace = this.ace[nace_count];
		sec_ace.initialize_type(true);
		valueOfInherited = ((acl.getUserFlag().get_value() & 0x1) == 0x1);
		valueOfFlag = (short) 9;
		sec_ace.initialize_flags(valueOfInherited, valueOfFlag);
		sec_ace.ace_set_sid(acl.getUserSid());
		sec_ace.set_permission(acl.getPermission());
		sec_ace.set_size();

		if (sec_ace.get_access_info() != 0) {
			acl_add_ace(sec_ace);
			nace_count++;
		}

		count = nace_count;
		return count;
	}
	
	private void acl_add_ace(ExchangeSecAce ace)
	{
		this.num_aces++;
		this.size += ace.get_size();
	}

	/**
	 * Multi-byte fields are written low byte first, and only the low 16 bits of size and num_aces
	 * are kept, e.g. size 0x0124 gives 0x24, 0x01. Returns the number of bytes written.
	 */
	public int serialize_sec_acl_to_buffer(byte[] fill_buffer, int offset) {
		int fill_off = offset;
		int ace_size = 0;
		
		fill_buffer[fill_off++] = this.revision;
		fill_buffer[fill_off++] = this.padding1;
		fill_buffer[fill_off++] = (byte) ( this.size & 0xff );
		fill_buffer[fill_off++] = (byte) (( this.size & 0xff00 ) >> 8 );
		fill_buffer[fill_off++] = (byte) ( this.num_aces & 0xff );
		fill_buffer[fill_off++] = (byte) (( this.num_aces & 0xff00 ) >> 8 );
		fill_buffer[fill_off++] = (byte) ( this.padding2 & 0xff);
		fill_buffer[fill_off++] = (byte) (( this.padding2 & 0xff00 )>> 8);
		
		// Entries are written back to back from slot 0. This works because rejected entries never
		// leave gaps in the pool.
		for(int i = 0; i < this.num_aces; i++){
			ace_size = this.ace[i].serialize_sec_ace_to_buffer(fill_buffer, fill_off);
			fill_off += ace_size;
		}
		return fill_off - offset;
	}

	public void dumpSecAcl()
	{
		for(int i = 0; i < this.num_aces; i++){
			System.out.println("ace[" + i + "]");
			this.ace[i].dumpSecAce();
		}
	}
}
