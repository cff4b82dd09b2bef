package com.huawei.sharedrive.sdk.android.service;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.security.KeyStore;

/**
 * Common settings of the SDK: the address of the cloudapp service and the certificates for
 * mutual TLS that HttpClientFactory reads when it builds its https scheme.
 * <p>
 * The values are kept in static fields (the address in Constants, as CommonClientV2 keeps the
 * UAM and UFM addresses), so CommonClient and CommonClientV2 instances share them.
 */
public class CommonClient {

    private static CommonClient instance = new CommonClient();

    private static KeyStore clientKeyStore;

    private static String clientKeyStorePwd;

    private static KeyStore serverTrustKeyStore;

    protected CommonClient() {
    }

    public static CommonClient getInstance() {
        return instance;
    }

    /**
     * Sets the cloudapp service address (scheme, host, port and context path, e.g.
     * http://host:8080/cloudapp); call it before login.
     *
     * @param url the cloudapp service address
     */
    public void setServiceURL(String url) {
        Constants.SERVER_ADDRESS = url;
        SDKLogUtil.openLog();
    }

    public String getServiceURL() {
        return Constants.SERVER_ADDRESS;
    }

    public KeyStore getClientKeyStore() {
        return clientKeyStore;
    }

    public void setClientKeyStore(KeyStore keyStore) {
        clientKeyStore = keyStore;
    }

    public String getClientKeyStorePwd() {
        return clientKeyStorePwd;
    }

    public void setClientKeyStorePwd(String pwd) {
        clientKeyStorePwd = pwd;
    }

    public KeyStore getServerTrustKeyStore() {
        return serverTrustKeyStore;
    }

    public void setServerTrustKeyStore(KeyStore keyStore) {
        serverTrustKeyStore = keyStore;
    }
}
