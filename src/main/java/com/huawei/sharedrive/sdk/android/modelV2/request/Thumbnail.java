package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * A thumbnail size, and the address of a thumbnail of that size.
 */
public class Thumbnail {

    private String thumbnailUrl;
    private int height;
    private int width;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
