/*
 * Reports a load's start, integer progress, the finished view, or a failure.
 */
package com.huawei.onebox.view.mdmview;

import android.view.View;

public interface IViewCallback {
    void onSuccess(View view);

    void onStart();

    void onProgress(int progress);

    void onFail(Exception e);
}
