/*
 * Serializable bean of a team space together with the caller's membership in it. Every field has a
 * plain getter and setter, and no method checks, derives or links any two values.
 */
package com.huawei.onebox.entities;

import java.io.Serializable;

/**
 * A team space as the app keeps it: the space's server data plus the current user's membership
 * (membership id, team role and access role) in it. Passed between screens as an intent extra.
 */
public class TeamSpaceInfo implements Serializable {
    /**
     * A fixed id, so the serialized form does not depend on the id Java would compute from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    private String teamSpaceId;
    private String name;
    private String description;
    /**
     * Both counts are stored as given; nothing here keeps curNumbers at or below maxMembers.
     */
    private int curNumbers;
    private int maxMembers;
    /**
     * Kept as a long number rather than formatted text.
     */
    private long createdAt;
    private String createdBy;
    private String createdByUserName;
    /**
     * owerBy is the owner field under this spelling in both of its accessors, and is kept apart
     * from createdBy.
     */
    private String owerBy;
    private String ownerByUserName;
    /**
     * A byte, so only values from -128 to 127 fit.
     */
    private byte status;
    /**
     * Quota and used space are separate values; nothing here works out the free space, so quota
     * 1000 with 250 used gives 750 only when a caller subtracts.
     */
    private long spaceQuota;
    private long spaceUsed;
    private int maxVersion;
    /**
     * Like every String field here, these three stay null until set, so a record may carry the
     * space data without any membership.
     */
    private String memberShipsId;
    /**
     * teamRole and role are two independent strings; setting one leaves the other unchanged.
     */
    private String teamRole;
    private String role;

    public String getTeamSpaceId() {
        return teamSpaceId;
    }

    public void setTeamSpaceId(String teamSpaceId) {
        this.teamSpaceId = teamSpaceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCurNumbers() {
        return curNumbers;
    }

    public void setCurNumbers(int curNumbers) {
        this.curNumbers = curNumbers;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByUserName() {
        return createdByUserName;
    }

    public void setCreatedByUserName(String createdByUserName) {
        this.createdByUserName = createdByUserName;
    }

    public String getOwerBy() {
        return owerBy;
    }

    public void setOwerBy(String owerBy) {
        this.owerBy = owerBy;
    }

    public String getOwnerByUserName() {
        return ownerByUserName;
    }

    public void setOwnerByUserName(String ownerByUserName) {
        this.ownerByUserName = ownerByUserName;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public long getSpaceQuota() {
        return spaceQuota;
    }

    public void setSpaceQuota(long spaceQuota) {
        this.spaceQuota = spaceQuota;
    }

    public long getSpaceUsed() {
        return spaceUsed;
    }

    public void setSpaceUsed(long spaceUsed) {
        this.spaceUsed = spaceUsed;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getMemberShipsId() {
        return memberShipsId;
    }

    public void setMemberShipsId(String memberShipsId) {
        this.memberShipsId = memberShipsId;
    }

    public String getTeamRole() {
        return teamRole;
    }

    public void setTeamRole(String teamRole) {
        this.teamRole = teamRole;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
