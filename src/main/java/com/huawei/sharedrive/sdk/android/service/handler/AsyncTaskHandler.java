/*
 * Android Handler base class that turns messages about an asynchronous server task into callbacks.
 * A state message with code 1000 carries an AsyncTaskStateResponse, which is passed with this
 * handler to AsyncTaskProcessorUtil.jugeStateType. Messages 1001 to 1003 call the subclass's
 * onExecuting, onSuccess or onFailure, then the same method on an optional interceptor. Success
 * and failure also cancel and drop the polling Timer. The authorization, task and timer task
 * fields are only stored here for other code to set and read.
 */
package com.huawei.sharedrive.sdk.android.service.handler;

import android.os.Handler;
import android.os.Message;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskResponse;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskStateResponse;
import com.huawei.sharedrive.sdk.android.util.AsyncTaskProcessorUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>asynchronous task processing类</p>
 * 
 */
public abstract class AsyncTaskHandler extends Handler {
    /**
     * handler task state message code
     */
    public static final int HANDLER_CODE_WTS = 1000;

    /**
     * handler处理状态常量
     */
    public static final int HANDLER_CODE_WTS_EXECUTING = 1001;

    /**
     * handler处理成功常量
     */
    public static final int HANDLER_CODE_WTS_SUCCESS = 1002;

    /**
     * handler处理失败常量
     */
    public static final int HANDLER_CODE_WTS_ERROR = 1003;

    private String authorization;

    private TimerTask timerTask = null;

    /**
     * Created with the handler; a java.util.Timer starts its background thread on construction and
     * cannot schedule again once cancelled, so setTimer must supply a new one before the handler
     * is reused.
     */
    private Timer timer = new Timer();

    private AsyncTaskResponse asyncTask;

    private AsyncTaskResponseInterceptor interceptor = null;

    /**
     * set the timer
     * 
     * @param timer
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    /**
     * get the timer
     */
    public Timer getTimer() {
        return timer;
    }

    public AsyncTaskResponse getAsyncTask() {
        return asyncTask;
    }

    public void setAsyncTask(AsyncTaskResponse asyncTask) {
        this.asyncTask = asyncTask;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public TimerTask getTimerTask() {
        return timerTask;
    }

    /**
     * <p>
     * 重载handler方法
     * </p>
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_CODE_WTS: {
                // msg.obj must be an AsyncTaskStateResponse here, or the cast throws
                // ClassCastException.
                AsyncTaskStateResponse data = (AsyncTaskStateResponse) msg.obj;
                // 根据状态类型，轮询state
                AsyncTaskProcessorUtil.jugeStateType(data, this);
                break;
            }
            case HANDLER_CODE_WTS_EXECUTING: {
                // For each status code the subclass callback runs before the interceptor's.
                onExecuting();
                if (interceptor != null) {
                    interceptor.onExecuting();
                }
                break;
            }
            case HANDLER_CODE_WTS_SUCCESS: {
                onSuccess();
                if (interceptor != null) {
                    interceptor.onSuccess();
                }
                // The null check covers a second terminal message, since the first one sets timer
                // to null; getTimer returns null afterwards.
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                break;
            }
            case HANDLER_CODE_WTS_ERROR: {
                // msg.obj must hold the ClientException for error messages; a null obj passes null
                // to both callbacks.
                onFailure((ClientException) msg.obj);
                if (interceptor != null) {
                    interceptor.onFailure((ClientException) msg.obj);
                }
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                break;
            }
            default: {}
        }
        // Runs for every code, including unknown ones that the default branch ignores.
        super.handleMessage(msg);
    }

    public AsyncTaskResponseInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(AsyncTaskResponseInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * <p>
     * onFailure the handler method
     * <P>
     * 
     * @param clientException the failure cause
     */

    public abstract void onFailure(ClientException clientException);

    /**
     * <p>
     * onExecuting the handler method
     * <P>
     */
    public abstract void onExecuting();

    /**
     * <p>
     * onSucess the handler method
     * <P>
     */
    public abstract void onSuccess();

}
