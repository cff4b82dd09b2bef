package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * Answer to the CCBC single sign-on: a login answer.
 */
public class ThridAuthCCBCResponse extends UserResponseV2 {
}
