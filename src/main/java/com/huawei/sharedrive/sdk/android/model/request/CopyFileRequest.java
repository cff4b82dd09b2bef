package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;

/**
 * Request body of the older file copy: the V2 file copy request.
 */
public class CopyFileRequest extends CopyFileRequestV2 {
}
