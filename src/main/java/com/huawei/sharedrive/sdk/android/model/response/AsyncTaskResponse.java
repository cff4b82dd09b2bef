package com.huawei.sharedrive.sdk.android.model.response;

/**
 * An asynchronous task that was started; its ID is what its state is asked for by.
 */
public class AsyncTaskResponse {

    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
