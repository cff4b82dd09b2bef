package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;

/**
 * Request body of the older folder copy: the V2 folder copy request.
 */
public class FolderCopyRequst extends FolderCopyRequstV2 {
}
