/*
 * Describes one file as the server reports it: identity, place in the folder tree, size, owners,
 * timestamps, checksums, thumbnails and flags. Most values are read through getters; only id,
 * name, parent, size and modifiedAt have setters, so those are the only ones a caller can change
 * through this class. FilePreUploadResponseV2 extends it, and FolderListResponseV2 lists it beside
 * FolderResponse.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import com.huawei.sharedrive.sdk.android.modelV2.request.Thumbnail;
import java.util.List;

/**
 * A file.
 */
public class FileInfoResponseV2 {

    private String id;
    private String name;
    private String parent;
    /**
     * Type is a primitive byte, so an absent value reads 0; its codes are not defined in this
     * class.
     */
    private byte type;
    /**
     * Size is a primitive long that reads 0 when absent, so 0 cannot tell an empty file from a
     * missing value.
     */
    private long size;
    private String status;
    /**
     * ownerBy and ownedBy are separate strings with their own getters; neither is derived from the
     * other.
     */
    private String ownerBy;
    private String ownedBy;
    /**
     * The four timestamps are primitive longs that read 0 when absent; their unit is not stated
     * here.
     */
    private long createdAt;
    private long modifiedAt;
    private long contentCreatedAt;
    private long contentModifiedAt;
    private String createdBy;
    private String modifiedBy;
    private String description;
    private String version;
    /**
     * md5, sha1, identity and etag are kept as received strings; nothing here computes or compares
     * them.
     */
    private String md5;
    private String sha1;
    private String identity;
    private String etag;
    /**
     * A single thumbnail address sits beside a list of Thumbnail entries, each with its own size
     * and address.
     */
    private String thumbnailURL;
    private List<Thumbnail> thumbnailUrlList;
    /**
     * The flags are primitive booleans, so each reads false when absent.
     */
    private boolean encrypt;
    private boolean share;
    private boolean sharelink;
    private boolean sync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public byte getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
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

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getSha1() {
        return sha1;
    }

    public String getIdentity() {
        return identity;
    }

    public String getEtag() {
        return etag;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public List<Thumbnail> getThumbnailUrlList() {
        return thumbnailUrlList;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isSharelink() {
        return sharelink;
    }

    public boolean isSync() {
        return sync;
    }
}
