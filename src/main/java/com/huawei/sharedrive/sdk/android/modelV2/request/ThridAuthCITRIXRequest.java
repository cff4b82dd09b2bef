/*
 * Holds two strings, a token and a data value, with paired getters and setters; nothing here
 * checks or transforms them.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body of the Citrix single sign-on.
 */
public class ThridAuthCITRIXRequest {

    private String token;
    private String data;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
