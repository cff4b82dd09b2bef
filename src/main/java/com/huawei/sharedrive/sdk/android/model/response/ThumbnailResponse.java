package com.huawei.sharedrive.sdk.android.model.response;

/**
 * The address of a thumbnail.
 */
public class ThumbnailResponse {

    private String thumbnailUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
