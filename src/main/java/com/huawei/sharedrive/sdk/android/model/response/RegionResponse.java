package com.huawei.sharedrive.sdk.android.model.response;

/**
 * A storage region.
 */
public class RegionResponse {
}
