/*
 * Carries the ID, login name, e-mail and type of the user a node is shared with, all free strings
 * with paired accessors; ShareRequestV2 holds one of these.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * The user a node is shared with.
 */
public class SharedUserV2 {

    private String id;
    private String sharedUserLoginName;
    private String email;
    /**
     * The type string is not checked against any fixed set in this class.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSharedUserLoginName() {
        return sharedUserLoginName;
    }

    public void setSharedUserLoginName(String sharedUserLoginName) {
        this.sharedUserLoginName = sharedUserLoginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
