/*
 * Describes one user's membership of a team space: an id, the team space, the member, and two role
 * strings kept apart as teamRole and role. It is a Serializable bean with plain getters and
 * setters and no checks, so any field may be null.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.io.Serializable;

/**
 * Membership of a user in a team space
 */

public class TeamSpaceMemberShipsEntity implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = -8515136790700522157L;

    private String id;

    private TeamSpaceEntity teamspace;

    private TeamSpaceMemberEntity member;

    private String teamRole;

    private String role;

    
    
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        this.id = id;
    }

    
    public TeamSpaceEntity getTeamspace() {
        return teamspace;
    }

    
    public void setTeamspace(TeamSpaceEntity teamspace) {
        this.teamspace = teamspace;
    }

    
    public TeamSpaceMemberEntity getMember() {
        return member;
    }

    
    public void setMember(TeamSpaceMemberEntity member) {
        this.member = member;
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

    @Override
    public String toString() {
        // The teamspace and member fields are printed through their own toString methods, so the
        // output nests their text.
        return "TeamSpaceMemberShipsEntity [id=" + id + ", teamspace=" + teamspace + ", member=" + member
                + ", teamRole=" + teamRole + ", role=" + role + "]";
    }

}
