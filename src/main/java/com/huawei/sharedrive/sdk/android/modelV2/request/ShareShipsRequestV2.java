/*
 * Names a node by owner and node ID strings for listing its share relations, together with paging
 * values.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Identifies a node whose share relations are listed.
 */
public class ShareShipsRequestV2 {

    private String ownerID;
    private String nodeId;
    /**
     * Offset and limit are boxed Integer with getters only, so through this class they read null,
     * which differs from 0.
     */
    private Integer offset;
    private Integer limit;

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
    }
}
