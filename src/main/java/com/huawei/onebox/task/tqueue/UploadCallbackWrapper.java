/*
 * Fans each upload event out to every registered IUploadCallback in registration order. The list
 * is guarded by its own monitor, held both while registering and while notifying. A register or
 * unregister call from another thread therefore waits until the current notification has reached
 * every callback.
 */
package com.huawei.onebox.task.tqueue;

import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.ArrayList;
import java.util.List;

public class UploadCallbackWrapper implements IUploadCallback {

    /**
     * Holds each callback at most once, as judged by equals.
     */
    List<IUploadCallback> callBackList = new ArrayList<IUploadCallback>();

    @Override
    public void onStart() {
        // Callbacks run while callBackList is locked; a callback must not register or unregister
        // on the notifying thread, since the list is being iterated.
        synchronized (callBackList) {
            for (IUploadCallback mCallback : callBackList) {
                mCallback.onStart();
            }
        }
    }

    @Override
    public void onFailure(Throwable error) {
        synchronized (callBackList) {
            for (IUploadCallback mCallback : callBackList) {
                mCallback.onFailure(error);
            }
        }

    }

    @Override
    public void onSuccess(FileInfoResponseV2 response) {
        synchronized (callBackList) {
            for (IUploadCallback mCallback : callBackList) {
                mCallback.onSuccess(response);
            }
        }
    }

    @Override
    public void onProgress(int progress, long currentProgress, long maxProgress) {
        synchronized (callBackList) {
            for (IUploadCallback mCallback : callBackList) {
                mCallback.onProgress(progress, currentProgress, maxProgress);
            }
        }
    }

    @Override
    public void onStop() {
        synchronized (callBackList) {
            for (IUploadCallback mCallback : callBackList) {
                mCallback.onStop();
            }
        }
    }

    @Override
    public void onCanceled() {
        synchronized (callBackList) {
            for (IUploadCallback mCallback : callBackList) {
                mCallback.onCanceled();
            }
        }
    }

    @Override
    public void onDettach() {
        synchronized (callBackList) {
            for (IUploadCallback mCallback : callBackList) {
                mCallback.onDettach();
            }
        }
    }

    /**
     * Adding a callback already present does nothing, so one listener is not notified twice.
     */
    public void registerCallback(IUploadCallback callback) {
        synchronized (callBackList) {
            if (!callBackList.contains(callback)) {
                callBackList.add(callback);
            }
        }
    }

    /**
     * Removing a callback that is not registered does nothing.
     */
    public void unRegisterCallback(IUploadCallback callback) {
        synchronized (callBackList) {
            if (callBackList.contains(callback)) {
                callBackList.remove(callback);
            }
        }
    }

}
