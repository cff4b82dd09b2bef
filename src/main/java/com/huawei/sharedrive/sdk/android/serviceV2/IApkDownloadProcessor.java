package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.io.InputStream;

/**
 * Receives the APK that ApkVersionClientV2.downloadApk fetches.
 */
public interface IApkDownloadProcessor {

    /**
     * @param in the APK content; the processor reads and closes it
     * @param remoteFilename the file name, null when the server gives none
     */
    void onDownloading(InputStream in, String remoteFilename);

    long getStartIndex(String remoteFilename);

    long getFileSize(String remoteFilename);

    void onFailure(ClientException exception);
}
