/*
 * Supplies one shared HostnameVerifier that passes every check to the platform's default
 * HttpsURLConnection verifier, so OkHttp clients built with it apply the standard host name rules.
 */
package app.net.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * SSL 主机名校验，交由平台默认的主机名校验处理
 */
public final class AllowAllHostnameVerifier implements HostnameVerifier {
    public static final AllowAllHostnameVerifier INSTANCE = new AllowAllHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
