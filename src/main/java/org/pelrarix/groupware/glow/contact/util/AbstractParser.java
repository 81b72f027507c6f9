/*
 * Turns every supported input form into a call to the one abstract method,
 * parseToContactItemList(Reader), which a subclass must supply. A File or URL is opened as an
 * InputStream, and an InputStream or String is wrapped in a BufferedReader, so every path ends in
 * that Reader overload. The array methods copy the list into an array of the same size and order,
 * and the single-item methods take element 0 of that array. A file that cannot be opened becomes
 * ServiceException(100), and a URL that cannot be opened becomes ServiceException(110). No method
 * here closes the stream it opens; VCardParser closes the reader it is given, and closing the
 * wrapping reader closes the stream beneath it.
 */
package org.pelrarix.groupware.glow.contact.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactItem;

public abstract class AbstractParser implements Parser {

    @Override
    public ContactItem parseToContactItem(String rfc)
            throws ServiceException {
        // Only the first parsed item is returned and any others are dropped. Text that yields no
        // items gives an empty array, so [0] throws ArrayIndexOutOfBoundsException instead of
        // ServiceException.
        return parseToMultipleContactItems(rfc)[0];
    }

    @Override
    public ContactItem parseToContactItem(InputStream is)
            throws ServiceException {
        return parseToMultipleContactItems(is)[0];
    }

    @Override
    public ContactItem parseToContactItem(Reader reader)
            throws ServiceException {
        return parseToMultipleContactItems(reader)[0];
    }

    @Override
    public ContactItem parseToContactItem(File file)
            throws ServiceException {
        InputStream is;
        // Only the FileInputStream constructor throws FileNotFoundException here. The nested parse
        // reports its own failures as ServiceException, which passes through this catch unchanged.
        try {
            is = new FileInputStream(file);
            return parseToContactItem(is);
        } catch (FileNotFoundException e) {
            throw new ServiceException(100);
        }
    }

    @Override
    public ContactItem parseToContactItem(URL url)
            throws ServiceException {
        InputStream is;
        // Only url.openStream() can raise the IOException caught here, so code 110 means the URL
        // could not be opened or read at connect time.
        try {
            is = url.openStream();
            return parseToContactItem(is);
        } catch (IOException e) {
            throw new ServiceException(110);
        }
    }

    @Override
    public ContactItem[] parseToMultipleContactItems(String rfc)
            throws ServiceException {
        ArrayList<ContactItem> itemList = parseToContactItemList(rfc);
        // The array is sized to the list, so toArray fills it in place in list order, with no null
        // tail.
        ContactItem[] items = new ContactItem[itemList.size()];
        itemList.toArray(items);
        return items;
    }

    @Override
    public ContactItem[] parseToMultipleContactItems(InputStream is)
            throws ServiceException {
        ArrayList<ContactItem> itemList = parseToContactItemList(is);
        ContactItem[] items = new ContactItem[itemList.size()];
        itemList.toArray(items);
        return items;
    }

    @Override
    public ContactItem[] parseToMultipleContactItems(Reader reader)
            throws ServiceException {
        ArrayList<ContactItem> itemList = parseToContactItemList(reader);
        ContactItem[] items = new ContactItem[itemList.size()];
        itemList.toArray(items);
        return items;
    }

    @Override
    public ContactItem[] parseToMultipleContactItems(File file)
            throws ServiceException {
        InputStream is;
        try {
            is = new FileInputStream(file);
            return parseToMultipleContactItems(is);
        } catch (FileNotFoundException e) {
            throw new ServiceException(100);
        }
    }

    @Override
    public ContactItem[] parseToMultipleContactItems(URL url)
            throws ServiceException {
        InputStream is;
        try {
            is = url.openStream();
            return parseToMultipleContactItems(is);
        } catch (IOException e) {
            throw new ServiceException(110);
        }
    }

    @Override
    public ArrayList<ContactItem> parseToContactItemList(String rfc)
            throws ServiceException {
        // The reader works over the string in memory, so no I/O failure is expected until the
        // subclass closes it.
        BufferedReader reader = new BufferedReader(new StringReader(rfc));
        return parseToContactItemList(reader);
    }

    @Override
    public ArrayList<ContactItem> parseToContactItemList(InputStream is)
            throws ServiceException {
        // The bytes are always decoded as UTF-8, whatever charset the data may declare.
        // InputStreamReader with a Charset replaces malformed bytes instead of throwing.
        // QuoteUtil's byte-to-text step relies on this same charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
        return parseToContactItemList(reader);
    }

    @Override
    public abstract ArrayList<ContactItem> parseToContactItemList(Reader reader)
            throws ServiceException;

    @Override
    public ArrayList<ContactItem> parseToContactItemList(File file)
            throws ServiceException {
        InputStream is;
        try {
            is = new FileInputStream(file);
            return parseToContactItemList(is);
        } catch (FileNotFoundException e) {
            throw new ServiceException(100);
        }
    }

    @Override
    public ArrayList<ContactItem> parseToContactItemList(URL url)
            throws ServiceException {
        InputStream is;
        try {
            is = url.openStream();
            return parseToContactItemList(is);
        } catch (IOException e) {
            throw new ServiceException(110);
        }
    }

}
