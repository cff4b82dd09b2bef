/*
 * Runs one Apache HttpClient request on the calling thread and reports its progress to an optional
 * response handler. excute sends a start message, calls makeRequestWithRetries, which loops over
 * makeRequest and asks the client's retry handler after each failure, then sends a finish message.
 * The response goes to the handler from makeRequest. A failure that ends the loop becomes a
 * failure message: 910 for a socket timeout, 909 for a connect timeout and 0 for any other
 * IOException. executionCount is never reset, so it carries across calls on the same instance.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.util.DateUtil;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

class AsyncHttpRequest {

    // constant var
    private final static String TAG = "AsyncHttpRequest";

    /**
     * Attempts counted so far; it is raised just before each retry decision and passed to the
     * retry handler.
     */
    private int executionCount;
    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final ResponseHandlerInterface responseHandler;

    /**
     * 构造方法
     * @param client           AsyncHttpClient 请求客户端
     * @param context          请求上下文
     * @param request          请求命令对象
     * @param responseHandler  响应处理类
     */
    public AsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
            ResponseHandlerInterface responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    /**
     * excute
     * @return boolean
     */
    public boolean excute() {
        // The handler is optional, so every callback in this class is guarded by a null check.
        if (responseHandler != null) {
            responseHandler.sendStartMessage();
        }

        // Stays false when an exception ends the request, and also on success when there is no
        // handler to take the response.
        boolean result = false;
        try {
            // Both timeout exceptions are IOException subclasses, so they must be caught before
            // the general IOException or they would be reported with code 0.
            result = makeRequestWithRetries();
        } catch (SocketTimeoutException se) {
            SDKLogUtil.e(TAG, se);
            handlerSocketTimeoutException(se);
        } catch (ConnectTimeoutException ce) {
            SDKLogUtil.e(TAG, ce);
            handlerConnectTimeoutException(ce);
        } catch (IOException e) {
            SDKLogUtil.e(TAG, e);
            handlerIOException(e);
        }

        // Sent after any failure message too, so the handler gets a finish on both success and
        // failure.
        if (responseHandler != null) {
            responseHandler.sendFinishMessage();
        }

        return result;
    }

    /**
     * 处理Socket超时错误
     * @param se SocketTimeoutException
     */
    private void handlerSocketTimeoutException(SocketTimeoutException se) {
        if (responseHandler != null) {
            // Code 910 goes as the status, with no headers or body, and the cause wrapped in a
            // ClientException.
            ClientException ser = new ClientException(910, se);
            responseHandler.sendFailureMessage(910, null, null, ser);
        } else {
            Log.e(TAG, "req error,deal class is not empty", se);
        }
    }

    /**
     * 处理连接超时错误
     * @param ce ConnectTimeoutException
     */
    private void handlerConnectTimeoutException(ConnectTimeoutException ce) {
        if (responseHandler != null) {
            ClientException cer = new ClientException(909, ce);
            responseHandler.sendFailureMessage(909, null, null, cer);
        } else {
            Log.e(TAG, "req error,deal class is not empty", ce);
        }
    }

    /**
     * 处理IO异常
     * @param e IOException
     */
    private void handlerIOException(IOException e) {
        if (responseHandler != null) {
            // Other IO errors go with status 0 and the exception as it is, not wrapped.
            responseHandler.sendFailureMessage(0, null, null, e);
        } else {
            Log.e(TAG, "req error,deal class is not empty", e);
        }
    }

    /**
     * 发送请求
     * @return 结果
     * @throws IOException
     */
    private boolean makeRequest() throws IOException {
        // A URI with no scheme, such as a relative path, cannot be executed.
        if (request.getURI().getScheme() == null) {
            // subclass of IOException so processed in the caller
            throw new MalformedURLException("res can't location");
        } else {
            Log.i("before upload file!", "time:" + System.currentTimeMillis());
            // An IOException thrown here is caught by the retry loop, not by excute.
            HttpResponse response = client.execute(request, context);
            Log.i("after upload file!", "time:" + System.currentTimeMillis());
            // With no handler the response is not passed on and the method returns false.
            if (responseHandler != null) {
                responseHandler.sendResponseMessage(response);
                return true;
            }
        }

        return false;

    }

    /**
     * 请求重重试
     * @return 结果
     * @throws IOException
     */
    private boolean makeRequestWithRetries() throws IOException {
        boolean retry = true;
        IOException cause = null;
        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();

        try {
            String currentTime = DateUtil.formatLTime(System.currentTimeMillis());
            Log.i("retry upload begin!", "time:" + currentTime);
            while (retry) {
                Log.i("retry upload!", "retry....");
                try {
                    // The only way out of the loop on success; a return ends all retries.
                    return makeRequest();
                } catch (UnknownHostException e) {
                    SDKLogUtil.e(TAG, e);
                    // an unknown host is retried only if this is not the first attempt
                    cause = new IOException(
                            "UnknownHostException exception: " + e.getMessage());
                    // On a fresh instance executionCount is 0, so the check fails first, the
                    // increment never runs and the loop ends after one attempt; after an earlier
                    // failure it is, say, 1, becomes 2 and the handler decides.
                    retry = (executionCount > 0)
                            && (retryHandler.retryRequest(cause, ++executionCount, context));
                } catch (NullPointerException e) {
                    // an NPE from HttpClient is treated as a retryable IOException
                    SDKLogUtil.e(TAG, e);
                    cause = new IOException("NPE in HttpClient: " + e.getMessage());
                    retry = retryHandler.retryRequest(cause, ++executionCount, context);
                } catch (IOException e) {
                    SDKLogUtil.e(TAG, e);
                    cause = e;
                    retry = retryHandler.retryRequest(cause, ++executionCount, context);
                }
                // The retry message carries the new count, e.g. 1 after the first failed attempt.
                if (retry && (responseHandler != null)) {
                    responseHandler.sendRetryMessage(executionCount);
                }
            }
        } catch (Exception e) {
            // catch anything else to ensure failure message is propagated
            Log.e("huawei", "Unhandled exception origin cause", e);
            // Any other exception from the loop replaces the earlier cause, so excute reports it
            // with code 0.
            cause = new IOException("Unhandled exception: " + e.getMessage());
        }
        String currentTime = DateUtil.formatLTime(System.currentTimeMillis());
        Log.i("retry upload finished!", "time:" + currentTime);
        // The loop only ends without returning after a catch has set cause, so cause is never null
        // here.
        throw cause;
    }

}
