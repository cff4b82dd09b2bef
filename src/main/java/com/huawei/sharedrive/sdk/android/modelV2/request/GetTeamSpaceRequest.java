/*
 * Carries the ID of the team space to fetch as a string, with a plain getter and setter; it stays
 * null until set.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Identifies one team space.
 */
public class GetTeamSpaceRequest {

    private String teamId;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
