/*
 * Callbacks that identity computations use for start, progress, failure and success.
 */
package com.huawei.onebox.util.identity;

public interface IidentityCallback {

    void onStart();

    void onProgress(int currentProgress, long currentSize, long maxSize);

    void onFailure(Throwable t);

    void onSuccess(String identity);
}
