/*
 * Groups the strings that describe a device and exposes them through getters alone; the class
 * declares no setter or constructor that assigns them, so through its own methods each reads null.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Device information sent in the headers of the single sign-on calls.
 */
public class SDKDeviceInfo {

    private String deviceSN;
    private String deviceType;
    private String deviceOS;
    private String deviceName;
    private String clientVersion;
    private String deviceAddress;

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }
}
