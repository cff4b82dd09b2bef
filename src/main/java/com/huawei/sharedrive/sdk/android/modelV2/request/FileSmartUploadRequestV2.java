package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Upload of a file given by its path.
 */
public class FileSmartUploadRequestV2 extends BaseUploadRequest {
}
