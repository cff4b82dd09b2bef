/*
 * Describes a share by its owner, the shared node and an accompanying message; all five fields are
 * strings with paired getters and setters, so IDs are kept as text here.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * The shared node and the message that goes with a share.
 */
public class ShareInfo {

    /**
     * Owner and node IDs are strings here while INodeShareV2 carries them as Long, so moving
     * values between the two needs a parse.
     */
    private String ownerId;
    private String ownerName;
    private String nodeId;
    private String nodeName;
    private String message;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
