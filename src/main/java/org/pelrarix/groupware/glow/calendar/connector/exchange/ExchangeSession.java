/*
 * Opens a calendar session against a mail and calendar server over HTTP. connect reads the host,
 * port, path and credentials from the session properties and gets an ExchangeUtil context from
 * ExchangeAutoConfig. It builds the calendar store on that context and fetches the user's folder
 * to test the link. It then checks the directory settings by opening and closing an LDAP contact
 * session. getCalStore returns the store that connect built, disconnect does nothing, and
 * isConnected reports true whatever state the session is in.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeAutoConfig;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeUtil;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

public class ExchangeSession extends CalendarSession {
    
    private String            userName;
    private String            password;
    private ExchangeCalendarStore exchangeStore;
    private ExchangeUtil     eu;
    private HttpClient        client;
    
    /**
     * 
     * @param props      a Properties instance containing setting the session
     */
    public ExchangeSession(Properties props) {
        super(props);
    }
    
    /**
     * Null until connect runs. The store is assigned before the folder fetch and the LDAP check,
     * so it stays set even when either of those later steps throws.
     */
    public CalendarStore getCalStore(){
        return exchangeStore;
    }
    /**
     * Connect to server
     * @throws ServiceException
     */
    public void connect() throws ServiceException {
        String protocol = getProperty("protocol", "http");
        String user = getProperty("user", "");
        String password = getProperty("password", "");
        String host = getProperty("host");
        String owa_path=getProperty("cal.owapath","/exchange");
        String portStr = getProperty("port", "80");
        String email = getProperty("email","");
        
        String adshost = getProperty("contact.host", "");
        String adsportStr = getProperty("contact.port", "3268");
        String baseDN = getProperty("contact.basedn", "");
        String ldapVersion = getProperty("contact.ldapVersion", "2");
        String usessl = getProperty("useSSL", "0");

        int port = 80;
        
        // A blank port property falls back to 80, as a missing one does. Any other non-numeric
        // text makes Integer.parseInt throw NumberFormatException.
        if (portStr.trim().equals(""))
            portStr = "80";
        
        port = Integer.parseInt(portStr);
        
        ExchangeAutoConfig ac = new ExchangeAutoConfig(host,port,owa_path,user,password,protocol, email);
        ExchangeUtil util = ac.getContext();
        if (util == null)
            throw new ServiceException("Connection failed");
        exchangeStore= new ExchangeCalendarStore(this, util);
            String ret=null;
            try{
                // Serves as a connectivity test. With cal.owapath "/exchange" and user "user1",
                // the path is "/" + "/exchange" + "/" + "user1" + "/" = "//exchange/user1/".
                // HttpException, IOException and a null reply each become a ServiceException with
                // code 1.
                ret = util.fetchPath("/" + owa_path +  "/" + user + "/");
            } catch (HttpException e) {
                throw new ServiceException(e.toString(), 1);
            } catch (IOException e) {
                throw new ServiceException(e.toString(), 1);
            }
            
            if (ret == null) {
                throw new ServiceException ("Connect to server failed",
                        1);

            }
            // The email address is passed as the LDAP user, along with the same password used for
            // HTTP.
            CheckMailbox(adshost, adsportStr, email, password,baseDN, ldapVersion, usessl);
        }

    public void disconnect() throws ServiceException {
    }

    public boolean isConnected() {
        return true;
    }
    /**
     * Tests the directory settings by opening and at once closing a contact.ldap session. A null
     * or empty host or port skips the check without error. A failed connect is printed and
     * rethrown as a ServiceException with code 3.
     */
    private void CheckMailbox(String adshost, String adsport, String user,
                String password,String baseDN,String ldapVersion, String usessl)
                throws ServiceException {
        
        Properties props=new Properties();
        
        props.setProperty("category", "contact.ldap");
        if (adshost==null || adshost.equals("")) return;
        props.setProperty("host", adshost);
        if (adsport==null || adsport.equals("")) return;
        props.setProperty("port", adsport);
        
        props.setProperty("contact.ldap.anonymous", "false");
        
        if (user!=null) props.setProperty("user", user);
        props.setProperty("password", password);
        
        // Only the exact string "1" turns SSL on. usessl is never null here, because connect
        // supplies the default "0".
        boolean bUseSSL=(usessl).equals("1")?(true):(false);
        if (bUseSSL) {
            props.setProperty("contact.ldap.ssl", "true");
        } else {
            props.setProperty("contact.ldap.ssl", "false");            
        }
        if (ldapVersion!=null) props.setProperty("contact.ldap.version", ldapVersion);
        
        props.setProperty("contact.ldap.searchscope", "2");
        props.setProperty("contact.ldap.searchlimit", "100");
        if (baseDN!=null) props.setProperty("contact.ldap.searchDN", baseDN);
        
        Session session = SessionFactory.getSession(props);
        try {
            session.connect();
            session.disconnect();
        } catch (ServiceException se) {
            se.printStackTrace();
            throw new ServiceException ("Connect to server failed", 3);
        }
        return;
    }

}
