package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Client version information: the package download address and the version text.
 */
public class ClientInfoResponseV2 {

    private String downloadUrl;
    private String versionInfo;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
}
