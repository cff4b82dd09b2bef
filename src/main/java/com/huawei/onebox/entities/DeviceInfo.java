/*
 * Plain holder of five device strings, each read and written through its own getter and setter
 * with no checks.
 */
package com.huawei.onebox.entities;

/**
 * The device facts sent with a login: serial, client version, address, name and OS.
 */
public class DeviceInfo {
    /**
     * Every field starts as null and nothing in this class fills one, so the caller must set each
     * value it needs before the record is sent.
     */
    private String deviceSN;
    private String deviceAgent;
    private String deviceAddress;
    private String deviceName;
    private String deviceOS;

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceAgent() {
        return deviceAgent;
    }

    public void setDeviceAgent(String deviceAgent) {
        this.deviceAgent = deviceAgent;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }
}
