package com.huawei.sharedrive.sdk.android.uploadfile;

import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Response handler of the upload requests. The messages are handled at once on the thread that
 * runs the request: the uploads send their parts one after another and read the outcome of a
 * part (onSuccess removes it from the pending list) before they send the next one.
 * <p>
 * A response with a status of 300 or more is a failure, given to onFailure with the body and an
 * HttpResponseException that carries the status.
 */
abstract class AsyncHttpResponseHandler implements ResponseHandlerInterface {

    private static final String TAG = "AsyncHttpResponseHandler";

    public void onStart() {
    }

    public abstract void onProgress(int bytesWritten, int totalSize);

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public final void sendStartMessage() {
        onStart();
    }

    @Override
    public final void sendFinishMessage() {
        SDKLogUtil.d(TAG, "request finished");
    }

    @Override
    public final void sendProgressMessage(int bytesWritten, int totalSize) {
        onProgress(bytesWritten, totalSize);
    }

    @Override
    public final void sendRetryMessage(int retryNo) {
        SDKLogUtil.i(TAG, "request retry: " + retryNo);
    }

    @Override
    public final void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        // Reading the whole body also gives the connection back to its pool.
        byte[] body = entity == null ? null : EntityUtils.toByteArray(entity);
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), body,
                    new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
        } else {
            onSuccess(status.getStatusCode(), response.getAllHeaders(), body);
        }
    }

    @Override
    public final void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, responseBody, error);
    }
}
