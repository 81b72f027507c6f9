package org.pelrarix.groupware.glow.common.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * <b>GlowTrustManager</b> is the JSSE trust manager,
 * it provides two cert stores to store trust certificate: one
 * is glow cert store, the other is java default cert store.
 * 
 *
 */
public class GlowTrustManager implements X509TrustManager
{
    private static final String defaultKeystoreType = "JKS";
    private static final String defaultAlgorithm = "SunX509";
    
    private String certStoreFile;
    private char[] certStorePassword;
    
    private X509TrustManager globalTrustManager;
    private X509TrustManager localTrustManager;
    private KeyStore globalCertStore;
    private KeyStore localCertStore;
    
    private IsCertTrusted verifier = null;
    
    /**
     * Default Constrcutor
     */
    public GlowTrustManager()
    {
        certStoreFile = null;
        certStorePassword = null;
        globalTrustManager = null;
        globalCertStore = null;
        localCertStore = null;
        init();
    }
    
    /**
     * Constructor with arguments
     * @param certStoreFile name of local cert store
     * @param certStorePassword password to access specific local cert store
     * @param verifier Callback interface to process certificate
     */
    public GlowTrustManager(String certStoreFile,
        String certStorePassword, IsCertTrusted verifier)
    {
        this.certStoreFile = certStoreFile;
        // initialize the certStorePassword based on the certStorePassword parameter
        if(certStorePassword != null)
            this.certStorePassword = certStorePassword.toCharArray();
        else
            this.certStorePassword = null;
        this.verifier = verifier;
        globalTrustManager = null;
        globalCertStore = null;
        localCertStore = null;
        init();
    }
    
    /**
     * Get all accepted certs and issuer of the trustmanager
     * @return Array of all accepted Certificate
     */
    public X509Certificate[] getAcceptedIssuers()
    {
    	X509Certificate[] globalCerts = null;
    	X509Certificate[] localCerts = null;
    	if(globalTrustManager != null)
    		globalCerts = globalTrustManager.getAcceptedIssuers();
    	if(localTrustManager != null)
    		localCerts = localTrustManager.getAcceptedIssuers();
    	int i =0,globalSize = globalCerts == null ? 0 : globalCerts.length,
    			localSize = localCerts == null ? 0 : localCerts.length;
    	X509Certificate[] retCerts = new X509Certificate[globalSize+localSize];
    	for(i = 0; i<globalSize; ++i)
    		retCerts[i] = globalCerts[i];
    	for(;i<globalSize+localSize;++i)
    		retCerts[i] = localCerts[i-globalSize];
        return retCerts;
    }
    
    /**
     * Get all accepted certs and issuer of one trustmanager
     * @return Array of all accepted Certificate
     */
    public X509Certificate[] getAcceptedIssuers(X509TrustManager trustManager)
    {
        return trustManager.getAcceptedIssuers();
    }
    
    /**
     * Get CA cert from cert chain and return it
     * @param chain certificate chain
     * @return the CA certificate in the chain.
     */
    private X509Certificate getCACert(X509Certificate[] chain)
    {
        X509Certificate ca = chain[chain.length-1]; // might not be CA
        
        // The last cert is taken as CA only if it is self-signed,
        // otherwise return null
        if (ca.getSubjectDN().equals(ca.getIssuerDN()))
            return ca;
        else
            return null;
    }
    
    /**
     * Initialize two cert stores and trustManagers for the sake of 
     * inspecting certificate and trustManagers
     */
    private void init()
    {
        // Init Glow cert store
        try
        {
            localCertStore = KeyStore.getInstance(defaultKeystoreType);
        }
        catch(KeyStoreException e)
        {
            System.err.println("Truster Failed to create cert store : " + e.getMessage());
            return;
        }
        try
        {
            localCertStore.load(new FileInputStream(certStoreFile),certStorePassword);
        }
        catch(Exception e)
        {
            System.err.println("Truster Failed to load the cert store : " + e.getMessage());
            localCertStore = null;
        }
        // Init JSSE trust factory with global certs
        try 
        {
            TrustManagerFactory trustManagerFactory = null;
            trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
            trustManagerFactory.init(globalCertStore);
            TrustManager[] trusts = trustManagerFactory.getTrustManagers();
            globalTrustManager = (X509TrustManager) trusts[0];
            
            if(localCertStore == null)
                localTrustManager = null;
            else
            {
                trustManagerFactory.init(localCertStore);
                trusts = trustManagerFactory.getTrustManagers();
                localTrustManager = (X509TrustManager) trusts[0];
            }
        } 
        catch (Exception e)
        {
            System.err.println("Truster Failed to create initial trust manager : " + e.getMessage());
            return;
        }
    }
    
