package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.UserSearchRequestV2;

/**
 * Request body of the older user search: the same as the V2 user search.
 */
public class ADUserSearchRequest extends UserSearchRequestV2 {
}
