/*
 * Collects the login credentials, the domain and several device strings for one login;
 * UserRequestV2SSL extends it with certificate fields. Most fields have paired getters and
 * setters, and none of the values is checked or transformed on the way in.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Login data: the credentials and the device they come from.
 */
public class UserRequestV2 {

    private String loginName;
    /**
     * The password is held as a plain String in this object for as long as the object lives.
     */
    private String password;
    private String domain;
    /**
     * The device fields describe the client that logs in, next to the credentials, and are plain
     * strings with no format checks.
     */
    private String deviceSN;
    private String deviceOS;
    private String deviceName;
    private String deviceAgent;
    private String deviceAddress;
    private String type;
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

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAgent() {
        return deviceAgent;
    }

    public void setDeviceAgent(String deviceAgent) {
        this.deviceAgent = deviceAgent;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }
}
