/*
 * Read-only view of a user: a numeric cloud user id plus login name, display name, email and
 * description, each null until filled.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * A user.
 */
public class UserInfoV2 {

    /**
     * Boxed Long, so a missing id reads as null rather than 0, and unboxing it into a long would
     * then throw.
     */
    private Long cloudUserId;
    private String loginName;
    private String name;
    private String email;
    private String description;

    public Long getCloudUserId() {
        return cloudUserId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }
}
