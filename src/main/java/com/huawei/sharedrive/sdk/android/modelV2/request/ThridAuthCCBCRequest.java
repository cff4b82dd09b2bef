package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body of the CCBC single sign-on.
 */
public class ThridAuthCCBCRequest {
}
