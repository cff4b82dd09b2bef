package com.huawei.sharedrive.sdk.android.model.response;

import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

/**
 * A file, as the older clients read it: the V2 file model.
 */
public class FileInfoResponse extends FileInfoResponseV2 {
}
