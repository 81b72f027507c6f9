package org.pelrarix.groupware.glow.contact;

import java.util.List;

import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * A group is a ContactItem whose member operations go to its own _folder. The members are that
 * folder's contacts. Adding or removing a member adds or deletes the contact in that folder.
 */
public class ContactGroup extends ContactItem implements Cloneable
{
    private ContactFolder _folder;
    
    public ContactGroup()
    {
        super();
    }
    
    public ContactGroup(String id, ContactFolder folder)
    {
        super(id, folder);
        _folder = folder;
    }
    
    /**
     * Get group contact.
     *
     * @return the group contact
     */
    public ContactItem getContact()
    {
        // The group is itself the contact, so this returns this object.
        return this;
    }
    
    /**
     * Get the type of this Item.
     *
     * @return ContactItem.GROUP
     */
    public int getItemType()
    {
        return GROUP;
    }
    
    /**
     * Get contact folder.
     *
     * @return the contact folder
     */
    public ContactFolder getContactFolder()
    {
        return _folder;
    }
    
    /**
     * Get group members.
     *
     * @return a list of members
     */
    public List<ContactItem> getMembers()
    {
        try
        {
            // Returns every contact in the folder. A ServiceException is swallowed and becomes
            // null, so callers must handle a null list.
            return _folder.getContactItems();
        }
        catch(ServiceException e)
        {
            return null;
        }
    }
    
    /**
     * add a new member to this group.
     *
     * @param contact the new member
     */
    public void addMember(ContactItem contact) throws ServiceException
    {
        _folder.addContact(contact);
    }
    
    /**
     * remove a member from this group.
     *
     * @param contact the member to remove
     */
    public void removeMember(ContactItem contact) throws ServiceException
    {
        _folder.deleteContact(contact);
    }
    
    /**
     * get the group name.
     *
     * @return String the group name
     */
    public String getGroupName()
    {
        // The group name is the folder id, not a separate field on the group.
        return _folder.getContactFolderID();
    }
    
    /**
     * set the group name .
     *
     * @param groupName the group name
     */
    public void setGroupName(String groupName)
    {
        _folder.setID(groupName);
    }
}
