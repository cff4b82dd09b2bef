/*
 * Receives a task's lifecycle: start, byte progress per file id, success, failure with a code,
 * stop, cancel and detach.
 */
package com.huawei.onebox.callback;

/**
 * 回调接口 用于上传，下载等需要回调的情形
 */
public interface ICallback {


    void onStart();


    void onProgress(int fileID, long processedSize, long sizeByThis);


    void onSuccess();

    void onFailure(Throwable error, int errorCode);

    void onStop();

    void onCanceled();

    void onDettach();
}
