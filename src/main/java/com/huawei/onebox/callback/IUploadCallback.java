/*
 * Reports a task's start, byte progress, failure, stop, cancel and detach, and hands over a
 * FileInfoResponseV2 on success.
 */
package com.huawei.onebox.callback;

import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

public interface IUploadCallback {
    void onFailure(Throwable error);


    void onStart();

    void onProgress(int id, long processedSize, long sizeByThis);

    void onSuccess(FileInfoResponseV2 resInfo);

    void onStop();

    void onCanceled();
    void onDettach();
}
