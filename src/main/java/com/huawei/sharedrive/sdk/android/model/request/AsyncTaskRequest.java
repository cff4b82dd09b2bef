/*
 * Holds the fields of an asynchronous multi-node task: a type string, the source owner with a list
 * of node entries, and the destination owner and folder. The fields are plain holders set and read
 * through accessors, with no checks between them.
 */
package com.huawei.sharedrive.sdk.android.model.request;

import java.util.List;

/**
 * Request body of an asynchronous copy, move or delete of several nodes.
 */
public class AsyncTaskRequest {

    private String type;
    private Long srcOwnerId;
    /**
     * Each entry wraps one source node ID; the setter keeps the list reference it is given and
     * does not copy it.
     */
    private List<AsyncTaskINodeRequest> srcNodeList;
    private Long destOwnerId;
    private Long destFolderId;
    /**
     * A primitive, so it is false until set, while the boxed IDs stay null.
     */
    private boolean autoRename;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getSrcOwnerId() {
        return srcOwnerId;
    }

    public void setSrcOwnerId(Long srcOwnerId) {
        this.srcOwnerId = srcOwnerId;
    }

    public List<AsyncTaskINodeRequest> getSrcNodeList() {
        return srcNodeList;
    }

    public void setSrcNodeList(List<AsyncTaskINodeRequest> srcNodeList) {
        this.srcNodeList = srcNodeList;
    }

    public Long getDestOwnerId() {
        return destOwnerId;
    }

    public void setDestOwnerId(Long destOwnerId) {
        this.destOwnerId = destOwnerId;
    }

    public Long getDestFolderId() {
        return destFolderId;
    }

    public void setDestFolderId(Long destFolderId) {
        this.destFolderId = destFolderId;
    }

    public boolean getAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
