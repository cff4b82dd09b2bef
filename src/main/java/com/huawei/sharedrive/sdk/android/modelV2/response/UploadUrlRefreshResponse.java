/*
 * Carries a refreshed upload URL, null until the private field is filled.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * A refreshed upload address.
 */
public class UploadUrlRefreshResponse {

    private String uploadUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }
}
