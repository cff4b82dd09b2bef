package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for copying a file.
 */
public class CopyFileRequestV2 extends MoveFileRequestV2 {

    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
