/*
 * Each call starts its own thread and its own logcat process. Lines pass from the process output
 * through a reader into main-thread Runnables, one per line, in the order they were read.
 */
package com.huawei.sharedrive.sdk.android.log;

import android.os.Handler;
import android.os.Looper;

import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the output of logcat on a worker thread and hands each line to the observer on the main
 * thread, until logcat ends.
 */
public final class LogcatScanner {

    private static final String TAG = "LogcatScanner";

    private LogcatScanner() {
    }

    public static void startScanLogcatInfo(final LogcatObserver observer) {
        // Bound to the main looper, so the observer runs on the main thread whichever thread made
        // the call.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(TAG) {
            @Override
            public void run() {
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "brief" });
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // readLine blocks until a line arrives and returns null only when logcat's
                    // output ends.
                    while ((line = reader.readLine()) != null) {
                        final String newLine = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                observer.handleNewLine(newLine);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A failure to start logcat or to read from it is only logged.
                    SDKLogUtil.e(TAG + " scan logcat failed", e);
                } finally {
                    if (process != null) {
                        // The finally block ends the logcat process whether reading stopped
                        // normally or with an error.
                        process.destroy();
                    }
                }
            }
        }.start();
    }
}
