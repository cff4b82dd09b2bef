/*
 * Holds one share entry: the shared node and its name, plus the user or department it is shared
 * with (display name, login name, department and mail), a modification time and a share-state
 * flag. It is plain Serializable state with getters and setters. The Long overloads of setiNodeId
 * and setSharedUserId turn numeric ids into text, so callers can pass server ids directly.
 */
package com.huawei.onebox.entities;

import java.io.Serializable;

/**
 * <link>的bean
 */
public class LinkEntity implements Serializable{

    /**
     * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String iNodeId;
    private String name;
    private String sharedUserId;
    private String sharedUserType;//用户or部门 USER or DEPARTMENT
    private String sharedUserName;//onebox名字
    private String sharedUserLoginName; //域名称
    private String sharedDepartment; //所属部门
    /**
     * Boxed, so it stays null until set.
     */
    private Long modifiedAt;
    private String sharedUserMail;
    /**
     * Stays false until setShareStruts is called.
     */
    private boolean isShareStruts; //共享状态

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
     * A null id is stored as "0" and any other value as its decimal text, so 1234 becomes "1234".
     * A bare null literal matches both this overload and the String one, so it does not compile
     * without a cast.
     */
    public void setiNodeId(Long iNodeId) {
        if (iNodeId == null) {
            this.iNodeId = "0";
        } else {
            this.iNodeId = String.valueOf(iNodeId);
        }
    }

    /**
     * Same conversion as setiNodeId(Long): null becomes "0", and 56 becomes "56".
     */
    public void setSharedUserId(Long sharedUserId) {
        if (sharedUserId == null) {
            this.sharedUserId = "0";
        } else {
            this.sharedUserId = String.valueOf(sharedUserId);
        }
    }
}
