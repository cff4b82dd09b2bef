/*
 * Names a file by its owner and file ID, together with the minimum height and width wanted for its
 * thumbnail.
 */
package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Identifies a file and the thumbnail size wanted.
 */
public class ImageThumRequest {

    private String ownerID;
    private String fileId;
    /**
     * Both sizes are ints that read 0 until set; no range is checked here.
     */
    private int minHeight;
    private int minWidth;

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }
}
