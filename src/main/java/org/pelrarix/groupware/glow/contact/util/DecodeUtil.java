/*
 * Two-way text coding contract, used here by QuoteUtil for quoted-printable values.
 */
package org.pelrarix.groupware.glow.contact.util;

public interface DecodeUtil {
    public String encode(String src);
    public String decode(String src);
}
