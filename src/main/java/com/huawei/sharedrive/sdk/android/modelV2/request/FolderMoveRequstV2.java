package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for moving a folder: the same fields as a folder copy.
 */
public class FolderMoveRequstV2 extends FolderCopyRequstV2 {
}
