package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Request body carrying a new name (folder rename, and the name of the older searches).
 */
public class FolderRenameRequest {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
