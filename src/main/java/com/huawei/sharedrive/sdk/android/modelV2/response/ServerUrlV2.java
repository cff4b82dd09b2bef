package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * The address of a server.
 */
public class ServerUrlV2 {

    private String serverUrl;

    public String getServerUrl() {
        return serverUrl;
    }
}
