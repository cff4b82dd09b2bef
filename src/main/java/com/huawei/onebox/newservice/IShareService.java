/*
 * Fetches one page of share resources, either those the user shared or those shared to the user,
 * optionally filtered by keyword.
 */
package com.huawei.onebox.newservice;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;

public interface IShareService {
    ShareResourceV2 getSharedResourceByMe(int pageIndex, int limit) throws ClientException;

    ShareResourceV2 getSharedResourceToMe(int pageIndex, int limit, String keyWord) throws ClientException;
}
