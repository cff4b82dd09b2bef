/*
 * Carries one page of team space memberships and an int total count; with no setters, unset fields
 * read as null and 0.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.util.List;

/**
 * One page of team space memberships.
 */
public class TeamSpaceMemberListResourse {

    private List<TeamSpaceMemberShipsEntity> memberships;
    private int totalCount;

    public List<TeamSpaceMemberShipsEntity> getMemberships() {
        return memberships;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
