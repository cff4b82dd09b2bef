/*
 * Fans every download event out to a list of registered ICallback listeners, so several observers
 * can follow one download. Each event method takes the list's monitor and calls the same method on
 * each listener in registration order. registerCallback and unRegisterCallback take the same
 * monitor, so a listener is never added or removed while another thread is delivering an event.
 * Registration skips duplicates as judged by equals, so each listener gets each event at most
 * once.
 */
package com.huawei.onebox.task.tqueue;

import com.huawei.onebox.callback.ICallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 下载接口代理，可以注册多个回调
 * 
 */
public class DownloadCallbackWrapper implements ICallback
{

    /**
     * Guarded by its own monitor: every access in this class happens inside synchronized
     * (callBackList). Listeners keep their insertion order.
     */
    List<ICallback> callBackList;

    public DownloadCallbackWrapper()
    {
        callBackList = new ArrayList<ICallback>();
    }

    @Override
    public void onStart()
    {
        synchronized (callBackList)
        {
            Iterator<ICallback> it = callBackList.iterator();
            while (it.hasNext())
            {
                ICallback callBack = it.next();
                // Listeners run while the lock is held, so a slow listener delays registration on
                // other threads and any event fired concurrently.
                callBack.onStart();
            }
        }

    }

    @Override
    public void onFailure(Throwable t, int errorNumber)
    {
        synchronized (callBackList)
        {
            Iterator<ICallback> it = callBackList.iterator();
            while (it.hasNext())
            {
                ICallback callBack = it.next();
                callBack.onFailure(t, errorNumber);
            }
        }

    }

    @Override
    public void onSuccess()
    {
        synchronized (callBackList)
        {
            Iterator<ICallback> it = callBackList.iterator();
            while (it.hasNext())
            {
                ICallback callBack = it.next();
                callBack.onSuccess();
            }
        }

    }

    @Override
    public void onProgress(int percent, long currentSize, long totalSize)

    {
        synchronized (callBackList)
        {
            Iterator<ICallback> it = callBackList.iterator();
            while (it.hasNext())
            {
                ICallback callBack = it.next();
                callBack.onProgress(percent, currentSize, totalSize);
            }
        }

    }

    @Override
    public void onStop()
    {
        synchronized (callBackList)
        {
            Iterator<ICallback> it = callBackList.iterator();
            while (it.hasNext())
            {
                ICallback callBack = it.next();
                callBack.onStop();
            }
        }

    }

    @Override
    public void onCanceled()
    {
        synchronized (callBackList)
        {
            Iterator<ICallback> it = callBackList.iterator();
            while (it.hasNext())
            {
                ICallback callBack = it.next();
                callBack.onCanceled();
            }
        }

    }

    @Override
    public void onDettach()
    {
        synchronized (callBackList)
        {
            Iterator<ICallback> it = callBackList.iterator();
            while (it.hasNext())
            {
                ICallback callBack = it.next();
                callBack.onDettach();
            }
        }

    }

    /**
     * 注册回调
     * @param callback 回调实例
     */
    public void registerCallback(ICallback callback)
    {
        synchronized (callBackList)
        {
            // contains uses equals, so registering the same instance again leaves the list
            // unchanged and that listener is not notified twice.
            if (!callBackList.contains(callback))
            {
                callBackList.add(callback);
            }
        }
    }

    /**
     * 解除注册
     * @param callback 回调实例
     */
    public void unRegisterCallback(ICallback callback)
    {
        synchronized (callBackList)
        {
            // Removing a listener that was never registered changes nothing.
            if(callBackList.contains(callback))
            {
                callBackList.remove(callback);
            }
        }
    }
}
