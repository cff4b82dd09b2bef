/*
 * Reports save-to-cloud outcomes: success, failure text, or still executing.
 */
package com.huawei.onebox.service;

public interface IFileRemoteServiceCallback {
    public void onSuccess();

    public void onFailure(String errorInfo);

    public void onExecuting();
}
