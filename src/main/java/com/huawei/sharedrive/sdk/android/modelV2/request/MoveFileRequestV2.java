package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for moving a file (also the base of the file copy requests).
 */
public class MoveFileRequestV2 {

    private Long destParent;
    private Long destOwnerId;
    private boolean autoRename;

    public Long getDestParent() {
        return destParent;
    }

    public void setDestParent(Long destParent) {
        this.destParent = destParent;
    }

    public Long getDestOwnerId() {
        return destOwnerId;
    }

    public void setDestOwnerId(Long destOwnerId) {
        this.destOwnerId = destOwnerId;
    }

    public boolean getAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /**
     * Takes the destination folder ID as text, as the older requests do.
     */
    public void setDestParent(String destParent) {
        setDestParent(destParent == null ? null : Long.valueOf(destParent));
    }
}
