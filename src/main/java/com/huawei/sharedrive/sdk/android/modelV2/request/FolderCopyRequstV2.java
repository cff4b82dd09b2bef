/*
 * Names the destination of a folder copy or move: the destination parent ID, its owner ID and an
 * autoRename flag. The folder move request extends this class unchanged.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for copying a folder (also the base of the folder move request).
 */
public class FolderCopyRequstV2 {

    private String destParent;
    private String destOwnerId;
    /**
     * A primitive, so it is false unless set.
     */
    private boolean autoRename;

    public String getDestParent() {
        return destParent;
    }

    public void setDestParent(String destParent) {
        this.destParent = destParent;
    }

    public String getDestOwnerId() {
        return destOwnerId;
    }

    public void setDestOwnerId(String destOwnerId) {
        this.destOwnerId = destOwnerId;
    }

    public boolean getAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
