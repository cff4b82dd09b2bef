package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for changing the roles of a team space member.
 */
public class UpdataTeamSpaceMemberRequest extends TeamSpaceMemberMessageRequest {

    private String teamRole;
    private String role;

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
