/*
 * Hostname verifier that passes each check to the default HttpsURLConnection verifier and returns
 * its answer; instance is a shared, ready-made object.
 */
package app.net.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class TrustAllHostnameVerifier implements HostnameVerifier {
    /**
     * Read once when the class loads, so a default verifier set later is not used here.
     */
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final TrustAllHostnameVerifier instance = new TrustAllHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return platformVerifier.verify(hostname, session);
    }

    public TrustAllHostnameVerifier() {
    }
}
