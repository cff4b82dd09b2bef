package com.huawei.sharedrive.sdk.android.uploadfile;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * What AsyncHttpRequest and SimpleMultipartEntity report to while a request runs: its start,
 * the bytes written, retries, the response or the failure, and its end. isNotStoped is asked
 * between written chunks; false stops the upload, which is then told through onTaskStoped.
 */
public interface ResponseHandlerInterface {

    void sendStartMessage();

    void sendFinishMessage();

    void sendProgressMessage(int bytesWritten, int totalSize);

    void sendRetryMessage(int retryNo);

    void sendResponseMessage(HttpResponse response) throws IOException;

    void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    boolean isNotStoped();

    void onTaskStoped();
}
