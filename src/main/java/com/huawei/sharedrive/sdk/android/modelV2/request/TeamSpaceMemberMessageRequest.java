/*
 * Names one member by the team space ID and the member's own ID, both strings;
 * UpdataTeamSpaceMemberRequest extends it with role fields.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Identifies one member of a team space.
 */
public class TeamSpaceMemberMessageRequest {

    private String teamId;
    private String id;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
