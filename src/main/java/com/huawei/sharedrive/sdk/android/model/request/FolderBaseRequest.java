/*
 * Carries an owner ID, a folder ID and an authorization string for a folder call. All three are
 * strings that stay null until set, and nothing here checks or links them.
 */
package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Identifies a folder, and the authorization to reach it.
 */
public class FolderBaseRequest {

    private String ownerID;
    private String folderID;
    private String authorization;

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
