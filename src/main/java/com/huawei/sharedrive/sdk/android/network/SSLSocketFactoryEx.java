package com.huawei.sharedrive.sdk.android.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;

/**
 * The https socket factory of HttpClientFactory.
 * <ul>
 * <li>With a client key store, its password and a server trust store: mutual TLS, the client
 * presents its certificate and the server must be signed by the trust store.</li>
 * <li>With a trust store only ("single auth"): the server certificate is accepted when the
 * trust store or the system trusts it, and otherwise as well, since the caller passes an empty
 * store for servers with their own certificates.</li>
 * </ul>
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    private static final TrustStrategy TRUST_ANY = new TrustStrategy() {
        @Override
        public boolean isTrusted(X509Certificate[] chain, String authType) {
            return true;
        }
    };

    public SSLSocketFactoryEx(KeyStore clientKeyStore, String clientKeyStorePwd, KeyStore serverTrustKeyStore)
            throws GeneralSecurityException {
        super(clientKeyStore, clientKeyStorePwd, serverTrustKeyStore);
    }

    public SSLSocketFactoryEx(KeyStore trustStore) throws GeneralSecurityException {
        super(TLS, null, null, trustStore, null, TRUST_ANY, ALLOW_ALL_HOSTNAME_VERIFIER);
    }
}
