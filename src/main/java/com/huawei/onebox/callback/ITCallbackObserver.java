/*
 * Fans each ITCallback event out to every registered callback, in registration order. All four
 * event methods and both register methods lock the same list. Each event loops over a snapshot
 * copy, so a callback may register or unregister during dispatch without breaking the loop. Such
 * changes take effect from the next event.
 */
package com.huawei.onebox.callback;

import java.util.ArrayList;

/**
 * 将回调分发给所有已注册的回调
 */
public class ITCallbackObserver<ReqType, ResType> implements ITCallback<ReqType, ResType> {

    /**
     * The shared registry, guarded by its own monitor. It holds no two entries that are equal by
     * equals.
     */
    private final ArrayList<ITCallback<ReqType, ResType>> observerList =
            new ArrayList<ITCallback<ReqType, ResType>>();

    @Override
    public void onStart(ReqType procData) {
        synchronized (observerList) {
            // Callbacks run while the lock is held, so another thread's register or unregister
            // call waits until this dispatch ends. The same thread may still re-enter, since Java
            // monitors are reentrant.
            for (ITCallback<ReqType, ResType> call : new ArrayList<ITCallback<ReqType, ResType>>(observerList)) {
                call.onStart(procData);
            }
        }
    }

    @Override
    public void onProgress(ReqType procData, int percent, long proccedSize, long byteThisAdded) {
        synchronized (observerList) {
            for (ITCallback<ReqType, ResType> call : new ArrayList<ITCallback<ReqType, ResType>>(observerList)) {
                call.onProgress(procData, percent, proccedSize, byteThisAdded);
            }
        }
    }

    @Override
    public void onSuccess(ReqType procData, ResType result) {
        synchronized (observerList) {
            for (ITCallback<ReqType, ResType> call : new ArrayList<ITCallback<ReqType, ResType>>(observerList)) {
                call.onSuccess(procData, result);
            }
        }
    }

    @Override
    public void onFailure(ReqType procData, Throwable error) {
        synchronized (observerList) {
            for (ITCallback<ReqType, ResType> call : new ArrayList<ITCallback<ReqType, ResType>>(observerList)) {
                call.onFailure(procData, error);
            }
        }
    }

    public void registerCallback(ITCallback<ReqType, ResType> callback) {
        synchronized (observerList) {
            // A callback that is already present, judged by equals, is not added again, so it gets
            // each event only once.
            if (!observerList.contains(callback)) {
                observerList.add(callback);
            }
        }
    }

    public void unRegisterCallback(ITCallback<ReqType, ResType> callback) {
        synchronized (observerList) {
            // Removes the first entry equal to the callback; a callback that was never registered
            // is ignored.
            int index = observerList.indexOf(callback);
            if (index != -1) {
                observerList.remove(index);
            }
        }
    }

}
