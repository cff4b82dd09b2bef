package com.huawei.sharedrive.sdk.android.network;

import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;
import com.huawei.svn.sdk.thirdpart.httpclient.SvnHttpClient;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Create a custom httpClient
 */

public class HttpClientFactory {

    /**
     * Default http port
     */
    private static final int DEFAULT_PORT_HTTP = 80;

    /**
     * Default https port
     */
    private static final int DEFAULT_PORT_HTTPS = 443;

    public static final String TAG = HttpClientFactory.class.getSimpleName();

    /**
     * The shared client object
     */
    private static DefaultHttpClient httpClient = null;

    private static boolean useVpn = true;
    
    /**
     * Return if use VPN in SDK
     * 
     * @return true if use VPN SDK
     */
    public static boolean isUseVpn() {
        SDKLogUtil.i(TAG, "isUseVpn:" + useVpn);
        return useVpn;
    }
    
    /**
     * Set whether the SDK uses VPN; resets the shared client
     * 
     * @param isUseVpn If use VPN SDK
     */
    public static void setUseVpn(boolean isUseVpn) {
        
        httpClient = null;
        useVpn = isUseVpn;
    }
    
    /**
     * Return the shared client
     * 
     * @param requestUri
     * @param port
     * @param requestTimeoutLength
     * @return
     */
    public static HttpClient getHttpClient(String requestUri, int port, int requestTimeoutLength) {
        return getSslHttpClient(requestUri, port, requestTimeoutLength);
    }
    
    /**
     * Return certificate client
     * @param requestUri
     * @param port
     * @param requestTimeoutLength
     * @return
     */
    private static HttpClient getSslHttpClient(String requestUri, int port, int requestTimeoutLength) {
        return getHttpClient();
    }

    /**
     * Create a custom httpClient:
     * 1. Register HTTPS and HTTP schemes; 
     * 2. Connection does not verify the host name; 
     * 3. At most 60 connections in the pool; 
     * 4. At most 15 connections per route.
     * 
     * @return
     */
    public static synchronized DefaultHttpClient getHttpClient() {
        if (httpClient == null) {
            // save the initial values of the connection pool
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // Connection timeout 30 seconds, socket timeout 60 seconds
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 60000);
            // take out the connection from the connection pool, set up 10 seconds
            ConnManagerParams.setTimeout(params, 10000L);
            // Establish a 60-maximum number of connections
            ConnManagerParams.setMaxTotalConnections(params, 60);
            // Each route maximum connection number
            ConnPerRoute connPerRoute = new ConnPerRouteBean(15);
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
            SchemeRegistry registry = new SchemeRegistry();

            try {
                SSLSocketFactory sf = null;
                if (CommonClient.getInstance().getClientKeyStore() != null && 
                        CommonClient.getInstance().getClientKeyStorePwd() != null && 
                        CommonClient.getInstance().getServerTrustKeyStore() != null) {

                    SDKLogUtil.d(TAG, 
                            "ClientKeyStoreType:" + CommonClient.getInstance().getClientKeyStore().getType() +
                            "ClientKeyStorePwdLength:" + CommonClient.getInstance().getClientKeyStorePwd().length() +
                            "ServerTrustKeyStoreType:" + CommonClient.getInstance().getServerTrustKeyStore().getType());

                    sf = new SSLSocketFactoryEx(
                            CommonClient.getInstance().getClientKeyStore(),
                            CommonClient.getInstance().getClientKeyStorePwd(),
                            CommonClient.getInstance().getServerTrustKeyStore());
                    
                } else {
                    
                    SDKLogUtil.d(TAG, "Single auth...");

                    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    trustStore.load(null, null);

                    sf = new SSLSocketFactoryEx(trustStore);
                } 

                // Setting does not verify the name of the server host
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                // Enable HTTPS support
                registry.register(new Scheme("https", sf, DEFAULT_PORT_HTTPS));
                // Enable HTTP support
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), DEFAULT_PORT_HTTP));
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, registry);
                if (isUseVpn()) {
                    httpClient = new SvnHttpClient(conMgr, params);
                } else {
                    httpClient = new DefaultHttpClient(conMgr, params);
                }
            } catch (Exception e ) {
                if (isUseVpn()) {
                    httpClient = new SvnHttpClient(params);
                } else {
                    httpClient = new DefaultHttpClient(params);
                }
            }
        }
        return httpClient;
    }
    
    /**
     * Create a new client with the given timeouts
     * 
     * @param param
     * @return
     */
    public static synchronized DefaultHttpClient getControledHttpClient(HttpConnectProperties param) {
        // save the initial values of the connection pool
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Set connection timeout and socket timeout from the properties
        HttpConnectionParams.setConnectionTimeout(params, param.getConnectiongTimeout());
        HttpConnectionParams.setSoTimeout(params, param.getRequestTimeout());
        // take out the connection from the connection pool, set up 10 seconds
        ConnManagerParams.setTimeout(params, 10000L);
        // Establish a 60-maximum number of connections
        ConnManagerParams.setMaxTotalConnections(params, 60);
        // Each route maximum connection number
        ConnPerRoute connPerRoute = new ConnPerRouteBean(15);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        SchemeRegistry registry = new SchemeRegistry();
        DefaultHttpClient httpClient;
        try {
            SSLSocketFactory sf = null;
            if (CommonClient.getInstance().getClientKeyStore() != null && 
                    CommonClient.getInstance().getClientKeyStorePwd() != null && 
                    CommonClient.getInstance().getServerTrustKeyStore() != null) {
                

                SDKLogUtil.d(TAG, 
                        "ClientKeyStoreType:" + CommonClient.getInstance().getClientKeyStore().getType() +
                        "ClientKeyStorePwdLength:" + CommonClient.getInstance().getClientKeyStorePwd().length() +
                        "ServerTrustKeyStoreType:" + CommonClient.getInstance().getServerTrustKeyStore().getType());

                sf = new SSLSocketFactoryEx(
                        CommonClient.getInstance().getClientKeyStore(),
                        CommonClient.getInstance().getClientKeyStorePwd(),
                        CommonClient.getInstance().getServerTrustKeyStore());
                
            } else {
                
                SDKLogUtil.d(TAG, "Single auth...");

                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                sf = new SSLSocketFactoryEx(trustStore);
            } 
            // Setting does not verify the name of the server host
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            // Enable HTTPS support
            registry.register(new Scheme("https", sf, DEFAULT_PORT_HTTPS));
            // Enable HTTP support
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), DEFAULT_PORT_HTTP));
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, registry);
            if (isUseVpn()) {
                httpClient = new SvnHttpClient(conMgr, params);
            } else {
                httpClient = new DefaultHttpClient(conMgr, params);
            }
        } catch (Exception e) {
            if (isUseVpn()) {
                httpClient = new SvnHttpClient(params);
            } else {
                httpClient = new DefaultHttpClient(params);
            }
        }
        return httpClient;
    }

}
