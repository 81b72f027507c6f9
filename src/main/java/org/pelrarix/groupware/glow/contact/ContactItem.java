package org.pelrarix.groupware.glow.contact;

import java.util.HashMap;

import org.pelrarix.groupware.glow.common.service.Folder;
import org.pelrarix.groupware.glow.common.service.Item;

/**
 * A contact holding name parts, per-type phone, electronic and postal parts, and a free-form
 * attribute map. The typed parts are keyed by BUSINESS, HOME or OTHERS. Setters drop any other
 * key, and getters return null for a key with no part.
 */
public class ContactItem implements Item, Cloneable
{
    public static final String TITLE          = "JobTitle";
    public static final String ROLE           = "JobRole";
    public static final String MANAGER        = "ManagerName";
    public static final String DEPARTMENT     = "Department";
    public static final String COMPANY        = "Company";
    public static final String BIRTH_YEAR     = "BirthYear";
    public static final String BIRTH_MONTH    = "BirthMonth";
    public static final String BIRTH_DAY      = "BirthDay";
    public static final String CUSTOM1        = "Custom1";
    public static final String CUSTOM2        = "Custom2";
    public static final String CUSTOM3        = "Custom3";
    public static final String CUSTOM4        = "Custom4";
    public static final String NOTES          = "Notes";

    /**
     * Item-type codes shared with ContactFolder. createContact(int) maps ITEM and GROUP to its
     * factories, and ContactFolder.getItemType returns FOLDER.
     */
    public static final int    ITEM            = 0;
    public static final int    GROUP          = 1;
    public static final int    FOLDER         = 2;

    /**
     * These are the only keys the typed setters accept. Matching uses compareTo, so it is
     * case-sensitive and "business" is rejected.
     */
    public static final String BUSINESS = "Business";
    public static final String OTHERS = "Others";
    public static final String HOME = "Home";

    /**
     * Owning folder. It stays null for an item built with ContactItem() until setContactFolder is
     * called.
     */
    private ContactFolder _folder;

    private String _contactID;

    private ContactPartName _contactName;
    /**
     * Each map holds at most one part per address type. A part is created on the first set for its
     * type and is never removed afterwards.
     */
    private HashMap<String, ContactPartElectronicAddress> _contactElectronicAddress;
    private HashMap<String, ContactPartPostalAddress> _contactPostalAddress;
    private HashMap<String, ContactPartPhone> _contactPhone;

    // contact attributes
    private HashMap<String, String> _contactAttrs=new HashMap<String, String>();

    public ContactItem(String id, ContactFolder folder)
    {
        // Runs the no-argument constructor first, so the part maps and the name part exist before
        // the id and folder are stored.
        this();
        _folder = folder;
        _contactID = id;
    }

    public ContactItem()
    {
        _contactPostalAddress = new HashMap<String, ContactPartPostalAddress>();
        _contactPhone = new HashMap<String, ContactPartPhone>();
        _contactElectronicAddress = new HashMap<String, ContactPartElectronicAddress>();

        // The name part is created here, so the name getters and setters never meet a null part
        // and take no type key.
        _contactName = new ContactPartName();
    }

    /**
     * get the contact attribute.
     *
     * @param attr the attribute whose value will be retrieved. such ContactItem.TITLE
     * @return String attribute's value
     */
    public String getContactAttribute(String attr)
    {
        return _contactAttrs.get(attr);
    }

    /**
     * set the attribute value by given attribute id.
     *
     * @param attr attribute id, such as ContactItem.TITLE
     * @param val the attribute value
     */
    public void setContactAttribute(String attr, String val)
    {
        // setContactAttribute, setProperty and setProperties all write this one map. A value set
        // through one is read back through getContactAttribute or getProperty under the same key,
        // and a repeated key replaces the earlier value.
        _contactAttrs.put(attr, val);
    }

    /**
     * set the property value by given property id.
     *
     * @param propId property id, such as ContactItem.TITLE
     */
    public void setProperty(String propId, String propVal)
    {
        _contactAttrs.put(propId, propVal);
    }

