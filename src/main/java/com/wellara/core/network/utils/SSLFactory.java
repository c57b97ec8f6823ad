/*
 * Builds, once when the class loads, the platform's default X509TrustManager and a TLS SSLContext
 * that uses it, and exposes both with the default HTTPS hostname verifier. Static fields
 * initialise in declaration order, so xtm must stay above sslContext or the context would get a
 * null trust manager. Any failure is rethrown as IllegalStateException, which stops the class from
 * loading.
 */
package com.wellara.core.network.utils;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS set-up of IKNetworkManager's client: the platform's trust manager and hostname verifier.
 */
public class SSLFactory {

    public static final X509TrustManager xtm = platformTrustManager();

    public static final SSLContext sslContext = createSslContext();

    public static final HostnameVerifier DO_VERIFY = HttpsURLConnection.getDefaultHostnameVerifier();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    private static SSLContext createSslContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom uses
            // the default source.
            context.init(null, new TrustManager[]{xtm}, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
