package com.huawei.sharedrive.sdk.android.model.response;

/**
 * A folder, as the older clients read it: the V2 folder model with its description and version.
 */
public class FolderResponse extends com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse {

    private String description;
    private String version;

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }
}
