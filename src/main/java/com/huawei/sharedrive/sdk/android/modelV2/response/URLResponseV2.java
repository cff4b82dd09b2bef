package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * The download address of a file.
 */
public class URLResponseV2 {

    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
