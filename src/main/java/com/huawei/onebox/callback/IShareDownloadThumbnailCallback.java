/*
 * Reports a task's start, byte progress and failure; here onSuccess takes no arguments.
 */
package com.huawei.onebox.callback;

public interface IShareDownloadThumbnailCallback {
    void onFailure(Throwable error);


    void onStart();

    void onProgress(int id, long processedSize, long sizeByThis);

    void onSuccess();
}
