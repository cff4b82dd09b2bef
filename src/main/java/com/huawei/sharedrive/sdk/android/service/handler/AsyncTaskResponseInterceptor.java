package com.huawei.sharedrive.sdk.android.service.handler;

import com.huawei.sharedrive.sdk.android.exception.ClientException;

/**
 * Hears the state of an asynchronous task after the AsyncTaskHandler it is set on.
 */
public interface AsyncTaskResponseInterceptor {

    void onExecuting();

    void onSuccess();

    void onFailure(ClientException clientException);
}
