/*
 * Adds three certificate login strings, data, a signature and the certificate, to the inherited
 * login data; all three are read through getters.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Login data for the certificate login.
 */
public class UserRequestV2SSL extends UserRequestV2 {

    private String data;
    private String sign;
    private String sslCert;

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }

    public String getSslCert() {
        return sslCert;
    }
}
