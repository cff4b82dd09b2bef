/*
 * Keeps one static running total of the sizes of downloads in progress, which callers can set, add
 * to or subtract from; each change and each read is logged at debug level.
 */
package com.huawei.onebox.manager;

import com.huawei.onebox.util.LogUtil;

/**
 * BaseDownloadManager.
 *
 */
public class BaseDownloadManager {
    public static final String TAG = BaseDownloadManager.class.getSimpleName();
    /**
     * record tasks size being downloading.
     */
    protected static long downloaddingSize = 0;

    /**
     * set downloaddingSize.
     */
    public static void setDownloaddingSize(long taskSize) {

        LogUtil.d(TAG, "set downloaddingSize to: " + taskSize);

        BaseDownloadManager.downloaddingSize = taskSize;
    }

    /**
     * get downloaddingSize.
     */
    public static double getDownloaddingSize() {
        LogUtil.d(TAG, "current downloaddingSize is: " + downloaddingSize);

        // The long total is widened to a double when it is returned.
        return downloaddingSize;
    }

    /**
     * add task size .
     */
    public static void addDownloaddingSize(long taskSize) {
        LogUtil.d(TAG, "add a task of size: " + taskSize);

        BaseDownloadManager.downloaddingSize += taskSize;
    }

    /**
     * remove task size .
     */
    public static void subDownloaddingSize(long taskSize) {
        LogUtil.d(TAG, "remove a task of size: " + taskSize);


        BaseDownloadManager.downloaddingSize -= taskSize;
    }
}
