package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for listing the members of a team space.
 */
public class TeamSpaceMemberListRequest {

    private String teamId;
    private int limit;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
