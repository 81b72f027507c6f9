package org.pelrarix.groupware.glow.calendar.ui;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.UIManager;

/**
 * Enciphers the account passwords that CalendarAccountManager stores in the preferences, and
 * deciphers them when the accounts are loaded. The key is derived from the UIManager default
 * "Password.key" (set by the calendar Defaults), so those defaults must be loaded before the
 * first call. The stored form is the hex text of a random IV followed by the AES/CBC cipher text.
 * Neither method throws: without a key, or for text that is not in the stored form (for example a
 * password saved in plain text), the text is returned unchanged.
 */
public class PasswordManager {

    private static final String KEY_DEFAULT = "Password.key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int BLOCK_SIZE = 16;

    private static PasswordManager _instance;

    private SecretKeySpec _key;
    private SecureRandom _random = new SecureRandom();

    private PasswordManager(String keyText) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
        _key = new SecretKeySpec(digest, 0, BLOCK_SIZE, "AES");
    }

    /**
     * Creates the manager on first use from the "Password.key" default.
     *
     * @return the manager, or null while no key is available
     */
    public static synchronized PasswordManager getPasswordManager() {
        if (_instance == null) {
            Object keyText = UIManager.get(KEY_DEFAULT);
            if (keyText instanceof String && ((String)keyText).length() > 0) {
                try {
                    _instance = new PasswordManager((String)keyText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return _instance;
    }

    /**
     * @return the stored form of the password
     */
    public static String ecipher(String s) {
        PasswordManager manager = getPasswordManager();
        if (s == null || manager == null) {
            return s;
        }
        try {
            byte[] iv = new byte[BLOCK_SIZE];
            manager._random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, manager._key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(s.getBytes("UTF-8"));
            byte[] all = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            return toHex(all);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    /**
     * @return the password of a stored form made by ecipher
     */
    public static String dcipher(String s) {
        PasswordManager manager = getPasswordManager();
        if (s == null || manager == null) {
            return s;
        }
        byte[] all = fromHex(s);
        if (all == null || all.length < 2 * BLOCK_SIZE || all.length % BLOCK_SIZE != 0) {
            return s;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, manager._key, new IvParameterSpec(all, 0, BLOCK_SIZE));
            byte[] data = cipher.doFinal(all, BLOCK_SIZE, all.length - BLOCK_SIZE);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            // not enciphered with this key: keep the text as it was stored
            return s;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String s) {
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(s.charAt(2 * i), 16);
            int low = Character.digit(s.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte)((high << 4) | low);
        }
        return bytes;
    }
}
