/*
 * Targets a team space by teamId and carries the new name and description; all three are strings
 * that stay null until set, and nothing here compares them with current values.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for changing a team space.
 */
public class UpdataTeamSpaceRequest {

    private String teamId;
    private String name;
    private String description;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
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
}
