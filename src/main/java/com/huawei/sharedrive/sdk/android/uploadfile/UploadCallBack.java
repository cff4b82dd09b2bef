package com.huawei.sharedrive.sdk.android.uploadfile;

/**
 * Callback of FileSmartUpload and FileSmartUploadV2 (through FileUploadCallBack).
 */
public interface UploadCallBack {

    void onStart();

    void onProgres(long uploaded, long total);

    void onSuccess(String fileId);

    void onFailure(Throwable e);
}
