/*
 * Reports a task's start, byte progress, failure, and success along with a result path string.
 */
package com.huawei.onebox.callback;

public interface IDownloadThumbnailCallback {
    void onFailure(Throwable error);


    void onStart();

    void onProgress(int id, long processedSize, long sizeByThis);

    void onSuccess(String path);
}
