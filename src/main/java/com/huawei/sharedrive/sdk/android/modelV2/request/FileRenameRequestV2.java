/*
 * Adds an optional sync status to the name held by the folder rename body.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

import com.huawei.sharedrive.sdk.android.model.request.FolderRenameRequest;

/**
 * Request body for renaming a file.
 */
public class FileRenameRequestV2 extends FolderRenameRequest {

    private Boolean syncStatus;

    /**
     * There is no empty constructor, so a name is always passed; this form leaves syncStatus null.
     */
    public FileRenameRequestV2(String name) {
        setName(name);
    }

    /**
     * This form always sets syncStatus, boxing the boolean it is given.
     */
    public FileRenameRequestV2(String name, boolean syncStatus) {
        setName(name);
        this.syncStatus = syncStatus;
    }

    public Boolean getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Boolean syncStatus) {
        this.syncStatus = syncStatus;
    }
}
