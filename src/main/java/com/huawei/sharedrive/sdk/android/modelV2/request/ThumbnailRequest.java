package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * A thumbnail size asked for in a listing request.
 */
public class ThumbnailRequest extends Thumbnail {

    public ThumbnailRequest() {
    }

    public ThumbnailRequest(int height, int width) {
        setHeight(height);
        setWidth(width);
    }
}
