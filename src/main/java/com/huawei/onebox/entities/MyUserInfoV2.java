package com.huawei.onebox.entities;

import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;

/**
 * A user found by a member search, with the selection flag of its row in the contact list.
 */
public class MyUserInfoV2 extends Controller<UserInfoV2> {

    public MyUserInfoV2(UserInfoV2 userInfo) {
        super(userInfo);
    }

    public Long getCloudUserId() {
        return getRealData().getCloudUserId();
    }

    public String getName() {
        return getRealData().getName();
    }

    public String getLoginName() {
        return getRealData().getLoginName();
    }

    public String getEmail() {
        return getRealData().getEmail();
    }

    public String getDescription() {
        return getRealData().getDescription();
    }
}
