package com.huawei.sharedrive.sdk.android.ui;

/**
 * The folder test screen that MainActivity opens: the same screen as FolderActivityV2.
 */
public class FolderActivity extends FolderActivityV2 {
}
