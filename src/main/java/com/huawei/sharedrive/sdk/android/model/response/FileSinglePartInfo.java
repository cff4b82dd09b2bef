package com.huawei.sharedrive.sdk.android.model.response;

/**
 * One part of a multipart upload the server holds.
 */
public class FileSinglePartInfo {

    private int partId;

    public int getPartId() {
        return partId;
    }

    @Override
    public String toString() {
        return "FileSinglePartInfo [partId=" + partId + "]";
    }
}
