/*
 * Describes one folder with the same identity, tree, size, owner and timestamp fields as
 * FileInfoResponseV2 but without checksums or thumbnails, and exposes every field through a getter
 * only.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * A folder.
 */
public class FolderResponse {

    private String id;
    private String name;
    private String parent;
    /**
     * type, size and the timestamps are primitives that read 0 when absent, as in
     * FileInfoResponseV2.
     */
    private byte type;
    private long size;
    private String status;
    private String ownerBy;
    private String ownedBy;
    private long createdAt;
    private long modifiedAt;
    private long contentCreatedAt;
    private long contentModifiedAt;
    private String createdBy;
    private String modifiedBy;
    /**
     * Here the flag fields carry the is prefix and their getters are getIsEncrypt and so on,
     * whereas FileInfoResponseV2 names them encrypt with isEncrypt; code that copies flags between
     * the two must map the names by hand.
     */
    private boolean isEncrypt;
    private boolean isShare;
    private boolean isSharelink;
    private boolean isSync;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public byte getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getOwnerBy() {
        return ownerBy;
    }

    public String getOwnedBy() {
        return ownedBy;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public long getContentCreatedAt() {
        return contentCreatedAt;
    }

    public long getContentModifiedAt() {
        return contentModifiedAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public boolean getIsEncrypt() {
        return isEncrypt;
    }

    public boolean getIsShare() {
        return isShare;
    }

    public boolean getIsSharelink() {
        return isSharelink;
    }

    public boolean getIsSync() {
        return isSync;
    }
}
