/*
 * Carries one keyword string for a user search; it is null until set and is neither trimmed nor
 * checked.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for searching users.
 */
public class UserSearchRequestV2 {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
