/*
 * Adds a data string, a signature and a certificate to the login fields, each a string left null
 * until set.
 */
package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Request body of the certificate login.
 */
public class LoginRequestV2SSL extends LoginRequest {

    /**
     * The inherited loginName, password, domain and appId remain, so one object carries both sets
     * of fields.
     */
    private String data;
    private String sign;
    private String sslCert;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSslCert() {
        return sslCert;
    }

    public void setSslCert(String sslCert) {
        this.sslCert = sslCert;
    }
}
