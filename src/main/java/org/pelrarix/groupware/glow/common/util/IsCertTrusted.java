package org.pelrarix.groupware.glow.common.util;

import java.security.cert.X509Certificate;

/**
 * Callback interface used to inspect trust states for all CA certificates
 * when GlowTrustManager is performing certificate chain verification.
 */
public interface IsCertTrusted
{
    public static final int REJECT = 0;
    public static final int ACCEPT_ONCE = 1;
    public static final int ACCEPT_ALWAYS = 2;
    /**
     * Is the certificate trusted to accept for communication.
     * @param cert Certificate object.
     * @return Decision that how this certificate should be trusted.
     */
    public int isTrusted(X509Certificate cert);
}
