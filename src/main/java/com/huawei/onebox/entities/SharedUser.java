/*
 * Holds one user or department that a node is shared with. It carries the node id and name, the
 * sharee's type, login name, display name and id, a department, a mail address, a modification
 * time and a share-state flag. It is Serializable state with getters and setters only. The Long
 * overloads of setiNodeId and setSharedUserId store numeric ids as decimal text, with null stored
 * as "0".
 */
package com.huawei.onebox.entities;

import java.io.Serializable;

public class SharedUser implements Serializable{

    /**
     * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String iNodeId;

    private String name;

    /**
     * USER or DEPARTMENT
     */
    private String sharedUserType;

    /**
     * 共享用户域名称
     */
    private String sharedUserLoginName;

    private String sharedUserName;

    private String sharedUserId;

    /**
     * department name
     */
    private String sharedDepartment;

    /**
     * Boxed, so null means the time was never set.
     */
    private Long modifiedAt;

    private String sharedUserMail;

    /**
     * Stays false until setShareStruts is called.
     */
    private boolean isShareStruts;

    public boolean isShareStruts() {
        return isShareStruts;
    }

    public void setShareStruts(boolean shareStruts) {
        isShareStruts = shareStruts;
    }

    public String getSharedUserId() {
        return sharedUserId;
    }

    public void setSharedUserId(String sharedUserId) {
        this.sharedUserId = sharedUserId;
    }

    public String getSharedUserName() {
        return sharedUserName;
    }

    public void setSharedUserName(String sharedUserName) {
        this.sharedUserName = sharedUserName;
    }

    public String getSharedUserLoginName() {
        return sharedUserLoginName;
    }

    public void setSharedUserLoginName(String sharedUserLoginName) {
        this.sharedUserLoginName = sharedUserLoginName;
    }

    public String getSharedDepartment() {
        return sharedDepartment;
    }

    public void setSharedDepartment(String sharedDepartment) {
        this.sharedDepartment = sharedDepartment;
    }

    public String getiNodeId() {
        return iNodeId;
    }

    public void setiNodeId(String iNodeId) {
        this.iNodeId = iNodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSharedUserMail() {
        return sharedUserMail;
    }

    public void setSharedUserMail(String sharedUserMail) {
        this.sharedUserMail = sharedUserMail;
    }

    public Long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getSharedUserType() {
        return sharedUserType;
    }

    public void setSharedUserType(String sharedUserType) {
        this.sharedUserType = sharedUserType;
    }

    /**
     * null becomes "0" and 987 becomes "987". A bare null literal matches both setiNodeId
     * overloads and needs a cast to compile.
     */
    public void setiNodeId(Long iNodeId) {
        if (iNodeId == null) {
            this.iNodeId = "0";
        } else {
            this.iNodeId = String.valueOf(iNodeId);
        }
    }

    /**
     * Same conversion as setiNodeId(Long): null is stored as "0", otherwise as decimal text.
     */
    public void setSharedUserId(Long sharedUserId) {
        if (sharedUserId == null) {
            this.sharedUserId = "0";
        } else {
            this.sharedUserId = String.valueOf(sharedUserId);
        }
    }
}
