package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Request body for the metadata changed since a time.
 */
public class GetChangeMetadataRequest {

    private long modifiedAt;

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
