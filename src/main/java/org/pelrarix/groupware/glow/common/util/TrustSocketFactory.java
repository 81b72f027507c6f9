/*
 * Provides TLS sockets as a javax.net.ssl.SSLSocketFactory subclass, so it can be used wherever a
 * standard socket factory is accepted. Construction builds an SSLContext from a client key store
 * and a GlowTrustManager whose local trust store is the same key store file. The context's socket
 * factory goes into a static field that all instances delegate to. Certificates that neither the
 * default trust store nor that file vouch for go to the static verifier, which is null until
 * setListener is called, so by default they are rejected.
 */
package org.pelrarix.groupware.glow.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * <b>TrustSocketFactory</b> is the secure socket factory 
 * that glow uses for https connection.
 * 
 * It constructing socket factory based on trust manager which inspect
 * cert during handshake phase.
 */
public class TrustSocketFactory extends SSLSocketFactory
{
    /**
     * One file serves both as the client key store and as GlowTrustManager's local trust store, so
     * certificates accepted with ACCEPT_ALWAYS are written into it.
     */
    private static final String keyStoreFile = "glowcert";
    private static final String keyPassword = "changeit";         
    private static final String defaultKeystoreType = "JKS";
    private static final String defaultProtocol = "TLS";
    private static final String defaultAlgorithm = "SunX509";
    
    private static SSLSocketFactory factory = null;
    private static TrustSocketFactory defaultFactory = null;
    private KeyStore keyStore = null;
    
    /**
     * While null, GlowTrustManager rejects unknown certificates with its "Empty verifier callback"
     * exception instead of asking anyone.
     */
    private static IsCertTrusted verifier = null;
        
    protected static IOException exception;

    /**
     * Initialize this socket factory with the local cert store
     * and the <code>verifier</code>.
     */
    public TrustSocketFactory()
    {
        try
        {
            // An unsupported "sslversion" value makes getInstance throw; the catch then records
            // the exception and keeps any earlier factory.
            String protocol = System.getProperty("sslversion", defaultProtocol);
            SSLContext sslCtx = SSLContext.getInstance(protocol);
            KeyManager[] keyManagers = initKeyManagers();
            X509TrustManager[] trusters = {
                    new GlowTrustManager("glowcert", "changeit", verifier)};
            sslCtx.init(keyManagers, trusters, null);
            // Printed on every successful construction, which means once per getDefault call.
            System.out.println("Using " + getClass().getName()
                    + " SSL socket factory");
            synchronized (TrustSocketFactory.class)
            {
                factory = sslCtx.getSocketFactory();
            }
        } catch (Exception e)
        {
            exception = new SocketException("Failed to initialize JSSE provider");
        }
    }
    
    /**
     * set IsCertTrusted listener to certificate inspector
     * 
     * @param uiVerifier
     */
    public static void setListener(IsCertTrusted uiVerifier)
    {
    	// Applies only to factories built afterwards; the current static factory keeps the trust
    	// manager and verifier it was built with.
    	verifier = uiVerifier;
    }

    public String[] getDefaultCipherSuites()
    {
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites()
    {
        return factory.getSupportedCipherSuites();
    }

    /**
     * @return A new TrustSocketFactory object
     */
    public static SocketFactory getDefault()
    {
        // A static method hides SSLSocketFactory.getDefault rather than overriding it, so only
        // calls made through TrustSocketFactory reach this one; each call rebuilds the shared
        // static factory.
        synchronized (TrustSocketFactory.class)
        {
            defaultFactory = new TrustSocketFactory();
        }
        return defaultFactory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.SocketFactory#createSocket(Socket, String, int, boolean)
     */
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // factory stays null only until some construction succeeds; until then, each createSocket
        // variant rethrows the recorded construction failure.
        if (factory == null)
        {
            throw exception;
        }
        return factory.createSocket(s, host, port, autoClose);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.SocketFactory#createSocket(String, int)
     */
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException
    {
        if (factory == null)
        {
            throw exception;
        }
        return factory.createSocket(host, port);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.SocketFactory#createSocket(String, int, InetAddress, int)
     */
    public Socket createSocket(String host, int port,
            InetAddress clientAddress, int clientPort) throws IOException
    {
        if (factory == null)
        {
            throw exception;
        }
        return factory.createSocket(host, port, clientAddress, clientPort);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.SocketFactory#createSocket(InetAddress, int)
     */
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        if (factory == null)
        {
            throw exception;
        }
        return factory.createSocket(host, port);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.SocketFactory#createSocket(InetAddress, int, InetAddress,
     *      int)
     */
    public Socket createSocket(InetAddress address, int port,
            InetAddress clientAddress, int clientPort) throws IOException
    {
        if (factory == null)
        {
            throw exception;
        }
        return factory.createSocket(address, port, clientAddress, clientPort);
    }

    /**
     * initialize client certstore/keystore
     * @return KeyManager[]
     */
    private KeyManager[] initKeyManagers()
    {
        // Init Client cert store
        try
        {
            keyStore = KeyStore.getInstance(defaultKeystoreType);
        }
        catch (KeyStoreException e)
        {
            System.err.println("Failed to create key store : " + e.getMessage());
            return null;
        }
        try
        {
            // The relative file name resolves against the working directory; a missing file
            // returns null, so the context uses its default key managers.
            keyStore.load(new FileInputStream(keyStoreFile),
                    keyPassword.toCharArray());
        }
        catch (Exception e)
        {
            System.err.println("Failed to load key store : " + e.getMessage());
            return null;
        }

        // Init KeyManager
        try
        {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance(defaultAlgorithm);
            // Both the store and its keys open with one password; a mismatch throws here and
            // leaves the context without client keys.
            keyManagerFactory.init(keyStore, keyPassword.toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            return keyManagers;
        }
        catch (Exception e)
        {
            System.err.println("Failed to create initial client key manager : " + e.getMessage());
            return null;
        }
    }
}
