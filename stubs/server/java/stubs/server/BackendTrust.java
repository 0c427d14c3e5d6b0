// Stand-in for the backend server (not app code): test-side setup that makes this JVM trust the
// stand-in's self-signed key, as a device trusts the real server's certificate. It changes no
// app code: HttpsURLConnection defaults (Volley, Glide, the app's own uploads), the default
// SSLContext and trust store (OkHttp clients the app builds), and the socket.io client's default
// OkHttp client (the realtime socket).
package stubs.server;

import io.socket.client.IO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class BackendTrust {
    private static volatile boolean installed;

    private BackendTrust() {
    }

    /** Idempotent; call before the app makes its first request. */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        try {
            KeyStore own = KeyStore.getInstance("PKCS12");
            own.load(new ByteArrayInputStream(BackendServer.readResource(BackendServer.KEY_STORE)), BackendServer.KEY_PASSWORD);
            Certificate cert = own.getCertificate("backend");

            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("backend-stand-in", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            X509TrustManager standIn = (X509TrustManager) tmf.getTrustManagers()[0];
            TrustManagerFactory systemTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            systemTmf.init((KeyStore) null);
            X509TrustManager system = (X509TrustManager) systemTmf.getTrustManagers()[0];
            X509TrustManager both = new Both(standIn, system);

            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new X509TrustManager[]{both}, null);
            SSLContext.setDefault(ctx);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) ->
                    "127.0.0.1".equals(hostname) || "localhost".equals(hostname) || previous.verify(hostname, session));

            // Clients that build their own trust from the JVM trust store see the stand-in too.
            File file = File.createTempFile("backend-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, BackendServer.KEY_PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(BackendServer.KEY_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            OkHttpClient socketClient = new OkHttpClient.Builder()
                    .sslSocketFactory(ctx.getSocketFactory(), both)
                    .hostnameVerifier((hostname, session) -> "127.0.0.1".equals(hostname) || "localhost".equals(hostname))
                    .build();
            IO.setDefaultOkHttpCallFactory(socketClient);
            IO.setDefaultOkHttpWebSocketFactory(socketClient);
            installed = true;
        } catch (Exception e) {
            throw new IllegalStateException("could not trust the backend stand-in", e);
        }
    }

    /** Trusts the stand-in's certificate, then whatever the system trusts. */
    private static final class Both implements X509TrustManager {
        private final X509TrustManager first;
        private final X509TrustManager second;

        Both(X509TrustManager first, X509TrustManager second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            second.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                first.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                second.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] a = first.getAcceptedIssuers();
            X509Certificate[] b = second.getAcceptedIssuers();
            X509Certificate[] all = new X509Certificate[a.length + b.length];
            System.arraycopy(a, 0, all, 0, a.length);
            System.arraycopy(b, 0, all, a.length, b.length);
            return all;
        }
    }
}
