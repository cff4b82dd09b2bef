package com.huawei.sharedrive.sdk.android.uploadfile;

import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FilePreUploadResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UploadUrlRefreshResponse;

/**
 * Callback of FileSmartUploadV4: keeps the upload record that lets an upload resume (file id
 * and upload URL by the file's identity) and hears of its progress and outcome, each failing
 * step of a resume by itself.
 */
public interface UploadCallBackV3 {

    /**
     * Called first, before the upload record is looked up.
     */
    void preper(String identity);

    void onStart(String identity);

    void onProgres(long bytesWritten, long totalSize);

    boolean isRecordExistByIdentity(String ownerId, String parentId, String identity);

    String getFileIdByIdentity(String identity);

    String getUploadUrlByFileId(String fileId);

    void onSuccessRefreshUploadPath(UploadUrlRefreshResponse uploadUrlRefreshResponse);

    void onRefreshUploadPathFailure(String identity);

    void onReUploadRetainPartFailure(String identity);

    void onHistoryFileNotExsits(String identity);

    void onGetFilePartsInfoNotFinishedFailure(String identity);

    void onPreUploadSuccess(FilePreUploadResponseV2 fResponse, String identity, String filePath);

    void onBeginUploadPartByIndex(String fileId, String index);

    void onFinishUploadPartByIndex(String fileId, String index);

    void onSuccess(String fileId, String ownerId, FileInfoResponseV2 fileInfoResponse);

    void onServerExists(String fileId, String ownerId, FileInfoResponseV2 fileInfoResponse);

    void onOperationFailure(String fileId, Throwable t);

    void onCancleUpload(String fileId, String ownerId);

    void onCancleSuccess(String fileId, String ownerId);

    void onCancleFail(String fileId, String ownerId);

    void onUploadStoped();
}
