package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for searching nodes by name: a folder listing request with a name.
 */
public class FolderSearchRequestV2 extends FolderListRequestV2 {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
