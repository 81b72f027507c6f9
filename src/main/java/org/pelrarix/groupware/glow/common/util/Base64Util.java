/*
 * Encodes bytes to Base64 characters and decodes them back. A static reverse table, built once
 * from the alphabet, lets decode check and convert each character with a single lookup. Encode
 * works on groups of three bytes. Decode gathers six bits per character and writes three bytes
 * after every fourth one.
 */
package org.pelrarix.groupware.glow.common.util;

/**
 * Base64 (RFC 2045 alphabet) for LDIF values. encode writes one unbroken line with padding;
 * decode skips every character outside the alphabet, so folded or spaced input decodes too, and
 * stops at the first padding character.
 */
public class Base64Util {
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Reverse table indexed by character code below 128; -1 marks characters outside the alphabet.
     */
    private static final int[] VALUES = new int[128];

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = i;
        }
    }

    private Base64Util() {
    }

    public static char[] encode(byte[] data) {
        // Each started group of three bytes gives four characters, so 4 bytes give (6/3)*4 = 8
        // characters and empty input gives an empty array.
        char[] out = new char[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = (i + 1 < data.length) ? data[i + 1] & 0xff : 0;
            int b2 = (i + 2 < data.length) ? data[i + 2] & 0xff : 0;
            out[o++] = ALPHABET[b0 >> 2];
            out[o++] = ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)];
            // Example with one trailing byte 0x4D: 0x4D>>2 is 19, giving 'T'; (0x01<<4)|0 is 16,
            // giving 'Q'; then two '=' give "TQ==".
            out[o++] = (i + 1 < data.length) ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=';
            out[o++] = (i + 2 < data.length) ? ALPHABET[b2 & 0x3f] : '=';
        }
        return out;
    }

    public static byte[] decode(char[] data) {
        // Upper bound with slack; the exact length is copied out at the end.
        byte[] buf = new byte[data.length * 3 / 4 + 3];
        int len = 0;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c == '=') {
                break;
            }
            if (c >= VALUES.length || VALUES[c] < 0) {
                continue;
            }
            bits = (bits << 6) | VALUES[c];
            count++;
            if (count == 4) {
                buf[len++] = (byte)(bits >> 16);
                buf[len++] = (byte)(bits >> 8);
                buf[len++] = (byte)bits;
                bits = 0;
                count = 0;
            }
        }
        // Leftovers after padding or end of input: 2 characters (12 bits) give one byte, so "TQ"
        // gives (19<<6|16)>>4 = 77 = 0x4D; 3 characters give two bytes; a single character gives
        // none.
        if (count == 2) {
            buf[len++] = (byte)(bits >> 4);
        }
        else if (count == 3) {
            buf[len++] = (byte)(bits >> 10);
            buf[len++] = (byte)(bits >> 2);
        }
        byte[] result = new byte[len];
        System.arraycopy(buf, 0, result, 0, len);
        return result;
    }
}
