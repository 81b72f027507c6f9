/*
 * Contract for turning contact text into ContactItem objects. It has three result shapes: one
 * item, an array, and an ArrayList. Each shape accepts a String, InputStream, Reader, File or URL.
 * In AbstractParser, every form funnels into the Reader list method, so all fifteen methods share
 * a single parsing path, and every failure surfaces as ServiceException.
 */
package org.pelrarix.groupware.glow.contact.util;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;

import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactItem;

public interface Parser {

    /**
     * In AbstractParser, the single-item forms parse the whole input and keep only the first item
     * found.
     */
    public ContactItem parseToContactItem(String rfc) throws ServiceException;

    public ContactItem parseToContactItem(InputStream is)
            throws ServiceException;

    public ContactItem parseToContactItem(Reader reader)
            throws ServiceException;

    public ContactItem parseToContactItem(File file) throws ServiceException;

    public ContactItem parseToContactItem(URL url) throws ServiceException;

    /**
     * In AbstractParser, the array forms return the list result copied in the same order.
     */
    public ContactItem[] parseToMultipleContactItems(String rfc)
            throws ServiceException;

    public ContactItem[] parseToMultipleContactItems(InputStream is)
            throws ServiceException;

    public ContactItem[] parseToMultipleContactItems(Reader reader)
            throws ServiceException;

    public ContactItem[] parseToMultipleContactItems(File file)
            throws ServiceException;

    public ContactItem[] parseToMultipleContactItems(URL url)
            throws ServiceException;

    public ArrayList<ContactItem> parseToContactItemList(String rfc)
            throws ServiceException;

    public ArrayList<ContactItem> parseToContactItemList(InputStream is)
            throws ServiceException;

    /**
     * This is the overload that AbstractParser leaves abstract and that VCardParser implements.
     */
    public ArrayList<ContactItem> parseToContactItemList(Reader reader)
            throws ServiceException;

    public ArrayList<ContactItem> parseToContactItemList(File file)
            throws ServiceException;

    public ArrayList<ContactItem> parseToContactItemList(URL url)
            throws ServiceException;
}
