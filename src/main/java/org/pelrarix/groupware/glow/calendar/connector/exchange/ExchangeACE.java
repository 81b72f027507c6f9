package org.pelrarix.groupware.glow.calendar.connector.exchange;

import org.pelrarix.groupware.glow.common.service.ACE;

/**
 * Exchange backend assists acl processing.
 */
public class ExchangeACE extends ACE {
	/**
	 * The full rights in Exchange. Fine grained: create, edit, delete, visible,
	 * etc.
	 */
	public static final long USER_RIGHT_NONE = 0x00000000L;
	/**
	 * Single-bit flags; the composite and role constants below are ORs of them. For example,
	 * USER_RIGHT_OBJECT_ALL 0x3C4 = CREATESUBFOLDER 0x4 | EDITOWN 0x40 | EDITALL 0x80 | DELETEOWN
	 * 0x100 | DELETEALL 0x200, and USER_RIGHT_CONTAINER_ALL 0x3D = CREATEITEMS 0x1 |
	 * CREATESUBFOLDER 0x4 | FOLDEROWNER 0x8 | FOLDERCONTACT 0x10 | FOLDERVISIBLE 0x20.
	 */
	public static final long USER_RIGHT_CREATEITEMS = 0x00000001L;
	public static final long USER_RIGHT_READITEMS = 0x00000002L;
	public static final long USER_RIGHT_CREATESUBFOLDER = 0x00000004L;
	public static final long USER_RIGHT_FOLDEROWNER = 0x00000008L;
	public static final long USER_RIGHT_FOLDERCONTACT = 0x00000010L;
	public static final long USER_RIGHT_FOLDERVISIBLE = 0x00000020L;
	public static final long USER_RIGHT_EDITOWN = 0x00000040L;
	public static final long USER_RIGHT_EDITALL = 0x00000080L;
	public static final long USER_RIGHT_DELETEOWN = 0x00000100L;
	public static final long USER_RIGHT_DELETEALL = 0x00000200L;

	/** The rights containing object placed. Hex 000003C4. */
	public static final long USER_RIGHT_OBJECT_ALL = 0x000003C4L;

	/** The rights containing folder placed. Hex 0000003D. */
	public static final long USER_RIGHT_CONTAINER_ALL = 0x0000003DL;

	/** Fine grain MAPI access rights in Exchange. */
	public static final long MAPI_ACCESS_MODIFY = 0x00000001L;
	public static final long MAPI_ACCESS_READ = 0x00000002L;
	public static final long MAPI_ACCESS_DELETE = 0x00000004L;
	public static final long MAPI_ACCESS_CREATE_HIERARCHY = 0x00000008L;
	public static final long MAPI_ACCESS_CREATE_CONTENTS = 0x00000010L;
	public static final long MAPI_ACCESS_CREATE_ASSOCIATED = 0x00000020L;

	/** ACL privilege values. */
	public static final long USER_CAN_READ = MAPI_ACCESS_READ;
	/**
	 * This ORs to 0x3D, which is every MAPI access bit except read, so write does not include
	 * read.
	 */
	public static final long USER_CAN_WRITE = MAPI_ACCESS_MODIFY
			| MAPI_ACCESS_DELETE | MAPI_ACCESS_CREATE_HIERARCHY
			| MAPI_ACCESS_CREATE_CONTENTS | MAPI_ACCESS_CREATE_ASSOCIATED;

	public static final long USER_RIGHT_ROLE_NONE = 0x00000000L;

