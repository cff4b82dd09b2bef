/*
 * Holds one node's columns as plain fields, each with a getter and a setter and no logic. Nothing
 * is checked, converted or defaulted, so an unset int or long reads 0 and an unset String reads
 * null. The ids are ints, the size and sync version are longs, and the four time fields are
 * strings.
 */
package com.huawei.sharedrive.sdk.android.model.db;

/**
 * A node row of the synchronised metadata database (table files_inode).
 */
public class FilesINode {

    /**
     * id, userId and parentId are plain ints; nothing here ties a node to its parent or checks
     * that the parent exists.
     */
    private int id;
    private int userId;
    private int parentId;
    private int type;
    private int status;
    private String name;
    /**
     * size is a long, so values above Integer.MAX_VALUE fit.
     */
    private long size;
    private String sha1;
    private String objectId;
    /**
     * The four time fields are stored as the strings they are set with; no format is parsed or
     * enforced here.
     */
    private String createdAt;
    private String modifiedAt;
    private String contentCreatedAt;
    private String contentModifiedAt;
    /**
     * syncVersion is a long, like size, and is set and read back unchanged.
     */
    private long syncVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getContentCreatedAt() {
        return contentCreatedAt;
    }

    public void setContentCreatedAt(String contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }

    public String getContentModifiedAt() {
        return contentModifiedAt;
    }

    public void setContentModifiedAt(String contentModifiedAt) {
        this.contentModifiedAt = contentModifiedAt;
    }

    public long getSyncVersion() {
        return syncVersion;
    }

    public void setSyncVersion(long syncVersion) {
        this.syncVersion = syncVersion;
    }
}
