/*
 * Cancels one multipart upload on a worker thread by passing the stored upload URL and
 * authorization to FileClient. Of the constructor arguments, only the URL, client and
 * authorization are kept. A failed cancel is swallowed, so the thread running this task sees no
 * error and nothing is retried.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.content.SharedPreferences;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.service.FileClient;

/**
 * 取消分片上传的任务
 *
 */
public class CancleeUploadByPartsRunnable implements Runnable {

    /**
     * uploadURL
     */
    private String uploadURL;

    /**
     * fClient
     */
    private FileClient fClient;

    /**
     * Passed unchanged to the cancel call with the upload URL.
     */
    private String authorization;

    /**
     * 构造方法
     * @param uploadURL uploadURL
     * @param uptoFileID uptoFileID
     * @param fClient FileClient
     * @param authorization authorization
     * @param spPreferences shared Preferences
     */
    public CancleeUploadByPartsRunnable(String uploadURL, String uptoFileID, FileClient fClient,
            String authorization, SharedPreferences spPreferences) {
        this.fClient = fClient;
        this.authorization = authorization;
        this.uploadURL = uploadURL;
    }

    /**
     * 取消文件上传
     */
    @Override
    public synchronized void run() {
        // run is synchronized, so two threads running the same instance cancel one after the
        // other.
        try {
            fClient.cancleFileUploadByMutiPart(uploadURL, authorization);
        } catch (ClientException e) {
            // 取消失败时忽略
        }
    }
}
