package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.util.List;

/**
 * Users found by a search.
 */
public class UserListResponseV2 {

    private List<UserInfoV2> users;

    public List<UserInfoV2> getUsers() {
        return users;
    }
}
