/*
 * Declares one keyword query that returns matching UserInfoV2 entries and may throw
 * ClientException.
 */
package com.huawei.onebox.service;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;

import java.util.List;

public interface IRemoteMailListService {
    List<UserInfoV2> queryMailList(String keyword) throws ClientException;
}
