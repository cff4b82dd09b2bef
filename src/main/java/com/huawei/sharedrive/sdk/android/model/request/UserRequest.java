package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;

/**
 * Login data of the older login: the V2 login data.
 */
public class UserRequest extends UserRequestV2 {
}
