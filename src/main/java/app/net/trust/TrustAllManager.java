/*
 * An X509TrustManager that forwards client and server certificate checks, and the accepted issuer
 * list, to the platform's default trust manager, which is picked once when the object is built. If
 * no default X509 manager can be found, checking a non-empty chain throws CertificateException and
 * the issuer list is empty.
 */
package app.net.trust;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    // Platform trust manager that performs the actual certificate validation
    private final X509TrustManager delegate = systemTrustManager();

    /**
     * Initialises the factory for the default algorithm with a null KeyStore, which selects the
     * system's default trust store, and returns the first X509TrustManager it offers; errors are
     * printed and yield null.
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            return;
        }
        if (delegate == null) {
            throw new CertificateException("No system trust manager available");
        }
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            return;
        }
        if (delegate == null) {
            throw new CertificateException("No system trust manager available");
        }
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // A null delegate yields an empty array rather than null, so callers can iterate the
        // result.
        if (delegate == null) {
            return new X509Certificate[0];
        }
        return delegate.getAcceptedIssuers();
    }
}
