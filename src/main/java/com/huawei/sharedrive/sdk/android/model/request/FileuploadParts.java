package com.huawei.sharedrive.sdk.android.model.request;

/**
 * One part number of a multipart upload commit.
 */
public class FileuploadParts {

    private String partId;

    public FileuploadParts(String partId) {
        this.partId = partId;
    }

    public String getPartId() {
        return partId;
    }
}
