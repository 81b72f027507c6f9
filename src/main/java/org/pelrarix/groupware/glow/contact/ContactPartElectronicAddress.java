package org.pelrarix.groupware.glow.contact;

/**
 * Holder for one address type's electronic details. Every field starts null, and setters store
 * values as given, null included, without any checks.
 */
public class ContactPartElectronicAddress
{
    private String _URL;
    private String _secondEmail;
    private String _email;
    private String _irc;
    private String _iam;
    private String _calendar;
    /**
     * Kept by reference: setSID keeps the caller's array and getSID hands back that same array, so
     * edits on either side are shared.
     */
    private byte[] _sid;

    /**
     * get the email
     *
     * @return String the default email
     */
    public String getEmail()
    {
        return _email;
    }

    /**
     * set the default email.
     *
     * @param email the email which will be set
     */
    public void  setEmail(String  email)
    {
        // A null argument is stored as is, so getEmail then returns null just as it does before
        // any set.
        _email=email;
    }

    /**
     * get the second email
     *
     * @return String the second email
     */
    public String getSecondEmail()
    {
        return _secondEmail;
    }

    /**
     * set the second mall.
     *
     * @param secondEmail the email which will be set
     */
    public void  setSecondEmail(String secondEmail)
    {
         _secondEmail=secondEmail;
    }

    /**
     * get the calendar
     *
     * @return String the calendar
     */
    public String getCalendar()
    {
        return _calendar;
    }

    /**
     * set the calendar.
     *
     * @param calendar the calendar which will be set
     */
    public void  setCalendar(String calendar)
    {
        _calendar=calendar;
    }

    /**
     * get the IRC
     *
     * @return String the IRC
     */
    public String getIRC()
    {
        return _irc;
    }

    /**
     * set the IRC.
     *
     * @param irc the irc which will be set
     */
    public void  setIRC(String irc)
    {
        _irc=irc;
    }

    /**
     * get the IAM
     *
     * @return String the  IAM
     */
    public String getIAM()
    {
        return _iam;
    }

    /**
     * set the IAM.
     *
     * @param iam the IAM which will be set
     */
    public void  setIAM(String iam)
    {
        _iam=iam;
    }

    /**
     * get the URL
     *
     * @return String the URL
     */
    public String getURL()
    {
        return _URL;
    }

    /**
     * set the URL.
     *
     * @param url the URL which will be set
     */
    public void  setURL(String url)
    {
        _URL=url;
    }

    /**
     * get the SID
     *
     * @return byte[] the SID
     */
    public byte[] getSID()
    {
        return _sid;
    }

    /**
     * set the SID.
     *
     * @param sid the SID which will be set
     */
    public void setSID(byte[] sid)
    {
        _sid=sid;
    }
}
