package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * One page of all team spaces.
 */
public class TeamSpaceListResourse {
}