    /**
     *Check if the public key certificate of the root CA is known 
     *by the trust manager.
     * @param trustManager name of trustmanager
     * @param caCert public key certificate of the root CA
     * @return true if certificate is already known, false otherwise
     */
    private boolean isRootCertKnown(X509TrustManager trustManager, X509Certificate caCert)
    {
        X509Certificate[] certs = getAcceptedIssuers(trustManager);
        // if no any accepted certs, return false
        if (certs == null)
            return false;
        for (int i = 0; i < certs.length; i++)
        {
            if(caCert.equals(certs[i]))
                return true;
        }
        return false;
    }
    
    /**
     * Check if the client certificate is already known 
     * by the trust manager
     * @param chain certificate chain
     * @param authType the authentication type based on the client certificate
     */
	public void checkClientTrusted(X509Certificate[] chain, String authType)
        throws CertificateException
    {
	    //Always trust client is not the interesting functionality
	    try
	    {
    	    globalTrustManager.checkClientTrusted(chain, authType);
	    }
	    catch (Exception e)
	    {
	        System.err.println("Truster failed to check client certificate : " + e.getMessage());			        
	    }
	}

	 /**
     * Check if the server certificate is already known 
     * by the trust manager
     * @param chain certificate chain
     * @param authType the authentication type based on the client certificate
     */
	public void checkServerTrusted(X509Certificate[] chain, String authType)
        throws CertificateException
    {
	    // Get CA root cert
        X509Certificate cert = getCACert(chain);

        // If cert missed, only the global cert store may still accept the chain,
        // otherwise reject the connection for security => throw exception
        if(cert == null)
        {
            if(globalTrustManager != null)
            {
                globalTrustManager.checkServerTrusted(chain, authType);
                return;
            }
            throw new CertificateException(
                    "Invalid Server Certificate: server certificate could not " +
                    "be verified, and the CA certificate is missing from the " +
                    "certificate chain. raw error: "); 
        }
        System.out.println(cert.toString());
        // First, Trust with global cert store
        try
        {
            // If no global trust manager is available, pass this step
            if(globalTrustManager != null)
            {
                globalTrustManager.checkServerTrusted(chain, authType);
                return;
            }
        }
        catch (Exception e)
        {
            System.err.println("Truster failed to check server certificate by default JSSE certStore: " 
                                                                + e.getMessage());            
            // reject if the chain fails back to a known root CA
            if(isRootCertKnown(globalTrustManager,cert))
            {
                System.err.println("Server certificate chain verification failed.");
                throw new CertificateException(
                        "Invalid Server Certificate: " +
                        "The server certificate could not be verified, " +
                        "as it has a bad chain back to a known CA.  raw error: " + e);
            }
        }
        
        // Second, Trust with local cert store
        try
        {
            // if no local cert store is available, leave the decision to the verifier
            if(localTrustManager != null)
                localTrustManager.checkServerTrusted(chain, authType);
            else
            {
                System.err.println("local cert store can not be loaded");
                throw new CertificateException("local cert store can not be loaded");
            }
        }
        catch (Exception e)
        {
            System.err.println("Truster failed to check server certificate by local glow certStore: " 
                    + e.getMessage());
            
            if(localTrustManager != null && isRootCertKnown(localTrustManager,cert))
            {
                System.err.println("Server certificate chain verification failed.");
                throw new CertificateException(
                        "Invalid Server Certificate: " +
                        "The server certificate could not be verified, " +
                        "as it has a bad chain back to a known CA.  raw error: " + e);
            }
            if(verifier == null)
                throw new CertificateException(
                        "Empty verifier callback, by default, the " +
                        "certificate will be rejected.");
 
            switch(verifier.isTrusted(cert))
            {
            case IsCertTrusted.REJECT:
                throw new CertificateException(
                        "User reject to trust this unknown certificate");
            case IsCertTrusted.ACCEPT_ONCE:
                return;
            case IsCertTrusted.ACCEPT_ALWAYS:
                saveStore(cert);
                return;
            }
        }
    }

    /**
     * save certificate into trust store
     * @param cert certificate
     * @return true if save success,
     *         false if save failure
     */
    private boolean saveStore(X509Certificate cert)
    {
    	OutputStream out = null;
        try
        {
            localCertStore.load(new FileInputStream(certStoreFile),certStorePassword);
            out = new FileOutputStream(certStoreFile);
            String alias = cert.getSubjectDN() + " (" +
                        cert.getSerialNumber().toString() + ")";
            localCertStore.setCertificateEntry(alias, cert);
            localCertStore.store(out,certStorePassword);
            out.close();

            return true;
        }
        catch (Exception e)
        {
            System.err.println("Truster failed to save trust store : " + e.getMessage());
        }
        finally
        {
    		if (out != null)
    		{
    			try
    			{
    				out.close();
    			}
    			catch (Exception e)
    			{
    			}
    		}
        }
        return false;
    }
}
