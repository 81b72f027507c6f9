/*
 * Stand-in for an SMTP mail server used for tests and local trial; not part of Glow.
 */
package standin.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.MessageHandlerFactory;
import org.subethamail.smtp.server.SMTPServer;

/**
 * An SMTP server on 127.0.0.1 without AUTH. Every message it accepts is kept in memory with its
 * envelope sender and recipients, and one line is printed for it.
 */
public class MailStandIn {

    /** One received message: the envelope and the raw message text as sent in DATA. */
    public static class Received {
        private String _from;
        private List<String> _recipients;
        private String _data;

        Received(String from, List<String> recipients, String data) {
            _from = from;
            _recipients = recipients;
            _data = data;
        }

        public String getFrom() {
            return _from;
        }

        public List<String> getRecipients() {
            return _recipients;
        }

        public String getData() {
            return _data;
        }
    }

    private int _port;
    private SMTPServer _server;
    private List<Received> _messages = Collections.synchronizedList(new ArrayList<Received>());

    public MailStandIn(int port) {
        _port = port;
    }

    public void start() throws Exception {
        _server = SMTPServer.port(_port)
                .bindAddress(InetAddress.getByName("127.0.0.1"))
                .messageHandlerFactory(new MessageHandlerFactory() {
                    public MessageHandler create(MessageContext context) {
                        return new Handler();
                    }
                })
                .build();
        _server.start();
    }

    public void stop() {
        if (_server != null) {
            _server.stop();
            _server = null;
        }
    }

    public int getPort() {
        return _server != null ? _server.getPortAllocated() : _port;
    }

    /** The messages received so far, oldest first. */
    public List<Received> getMessages() {
        synchronized (_messages) {
            return new ArrayList<Received>(_messages);
        }
    }

    private class Handler implements MessageHandler {
        private String _from;
        private List<String> _recipients = new ArrayList<String>();

        public void from(String from) {
            _from = from;
        }

        public void recipient(String recipient) {
            _recipients.add(recipient);
        }

        public String data(InputStream data) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = data.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), "UTF-8");
            _messages.add(new Received(_from, new ArrayList<String>(_recipients), text));
            System.out.println("MailStandIn: message from " + _from + " to " + _recipients
                    + " (" + out.size() + " bytes, subject: " + subjectOf(text) + ")");
            return null;
        }

        public void done() {
        }
    }

    /**
     * Only the first physical Subject line is returned, so a folded header loses its continuation
     * lines, and RFC 2047 encoded-words are printed undecoded, unlike a mail client.
     */
    private static String subjectOf(String text) {
        for (String line : text.split("\r?\n")) {
            if (line.length() == 0) {
                break;
            }
            if (line.regionMatches(true, 0, "Subject:", 0, 8)) {
                return line.substring(8).trim();
            }
        }
        return "";
    }
}
