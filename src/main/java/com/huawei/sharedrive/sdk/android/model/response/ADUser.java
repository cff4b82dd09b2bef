/*
 * Holds one user's record from the older user search: login name, name, email, department, domain,
 * objectSid, status, region, space quota and use, recycle days and a modification time. It has no
 * logic beyond plain accessors.
 */
package com.huawei.sharedrive.sdk.android.model.response;

/**
 * A user found by the older user search.
 */
public class ADUser {

    /**
     * The numeric fields are primitives, so any value left unset reads as 0 rather than null.
     */
    private long id;
    private String loginName;
    private String name;
    private String email;
    private String department;
    private String domain;
    private String objectSid;
    private String status;
    private int regionId;
    /**
     * Quota and used space are kept as separate long values; nothing here checks how they relate.
     */
    private long spaceQuota;
    private long spaceUsed;
    private int recycleDays;
    /**
     * A raw long; no unit conversion or formatting is applied here.
     */
    private long modifiedAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getObjectSid() {
        return objectSid;
    }

    public void setObjectSid(String objectSid) {
        this.objectSid = objectSid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public long getSpaceQuota() {
        return spaceQuota;
    }

    public long getSpaceUsed() {
        return spaceUsed;
    }

    public void setSpaceUsed(long spaceUsed) {
        this.spaceUsed = spaceUsed;
    }

    public int getRecycleDays() {
        return recycleDays;
    }

    public void setRecycleDays(int recycleDays) {
        this.recycleDays = recycleDays;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
