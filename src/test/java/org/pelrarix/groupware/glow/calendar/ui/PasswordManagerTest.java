package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.UIManager;

import org.junit.Test;

public class PasswordManagerTest {

    /**
     * As CalendarAccountManager stores a password (getPasswordManager, ecipher) and reads it back
     * (dcipher); a password stored before enciphering is read as it is.
     */
    @Test
    public void storedPasswordRoundTrip() {
        UIManager.put("Password.key", "PASSWORD_KEY_PLACEHOLDER");
        PasswordManager.getPasswordManager();
        String stored = PasswordManager.ecipher("s3cr\u00e9t pw");
        assertFalse(stored.contains("s3cr"));
        assertEquals("s3cr\u00e9t pw", PasswordManager.dcipher(stored));
        assertEquals("plain", PasswordManager.dcipher("plain"));
    }
}
