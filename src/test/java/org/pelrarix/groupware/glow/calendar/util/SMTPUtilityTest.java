/*
 * Checks SMTPUtility.SendICSMessage end to end. An event built in memory is turned into RFC 2445
 * text and sent through an SMTPSession to a MailStandIn listening locally. The one captured
 * message is then parsed back with JavaMail. The test confirms the subject, the recipient, and a
 * text/calendar part holding a full VCALENDAR with METHOD:REQUEST and the summary.
 */
package org.pelrarix.groupware.glow.calendar.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.Scanner;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.VEvent;

import standin.mail.MailStandIn;

public class SMTPUtilityTest {

    @Test
    public void sendICSMessageDeliversInvitationWithCalendarPart() throws Exception {
        // Port 0 is passed in, and the session below reads the actual port back with getPort(), so
        // no fixed port is assumed.
        MailStandIn server = new MailStandIn(0);
        server.start();
        try {
            VEvent event = new VEvent();
            event.setSummary("Planning");
            event.setStartTime(new DateTime(2024, 5, 6, 14, 0, 0));
            event.setEndTime(new DateTime(2024, 5, 6, 15, 0, 0));
            // As EventController.sendInvitation hands it over: the bare VEVENT in platform bytes,
            // the "authenticate" preference as password.
            SMTPUtility.SMTPSession session = new SMTPUtility.SMTPSession("127.0.0.1",
                String.valueOf(server.getPort()), "me", "false");
            // The two null arguments go unchecked; only the single To recipient is asserted below.
            SMTPUtility.SendICSMessage(session, new String[] { "bob@example.com" }, null, null,
                "me@example.com", "Meeting:Planning", "Summary:Planning",
                new ByteArrayInputStream(event.toRFC2445().getBytes()));

            assertEquals(1, server.getMessages().size());
            MailStandIn.Received received = server.getMessages().get(0);
            assertEquals("[bob@example.com]", received.getRecipients().toString());
            // The captured data is raw message text. Parsing it with a JavaMail Session built from
            // empty properties turns it back into a MimeMessage, so its multipart structure can be
            // inspected.
            MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(received.getData().getBytes("UTF-8")));
            assertEquals("Meeting:Planning", msg.getSubject());
            Multipart parts = (Multipart)msg.getContent();
            // Two parts are expected, with the calendar at index 1; the first part is not checked.
            assertEquals(2, parts.getCount());
            BodyPart ics = parts.getBodyPart(1);
            assertTrue(ics.isMimeType("text/calendar"));
            // The \A delimiter makes Scanner return the whole stream as one token.
            String text = new Scanner(ics.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // These assertions require the sent part to begin with BEGIN:VCALENDAR and carry
            // METHOD:REQUEST, whatever the input bytes held.
            assertTrue(text.startsWith("BEGIN:VCALENDAR"));
            assertTrue(text.contains("METHOD:REQUEST"));
            assertTrue(text.contains("SUMMARY:Planning"));
        }
        finally {
            // Stopping in finally releases the listener even when an assertion fails.
            server.stop();
        }
    }
}
