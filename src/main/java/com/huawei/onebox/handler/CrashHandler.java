package com.huawei.onebox.handler;

import android.content.Context;
import android.util.Log;

import com.huawei.onebox.util.LogUtil;

/**
 * Logs an uncaught exception with its stack trace to the app log, then hands it on to the handler
 * that was in place before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the original handler rather than chaining to itself.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(TAG, "Uncaught exception in thread " + thread.getName() + ": " + Log.getStackTraceString(ex));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
