/*
 * Pages the team spaces of one user named by userId as a string; limit and offset are primitive
 * ints that start at 0 and are not checked for range.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for listing the team spaces of a user.
 */
public class MyTeamSpaceRequest {

    private int limit;
    private int offset;
    private String userId;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
