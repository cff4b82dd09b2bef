package com.huawei.sharedrive.sdk.android.model.response;

/**
 * The state of an asynchronous task.
 */
public class AsyncTaskStateResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
