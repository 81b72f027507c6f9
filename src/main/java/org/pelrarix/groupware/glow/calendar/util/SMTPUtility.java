package org.pelrarix.groupware.glow.calendar.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.pelrarix.groupware.glow.calendar.ui.PreferencesSettings;

/**
 * Builds and sends mail through an SMTP server with JavaMail: iTIP messages (ItipUtils),
 * meeting invitations and reminder mails.
 */
public class SMTPUtility {
    private static SMTPUtility _instance;

    private SMTPSession _session;

    /**
     * The settings of one SMTP server. The port is a string; null or empty means the standard
     * port 25. With no password, or "false", the server is used without authentication.
     */
    public static class SMTPSession {
        private String _server;
        private String _port;
        private String _user;
        private String _password;

        public SMTPSession(String server, String port, String user, String password) {
            _server = server;
            _port = port;
            _user = user;
            _password = password;
        }
    }

    /**
     * An attachment: its content and its MIME headers, which name the Content-Type.
     */
    public static class MessageAttachment {
        private InputStream _in;
        private InternetHeaders _header;

        public MessageAttachment(InputStream in, InternetHeaders header) {
            _in = in;
            _header = header;
        }
    }

    private SMTPUtility(SMTPSession session) {
        _session = session;
    }

    /**
     * Returns the shared instance, set to the mail account of the calendar preferences
     * (server, port, user and the "authenticate" setting as password, as the other callers
     * pass it).
     */
    public static synchronized SMTPUtility getInstance() {
        java.util.prefs.Preferences prefs =
            java.util.prefs.Preferences.userNodeForPackage(PreferencesSettings.class);
        SMTPSession session = new SMTPSession(
            prefs.get(PreferencesSettings.CALENDAR_MAILSERVER_PREF, null),
            prefs.get(PreferencesSettings.CALENDAR_MAILPORT_PREF, "25"),
            prefs.get(PreferencesSettings.CALENDAR_MAILUSER_PREF, null),
            prefs.get(PreferencesSettings.CALENDAR_AUTHENTICATE_PREF, null));
        if (_instance == null) {
            _instance = new SMTPUtility(session);
        }
        else {
            _instance._session = session;
        }
        return _instance;
    }

    private javax.mail.Session getMailSession() {
        Properties props = new Properties();
        if (_session._server != null) {
            props.setProperty("mail.smtp.host", _session._server);
        }
        props.setProperty("mail.smtp.port", String.valueOf(getPort()));
        props.setProperty("mail.smtp.auth", String.valueOf(isAuthenticated()));
        return javax.mail.Session.getInstance(props);
    }

    /**
     * The callers hand over the mail account's "authenticate" setting as the password (no SMTP
     * password is stored), so its "false" means: no login.
     */
    private boolean isAuthenticated() {
        return _session._password != null && !"false".equals(_session._password);
    }

    private int getPort() {
        if (_session._port == null || _session._port.trim().length() == 0) {
            return 25;
        }
        return Integer.parseInt(_session._port.trim());
    }

    /**
     * Builds a message. Null address lists are left out. Without attachments the content is the
     * plain text body; with them it is the first part of a multipart message, followed by one
     * part per attachment.
     */
    public Message CreateMessage(String[] to, String[] cc, String[] bcc, String from,
                                 String subject, String content, MessageAttachment[] attachments)
        throws MessagingException, IOException {
        MimeMessage msg = new MimeMessage(getMailSession());
        if (from != null) {
            msg.setFrom(new InternetAddress(from));
        }
        addRecipients(msg, Message.RecipientType.TO, to);
        addRecipients(msg, Message.RecipientType.CC, cc);
        addRecipients(msg, Message.RecipientType.BCC, bcc);
        msg.setSubject(subject, "UTF-8");
        msg.setSentDate(new Date());
        if (attachments == null || attachments.length == 0) {
            msg.setText(content == null ? "" : content, "UTF-8");
        }
        else {
            Multipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(content == null ? "" : content, "UTF-8");
            multipart.addBodyPart(text);
            for (MessageAttachment attachment : attachments) {
                multipart.addBodyPart(createPart(attachment));
            }
            msg.setContent(multipart);
        }
        msg.saveChanges();
        return msg;
    }

    private static void addRecipients(Message msg, Message.RecipientType type, String[] addresses)
        throws MessagingException {
        if (addresses == null) {
            return;
        }
        for (String address : addresses) {
            msg.addRecipient(type, new InternetAddress(address));
        }
    }

    private static MimeBodyPart createPart(MessageAttachment attachment)
        throws MessagingException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = attachment._in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        String type = attachment._header.getHeader("Content-Type", null);
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(out.toByteArray(),
            type == null ? "application/octet-stream" : type)));
        // The other headers, such as Content-Disposition, are copied as given.
        Enumeration headers = attachment._header.getAllHeaders();
        while (headers.hasMoreElements()) {
            Header header = (Header)headers.nextElement();
            if (!header.getName().equalsIgnoreCase("Content-Type")) {
                part.addHeader(header.getName(), header.getValue());
            }
        }
        return part;
    }

    /**
     * Sends the message to its recipients through the server of this instance, logging in when
     * a password is set.
     */
    public void sendMessage(Message msg) throws MessagingException {
        javax.mail.Session mailSession = getMailSession();
        Transport transport = mailSession.getTransport("smtp");
        if (isAuthenticated()) {
            transport.connect(_session._server, getPort(), _session._user, _session._password);
        }
        else {
            transport.connect(_session._server, getPort(), null, null);
        }
        try {
            transport.sendMessage(msg, msg.getAllRecipients());
        }
        finally {
            transport.close();
        }
    }

    /**
     * Sends a mail with the body as text and, when ics is given, the iCalendar data as a
     * text/calendar REQUEST part. The data is read in the platform charset, as the callers write
     * it; a bare component is wrapped in a VCALENDAR with METHOD:REQUEST so mail clients see an
     * invitation. Failures are printed, not thrown.
     */
    public static void SendICSMessage(SMTPSession session, String[] to, String[] cc, String[] bcc,
                                      String from, String subject, String body, InputStream ics) {
        try {
            SMTPUtility utility = new SMTPUtility(session);
            MessageAttachment[] attachments = null;
            if (ics != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = ics.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                String text = new String(out.toByteArray()).trim();
                if (!text.toUpperCase().startsWith("BEGIN:VCALENDAR")) {
                    text = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Glow//Glow calendar//EN\r\n"
                        + "METHOD:REQUEST\r\n" + text + "\r\nEND:VCALENDAR";
                }
                InternetHeaders header = new InternetHeaders();
                header.addHeader("Content-Type",
                    "text/calendar; charset=utf-8; method=REQUEST; name=\"calendar.ics\"");
                attachments = new MessageAttachment[] {
                    new MessageAttachment(new ByteArrayInputStream((text + "\r\n").getBytes("UTF-8")), header) };
            }
            utility.sendMessage(utility.CreateMessage(to, cc, bcc, from, subject, body, attachments));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
