package com.huawei.sharedrive.sdk.android.network;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of HttpClientFactory.
 * <ul>
 * <li>With a client key store, its password and a server trust store: mutual TLS, the client
 * presents its certificate and the server must be signed by the trust store.</li>
 * <li>With a trust store only ("single auth", the caller passes an empty one): any server
 * certificate is accepted, for servers with certificates of their own.</li>
 * </ul>
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    /**
     * The context of the single auth sockets; null for mutual TLS, which the base class does.
     */
    private SSLContext trustAnyContext;

    public SSLSocketFactoryEx(KeyStore clientKeyStore, String clientKeyStorePwd, KeyStore serverTrustKeyStore)
            throws GeneralSecurityException {
        super(clientKeyStore, clientKeyStorePwd, serverTrustKeyStore);
    }

    public SSLSocketFactoryEx(KeyStore trustStore) throws GeneralSecurityException {
        super(trustStore);
        X509TrustManager trustAny = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        trustAnyContext = SSLContext.getInstance(TLS);
        trustAnyContext.init(null, new TrustManager[] { trustAny }, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        if (trustAnyContext == null) {
            return super.createSocket();
        }
        return trustAnyContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        if (trustAnyContext == null) {
            return super.createSocket(socket, host, port, autoClose);
        }
        return trustAnyContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
