package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * Answer to the login: the tokens and the user.
 */
public class UserResponseV2 extends RefreshToken {

    private String cloudUserId;
    private String userId;
    private String loginName;

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }
}
