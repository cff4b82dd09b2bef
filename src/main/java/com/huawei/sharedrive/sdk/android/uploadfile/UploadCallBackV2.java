package com.huawei.sharedrive.sdk.android.uploadfile;

import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FilePreUploadResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UploadUrlRefreshResponse;

/**
 * Callback of FileSmartUploadV3: keeps the upload record that lets an upload resume (file id
 * and upload URL by the file's identity) and hears of its progress and outcome.
 */
public interface UploadCallBackV2 {

    void onStart();

    void onProgres(long bytesWritten, long totalSize);

    /**
     * @return whether an upload record of this file exists, so the upload can resume
     */
    boolean isHistoryRecordExist();

    boolean isIdentityAvaliable();

    /**
     * Computes the identity (the MD5 values) of the file for the pre-upload.
     *
     * @return false when it could not be computed
     */
    boolean computeIdentity();

    String getFileIdByIdentity(String identity);

    String getUploadUrlByFileId(String fileId);

    void onPreUploadSuccess(FilePreUploadResponseV2 fResponse, String identity, String filePath);

    void onSuccessRefreshUploadPath(UploadUrlRefreshResponse uploadUrlRefreshResponse);

    void onBeginUploadPartByIndex(String fileId, String index);

    void onFinishUploadPartByIndex(String fileId, String index);

    void onSuccess(String fileId, String ownerId, FileInfoResponseV2 fileInfoResponse);

    /**
     * The server already holds the content (flash upload): nothing was sent.
     */
    void onServerExists(String fileId, String ownerId, FileInfoResponseV2 fileInfoResponse);

    void onOperationFailure(String fileId, Throwable t);

    void onCancleUpload(String fileId, String ownerId);

    void onCancleSuccess(String fileId, String ownerId);

    void onCancleFail(String fileId, String ownerId);

    void onUploadStoped();
}
