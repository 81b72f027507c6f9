/*
 * Holds one set of Exchange folder permission flags (create, read, subfolders, owner, contact,
 * visible, plus edit and delete scope) and converts it to and from an integer bit mask. It also
 * maps that mask to a named role and back. The shared instance comes from getInstance, which
 * clears every flag on each call, so a caller fills it with parsePermission or the setters and
 * then reads it back or calls packPermission. Role display names live in a static map filled once
 * from module resources, in the same order as ExchangeACE.roles. The SID lookup resolves a user
 * name through an LDAP contact search.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;

import java.util.Enumeration;
import java.util.HashMap;

import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeACE;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeACE.User_Role;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeSid;
import org.pelrarix.groupware.glow.contact.ContactItem;
import org.pelrarix.groupware.glow.contact.connector.ldap.LdapContactFolder;

class ExchangePermissionUtil {

    /**
     * Scope of the edit or delete right: no items, only the user's own items, or all items.
     */
    public static enum UpdateItemsRight {
        None, Own, All;
    }

    private boolean _createItems;

    private boolean _readItems;

    private boolean _createSubFolders;

    private boolean _folderOwner;

    private boolean _folderContact;

    private boolean _folderVisible;

    private UpdateItemsRight _editItems;

    private UpdateItemsRight _deleteItems;

    /**
     * Static, and filled only once, by initRoleMap on the first getInstance call, so getRoleName
     * returns null before that call.
     */
    private static HashMap<User_Role, String> _roleMap = new HashMap<User_Role, String>();

    /**
     * One instance is shared by every caller, and each getInstance call resets its flags, so
     * callers whose uses overlap will overwrite each other's state.
     */
    private static ExchangePermissionUtil INSTANCE = null;

    private ExchangePermissionUtil() {
        init();
    }

    private void init() {
        _createItems = false;
        _readItems = false;
        _createSubFolders = false;
        _folderOwner = false;
        _folderContact = false;
        _folderVisible = false;
        _editItems = UpdateItemsRight.None;
        _deleteItems = UpdateItemsRight.None;
    }

    private void initRoleMap() {
        Module module = CalendarController.getCalendarController();
        // Pairs by index with ExchangeACE.roles, so the resource array must have at least as many
        // entries and be in the same order.
        String[] roles = (String[]) module.getResourceAsObject("exchange.permission.roles");
        for (int index = 0; index < ExchangeACE.roles.length; index++) {
            _roleMap.put(ExchangeACE.roles[index], roles[index]);
        }
    }

    public static ExchangePermissionUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExchangePermissionUtil();
            INSTANCE.initRoleMap();
        }
        // Runs on every call and not just the first, because parsePermission only sets flags and
        // never clears them; without this reset, flags from an earlier mask would carry over.
        INSTANCE.init();

        return INSTANCE;
    }

    public static String getRoleName(User_Role role) {
        return _roleMap.get(role);
    }

    public boolean getCreateItems() {
        return _createItems;
    }

    public void setCreateItems(boolean val) {
        _createItems = val;
    }

    public boolean getReadItems() {
        return _readItems;
    }

    public void setReadItems(boolean val) {
        _readItems = val;
    }

    public boolean getCreateSubFolders() {
        return _createSubFolders;
    }

    public void setCreateSubFolders(boolean val) {
        _createSubFolders = val;
    }

    public boolean getFolderOwner() {
        return _folderOwner;
    }

    public void setFolderOwner(boolean val) {
        _folderOwner = val;
    }

    public boolean getFolderContact() {
        return _folderContact;
    }

    public void setFolderContact(boolean val) {
        _folderContact = val;
    }

    public boolean getFolderVisible() {
        return _folderVisible;
    }

    public void setFolderVisible(boolean val) {
        _folderVisible = val;
    }

    public UpdateItemsRight getEditItems() {
        return _editItems;
    }

    public void setEditItems(UpdateItemsRight val) {
        _editItems = val;
    }

    public UpdateItemsRight getDeleteItems() {
        return _deleteItems;
    }

    public void setDeleteItems(UpdateItemsRight val) {
        _deleteItems = val;
    }

    // Bits: 0x1 create items, 0x2 read items, 0x4 create subfolders, 0x8 folder owner,
    // 0x10 folder contact, 0x20 folder visible, 0x40/0x80 edit own/all, 0x100/0x200 delete own/all
    public void parsePermission(int permission) {
        // Masks are long literals, so the int argument is widened before the test; only the bits
        // listed above are read, and any other bit is ignored.
        if ((permission & 1L) == 1L) {
            _createItems = true;
        }

        if ((permission & 2L) == 2L) {
            _readItems = true;
        }

        if ((permission & 4L) == 4L) {
            _createSubFolders = true;
        }

        if ((permission & 8L) == 8L) {
            _folderOwner = true;
        }

        if ((permission & 0x10L) == 0x10L) {
            _folderContact = true;
        }

        if ((permission & 0x20L) == 0x20L) {
            _folderVisible = true;
        }

        if ((permission & 0x40L) == 0x40L) {
            _editItems = UpdateItemsRight.Own;
        }

        // This is tested after 0x40, so a mask that has both bits ends as All; the same holds for
        // the delete pair below.
        if ((permission & 0x80L) == 0x80L) {
            _editItems = UpdateItemsRight.All;
        }

        if ((permission & 0x100L) == 0x100L) {
            _deleteItems = UpdateItemsRight.Own;
        }

        if ((permission & 0x200L) == 0x200L) {
            _deleteItems = UpdateItemsRight.All;
        }
    }

    /**
     * Rebuilds the mask from the current flags. Parse followed by pack returns the same ten bits,
     * except where both own and all are set; then only the all bit comes back. For example, 0x2A3
     * parses to create, read, visible, edit All and delete All, and packs back to 0x2A3.
     */
    public int packPermission() {
        int permission_mask = 0;

        if (_createItems) {
            permission_mask |= 1;
        }

        if (_readItems) {
            permission_mask |= 2;
        }

        if (_createSubFolders) {
            permission_mask |= 4;
        }

        if (_folderOwner) {
            permission_mask |= 8;
        }

        if (_folderContact) {
            permission_mask |= 0x10;
        }

        if (_folderVisible) {
            permission_mask |= 0x20;
        }

        // None adds no bit; All and Own are exclusive values, so at most one bit of each pair is
        // set.
        if (_editItems.compareTo(UpdateItemsRight.All) == 0) {
            permission_mask |= 0x80;
        }

        if (_editItems.compareTo(UpdateItemsRight.Own) == 0) {
            permission_mask |= 0x40;
        }

        if (_deleteItems.compareTo(UpdateItemsRight.All) == 0) {
            permission_mask |= 0x200;
        }

        if (_deleteItems.compareTo(UpdateItemsRight.Own) == 0) {
            permission_mask |= 0x100;
        }

        return permission_mask;
    }

    /**
     * Any mask that does not exactly match one of the listed values after masking falls to Custom.
     * Example: Owner for an ordinary SID gives 703 from getPermissionByRole; clearing 0x10 and
     * 0x20 leaves 655, which maps back to Owner.
     */
    public static User_Role getRoleByPermission(long permission) {

        // folder contact and folder visible bits do not affect the role
        permission &= ~0x10L;
        permission &= ~0x20L;

        // The cast drops any bits above 32, so only the low word decides the role.
        switch ((int) permission) {
        case 0:
            return User_Role.None;
        case 1:
            return User_Role.Contributor;
        case 2:
            return User_Role.Reviewer;
        case 259:
            return User_Role.NoneEditing_Author;
        case 323:
            return User_Role.Author;
        case 327:
            return User_Role.Publishing_Author;
        case 643:
            return User_Role.Editor;
        case 647:
            return User_Role.Publishing_Editor;
        case 655:
            return User_Role.Owner;
        default:
            return User_Role.Custom;
        }
    }

    /**
     * Returns the mask that stands for a role. stringSid is read only in the Owner case, so it
     * must not be null there. None and Custom both give 0 before the visible bit is added.
     */
    public static int getPermissionByRole(String stringSid, User_Role role) {
        int permission = 0;
        switch (role) {
        case None:
            permission = 0;
            break;
        case Owner:
            permission = 655;
            // the Everyone and Anonymous SIDs never get the folder contact bit
            if (!stringSid.equalsIgnoreCase("S-1-1-0") && !stringSid.equalsIgnoreCase("S-1-5-7")) {
                permission |= 0x10;
            }
            break;
        case Editor:
            permission = 643;
            break;
        case Publishing_Editor:
            permission = 647;
            break;
        case Publishing_Author:
            permission = 327;
            break;
        case Author:
            permission = 323;
            break;
        case NoneEditing_Author:
            permission = 259;
            break;
        case Reviewer:
            permission = 2;
            break;
        case Contributor:
            permission = 1;
            break;
        case Custom:
            permission = 0;
            break;
        default:
            break;
        }

        // Added for every role, so the result always has the folder visible bit; Reviewer, for
        // example, gives 2 | 0x20 = 34.
        permission |= 0x20;

        return permission;
    }

    /**
     * Returns the string form of the Business SID from the first search hit that converts to a
     * non-null string. It returns null when nothing matches or when any step throws.
     */
    public static String getSidByUsername(LdapContactFolder folder, String searchStr) {
        String retStr = null;
        try {
            System.out.println("Test SimpleSearch:");
            Enumeration result = folder.simpleSearch(searchStr, 1);
            StringBuffer prtstrbuff = new StringBuffer();
            int i = 0;
            while (result.hasMoreElements()) {
                ContactItem item = (ContactItem) result.nextElement();
                ExchangeSid usrsid = new ExchangeSid();
                byte[] copy = item.getSID("Business");
                // The whole returned buffer is parsed from offset 0.
                usrsid.get_sid_from_buffer(copy, (int) 0);
                retStr = usrsid.sid_to_string();
                if (retStr != null) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing or malformed SID buffer, is logged here and turned
            // into a null result.
            e.printStackTrace();
            return null;
        }
        return retStr;
    }

}
