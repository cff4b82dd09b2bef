/*
 * Carries the login name, password, domain and app ID for a login. It is the base that the
 * certificate login request extends.
 */
package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Request body of the login.
 */
public class LoginRequest {

    /**
     * All four fields are strings that stay null until set; this class requires none of them.
     */
    private String loginName;
    private String password;
    private String domain;
    private String appId;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
