package com.huawei.sharedrive.sdk.android.log;

/**
 * Receives the lines that LogcatScanner reads from the log.
 */
public interface LogcatObserver {

    void handleNewLine(String line);
}