	/** Exchange share roles - additional rights */
	public static final long USER_RIGHT_ROLE_OWNER = 0x0000028FL;
	/**
	 * Each role is an OR of the USER_RIGHT_ bits above. Owner 0x28F =
	 * CREATEITEMS|READITEMS|CREATESUBFOLDER|FOLDEROWNER|EDITALL|DELETEALL. This role drops
	 * FOLDEROWNER, and Editor also drops CREATESUBFOLDER. Author 0x143 =
	 * CREATEITEMS|READITEMS|EDITOWN|DELETEOWN. Publishing_Author adds CREATESUBFOLDER to it, and
	 * NoneEditing_Author drops EDITOWN from it.
	 */
	public static final long USER_RIGHT_ROLE_PUBLISHING_EDITOR = 0x00000287L;
	public static final long USER_RIGHT_ROLE_EDITOR = 0x00000283L;
	public static final long USER_RIGHT_ROLE_PUBLISHING_AUTHOR = 0x00000147L;
	public static final long USER_RIGHT_ROLE_AUTHOR = 0x00000143L;
	public static final long USER_RIGHT_ROLE_NONEEDITING_AUTHOR = 0x00000103L;
	public static final long USER_RIGHT_ROLE_REVIEWER = 0x00000002L;
	public static final long USER_RIGHT_ROLE_CONTRIBUTOR = 0x00000001L;

	/**
	 * Same order as the User_Role declaration, so roles[i] equals User_Role.values()[i]. The first
	 * eight also follow the order of the role constants above.
	 */
	public static final User_Role roles[] = { User_Role.Owner,
			User_Role.Publishing_Editor, User_Role.Editor,
			User_Role.Publishing_Author, User_Role.Author,
			User_Role.NoneEditing_Author, User_Role.Reviewer,
			User_Role.Contributor, User_Role.None, User_Role.Custom };

	/**
	 * Custom is the only role with no USER_RIGHT_ROLE_ value.
	 */
	public enum User_Role {
		Owner, Publishing_Editor, Editor, Publishing_Author, Author, NoneEditing_Author, Reviewer, Contributor, None, Custom
	};

	/**
	 * Exchange specific security ID - assist complex search query.<br>
	 * Need a mapping between sid and userName for synchronization with other
	 * backend.
	 * <p>
	 * TODO Sid can include group mode besides user mode.
	 */
	private String _userSid;

	/**
	 * Private flag
	 */
	private UserFlag _userFlag;

	public ExchangeACE() {
	}

	/**
	 * Entries built here start with the container flag. The no-argument constructor leaves the
	 * flag null until setUserFlag is called.
	 */
	public ExchangeACE(String user, String sid, UserType type, int permission) {
		_userName = user;
		_userSid = sid;
		_permission = permission;
		_userType = type;
		setUserFlag(UserFlag.container);
	}

	public static class UserFlag {
		/**
		 * Only Container content
		 */
		public static final UserFlag Inherit = new UserFlag(0);
		/**
		 * Container and items content
		 */
		public static final UserFlag container = new UserFlag(1);

		private int value;

		private UserFlag(int x) {
			value = x;
		}

		public int get_value() {
			return value;
		}

		/**
		 * Inherit and container are shared static instances, so this changes the value for every
		 * ACE holding that flag.
		 */
		public void set_value(int x) {
			value = x;
		}
	}

	/**
	 * Set user flag, inherit rights, etc.
	 * 
	 * @param userFlag
	 *            The UserFlag value
	 */
	public void setUserFlag(UserFlag userFlag) {
		this._userFlag = userFlag;
	}

	/**
	 * Get user flag.
	 * 
	 * @return userFlag
	 */
	public UserFlag getUserFlag() {
		return _userFlag;
	}

	/**
	 * Set the user security id on Exchange server.
	 * 
	 * @param userSid
	 *            the userSid to set
	 */
	public void setUserSid(String userSid) {
		this._userSid = userSid;
	}

	/**
	 * Get the user security id on Exchange server.
	 * 
	 * @return the userSid
	 */
	public String getUserSid() {
		return _userSid;
	}

	/**
	 * Get a duplicated object.
	 * 
	 * @return A new Ace
	 */
	@Override
	public ACE clone() {
		ExchangeACE newAce = new ExchangeACE();
		newAce.setUserSid(_userSid);
		// The flag is shared, not copied, so set_value on it is seen by both the original and the
		// clone.
		newAce.setUserFlag(_userFlag);

		// Set other properties
		newAce.setUserName(_userName);
		newAce.setUserType(_userType);
		newAce.setPermission(_permission);
		return newAce;
	}
}
