/*
 * Encodes text by converting it to UTF-8 and writing each byte either as itself or as "=" plus two
 * uppercase hex digits. Soft line breaks are inserted to keep lines near LINE_MAX_CHAR. Decoding
 * reverses this: it skips soft breaks, collects runs of coded bytes, and turns each run back into
 * text before the next literal character. Both methods return "" for null input.
 */
package org.pelrarix.groupware.glow.contact.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Quoted-printable coder used for ADR values. The "=XX" codes are the bytes of the text in UTF-8,
 * the charset the vCard files are read in.
 */
public class QuoteUtil  implements DecodeUtil {

    /**
     * Line limit used by encode; a soft break is added once a line passes this value minus 3.
     */
    private static int LINE_MAX_CHAR = 76;

    private static char QUOTE_CHAR = '=';

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public QuoteUtil() {
    }

    @Override
    public String encode(String src) {
        if (src == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        int lineCount = 0;
        // The encoder works on UTF-8 bytes, not chars, so a non-ASCII character becomes several
        // codes. For example, "é" is C3 A9 and is written as "=C3=A9".
        byte[] bytes = src.getBytes(UTF8);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative Java byte into 0..255, so the hex form always has
            // two digits.
            char c = (char) (bytes[i] & 0xFF);
            // Printable ASCII from 33 to 126, except '=' (61), is copied. Space (32), tab, CR, LF,
            // other control bytes and every byte of 128 or above become "=XX"; for example, a
            // space becomes "=20".
            if (((c >= 33) && (c <= 60)) || ((c >= 62) && (c <= 126))) {
                if (c != QUOTE_CHAR) {
                    buf.append(c);
                    lineCount++;
                } else {
                    buf.append(QUOTE_CHAR);
                    String hexString = String.format("%02x", (int) c).toUpperCase();
                    buf.append(hexString);
                    lineCount += 3;
                }
            } else {
                buf.append(QUOTE_CHAR);
                String hexString = String.format("%02x", (int) c).toUpperCase();
                buf.append(hexString);
                lineCount += 3;
            }
            // The check runs after each byte, so a line can reach 76 characters before the "="
            // marker. For example, 73 counted characters plus one 3-character code gives 76, which
            // is more than 73 and triggers the break. If the last byte triggers the check, the
            // output ends with "=\r\n".
            if (lineCount > (LINE_MAX_CHAR - 3)) {
                buf.append("=\r\n");
                lineCount = 0;
            }
        }
        return buf.toString();
    }

    @Override
    public String decode(String src) {
        if (src == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < src.length();) {
            char c = src.charAt(i);
            if (c == QUOTE_CHAR) {
                // "=" followed directly by CRLF is a soft break and contributes no text.
                if (src.substring(i).startsWith("=\r\n")) {
                    i += 3;
                } else {
                    // Each "=XX" yields one byte with that hex code; a run of them is read as
                    // UTF-8, so "=41" gives 'A' and "=C3=BC" gives one u-umlaut.
                    String hexString = "0x" + src.substring(i + 1, i + 3);
                    // A "=" with fewer than two characters after it makes substring throw
                    // StringIndexOutOfBoundsException, and non-hex digits make Integer.decode
                    // throw NumberFormatException.
                    bytes.write(Integer.decode(hexString).intValue());
                    i += 3;
                }
            } else {
                // Pending coded bytes are turned into text only when a literal character
                // interrupts them, so multi-byte sequences are never split. When no bytes are
                // pending, this appends "".
                buf.append(new String(bytes.toByteArray(), UTF8));
                bytes.reset();
                buf.append(c);
                i++;
            }
        }
        // Flushes the coded bytes that remain when the input ends with "=XX" codes.
        buf.append(new String(bytes.toByteArray(), UTF8));
        return buf.toString();
    }

}
