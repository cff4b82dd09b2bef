package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;

/**
 * Request body of the older folder move: the V2 folder move request.
 */
public class FolderMoveRequst extends FolderMoveRequstV2 {
}
