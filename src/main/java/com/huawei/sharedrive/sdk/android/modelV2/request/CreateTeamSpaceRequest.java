/*
 * Carries a new team space's name and its maximum member count.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for creating a team space.
 */
public class CreateTeamSpaceRequest {

    private String name;
    /**
     * A primitive int, so it is 0 unless set; no bound is checked here.
     */
    private int maxMembers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }
}
