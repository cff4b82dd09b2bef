package com.huawei.onebox.util;

import android.content.Context;

import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

/**
 * The app's log entry point. It writes through the SDK's SDKLogUtil, so the app and the SDK share
 * one log level and one daily log file.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Opens the daily log file. The context is not needed by the file writer; callers pass the
     * service that starts logging.
     */
    public static void openLog(Context context) {
        SDKLogUtil.openLog();
    }

    public static void d(String msg) {
        SDKLogUtil.d(msg);
    }

    public static void d(String tag, String msg) {
        SDKLogUtil.d(tag, msg);
    }

    public static void i(String msg) {
        SDKLogUtil.i(msg);
    }

    public static void i(String tag, String msg) {
        SDKLogUtil.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        SDKLogUtil.w(tag, msg);
    }

    public static void e(String msg) {
        SDKLogUtil.e(msg);
    }

    public static void e(String tag, String msg) {
        SDKLogUtil.e(tag, msg);
    }

    public static void e(String title, Exception e) {
        SDKLogUtil.e(title, e);
    }
}
