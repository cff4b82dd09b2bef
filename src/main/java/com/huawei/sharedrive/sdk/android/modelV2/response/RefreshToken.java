package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * Answer to the token refresh: the new tokens and how long the token lasts.
 */
public class RefreshToken {

    private String token;
    private String refreshToken;
    private Integer timeout;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
