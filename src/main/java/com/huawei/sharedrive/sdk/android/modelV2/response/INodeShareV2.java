/*
 * Describes one share relation in a single flat object: the shared node and its owner, the node's
 * size, status and last change, the role, and the user it is shared with. Only nodeId, ownerId and
 * sharedUserLoginName have setters; all other fields are read through getters. ShareResourceV2
 * holds a list of these as one page.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import com.huawei.sharedrive.sdk.android.modelV2.request.Thumbnail;
import java.util.List;

/**
 * A share relation: the shared node and the user it is shared with.
 */
public class INodeShareV2 {

    /**
     * IDs and modifiedAt are boxed Long and type is a boxed Byte, so they read null when absent,
     * whereas size is a primitive long that reads 0.
     */
    private Long nodeId;
    private Long ownerId;
    private String ownerName;
    private String name;
    private Byte type;
    private long size;
    private String status;
    private Long modifiedAt;
    private String modifiedBy;
    private String roleName;
    private Long sharedUserId;
    private String sharedUserType;
    private String sharedUserName;
    private String sharedUserLoginName;
    /**
     * sharedUserDescription and sharedUserDescrip are two separate fields with their own getters;
     * neither is filled from the other.
     */
    private String sharedUserDescription;
    private String sharedUserDescrip;
    /**
     * Thumbnails reuse the Thumbnail class from the request package, each entry with its own size
     * and address.
     */
    private List<Thumbnail> thumbnailUrlList;

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getName() {
        return name;
    }

    public Byte getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public Long getModifiedAt() {
        return modifiedAt;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getRoleName() {
        return roleName;
    }

    public Long getSharedUserId() {
        return sharedUserId;
    }

    public String getSharedUserType() {
        return sharedUserType;
    }

    public String getSharedUserName() {
        return sharedUserName;
    }

    public String getSharedUserLoginName() {
        return sharedUserLoginName;
    }

    public void setSharedUserLoginName(String sharedUserLoginName) {
        this.sharedUserLoginName = sharedUserLoginName;
    }

    public String getSharedUserDescription() {
        return sharedUserDescription;
    }

    public String getSharedUserDescrip() {
        return sharedUserDescrip;
    }

    public List<Thumbnail> getThumbnailUrlList() {
        return thumbnailUrlList;
    }
}
