package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for refreshing an upload address.
 */
public class UploadUrlRefreshRequest {

    private String uploadUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
