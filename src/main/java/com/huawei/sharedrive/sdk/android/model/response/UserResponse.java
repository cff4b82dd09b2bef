package com.huawei.sharedrive.sdk.android.model.response;

import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;

/**
 * Answer to the older login: the V2 login answer.
 */
public class UserResponse extends UserResponseV2 {
}