    /**
     * set the properties
     *
     * @param props properties
     */
    public void setProperties(HashMap props)
    {
        // Keys present in props overwrite existing values; keys absent from props are kept.
        _contactAttrs.putAll(props);
    }

    /**
     * Retrieve a custom property by lable.
     *
     * @param propId the property lable.
     */
    public Object getProperty(String propId)
    {
        // Reads the same map as getContactAttribute, typed as Object.
        return _contactAttrs.get(propId);
    }

    /**
     * Retrieve the custom properties.
     *
     * @return the properties.
     */
    public HashMap getProperties()
    {
        // Returns the live map, not a copy, so changes made by the caller change this contact.
        return _contactAttrs;
    }



    public void setContactFolder(ContactFolder folder)
    {
        _folder = folder;
    }

    public ContactFolder getContactFolder()
    {
        return _folder;
    }

    /**
     * get the contact's phone number
     *
     * @param phoneNumberType the phone number type
     * @return the contact's phone number base on the given type
     */
    public String getPhoneNumber(String phoneNumberType)
    {
        // Any key is accepted. A type never set, or not one of the three accepted keys, returns
        // null.
        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            return tempPhone.getPhoneNumber();
        }

        return null;
    }

    /**
     * set the phone number
     *
     * @param phoneNumberType the phone number type
     * @param tel the contact's new phone number
     */
    public void setPhoneNumber(String phoneNumberType, String tel)
    {
        // Only BUSINESS, HOME and OTHERS pass; any other type is dropped without error. A null
        // type throws NullPointerException because compareTo is called on it.
        if ((0 != phoneNumberType.compareTo(BUSINESS)) && (0 != phoneNumberType.compareTo(HOME)) &&
            (0 != phoneNumberType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            tempPhone.setPhoneNumber(tel);
        }
        else
        {
            // The first write for this type creates the phone part. That part also holds mobile,
            // fax and pager, so the other phone setters for the same type update this same object.
            ContactPartPhone newContactPartPhone = new ContactPartPhone();
            _contactPhone.put(phoneNumberType, newContactPartPhone);

            tempPhone = _contactPhone.get(phoneNumberType);
            if (tempPhone != null)
            {
                tempPhone.setPhoneNumber(tel);
            }
        }
    }

    /**
     * get the mobile of the contact.
     *
     * @param phoneNumberType the phone number type
     * @return String the contact's mobile
     */
    public String getMobile(String phoneNumberType)
    {
        // Returns null for a type that has no phone part yet.
        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            return tempPhone.getMobile();
        }

        return null;
    }

    /**
     * set the contact's mobile.
     *
     * @param phoneNumberType the phone number type
     * @param mobile the contact's new mobile
     */
    public void setMobile(String phoneNumberType, String mobile)
    {
        // Same type gate as setPhoneNumber: unknown types are ignored and a null type throws
        // NullPointerException.
        if ((0 != phoneNumberType.compareTo(BUSINESS)) && (0 != phoneNumberType.compareTo(HOME)) &&
            (0 != phoneNumberType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            tempPhone.setMobile(mobile);
        }
        else
        {
            // Shares the phone part with setPhoneNumber, setFaxNumber and setPager for this type.
            ContactPartPhone newContactPartPhone = new ContactPartPhone();
            _contactPhone.put(phoneNumberType, newContactPartPhone);

            tempPhone = _contactPhone.get(phoneNumberType);
            if (tempPhone != null)
            {
                tempPhone.setMobile(mobile);
            }
        }
    }

    /**
     * get the fax number of the contact
     *
     * @param phoneNumberType the phone number type
     * @return String return the contact's fax number
     */
    public String getFaxNumber(String phoneNumberType)
    {
        // Returns null when no phone part exists for the type.
        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            return tempPhone.getFaxNumber();
        }

        return null;
    }

    /**
     * set the contact's fax number.
     *
     * @param phoneNumberType the phone number type
     * @param fax the contact's new fax number
     */
    public void setFaxNumber(String phoneNumberType, String fax)
    {
        // Same type gate as setPhoneNumber.
        if ((0 != phoneNumberType.compareTo(BUSINESS)) && (0 != phoneNumberType.compareTo(HOME)) &&
            (0 != phoneNumberType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            tempPhone.setFaxNumber(fax);
        }
        else
        {
            // Creates the shared phone part if no other phone setter has created it for this type.
            ContactPartPhone newContactPartPhone = new ContactPartPhone();
            _contactPhone.put(phoneNumberType, newContactPartPhone);

            tempPhone = _contactPhone.get(phoneNumberType);
            if (tempPhone != null)
            {
                tempPhone.setFaxNumber(fax);
            }
        }
    }

    /**
     * get the contact's pager.
     *
     * @param phoneNumberType the phone number type
     * @return String the contact's pager
     */
    public String getPager(String phoneNumberType)
    {
        // Returns null when no phone part exists for the type.
        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            return tempPhone.getPager();
        }

        return null;
    }

    /**
     * set the contact's pager.
     *
     * @param phoneNumberType the phone number type
     * @param pager the contact's new pager
     */
    public void setPager(String phoneNumberType, String pager)
    {
        // Same type gate as setPhoneNumber.
        if ((0 != phoneNumberType.compareTo(BUSINESS)) && (0 != phoneNumberType.compareTo(HOME)) &&
            (0 != phoneNumberType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPhone tempPhone = _contactPhone.get(phoneNumberType);
        if (tempPhone != null)
        {
            tempPhone.setPager(pager);
        }
        else
        {
            // Creates the shared phone part if no other phone setter has created it for this type.
            ContactPartPhone newContactPartPhone = new ContactPartPhone();
            _contactPhone.put(phoneNumberType, newContactPartPhone);

            tempPhone = _contactPhone.get(phoneNumberType);
            if (tempPhone != null)
            {
                tempPhone.setPager(pager);
            }
        }
    }

    /**
     * get the full name of the contact.
     *
     * @return String the contact's full name
     */
    public String getFullName()
    {
        return _contactName.getFullName();
    }

    /**
     * set the contact's full name
     *
     * @param cn the contact's new full name
     */
    public void setFullName(String cn)
    {
        _contactName.setFullName(cn);
    }

    /**
     * get the contact's first name.
     *
     * @return String the contact's first name
     */
    public String getFirstName()
    {
        return _contactName.getGivenName();
    }

    /**
     * set the contact's first name.
     *
     * @param name the contact's new first name
     */
    public void setFirstName(String name)
    {
        _contactName.setGivenName(name);
    }

    /**
     * get the contact's last name.
     *
     * @return String the contact's last name
     */
    public String getLastName()
    {
        return _contactName.getFamilyName();
    }

    /**
     * set the contact's last name.
     *
     * @param name the contact's new last name
     */
    public void setLastName(String name)
    {
        _contactName.setFamilyName(name);
    }

    /**
     * get the contact's nick name.
     *
     * @return String the contact's nick name
     */
    public String getNickName()
    {
        return _contactName.getNickName();
    }

    /**
     * set the contact's nick name.
     *
     * @param name the contact's new nick name
     */
    public void setNickName(String name)
    {
        _contactName.setNickName(name);
    }

    /**
     * get the contact's mail address.
     *
     * @param mailAddressType the mail address type
     * @return String the contact's mail address
     */
    public String getDefaultEmail(String mailAddressType)
    {
        // Electronic getters accept any key and return null when no part exists for it.
        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            return tempElectronicAddress.getEmail();
        }

        return null;
    }

    /**
     * set the contact's mail address.
     *
     * @param mailAddressType the mail address type
     * @param mail the contact's new mail address
     */
    public void setDefaultEmail(String mailAddressType, String mail)
    {
        // Same BUSINESS/HOME/OTHERS gate as the phone setters. Unknown types are ignored and a
        // null type throws NullPointerException.
        if ((0 != mailAddressType.compareTo(BUSINESS)) && (0 != mailAddressType.compareTo(HOME)) &&
            (0 != mailAddressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            tempElectronicAddress.setEmail(mail);
        }
        else
        {
            // One electronic part per type holds email, second email, calendar, IRC, IAM, URL and
            // SID together. Whichever of their setters runs first for the type creates it.
            ContactPartElectronicAddress newElectronicAddress = new ContactPartElectronicAddress();
            _contactElectronicAddress.put(mailAddressType,newElectronicAddress);

            tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
            if (tempElectronicAddress != null)
            {
                tempElectronicAddress.setEmail(mail);
            }
        }
    }

    /**
     * get the contact's second mail address.
     *
     * @param mailAddressType the mail address type
     * @return String the contact's second mail address
     */
    public String getSecondEmail(String mailAddressType)
    {
        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            return tempElectronicAddress.getSecondEmail();
        }

        return null;
    }

    /**
     * set the contact's second mail address.
     *
     * @param mailAddressType the mail address type
     * @param mail  the contact's new second mail address
     */
    public void setSecondEmail(String mailAddressType, String mail)
    {
        // Same type gate as setDefaultEmail.
        if ((0 != mailAddressType.compareTo(BUSINESS)) && (0 != mailAddressType.compareTo(HOME)) &&
            (0 != mailAddressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            tempElectronicAddress.setSecondEmail(mail);
        }
        else
        {
            // Creates the shared electronic part for this type if it does not exist yet.
            ContactPartElectronicAddress newElectronicAddress = new ContactPartElectronicAddress();
            _contactElectronicAddress.put(mailAddressType,newElectronicAddress);

            tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
            if (tempElectronicAddress != null)
            {
                tempElectronicAddress.setSecondEmail (mail);
            }
        }
    }

    /**
     * get the contact's calendar url.
     *
     * @param mailAddressType the mail address type
     * @return String the contact's calendar url
     */
    public String getCalendarURL(String mailAddressType)
    {
        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            return tempElectronicAddress.getCalendar();
        }

        return null;
    }

    /**
     * set the contact's calendar url.
     *
     * @param mailAddressType the mail address type
     * @param url  the contact's new calendar url
     */
    public void setCalendarURL(String mailAddressType, String url)
    {
        // Same type gate as setDefaultEmail.
        if ((0 != mailAddressType.compareTo(BUSINESS)) && (0 != mailAddressType.compareTo(HOME)) &&
            (0 != mailAddressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            tempElectronicAddress.setCalendar(url);
        }
        else
        {
            ContactPartElectronicAddress newElectronicAddress = new ContactPartElectronicAddress();
            _contactElectronicAddress.put(mailAddressType,newElectronicAddress);

            tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
            if (tempElectronicAddress != null)
            {
               tempElectronicAddress.setCalendar(url);
            }
        }
    }

    /**
     * get the contact's IRC.
     *
     * @param mailAddressType the mail address type
     * @return String the contact's IRC
     */
    public String getIRC(String mailAddressType)
    {
        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            return tempElectronicAddress.getIRC();
        }

        return null;
    }

    /**
     * set the contact's IRC.
     *
     * @param mailAddressType the mail address type
     * @param irc  the contact's new IRC
     */
    public void setIRC(String mailAddressType, String irc)
    {
        // Same type gate as setDefaultEmail.
        if ((0 != mailAddressType.compareTo(BUSINESS)) && (0 != mailAddressType.compareTo(HOME)) &&
            (0 != mailAddressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            tempElectronicAddress.setIRC(irc);
        }
        else
        {
            ContactPartElectronicAddress newElectronicAddress = new ContactPartElectronicAddress();
            _contactElectronicAddress.put(mailAddressType,newElectronicAddress);

            tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
            if (tempElectronicAddress != null)
            {
                tempElectronicAddress.setIRC(irc);
            }
        }
    }

    /**
     * get the contact's IAM.
     *
     * @param mailAddressType the mail address type
     * @return String the contact's IAM
     */
    public String getIAM(String mailAddressType)
    {
        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            return tempElectronicAddress.getIAM();
        }

        return null;
    }

    /**
     * set the contact's IAM.
     *
     * @param mailAddressType the mail address type
     * @param url  the contact's new IAM
     */
    public void setIAM(String mailAddressType, String url)
    {
        // Same type gate as setDefaultEmail.
        if ((0 != mailAddressType.compareTo(BUSINESS)) && (0 != mailAddressType.compareTo(HOME)) &&
            (0 != mailAddressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            tempElectronicAddress.setIAM(url);
        }
        else
        {
            ContactPartElectronicAddress newElectronicAddress = new ContactPartElectronicAddress();
            _contactElectronicAddress.put(mailAddressType,newElectronicAddress);

            tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
            if (tempElectronicAddress != null)
            {
                tempElectronicAddress.setIAM(url);
            }
        }
    }

    /**
     * get the contact's URL.
     *
     * @param mailAddressType the mail address type
     * @return String the contact's URL
     */
    public String getURL(String mailAddressType)
    {
        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            return tempElectronicAddress.getURL();
        }

        return null;
    }

    /**
     * set the contact's URL.
     *
     * @param mailAddressType the mail address type
     * @param url  the contact's URL
     */
    public void setURL(String mailAddressType, String url)
    {
        // Same type gate as setDefaultEmail.
        if ((0 != mailAddressType.compareTo(BUSINESS)) && (0 != mailAddressType.compareTo(HOME)) &&
            (0 != mailAddressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            tempElectronicAddress.setURL(url);
        }
        else
        {
            ContactPartElectronicAddress newElectronicAddress = new ContactPartElectronicAddress();
            _contactElectronicAddress.put(mailAddressType,newElectronicAddress);

            tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
            if (tempElectronicAddress != null)
            {
                tempElectronicAddress.setURL(url);
            }
        }
    }

    /**
     * get the contact's SID.
     *
     * @param mailAddressType the mail address type
     * @return byte[] the contact's SID
     */
    public byte[] getSID(String mailAddressType)
    {
        // Returns the stored array itself, so writing into it changes the contact.
        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            return tempElectronicAddress.getSID();
        }

        return null;
    }

    /**
     * set the contact's SID.
     *
     * @param mailAddressType the mail address type
     * @param sid  the contact's SID
     */
    public void setSID(String mailAddressType, byte[] sid)
    {
        // Same type gate as setDefaultEmail. The array is kept by reference, so later changes to
        // the caller's array show up through getSID.
        if ((0 != mailAddressType.compareTo(BUSINESS)) && (0 != mailAddressType.compareTo(HOME)) &&
            (0 != mailAddressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartElectronicAddress tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
        if (tempElectronicAddress != null)
        {
            tempElectronicAddress.setSID(sid);
        }
        else
        {
            ContactPartElectronicAddress newElectronicAddress = new ContactPartElectronicAddress();
            _contactElectronicAddress.put(mailAddressType,newElectronicAddress);

            tempElectronicAddress = _contactElectronicAddress.get(mailAddressType);
            if (tempElectronicAddress != null)
            {
                tempElectronicAddress.setSID(sid);
            }
        }
    }

    /**
     * get the contact's  postal address.
     *
     * @param addressType the address type
     * @return String the contact's  postal address
     */
    public String getPostalAddress(String addressType)
    {
        // Postal getters accept any key and return null when no part exists for it.
        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            return tempPostalAddress.getPostalAddress();
        }

        return null;
    }

    /**
     * set the contact's postal address.
     *
     * @param addressType the address type
     * @param postalAddress the contact's new postal address
     */
    public void setPostalAddress(String addressType, String postalAddress)
    {
        // Same type gate as the phone and electronic setters; a null type throws
        // NullPointerException.
        if ((0 != addressType.compareTo(BUSINESS)) && (0 != addressType.compareTo(HOME)) &&
            (0 != addressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            tempPostalAddress.setPostalAddress(postalAddress);
        }
        else
        {
            // One postal part per type holds postal address, building, street, city, state, post
            // code and country. The first postal setter for the type creates it.
            ContactPartPostalAddress newPostalAddress = new ContactPartPostalAddress();
            _contactPostalAddress.put(addressType,newPostalAddress);

            tempPostalAddress = _contactPostalAddress.get(addressType);
            if (tempPostalAddress != null)
            {
                tempPostalAddress.setPostalAddress(postalAddress);
            }
        }
    }

    /**
     * get a building address of the contact.
     *
     * @param addressType the address type
     * @return String a building address of the contact
     */
    public String getBuilding(String addressType)
    {
        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            return tempPostalAddress.getBuilding();
        }

        return null;
    }

    /**
     * set a new building address of the contact.
     *
     * @param addressType the address type
     * @param building the contact's new address
     */
    public void setBuilding(String addressType, String building)
    {
        // Same type gate as setPostalAddress.
        if ((0 != addressType.compareTo(BUSINESS)) && (0 != addressType.compareTo(HOME)) &&
            (0 != addressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            tempPostalAddress.setBuilding(building);
        }
        else
        {
            ContactPartPostalAddress newPostalAddress = new ContactPartPostalAddress();
            _contactPostalAddress.put(addressType,newPostalAddress);

            tempPostalAddress = _contactPostalAddress.get(addressType);
            if (tempPostalAddress != null)
            {
                tempPostalAddress.setBuilding(building);
            }
        }
    }

    /**
     * get a street address of the contact.
     *
     * @param addressType the address type
     * @return String a street address of the contact
     */
    public String getStreet(String addressType)
    {
        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            return tempPostalAddress.getStreet();
        }

        return null;
    }

    /**
     * set a new street address of the contact.
     *
     * @param addressType the address type
     * @param street the contact's new address
     */
    public void setStreet(String addressType, String street)
    {
        // Same type gate as setPostalAddress.
        if ((0 != addressType.compareTo(BUSINESS)) && (0 != addressType.compareTo(HOME)) &&
            (0 != addressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            tempPostalAddress.setStreet(street);
        }
        else
        {
            ContactPartPostalAddress newPostalAddress = new ContactPartPostalAddress();
            _contactPostalAddress.put(addressType,newPostalAddress);

            tempPostalAddress = _contactPostalAddress.get(addressType);
            if (tempPostalAddress != null)
            {
                tempPostalAddress.setStreet(street);
            }
        }
    }

    /**
     * get a city address of the contact.
     *
     * @param addressType the address type
     * @return String a city address of the contact
     */
    public String getCity(String addressType)
    {
        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            return tempPostalAddress.getCity();
        }

        return null;
    }

    /**
     * set a new city address of the contact.
     *
     * @param addressType the address type
     * @param city the contact's new address
     */
    public void setCity(String addressType, String city)
    {
        // Same type gate as setPostalAddress.
        if ((0 != addressType.compareTo(BUSINESS)) && (0 != addressType.compareTo(HOME)) &&
            (0 != addressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            tempPostalAddress.setCity(city);
        }
        else
        {
            ContactPartPostalAddress newPostalAddress = new ContactPartPostalAddress();
            _contactPostalAddress.put(addressType,newPostalAddress);

            tempPostalAddress = _contactPostalAddress.get(addressType);
            if (tempPostalAddress != null)
            {
                tempPostalAddress.setCity(city);
            }
        }
    }

    /**
     * get a state address of the contact.
     *
     * @param addressType the address type
     * @return String a state address of the contact
     */
    public String getState(String addressType)
    {
        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            return tempPostalAddress.getState();
        }

        return null;
    }

    /**
     * set a new state address of the contact.
     *
     * @param addressType the address type
     * @param state the contact's new address
     */
    public void setState(String addressType, String state)
    {
        // Same type gate as setPostalAddress.
        if ((0 != addressType.compareTo(BUSINESS)) && (0 != addressType.compareTo(HOME)) &&
            (0 != addressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            tempPostalAddress.setState(state);
        }
        else
        {
            ContactPartPostalAddress newPostalAddress = new ContactPartPostalAddress();
            _contactPostalAddress.put(addressType,newPostalAddress);

            tempPostalAddress = _contactPostalAddress.get(addressType);
            if (tempPostalAddress != null)
            {
                tempPostalAddress.setState(state);
            }
        }
    }

    /**
     * get a postcode address of the contact.
     *
     * @param addressType the address type
     * @return String a postcode address of the contact
     */
    public String getPostCode(String addressType)
    {
        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            return tempPostalAddress.getPostCode();
        }

        return null;
    }

    /**
     * set a new postcode address of the contact.
     *
     * @param addressType the address type
     * @param postCode the contact's new address
     */
    public void setPostCode(String addressType, String postCode)
    {
        // Same type gate as setPostalAddress.
        if ((0 != addressType.compareTo(BUSINESS)) && (0 != addressType.compareTo(HOME)) &&
            (0 != addressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            tempPostalAddress.setPostCode(postCode);
        }
        else
        {
            ContactPartPostalAddress newPostalAddress = new ContactPartPostalAddress();
            _contactPostalAddress.put(addressType,newPostalAddress);

            tempPostalAddress = _contactPostalAddress.get(addressType);
            if (tempPostalAddress != null)
            {
                tempPostalAddress.setPostCode(postCode);
            }
        }
    }

    /**
     * get a country address of the contact.
     *
     * @param addressType the address type
     * @return String a country address of the contact
     */
    public String getCountry(String addressType)
    {
        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            return tempPostalAddress.getCountry();
        }

        return null;
    }

    /**
     * set a new country address of the contact.
     *
     * @param addressType the address type
     * @param country the contact's new address
     */
    public void setCountry(String addressType, String country)
    {
        // Same type gate as setPostalAddress.
        if ((0 != addressType.compareTo(BUSINESS)) && (0 != addressType.compareTo(HOME)) &&
            (0 != addressType.compareTo(OTHERS)))
        {
            return;
        }

        ContactPartPostalAddress tempPostalAddress = _contactPostalAddress.get(addressType);
        if (tempPostalAddress != null)
        {
            tempPostalAddress.setCountry(country);
        }
        else
        {
            ContactPartPostalAddress newPostalAddress = new ContactPartPostalAddress();
            _contactPostalAddress.put(addressType,newPostalAddress);

            tempPostalAddress = _contactPostalAddress.get(addressType);
            if (tempPostalAddress != null)
            {
                tempPostalAddress.setCountry(country);
            }
        }
    }

    /**
     * Get the id of this Item.
     *
     * @return the id of this object
     */
    public String getID()
    {
        return _contactID;
    }

    /**
     * Set a contact's ID
     *
     * @param id the id of this object
     */
    public void setID(String id)
    {
        _contactID = id;
    }

    /**
     * Get the folder which this Item belongs to.
     *
     * @return the folder object which contains this service object
     */
    public Folder getFolder()
    {
        // getFolder and getParentFolder return the same field, which is null when no folder was
        // given.
        return _folder;
    }

    /**
     * Get the parent folder which this Item belongs to.
     *
     * @return the parent folder object which contains this service object,
     *        if it has no parent returns null.
     */
    public Folder getParentFolder()
    {
        return _folder;
    }

    /**
     * Check if this object is a folder or not.
     *
     * @return boolean true: this object is folder.
     */
    public boolean isFolder()
    {
        // Groups inherit this and also report false; among these classes only ContactFolder
        // returns true.
        return false;
    }

    public int getItemType()
    {
        // Checks the runtime class, so a ContactGroup reports GROUP even when reached through a
        // ContactItem reference.
        if (this instanceof ContactGroup)
        {
            return GROUP;
        }
        else
        {
            return ITEM;
        }
    }

    public String toString() {
        // The id and business email are joined with no separator, and a missing value prints as
        // "null". For example, id "42" with no business email gives "ContactItem[42null]".
        return "ContactItem[" + getID() + getDefaultEmail(BUSINESS) + "]";
    }
}
