package com.huawei.sharedrive.sdk.android.model.response;

import com.huawei.sharedrive.sdk.android.modelV2.response.FileVersionsInfoListResponseV2;

/**
 * The versions of a file, as the older clients read them: the V2 model.
 */
public class FileVersionsInfoListResponse extends FileVersionsInfoListResponseV2 {
}
