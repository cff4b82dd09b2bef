package com.huawei.sharedrive.sdk.android.model.response;

/**
 * Answer to the cancellation of a multipart upload.
 */
public class CancleFileUploadByPartsResponse {
}
