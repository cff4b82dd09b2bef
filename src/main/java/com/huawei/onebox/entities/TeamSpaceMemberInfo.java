/*
 * Plain bean of one membership with nine String fields, each behind an unchecked getter and
 * setter. ChangeAdminAdapter shows getName and getRole in each of its rows.
 */
package com.huawei.onebox.entities;

/**
 * One member of a team space: the membership, the member's user data and the member's team role
 * and access role.
 */
public class TeamSpaceMemberInfo {
    /**
     * The ids are Strings, so they must be compared with equals, not ==.
     */
    private String teamSpaceId;
    private String memberShipsId;
    private String userId;
    /**
     * Free text; nothing here limits which values type may hold.
     */
    private String type;
    private String name;
    private String loginName;
    private String description;
    /**
     * teamRole and role are set separately; neither is derived from the other.
     */
    private String teamRole;
    private String role;

    public String getTeamSpaceId() {
        return teamSpaceId;
    }

    public void setTeamSpaceId(String teamSpaceId) {
        this.teamSpaceId = teamSpaceId;
    }

    public String getMemberShipsId() {
        return memberShipsId;
    }

    public void setMemberShipsId(String memberShipsId) {
        this.memberShipsId = memberShipsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
