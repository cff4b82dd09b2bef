/*
 * Holds a new folder's name, its parent's ID as a string, and an optional content creation time.
 */
package com.huawei.sharedrive.sdk.android.model.request;

/**
 * Request body for creating a folder.
 */
public class FolderCreateRequest {

    private String name;
    private String parent;
    /**
     * A boxed Long, so a time that is never set stays null rather than 0.
     */
    private Long contentCreatedAt;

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

    public Long getContentCreatedAt() {
        return contentCreatedAt;
    }

    public void setContentCreatedAt(Long contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }
}
