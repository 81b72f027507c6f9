/*
 * Models one access-control entry for a calendar connector: a user or all users, a scope, a bit
 * set of permissions and whether the entry grants or denies them. hasRight tests a request against
 * an entry, merge combines entries that differ only in bits, and merge_acls builds a combined
 * list. Equality and hashing ignore the user name for all-users entries.
 */
package org.pelrarix.groupware.glow.calendar.connector.socs;

import java.util.ArrayList;
import java.util.List;

import org.pelrarix.groupware.glow.common.service.ACE;

/**
 * ACE used by the SOCS calendar connector.
 *
 */
public class SOCSACE extends ACE {

	public enum Operation {GRANT, DENY}
	public enum Context {ENTIRE_FOLDER, ITEMS, PROPERTIES}

	/**
	 * Permissions are single bits so several fit in one int and are tested with AND.
	 */
	public static final int PERMISSION_NONE = 0,
						    PERMISSION_READ = 1,
						    PERMISSION_WRITE = 2,
						    PERMISSION_DELETE = 4,
		                    PERMISSION_FREEBUSY = 8,
		                    PERMISSION_INVITE = 16;

	/**
	 * Masks are ORs of those bits: FOLDER_MASK is 1|8|16 = 25, ITEMS_MASK is 6, PROP_MASK is 1.
	 */
	public static final int FOLDER_MASK = PERMISSION_READ |
		                                  PERMISSION_FREEBUSY |
		                                  PERMISSION_INVITE;

	public static final int ITEMS_MASK = PERMISSION_WRITE | PERMISSION_DELETE;
	public static final int PROP_MASK = PERMISSION_READ;

	private Operation _operation;
	private Context   _context;

	/**
	 * Defaults to a USER entry that grants nothing over the entire folder; no user name is set
	 * here.
	 */
	SOCSACE() {
		_userType = UserType.USER;
		_context = Context.ENTIRE_FOLDER;
		_permission = PERMISSION_NONE;
		_operation = Operation.GRANT;
	}

	public SOCSACE(UserType user_type, String uid, Context context, int perm, Operation op) {
		_userType = user_type;
		_userName = uid;
		_context = context;
		_permission = perm;
		_operation = op;
	}

	public void setContext(Context context) { _context = context; }
	public Context getContext() { return _context; }

	public void setOperation(Operation op) { _operation = op; }
	public Operation getOperation() { return _operation; }

	/**
	 * @return 0 if this entry does not apply, 1 if it grants the
	 *         permission, -1 if it denies it
	 */
	public int hasRight(String user, Context context, int permission) {
		// An entry applies only if it names this user or covers all users, its scope is the whole
		// folder or the asked one, and it shares a bit with the asked permission.
		if ((_userType != UserType.ALL_USERS) && !_userName.equals(user)) {
			return 0;
		}

		if ((_context != Context.ENTIRE_FOLDER) && (_context != context)) {
			return 0;
		}

		// Any overlap counts: asking 3 (READ|WRITE) of an entry holding 2 gives 2, so it applies.
		if ((_permission & permission) == 0) {
			return 0;
		}

		return (_operation == Operation.GRANT ? 1 : -1);
	}

	public void mergePermission(int permission) {
		_permission |= permission;
	}

	/**
	 * Bits are ORed only when everything else matches; false tells the caller to keep both
	 * entries.
	 */
	public boolean merge(SOCSACE ace) {
		if (equalsIgnorePermission(ace)) {
			mergePermission(ace.getPermission());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Merge the entries of all_user_acl that are not of user type USER
	 * with the entries in visible_acl.
	 * @param all_user_acl entries whose non-USER entries are kept
	 * @param visible_acl entries that are all added
	 * @return clones of the kept and added entries
	 */
	public SOCSACE[] merge_acls(SOCSACE[] all_user_acl, SOCSACE[] visible_acl) {
		List<ACE> new_acls = new ArrayList<ACE>();

		for (int i = 0; i < all_user_acl.length; ++i) {
			SOCSACE ace = all_user_acl[i];

			// USER entries from the first list are dropped, so per-user entries come only from
			// visible_acl.
			if (ace.getUserType() != UserType.USER) {
				new_acls.add(ace.clone());
			}
		}

		for (int i = 0; i < visible_acl.length; ++i) {
			ACE ace = visible_acl[i];

			new_acls.add(ace.clone());
		}

		SOCSACE[] ret_acls = new SOCSACE[new_acls.size()];

		new_acls.toArray(ret_acls);

		return ret_acls;
	}

	public boolean equalsIgnorePermission(SOCSACE ace) {
		if (_userType != ace._userType) return false;
		// Names are compared only for USER entries.
		if (_userType == ACE.UserType.USER &&
			!_userName.equals(ace._userName))  return false;

		return (_context == ace._context) && (_operation == ace._operation);
	}

	@Override
	public ACE clone() {
		return null;
	}

	@Override
	public int hashCode() {
		// The name is left out for all-users entries, matching equals.
		int nameHash = (_userType != UserType.ALL_USERS && _userName != null) ? _userName.hashCode() : 0;
		return nameHash + _userType.hashCode()
		       + _context.hashCode() + _operation.hashCode() + _permission;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof SOCSACE)) return false;
		SOCSACE ace = (SOCSACE)obj;
		boolean b = (_userType == ace._userType) && (_context == ace._context) && (_permission == ace._permission) && (_operation == ace._operation);
		if (!b) return false;

		if (_userType == UserType.ALL_USERS) return true;

		// A null name equals only another null name.
		if (_userName == null) return ace._userName == null;
		return _userName.equals(ace._userName);
	}
}
