/*
 * Names one source node by its ID, for the node list of an asynchronous task request.
 */
package com.huawei.sharedrive.sdk.android.model.request;

/**
 * One source node of an asynchronous task.
 */
public class AsyncTaskINodeRequest {

    private Long srcNodeId;

    public AsyncTaskINodeRequest() {
    }

    /**
     * The long argument is boxed into the field; the empty constructor leaves the ID null.
     */
    public AsyncTaskINodeRequest(long srcNodeId) {
        this.srcNodeId = srcNodeId;
    }

    public Long getSrcNodeId() {
        return srcNodeId;
    }

    public void setSrcNodeId(Long srcNodeId) {
        this.srcNodeId = srcNodeId;
    }
}
